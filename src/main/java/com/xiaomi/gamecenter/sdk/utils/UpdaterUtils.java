/*
 * Static helpers for AES encryption with a 16-byte key, chunked RSA decryption with an embedded
 * public key, device description strings and lookups of a local APK file. The APK helpers read the
 * "updated" flag and "version" from the mi_game_sdk_update preferences. They use those values to
 * choose between a file under the files directory and a copy in a private app directory.
 * saveUpdateInfo stores a message with its timestamp in the default preferences, and
 * getLocalUpdateInfo returns it only within six hours. The statics UserAgent and
 * sUpdateSharedPreferences carry state between calls.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.wali.basetool.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({ "deprecation", "unused" })
public class UpdaterUtils {


	// Base64 text of an X.509-encoded RSA public key, decoded again on every decryptByPublicKey
	// call.
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJWq9Sbn7TstkJfJrv6C4RspQFGDkHucIbc44dUBGuwOkzPz8oyZ4eKCD8R9knwcMqBjKUZa37bsC6v+N5fmSrSR5l/MH8tcvyqgAi9ahpoA83V6aq9GARUzAKkH0mTfrhqgGZqKdz2y9X5/XLE/sjCnkDb26wLL2LjQlL3dBNNQIDAQAB";
	public static final String KEY_ALGORITHM = "RSA";
	// Cache for getDeviceAgent; empty means it has not been built yet.
	public static String UserAgent = "";
	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	// Bytes of ciphertext handed to each doFinal call in decryptByPublicKey.
	public static final int MAX_DECRYPT_BLOCK = 128;
	public static SharedPreferences sUpdateSharedPreferences;
	public static SharedPreferences.Editor sUpdateSharedPreferencesEditor;


	public static byte[] Encrypt(String sSrc, String key) throws Exception {
		// Uses default-charset bytes, so the key string must encode to exactly 16 bytes, for
		// example 16 ASCII characters.
		return Encrypt(sSrc.getBytes(), key.getBytes());
	}

	public static byte[] Encrypt(byte[] sSrc, byte[] sKey) throws Exception {
		try {
			// 判断Key是否为16位
			if (sKey == null) {
				throw new Exception("Key为空null");
			}
			if (sKey.length != 16) {
				throw new Exception("Key长度不是16位");
			}

			// ECB with PKCS5 padding rounds the output up to the next multiple of 16 and adds a
			// full block when the input is already aligned: 20 bytes give 32, 16 give 32.
			SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(sSrc);
		} catch (Exception ex) {
			throw new Exception("AES加密错误", ex);
		}
	}

	public static String SHA1(String ran) {
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA1");
			return Base64.encodeToString(sha.digest(ran.getBytes()), Base64.URL_SAFE).substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return "";
	}

	public static byte[] decryptByPublicKey(byte[] data) throws Exception {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY.getBytes(), Base64.DEFAULT);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// 对数据解密
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		/** 执行分块解密操作 */
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段解密
		while (inputLen - offSet > 0) {
			// Each chunk is decrypted separately and the plaintexts are concatenated: 256 bytes
			// run as doFinal at 0 and at 128, then offSet reaches 256 and the loop stops; empty
			// input skips the loop and returns an empty array.
			if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			// The offset comes from the chunk count, not from cache.length, because each plaintext
			// chunk is shorter than the ciphertext chunk it came from.
			offSet = i * MAX_DECRYPT_BLOCK;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}

	/** The updater's own preferences: "version" of the downloaded APK, and "updated" once it is there. */
	private static SharedPreferences getUpdateSharedPreferences(Context context) {
		// Works from any Context through the application context, and each call reassigns the
		// static field.
		sUpdateSharedPreferences = context.getApplicationContext().getSharedPreferences("mi_game_sdk_update", Context.MODE_PRIVATE);
		return sUpdateSharedPreferences;
	}

	public static String getApkPath(Context context) {
		// Resolves to <filesDir>/apk/<version>.apk; with no stored version the file name is just
		// ".apk".
		return new StringBuilder().append(context.getApplicationContext().getFilesDir().getAbsolutePath()).append("/apk/")
				.append(getUpdateSharedPreferences(context).getString("version", "")).append(".apk").toString();
	}

	public static String getAssetApkPath(Context context) {
		// getDir creates the directory if needed and Android prefixes it with app_, giving
		// …/app_MiGameOAuthSDK/MiGameOAuthSDK.apk.
		return new StringBuilder().append(context.getDir("MiGameOAuthSDK", Context.MODE_PRIVATE).getAbsolutePath()).append("/")
				.append("MiGameOAuthSDK").append(".apk").toString();
	}

	public static String getDeviceAgent(Context context) {
		// Built once as manufacturer|device name|getOSVersion()|display id|SDK level|device; unset
		// properties appear as "empty" through this class's getSystemProperties.
		if (TextUtils.isEmpty(UpdaterUtils.UserAgent)) {
			StringBuffer ua = new StringBuffer();
			ua.append(getSystemProperties("ro.product.manufacturer")).append("|").append(MiUtils.getDeviceName()).append("|")
					.append(getOSVersion()).append("|").append(getSystemProperties("ro.build.display.id")).append("|")
					.append(getSystemProperties("ro.build.version.sdk")).append("|").append(getSystemProperties("ro.product.device"));
			UpdaterUtils.UserAgent = ua.toString();
		}

		return UserAgent;
	}

	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Exceptions from the telephony service, such as a SecurityException without permission,
		// propagate here; getSha1DeviceID catches them.
		return tm.getDeviceId();
	}

	public static String getLocalApkMD5(Context context, String pkg) {
		String md5 = "";
		try {
			// The "updated" flag selects the file from getApkPath, otherwise the one from
			// getAssetApkPath; any failure returns the empty string.
			boolean updated = getUpdateSharedPreferences(context).getBoolean("updated", false);
			File res = null;
			if (updated) {
				res = new File(UpdaterUtils.getApkPath(context));
			} else {
				res = new File(UpdaterUtils.getAssetApkPath(context));
			}
			String path = res.getAbsolutePath();
			md5 = MD5.getFileMD5(path);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return md5;
	}

	public static int getLocalApkVersion(Context context, String pkg) {
		int result = 0;
		try {
			boolean updated = getUpdateSharedPreferences(context).getBoolean("updated", false);

			File res = null;
			if (updated) {
				res = new File(UpdaterUtils.getApkPath(context));
			} else {
				res = new File(UpdaterUtils.getAssetApkPath(context));
			}
			String path = res.toString();

			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			// getPackageArchiveInfo returns null for a missing or unparseable file, and the
			// resulting NullPointerException is caught, so the result stays 0.
			result = pkgInfo.versionCode;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

	public static String getLocalApkVersionName(Context context, String pkg) {
		String result = "-1";
		try {
			boolean updated = getUpdateSharedPreferences(context).getBoolean("updated", false);

			File res = null;
			if (updated) {
				res = new File(UpdaterUtils.getApkPath(context));
			} else {
				res = new File(UpdaterUtils.getAssetApkPath(context));
			}
			String path = res.toString();

			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			// Failures leave "-1"; a parsed archive with no version name returns null.
			result = pkgInfo.versionName;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

	public static String getLocalUpdateInfo(Context ctx) {
		String msg = null;

		if (null == ctx) {
			return msg;
		}

		// <缓存更新内容, 时间戳>
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		long c = System.currentTimeMillis();
		long ts = settings.getLong("mi_game_sdk_msg_ts", 0);
		// 6 × 3600 × 1000 = 21,600,000 ms; the L suffix makes the product a long.
		final long TIME_GAP_TOLERANCE = 6 * 3600 * 1000L; // 6小时(毫秒)
		// A gap over six hours, including the default timestamp 0, leaves msg null; a stored
		// timestamp in the future gives a negative gap, so the message is still returned.
		if (c - ts > TIME_GAP_TOLERANCE) {
		} else {
			msg = settings.getString("mi_game_sdk_msg", null);
		}

		return msg;
	}

	public static String getMacAddressNew(Context context) {
		String macStr = null;
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == manager) {
			return macStr;
		}

		// Null is returned when the Wi-Fi service or its connection info is unavailable.
		WifiInfo wifiInfo = manager.getConnectionInfo();
		if (null == wifiInfo) {
			return macStr;
		}

		macStr = wifiInfo.getMacAddress();
		return macStr;
	}

	public static String getNewDeviceId(Context context) {
		String newId;
                if (isPad()) {
			// Pad设备取Mac码，并且通过SHA1加密
			String macid = getMacAddressNew(context);
                        // Both branches give the 16-character SHA1 form of an identifier, or an
                        // empty string when that identifier is empty.
                        newId = !TextUtils.isEmpty(macid) ? SHA1(macid) : "";
                } else {
			newId = getSha1DeviceID(context);
                }
		return newId;
	}

	public static String getOSVersion() {
		StringBuffer buffer = new StringBuffer();
		// Format is <release>_<channel>_<incremental>, and alpha is tested first; on a non-alpha
		// build, release 9 with incremental 8.1.25 gives 9_develop_8.1.25.
		buffer.append(getSystemProperties("ro.build.version.release")).append("_");
		if (isAlphaBuild()) {
			buffer.append("alpha");
		} else if (isDevelopmentVersion()) {
			buffer.append("develop");
		} else if (isStableVersion()) {
			buffer.append("stable");
		} else {
			buffer.append("na");
		}
		buffer.append("_").append(Build.VERSION.INCREMENTAL);
		return buffer.toString();
	}

	public static String getSha1DeviceID(Context context) {
		String ret = "";
		try {
			String imei = getDeviceID(context);
			ret = !TextUtils.isEmpty(imei) ? SHA1(imei) : "";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getSystemProperties(String propertyName) {
		String value = "";
		try {
			Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method get = SystemPropertiesClass.getMethod("get", new Class[] { String.class });
			value = (String) get.invoke(null, propertyName);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Null or whitespace-only values become "empty", so callers such as isAlphaBuild can call
		// String methods without a null check.
		if (null != value && 0 < TextUtils.getTrimmedLength(value)) {
		} else {
			value = "empty";
		}
		return value;
	}

	public static boolean isAlphaBuild() {
		boolean ret = false;
		try {
			ret = getSystemProperties("ro.product.mod_device").endsWith("_alpha");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean isDevelopmentVersion() {
		boolean ret = false;
		try {
			String versionName = Build.VERSION.INCREMENTAL;
			if (!TextUtils.isEmpty(versionName)) {
				// 开发版版本号形如 x.y.z(-internal)
				Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+(-internal)?");
				Matcher matcher = pattern.matcher(versionName);
				ret = matcher.matches();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean isPad() {
		Class<?> clazz;
		try {
			clazz = Class.forName("miui.os.Build");
			Field isPad = clazz.getField("IS_TABLET");// 文档地址： miui.os.Build
			return (Boolean) isPad.get(clazz);
		} catch (Exception e) {
			// 非 MIUI 设备没有该类或域，视为非 Pad
		}
		return false;
	}

	public static boolean isStableVersion() {
		// A user build counts as stable only when its incremental does not match the development
		// pattern.
		return ("user".equals(Build.TYPE) && !isDevelopmentVersion());
	}

	public static boolean saveUpdateInfo(Context ctx, String msg) {
		boolean ret = false;
		if (null == ctx) {
			return ret;
		}

		if (TextUtils.isEmpty(msg)) {
			return ret;
		}

		// <缓存更新内容, 时间戳>
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		// Message and timestamp go into one commit, which writes synchronously, so
		// getLocalUpdateInfo reads them as a pair.
		editor.putString("mi_game_sdk_msg", msg);
		editor.putLong("mi_game_sdk_msg_ts", System.currentTimeMillis());
		editor.commit();
		ret = true;
		return ret;
	}
}
