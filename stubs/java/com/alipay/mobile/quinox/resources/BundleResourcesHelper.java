// Stand-in for the mPaaS Quinox framework's BundleResourcesHelper: adds APK paths to an AssetManager.
package com.alipay.mobile.quinox.resources;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Pair;

import com.alipay.mobile.quinox.utils.ReflectUtil;

import java.lang.reflect.Method;
import java.util.Set;

public final class BundleResourcesHelper {

    /** The APK path of an installed package (a WebView provider), or null. */
    public static String getChromeSourceDir(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Adds each dir not named in oldDirs; true if any was added. */
    public static boolean doAddChromeSourceDirs(String oldDirs, AssetManager am, Method addAssetPath, Set<String> dirs) {
        boolean added = false;
        for (String dir : dirs) {
            added |= add(oldDirs, am, addAssetPath, dir);
        }
        return added;
    }

    /** Adds each package path (with its shared-library flag) not named in oldDirs; true if any was added. */
    public static boolean doAddResPackages(String oldDirs, AssetManager am, Method addAssetPath, Set<Pair<String, Boolean>> packages) {
        boolean added = false;
        for (Pair<String, Boolean> pkg : packages) {
            Method method = addAssetPath;
            if (pkg.second) {
                try {
                    method = ReflectUtil.getMethod(AssetManager.class, "addAssetPathAsSharedLibrary", String.class);
                } catch (NoSuchMethodException ignored) {
                }
            }
            added |= add(oldDirs, am, method, pkg.first);
        }
        return added;
    }

    private static boolean add(String oldDirs, AssetManager am, Method method, String path) {
        if (oldDirs != null && oldDirs.contains(path)) {
            return false;
        }
        try {
            Object cookie = method.invoke(am, path);
            return !(cookie instanceof Integer) || (Integer) cookie != 0;
        } catch (Exception e) {
            android.util.Log.w("BundleResourcesHelper", "fail add " + path, e);
            return false;
        }
    }
}
