/*
 * Resolves and creates storage directories: app-private subfolders, a shared root, and a download
 * folder beneath that root. getDownloadDir builds on getSdRootDir, which chooses a root by
 * permission and availability. The three path methods create a missing directory but ignore
 * whether mkdirs succeeded.
 */
package ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import java.io.File;

/**
 * 应用存储统一管理
 */
public final class AppStorage {

    // 获取应用相对路径,如果目录不存在，则创建
    public static String getFilesSubdir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    public static String getDownloadDir(Context context) {
        File dir = new File(getSdRootDir(context), "mimoDownload");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    // 获取SD卡根目录,无写权限时返回应用外部目录，不可用则返回手机内存目录
    public static String getSdRootDir(Context context) {
        String path = "";
        try {
            if (Environment.isExternalStorageEmulated() && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else { // 未授权使用外部存储的情况
                File emulatedFile = context.getExternalFilesDir(null);
                // 存在极端情况：ExternalStorage不可用时，getExternalFilesDir返回null
                if (emulatedFile == null) {
                    emulatedFile = context.getFilesDir();
                }

                path = emulatedFile.getPath();
            }

            // If an exception is thrown, path keeps whatever was set before it, possibly still
            // empty, and that value is returned.
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("AppEnv", "GetSdRootDir exception", e);
        }
        return path;
    }

    public static boolean hasPermission(Context context, String permission) {
        // The permission is checked for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;

    }
}
