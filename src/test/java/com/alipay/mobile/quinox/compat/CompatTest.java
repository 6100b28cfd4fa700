/*
 * Robolectric tests for two compatibility helpers, run under LauncherApplication. The first gives
 * the old AssetManager the app's resources, another resource APK and a generated shared-library
 * APK. It then checks that WebViewCompat copies the non-app packages into a fresh AssetManager
 * only once the quinox_fix_resource_common preference is on, that it records the shared library in
 * extraResourcePackages, and that it also adds the app's source dir when the isOnePlusA3000 flag
 * is set. The second plants a two-element dexElements array in a PathClassLoader, checks that
 * fixPluginCoreOrder leaves it in order, and checks that isAndroidxCorePackage follows the
 * isQikuDevice flag.
 */
package com.alipay.mobile.quinox.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.utils.ReflectUtil;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.PathClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class CompatTest {
    /**
     * A resource APK path on the host, added to the old AssetManager as the other package.
     */
    private static final String OTHER_RES_APK = "/usr/share/android-framework-res/framework-res.apk";

    @Test
    public void webViewCompatCarriesResourcePackagesToTheNewAssetManager() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        // addAssetPath is called by reflection, and the same Method object is passed to the code
        // under test.
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        // the old AssetManager holds the app's resources, another package's and a shared library's;
        // the new one only the system's
        addAssetPath.invoke(app.getOldResources().getAssets(), OTHER_RES_APK);
        String sharedLibrary = sharedLibraryApk();
        addAssetPath.invoke(app.getOldResources().getAssets(), sharedLibrary);
        // A brand-new AssetManager holds only the system's assets, which gives the baseline
        // compared at the second assertEquals.
        AssetManager newAm = AssetManager.class.newInstance();
        String apkPath = app.getApplicationInfo().sourceDir;

        // With the preference not yet set, the fix reports false.
        assertFalse(WebViewCompat.fixResourcesCommon2(app, "", newAm, addAssetPath));
        // commit writes synchronously, so the preference is on before the second call reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quinox_fix_resource_common", true).commit();
        assertTrue(WebViewCompat.fixResourcesCommon2(app, "", newAm, addAssetPath));
        assertEquals(WebViewCompat.collectAssetPaths(AssetManager.class.newInstance()), WebViewCompat.getApkAssetPaths());
        assertTrue(WebViewCompat.collectAssetPaths(newAm).contains(OTHER_RES_APK));
        // Only the extra packages are carried over; the app's own APK is expected to be absent.
        assertFalse(WebViewCompat.collectAssetPaths(newAm).contains(apkPath));
        // The shared library is recorded as a pair of its path and true.
        assertTrue(WebViewCompat.extraResourcePackages.contains(new Pair<>(sharedLibrary, true)));

        // on a OnePlus A3000 the package left only in the old AssetManager is added by its source dir
        WebViewCompat.isOnePlusA3000 = true;
        assertTrue(WebViewCompat.addChromeSourceDirs(app, "", newAm, addAssetPath));
        assertTrue(WebViewCompat.collectAssetPaths(newAm).contains(apkPath));
        // Both flags are static, so they are reset to keep them from leaking into other tests in
        // the process.
        WebViewCompat.isOnePlusA3000 = false;
    }

    /** An APK whose resource table holds one empty package of id 0, as a shared library's does. */
    private static String sharedLibraryApk() throws Exception {
        ByteBuffer arsc = ByteBuffer.allocate(384).order(ByteOrder.LITTLE_ENDIAN);
        arsc.putShort((short) 0x0002).putShort((short) 12).putInt(384).putInt(1);
        arsc.putShort((short) 0x0001).putShort((short) 28).putInt(28).position(40);
        arsc.putShort((short) 0x0200).putShort((short) 288).putInt(344).putInt(0);
        for (char c : "com.example.library".toCharArray()) arsc.putChar(c);
        arsc.position(40 + 268);
        arsc.putInt(288).putInt(0).putInt(316).putInt(0).putInt(0);
        arsc.putShort((short) 0x0001).putShort((short) 28).putInt(28).position(356);
        arsc.putShort((short) 0x0001).putShort((short) 28).putInt(28);
        // The buffer is written as the single zip entry resources.arsc in a temporary file that is
        // deleted when the JVM exits.
        File apk = File.createTempFile("library", ".apk");
        apk.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        out.putNextEntry(new ZipEntry("resources.arsc"));
        out.write(arsc.array());
        out.close();
        return apk.getPath();
    }

    @Test
    public void classLoaderCompatLeavesTheDexElementsOfNewerAndroidAlone() throws Exception {
        // The dex path is empty and the parent is the test's class loader, so classes still
        // resolve through the parent.
        PathClassLoader loader = new PathClassLoader("", getClass().getClassLoader());
        Object pathList = ReflectUtil.getFieldValue(BaseDexClassLoader.class, loader, "pathList");
        Class<?> elementClass = Class.forName("dalvik.system.DexPathList$Element");
        Object[] elements = (Object[]) Array.newInstance(elementClass, 2);
        // Each Element is built from a File: plugin-core.jar comes first and base.apk second.
        elements[0] = elementClass.getConstructor(File.class).newInstance(new File("plugin-core.jar"));
        elements[1] = elementClass.getConstructor(File.class).newInstance(new File("base.apk"));
        // A shallow copy taken before the call; assertArrayEquals later compares the two arrays
        // slot by slot.
        Object[] before = elements.clone();
        Field dexElements = pathList.getClass().getDeclaredField("dexElements");
        dexElements.setAccessible(true);
        // The array is put into pathList so that fixPluginCoreOrder sees exactly these two
        // elements.
        dexElements.set(pathList, elements);

        ClassLoaderCompat.isQikuDevice = true;
        // the Element field "file" that the fix reads is gone since Android O, so nothing moves
        ClassLoaderCompat.fixPluginCoreOrder(loader);
        assertArrayEquals(before, elements);
        // The same class name counts as an androidx core package only while isQikuDevice is true.
        assertTrue(ClassLoaderCompat.isAndroidxCorePackage("androidx.core.app.ActivityCompat"));
        ClassLoaderCompat.isQikuDevice = false;
        assertFalse(ClassLoaderCompat.isAndroidxCorePackage("androidx.core.app.ActivityCompat"));
    }
}
