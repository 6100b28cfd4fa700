/*
 * Static helpers that read app and device facts from a Context.
 */
package ad.util.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;

public final class AppInfo {

    public static boolean isMainThread() {
        // Compares Loopers, so a thread without a Looper gets null here and the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 here, and "" in getVersionName, are what callers get when the package manager cannot
        // find this package.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the current display metrics, which changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void delete(Context context, String path) {
        // context is not used, and the result of File.delete is not checked, so a missing file
        // goes unreported.
        new File(path).delete();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
