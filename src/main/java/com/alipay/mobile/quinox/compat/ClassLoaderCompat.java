/*
 * Adjusts class loading on devices whose model matches one of three listed values, read once into
 * a static flag when the class initialises. One method reorders the loader's dex elements, and the
 * other tells whether a class name lies under androidx.core. on those devices.
 */
package com.alipay.mobile.quinox.compat;

import android.os.Build;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public final class ClassLoaderCompat {

	/**
     * qiku兼容 
     */
	public static boolean isQikuDevice = "8681-M02".equals(Build.MODEL)
			|| "8692-A00".equals(Build.MODEL) || "8681-A01".equals(Build.MODEL);

	/**
	 * 奇酷设备上, 若 pathList.dexElements[0] 是 plugin-core.jar,
	 * 则把它移到 dexElements 数组的最后
	 * 
	 * @param pathClassLoader
	 */
	public static void fixPluginCoreOrder(ClassLoader pathClassLoader) {
		if (isQikuDevice) {
			try {
				Object pathList = ReflectUtil.getFieldValue(
						BaseDexClassLoader.class, pathClassLoader, "pathList");
				Object[] dexElements = (Object[]) ReflectUtil.getFieldValue(
						pathList.getClass(), pathList, "dexElements");
				int length = dexElements.length;
				if (length > 1) {
					Object firstElement = dexElements[0];
					File firstFile = (File) ReflectUtil.getFieldValue(
							firstElement.getClass(), firstElement, "file");
					if ("plugin-core.jar".equals(firstFile.getName())) {
						// Shifts each element left by one and puts plugin-core.jar last, so its
						// classes are searched after all others; the array is edited in place, so
						// nothing is written back to the field.
						for (int i = 1; i < length; i++) {
							dexElements[i - 1] = dexElements[i];
						}
						dexElements[length - 1] = firstElement;
					}
					Log.e("Qiku", "PathClassLoader: " + pathClassLoader);
				}
			} catch (Throwable e) {
				TraceLogger.e("Qiku", e);
			}
		}
	}

	/**
	 * 奇酷设备上判断类名是否属于 androidx.core 包
	 * 
	 * @param clz
	 * @return
	 */
	public static boolean isAndroidxCorePackage(String clz) {
		if (isQikuDevice) {
			return clz.startsWith("androidx.core.");
		} else {
			return false;
		}
	}
}
