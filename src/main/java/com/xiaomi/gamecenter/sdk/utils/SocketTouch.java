/*
 * Static helpers for hashing, formatting and device checks. SHA1 and getRealseHashKey hash text
 * and signing certificates, and formatMibi turns an amount in hundredths into a display string.
 * getP1P2 builds a query fragment from a random slice of an MD5, using getRandom. System
 * properties are read by reflection. getMiuiVersionCode caches ro.miui.ui.version.code in
 * sMiuiCodeVersion, and the isLaterThan…, isMiuiOS, isCurrentAppInXSpace and
 * isPadAndUseSystemPayment checks all read their answer from that cached value.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.utils.MD5;

import com.xiaomi.gamecenter.sdk.protocol.HmacSHA1Encryption;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class SocketTouch {
	/**
	 * Cached value of ro.miui.ui.version.code; -1 means it has not been read yet or the last read
	 * failed, so getMiuiVersionCode tries again on the next call.
	 */
	public static int sMiuiCodeVersion = -1;

	/**
	 * Inclusive thresholds that isLaterThanMiuiV6 and isLaterThanMiuiV8 compare with the cached
	 * version code.
	 */
	public static final int CODE_V6 = 4;
	public static final int CODE_V8 = 6;

	public static String SHA1(String ran) {
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA1");
			// Digests the default-charset bytes, Base64-encodes the 20-byte digest URL-safe and
			// keeps the first 16 characters; a null input lands in the catch and yields an empty
			// string.
			return Base64.encodeToString(sha.digest(ran.getBytes()), Base64.URL_SAFE).substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return "";
	}

	public static String formatMibi(long money) {
		double money1 = money;
		String temp = String.valueOf(money / 100);

		// Amounts are in hundredths: 12345 leaves remainder 45, so it formats as 123.45 with the
		// default locale's decimal mark; 500 leaves none and returns the integer quotient 5.
		if (money1 % 100 != 0) {
			return String.format("%.2f", money1 / 100);
		} else
			return temp;
	}

	public static String getClientId(Context context) {
		return "";
	}

	/**
	 * 读取 ro.miui.ui.version.code 并缓存，读取失败时保持 -1。
	 */
	public static int getMiuiVersionCode() {
		if (sMiuiCodeVersion < 0) {
			try {
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				// The default "0" makes an unset property parse to 0, which is cached like any
				// other value; a non-numeric value throws and leaves -1.
				sMiuiCodeVersion = Integer.parseInt((String) clazz.getMethod("get", new Class[] { String.class, String.class }).invoke(clazz,
						new Object[] { "ro.miui.ui.version.code", "0" }));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sMiuiCodeVersion;
	}

	public static String getNonceTime() {
		String nonce_time = "";
		String difftime = WaliPreference.getInstance().getString("difftime");

		long ms = Calendar.getInstance().getTimeInMillis();
		if (!TextUtils.isEmpty(difftime)) {
			// difftime is a stored millisecond offset: now 1000000 with difftime 250 gives 999750;
			// a non-numeric value makes Long.valueOf throw to the caller.
			nonce_time = String.valueOf((ms - Long.valueOf(difftime)));
		} else {
			nonce_time = String.valueOf(ms);
		}

		return nonce_time;
	}

	public static String getP1P2(String appid, String token) {
		String p1 = TextUtils.isEmpty(appid) ? "" : appid;
		String p2 = TextUtils.isEmpty(token) ? "" : token;
		String p = p1 + "_" + p2;
		String md5p = MD5.getMD5(p.getBytes());
		// Start is 1..20 and length is 1..(length minus start), so the slice never runs past the
		// end: with a 32-character digest and start 5, length is 1..27; p2 carries "start.length"
		// so the slice can be located.
		int p1index = getRandom(20);
		int p1len = getRandom(md5p.length() - p1index);
		String p1_hex = md5p.substring(p1index, p1index + p1len);
		String p2_hex = p1index + "." + p1len;
		return "&p1=" + p1_hex + "&p2=" + p2_hex;
	}

	public static int getRandom(int max) {
		// 产生一个 1 到 max 之间的随机数
		Random random = new Random();
		// nextInt(max) gives 0..max-1, so the result is 1..max; max must be positive or nextInt
		// throws.
		return random.nextInt(max) + 1;
	}

	public static String getRandomIndex() {
		return MD5.getMD5_16(UUID.randomUUID().toString().getBytes());
	}

	public static String getRealseHashKey(byte[] encodeByte) {
		String result = null;

		if (encodeByte == null) {
			return null;
		}

		// Hex of the raw bytes, then MD5 of that hex text as UTF-8, rendered as hex again.
		String key = HmacSHA1Encryption.bytesToHexString(encodeByte).toString();
		try {
			byte[] temp = MD5.getMD5_bin(key.getBytes("UTF-8"));
			StringBuilder md5hex = HmacSHA1Encryption.bytesToHexString(temp);
			result = md5hex.toString();
		} catch (UnsupportedEncodingException e) {
			// 不进行分析，不可能发生
			e.printStackTrace();
		}
		return result;
	}

	public static String getSystemProperties(String propertyName) {
		String value = "";
		try {
			Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method get = SystemPropertiesClass.getMethod("get", new Class[] { String.class });
			value = (String) get.invoke(null, propertyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String[] getgame_release_key_hash_and_versioncode(Context context, String gameinfo_pakageName) {
		try {
			// Uses the first signing certificate and returns {hash, versionCode}, or null when the
			// package is not installed.
			PackageInfo info = context.getPackageManager().getPackageInfo(gameinfo_pakageName, PackageManager.GET_SIGNATURES);
			String[] result = new String[2];

			if (info != null) {
				result[0] = getRealseHashKey(info.signatures[0].toByteArray());
				// 获取当前游戏版本
				result[1] = info.versionCode + "";
				return result;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isCurrentAppInXSpace(Context context) {
		// Only version codes of CODE_V8 and above are queried; lower codes, a non-Boolean result
		// or any reflection error give false.
		if (isLaterThanMiuiV8(context)) {
			try {
				int uid = Process.myUid();

				Class<?> clazz = Class.forName("miui.securityspace.XSpaceUserHandle");
				Method method = clazz.getMethod("isUidBelongtoXSpace", int.class);
				Object obj = method.invoke(clazz, uid);
				if (obj instanceof Boolean) {
					return (Boolean) obj;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isLaterThanMiuiV6(Context context) {
		return getMiuiVersionCode() >= CODE_V6;
	}

	public static boolean isLaterThanMiuiV8(Context context) {
		return getMiuiVersionCode() >= CODE_V8;
	}

	public static boolean isMiuiOS(Context context) {
		return getMiuiVersionCode() > 0;
	}

	public static boolean isPad() {
		Class<?> clazz;
		try {
			clazz = Class.forName("miui.os.Build");
			Field isPad = clazz.getField("IS_TABLET");// 文档地址： miui.os.Build
			// IS_TABLET is static, so the argument to get is ignored; a null value fails the
			// unboxing and also ends in the catch.
			return (Boolean) isPad.get(clazz);
		} catch (Exception e) {
			// 非 MIUI 设备没有该类或域，视为非 Pad
		}
		return false;
	}

	public static boolean isPadAndUseSystemPayment(Context context) {
		// Needs a version code of at least CODE_V6 and the tablet flag; the version check runs
		// first.
		return isLaterThanMiuiV6(context) && isPad();
	}
}
