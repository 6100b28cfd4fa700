/*
 * Checks UpdaterUtils in five areas. These are the device agent fields and the OS version suffix
 * for stable and development builds. They also include which APK's MD5 is reported before and
 * after an update is recorded, the six-hour lifetime of a saved update message, and the 16-byte
 * key Encrypt needs. writeAndHash writes a file at the path the utilities compute and returns the
 * lowercase hex MD5 the reported value must equal.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UpdaterUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String writeAndHash(String path, String content) throws Exception {
        File file = new File(path);
        // Missing parent folders are made so the write succeeds on a fresh app folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        // BigInteger(1, …) treats the digest as positive, and %032x pads to 32 hex digits, so
        // leading zero bytes are kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))));
    }

    @Test
    public void deviceAgentNamesMakerModelAndOsVersion() {
        UpdaterUtils.UserAgent = "";
        // split takes a regex, so the bar is escaped. The agent has six fields, with the model at
        // index 1 and the OS version at index 2.
        String[] parts = UpdaterUtils.getDeviceAgent(context).split("\\|");
        assertEquals(6, parts.length);
        assertEquals(Build.MODEL, parts[1]);
        assertEquals(UpdaterUtils.getOSVersion(), parts[2]);
    }

    @Test
    public void osVersionTellsDevelopmentFromStableBuilds() {
        // A "user" build with incremental "7255357" counts as stable, and the version ends in
        // _stable_ plus the incremental.
        ShadowBuild.setType("user");
        ShadowBuild.setVersionIncremental("7255357");
        assertFalse(UpdaterUtils.isDevelopmentVersion());
        assertTrue(UpdaterUtils.isStableVersion());
        assertTrue(UpdaterUtils.getOSVersion().endsWith("_stable_7255357"));

        // With incremental "9.5.16-internal" the build counts as development, and the suffix says
        // so.
        ShadowBuild.setVersionIncremental("9.5.16-internal");
        assertTrue(UpdaterUtils.isDevelopmentVersion());
        assertTrue(UpdaterUtils.getOSVersion().endsWith("_develop_9.5.16-internal"));
    }

    @Test
    public void localApkIsTheBundledOneUntilAnUpdateIsThere() throws Exception {
        // Before any update is recorded, the reported MD5 is that of the bundled asset APK.
        String bundled = writeAndHash(UpdaterUtils.getAssetApkPath(context), "bundled");
        assertEquals(bundled, UpdaterUtils.getLocalApkMD5(context, "com.xiaomi.gamecenter.sdk.service"));

        // A recorded version "9.1" with updated set moves the APK path to files/apk/9.1.apk, and
        // its MD5 is the one reported from then on.
        context.getSharedPreferences("mi_game_sdk_update", Context.MODE_PRIVATE).edit()
                .putString("version", "9.1").putBoolean("updated", true).commit();
        assertEquals(new File(context.getFilesDir(), "apk/9.1.apk").getAbsolutePath(), UpdaterUtils.getApkPath(context));
        String updated = writeAndHash(UpdaterUtils.getApkPath(context), "updated");
        assertEquals(updated, UpdaterUtils.getLocalApkMD5(context, "com.xiaomi.gamecenter.sdk.service"));
    }

    @Test
    public void updateMessageIsKeptForSixHours() {
        assertTrue(UpdaterUtils.saveUpdateInfo(context, "new version"));
        assertEquals("new version", UpdaterUtils.getLocalUpdateInfo(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("mi_game_sdk_msg_ts", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        assertNull(UpdaterUtils.getLocalUpdateInfo(context));
    }

    @Test
    public void encryptWantsA16ByteKey() throws Exception {
        // "hello" with a 16-character key gives 16 bytes, while a 15-character key makes Encrypt
        // throw.
        assertEquals(16, UpdaterUtils.Encrypt("hello", "0123456789abcdef").length);
        try {
            UpdaterUtils.Encrypt("hello", "0123456789abcde");
            fail();
        } catch (Exception expected) {
        }
    }
}
