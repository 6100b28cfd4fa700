/*
 * Checks static helpers of SocketTouch. These are isMiuiOS and its related checks, driven by the
 * ro.miui.ui.version.code property, and the release key hash with version code read from another
 * installed package. It also covers the nonce time corrected by a stored offset, formatMibi, and
 * the p1/p2 fragment. sMiuiCodeVersion is set to -1 before each isMiuiOS check so the property is
 * read afresh, and again at the end so later tests start the same way.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SocketTouchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void miuiVersionDecidesMiuiChecks() {
        SocketTouch.sMiuiCodeVersion = -1;
        // With no version property set the device is not taken for one.
        assertFalse(SocketTouch.isMiuiOS(context));

        SocketTouch.sMiuiCodeVersion = -1;
        ShadowSystemProperties.override("ro.miui.ui.version.code", "6");
        assertTrue(SocketTouch.isMiuiOS(context));
        // Version code 6 passes both isMiuiOS and isLaterThanMiuiV8.
        assertTrue(SocketTouch.isLaterThanMiuiV8(context));
        assertFalse("not a pad", SocketTouch.isPadAndUseSystemPayment(context));
        SocketTouch.sMiuiCodeVersion = -1;
    }

    @Test
    public void releaseKeyHashIsMd5OfTheCertificateInHex() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.prilarel.othergame";
        game.versionCode = 7;
        // Signature parses the hex "0a1b" into two bytes. The expected hash is the MD5 of the
        // four-character hex text, not of those two bytes.
        game.signatures = new Signature[] {new Signature("0a1b")};
        shadowOf(context.getPackageManager()).installPackage(game);

        assertArrayEquals(new String[] {MD5.getMD5("0a1b".getBytes()), "7"},
                SocketTouch.getgame_release_key_hash_and_versioncode(context, "com.prilarel.othergame"));
        // A package that is not installed gives null.
        assertNull(SocketTouch.getgame_release_key_hash_and_versioncode(context, "com.prilarel.absent"));
    }

    @Test
    public void nonceTimeTakesOffTheStoredTimeDifference() {
        WaliPreference.init(context);
        // A stored difftime of 60000 ms makes the nonce time about a minute behind the clock; 5 s
        // of slack covers the time between the two readings.
        context.getSharedPreferences("wali_preference", Context.MODE_PRIVATE).edit().putString("difftime", "60000").commit();
        long expected = System.currentTimeMillis() - 60000;
        assertTrue(Math.abs(Long.parseLong(SocketTouch.getNonceTime()) - expected) < 5000);
    }

    @Test
    public void mibiAndP1P2Fragments() {
        // The amount is in hundredths: 150 becomes "1.50", and 200 drops its decimals to "2".
        assertEquals("1.50", SocketTouch.formatMibi(150));
        assertEquals("2", SocketTouch.formatMibi(200));

        // The fragment reads "&p1=<p1>&p2=<start>.<length>", where p1 is the slice of
        // MD5("1_token") starting at start. For example, p2 "3.8" means p1 is characters 3 to 10
        // of that digest.
        String p1p2 = SocketTouch.getP1P2("1", "token");
        String p1 = p1p2.substring("&p1=".length(), p1p2.indexOf("&p2="));
        String[] p2 = p1p2.substring(p1p2.indexOf("&p2=") + "&p2=".length()).split("\\.");
        int index = Integer.parseInt(p2[0]);
        assertEquals(MD5.getMD5("1_token".getBytes()).substring(index, index + Integer.parseInt(p2[1])), p1);
    }
}
