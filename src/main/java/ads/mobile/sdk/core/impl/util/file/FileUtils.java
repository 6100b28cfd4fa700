/*
 * A null path returns false instead of reaching new File(null), which would throw.
 */
package ads.mobile.sdk.core.impl.util.file;

import java.io.File;

public final class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
