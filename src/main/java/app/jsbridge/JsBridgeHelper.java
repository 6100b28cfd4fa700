package app.jsbridge;

import com.prilarel.minigame.R;

import app.log.Logger;

public class JsBridgeHelper {
    /**
     * Whether the app runs under the package its resources were built for; a repackaged copy
     * does not, and is logged.
     */
    public static boolean checkPackageName(String packageName) {
        // A null packageName is simply unequal and returns false.
        boolean same = R.class.getPackage().getName().equals(packageName);
        if (!same) {
            Logger.debug("package %s is not %s", packageName, R.class.getPackage().getName());
        }
        return same;
    }
}
