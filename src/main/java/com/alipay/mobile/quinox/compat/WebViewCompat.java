/*
 * Builds device and version flags from Build values when the class loads, and uses them while a
 * new AssetManager replaces an old one, carrying over paths the new one lacks. addChromeSourceDirs
 * finds packages known only to the old AssetManager and, on the flagged devices, adds their
 * WebView source dirs. fixResourcesCommon2 is gated by a preference; it compares the asset paths
 * of both managers and adds the APKs found only in the old one whose package ids do not conflict.
 * Each of these two methods computes its set once under the class lock and caches it in a static
 * field, so later calls reuse that first result whatever their arguments. collectAssetPaths reads
 * the paths in a different way on each side of API 28.
 */
package com.alipay.mobile.quinox.compat;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.bundle.tools.BundleResHelper;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.resources.BundleResourcesHelper;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class WebViewCompat {

	public static boolean isOnePlusA3000 = "ONEPLUS A3000".equals(Build.MODEL);

	/**
	 * True only on the listed models running API 22; it is one of the triggers that make
	 * addChromeSourceDirs look up source dirs.
	 */
	public static boolean isSdk22ConflictModel;

	static {
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(Arrays.asList("OPPO A53m", "OPPO A53", "R7Plusm", "OPPO R7sm", "OPPO A33", "OPPO A33m", "OPPO A33t", "OPPO R7sPlus", "A51", "A51kc", "OPPO A30", "OPPO A53t"));
		isSdk22ConflictModel = hashSet.contains(Build.MODEL) && (Build.VERSION.SDK_INT == 22);
	}

	public static boolean isC106Device;
    static{
        isC106Device = "C106-9".equals(Build.MODEL) && "6.0.1".equals(Build.VERSION.RELEASE);
    }

    /**
     * Same check as isSdk22ConflictModel, made against a second model list and also limited to API
     * 22.
     */
    public static boolean isSdk22ConflictModelB;
    static{
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(Arrays.asList("OPPO R9 Plusm A", "OPPO R9m", "OPPO R7s", "OPPO R9tm", "OPPO R9t", "OPPO A59m", "OPPO A37m", "OPPO R9km", "OPPO R9 Plustm A", "OPPO A37t", "OPPO R7", "OPPO R9 Plust A"));
        isSdk22ConflictModelB = hashSet.contains(Build.MODEL) && (Build.VERSION.SDK_INT == 22);
    }

	/**
	 * G8 models with sdk 26
	 */
	public static boolean isG8Device = ("G8142".equals(Build.MODEL)
			|| "G8441".equals(Build.MODEL) || "G8342".equals(Build.MODEL))
			&& (Build.VERSION.SDK_INT == 26);

	/**
	 * HTC with 26
	 */
	public static boolean isHtcDevice = ("htc".equalsIgnoreCase(Build.BRAND)
			|| "HTC U-3w".equals(Build.MODEL) || "HTC U11".equals(Build.MODEL))
			&& (Build.VERSION.SDK_INT == 26);

	/**
	 * Null until the first addChromeSourceDirs call fills it; after that it is non-null, possibly
	 * empty, and never recomputed.
	 */
	public static Set<String> chromeSourceDirs = null;

	/**
	 * Returns false when the cached set is empty; otherwise returns the result of
	 * BundleResourcesHelper.doAddChromeSourceDirs for the cached set.
	 */
	public static boolean addChromeSourceDirs(LauncherApplication app,
			String oldDirs, AssetManager newAm, Method addFilePathMethod) {
		if (null == chromeSourceDirs) {
			synchronized (WebViewCompat.class) {
				// Checked again inside the lock so that two threads that both pass the outer check
				// compute the set only once.
				if (null == chromeSourceDirs) {
					Set<String> sourceDirs = new LinkedHashSet<String>();
					PackageManager packageManager = app.getPackageManager();
					Resources oldResources = app.getOldResources();
					AssetManager oldAm = oldResources.getAssets();
					try {
                        SparseArray<String> assignedPackageIdentifiersArr = (SparseArray<String>) ReflectUtil
                                .invokeMethod(AssetManager.class,
                                        oldAm,
                                        "getAssignedPackageIdentifiers",
                                        null, null);
                        // The array maps package id to package name; removing the ids the new
                        // manager already has leaves only the packages loaded into the old manager
                        // alone.
                        if (assignedPackageIdentifiersArr != null && assignedPackageIdentifiersArr.size() > 0){
                            SparseArray<String> newerAssignedPackageIdentifiersArr = (SparseArray<String>) ReflectUtil.invokeMethod(AssetManager.class, newAm, "getAssignedPackageIdentifiers", null, null);
							int newerPackageIdentifiersArrSize = newerAssignedPackageIdentifiersArr.size();
							for (int i = 0; i < newerPackageIdentifiersArrSize; ++i) {
								assignedPackageIdentifiersArr.remove(newerAssignedPackageIdentifiersArr.keyAt(i));
							}
                            TraceLogger.w("WebViewCompat", "getAssignedPackageIdentifiers=> " + assignedPackageIdentifiersArr.toString());
                            int size = assignedPackageIdentifiersArr.size();
                            if (size > 0) {
                                // Dirs are looked up only on the OnePlus A3000, on the API 22
                                // model list, or when a remaining package is
                                // com.le.android.webview on API 23 and up; otherwise the set stays
                                // empty.
                                if (isOnePlusA3000 || isSdk22ConflictModel || hasLeWebView(assignedPackageIdentifiersArr)){
                                    for(int i = 0; i < size; ++i){
                                        String valueAt = assignedPackageIdentifiersArr.valueAt(i);
                                        String chromeSourceDir = BundleResourcesHelper.getChromeSourceDir(packageManager, valueAt);
                                        TraceLogger.d("WebViewCompat", "Get chrome dir: packageName=" + valueAt + ", chromeDir=" + chromeSourceDir);
                                        if (!TextUtils.isEmpty(chromeSourceDir)){
                                            sourceDirs.add(chromeSourceDir);
                                        }
                                    }
                                }
                            }
                        }
					} catch (Throwable t) {
						TraceLogger.w("WebViewCompat", t);
					}
					// Runs even after an exception, so whatever was collected before the failure
					// is cached and the lookup is not retried.
					chromeSourceDirs = new LinkedHashSet<String>(sourceDirs);
				}
			}
		}
		if (!chromeSourceDirs.isEmpty()) {
			return BundleResourcesHelper.doAddChromeSourceDirs(oldDirs, newAm,
					addFilePathMethod, chromeSourceDirs);
		} else {
			return false;
		}
	}

	/**
	 * Pairs of APK path and shared-library flag; null until the first fixResourcesCommon2 call
	 * that passes the preference gate.
	 */
	public static LinkedHashSet<Pair<String, Boolean>> extraResourcePackages = null;
    /**
     * Holds the new AssetManager's paths from that first computation; returned by
     * getApkAssetPaths.
     */
    public static LinkedHashSet<String> apkAssetPaths = null;

	/**
	 * Adds the resource packages of the old AssetManager that are missing
	 * from the new one and do not conflict with its package ids.
	 * 
	 * @return success or not
	 */
	public static boolean fixResourcesCommon2(LauncherApplication app,
			String oldDirs, AssetManager newAm, Method addFilePathMethod) {
		SharedPreferences sp = SharedPreferenceUtil.getInstance()
				.getDefaultSharedPreference(app);
		// Read on every call, before the cache is consulted, so a false preference stops any
		// addition even after the set has been cached.
		if (sp.getBoolean("quinox_fix_resource_common", false)) {
			Log.i("WebViewCompat", "start do fixResourcesCommon()");
		} else {
			Log.i("WebViewCompat", "config say we can't do fixResourcesCommon()");
			return false;
		}

		if (null == extraResourcePackages) {
			synchronized (WebViewCompat.class) {
				if (null == extraResourcePackages) {
					// Filled in this local set, which shadows the static field, and assigned to
					// the field only after the loop.
					LinkedHashSet<Pair<String, Boolean>> extraResourcePackages = new LinkedHashSet<Pair<String, Boolean>>();
					try {
						Resources oldResources = LauncherApplication
								.getInstance().getOldResources();
						AssetManager oldAm = oldResources.getAssets();
						LinkedHashSet<String> newerAssets = collectAssetPaths(newAm);
                        LinkedHashSet<String> ancientAssets = collectAssetPaths(oldAm);
						apkAssetPaths = newerAssets;
						// Keeps only paths the old manager has and the new one lacks, e.g. old {a,
						// b, c} minus new {a, c} leaves {b}.
						ancientAssets.removeAll(newerAssets);
						String dataDir = app.getApplicationInfo().dataDir;
						for (String apkPathName : ancientAssets) {
							// Paths under the app's data dir, or containing a separator followed
							// by the package name, are skipped as the app's own files.
							if (apkPathName.startsWith(dataDir)
									|| apkPathName.contains(File.separator
											+ app.getPackageName())) {
								continue;
							}
							SparseArray<String> pkgs = BundleResHelper
									.readPackageFromArsc(apkPathName);
							// Each key is a package id from the APK's resource table; a null or
							// empty result skips the APK without adding or reporting it.
							if (pkgs != null && pkgs.size() > 0) {
								// special: skip self pkg
								if (TextUtils.equals(pkgs.get(0x7f), app.getPackageName())) {
									continue;
								}
								// Set when the table holds id 0, or in the loop below when the old
								// Resources gives a different name, or none, for an id.
								boolean isSharedLibrary = false;

								// Only the loop below can set this, so a table that holds id 0 or
								// id 0x7f is never treated as a conflict.
								boolean conflict = false;
								// pkg id is shared library
								if (pkgs.indexOfKey(0) >= 0) {
									isSharedLibrary = true;
								}
								// maybe library res, maybe conflict, we need check specific resources
								else if (pkgs.indexOfKey(0x7f) >= 0) {
									
								}
								// prevention resource comfilct, check package manual.
								else {
									for (int i = 0; i < pkgs.size(); ++i) {
										int pkgId = pkgs.keyAt(i);
										String pkgName = pkgs.get(pkgId);

										String resourcePkgName = null;
										// first resource id of the package's first type
										int resId = (pkgId << 24) | 0x10000;
										// For an id such as 0x1c, resId is 0x1c010000; a lookup
										// failure leaves resourcePkgName null, so the name check
										// below marks the id as shared.
										try {
											resourcePkgName = oldResources
													.getResourcePackageName(resId);
										} catch (Throwable e) {
											if (e instanceof Resources.NotFoundException) {
												Log.i("WebViewCompat",
														"pkgId:" + pkgId
																+ " name not found, it's a shared library");
											} else {
												Log.w("WebViewCompat",
														"getResourcePackageName failed",
														e);
											}
										}

										// Both flags stick: once true for one id, they stay true
										// for the rest of the ids.
										if (isSharedLibrary || !TextUtils.equals(resourcePkgName, pkgName)) {
											isSharedLibrary = true;
										}

										// A non-shared id from 0x1b to 0x7e conflicts: id 0x20
										// with a matching name marks the whole APK, while ids 0x1a
										// or 0x7f never do.
										if (conflict || (!isSharedLibrary && (pkgId >= 0x1b) && (pkgId <= 0x7e))) {
											conflict = true;
										}
									}
								}

								if (!conflict) {
									Log.i("WebViewCompat", "join other resources pkg, path:" + apkPathName + " isSharedLibrary:" + isSharedLibrary + " pkgs:" + pkgs);
									// The set keeps insertion order, so packages are added in the
									// old manager's path order.
									extraResourcePackages.add(new Pair<String, Boolean>(apkPathName, isSharedLibrary));
								} else {
                                    Log.w("WebViewCompat", "found conflict res pkg, path:" + apkPathName + " isSharedLibrary:" + isSharedLibrary + " pkgs:" + pkgs);
                                    SharedPreferences sharedPreferences = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(app);
                                    boolean conflictResPkg = sharedPreferences.getBoolean("conflict_res_reported", false);
                                    // Reports at most once while the preference flag is false,
                                    // then sets it; while UpgradeHelper reports a state other than
                                    // NONE, it reports on every conflict.
                                    if (!conflictResPkg || UpgradeHelper.getInstance(app).getUpgrade() != UpgradeHelper.UpgradeEnum.NONE){
                                        if (!conflictResPkg){
                                            sharedPreferences.edit().putBoolean("conflict_res_reported", true).apply();
                                        }
                                        MonitorLogger.exception("conflictResPkg", null, "source=" + apkPathName + ", pkgs=" + pkgs);
									}
								}
							}
						}
					} catch (Throwable t) {
						TraceLogger.w("WebViewCompat", t);
					}
					// Also runs after an exception, so a partial set is cached and not recomputed.
					WebViewCompat.extraResourcePackages = extraResourcePackages;
				}
			}
		}

		// An empty set returns false without calling the helper.
		if (extraResourcePackages.size() > 0) {
			return BundleResourcesHelper.doAddResPackages(oldDirs, newAm,
					addFilePathMethod, extraResourcePackages);
		} else {
			return false;
		}
	}

	/**
	 * Calls, by reflection, the WebViewFactory method named for the API level: getFactoryClass on
	 * 21–22, getChromiumProviderClass on 23, getProviderClass on 24–25. Other levels do nothing,
	 * and any failure is only logged.
	 */
	public static void preloadWebViewProvider(){
        try{
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){
                ReflectUtil.invokeMethod("android.webkit.WebViewFactory", "getFactoryClass");
            } else if(Build.VERSION.SDK_INT == 23){
                ReflectUtil.invokeMethod("android.webkit.WebViewFactory", "getChromiumProviderClass");
            } else if ((Build.VERSION.SDK_INT == 24) || (Build.VERSION.SDK_INT == 25)){
                ReflectUtil.invokeMethod("android.webkit.WebViewFactory", "getProviderClass");
            }
        } catch(Throwable e){
            Log.w("WebViewCompat",e);
        }
    }

    /**
     * Null until fixResourcesCommon2 has computed its set past the preference gate.
     */
    public static LinkedHashSet<String> getApkAssetPaths(){
        return apkAssetPaths;
    }

    /**
     * Returns true only on API 23 and above when some value in the array equals
     * com.le.android.webview.
     */
    public static boolean hasLeWebView(SparseArray<String> sparseArray){
        boolean hasLeWebview = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int size = sparseArray.size();
            if (size > 0){
                HashSet<String> hashSet = new HashSet<String>(size);
                for(int i = 0; i < size; ++i){
                    hashSet.add(sparseArray.valueAt(i));
                }
                hasLeWebview = hashSet.contains("com.le.android.webview");
            }
        }
        return hasLeWebview;
    }

    /**
     * Collects the asset paths loaded into the given AssetManager.
     */
    public static LinkedHashSet<String> collectAssetPaths(AssetManager assetManager){
        // Below API 28, cookies are probed from 1 upward until getCookieName returns an empty name
        // or throws. An error whose cause is IndexOutOfBoundsException ends the probe quietly;
        // other errors are logged. From API 28 on, each non-null entry of getApkAssets adds its
        // asset path. The set drops duplicates and keeps order.
        LinkedHashSet<String> assets = new LinkedHashSet<String>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            try {
                int i = 1;
                while (true){
                    String cookieName = (String) ReflectUtil.invokeMethod(assetManager, "getCookieName", new Class[]{int.class}, new Object[]{i++});
                    if (TextUtils.isEmpty(cookieName)) {
                        break;
                    }
                    assets.add(cookieName);
                }
            } catch (Throwable error) {
                if (!(error.getCause() instanceof IndexOutOfBoundsException)){
                    Log.w("WebViewCompat", error);
                }
            }
        } else {
            try{
                Object[] getApkAssetsObjs = (Object[]) ReflectUtil.invokeMethod(assetManager, "getApkAssets");
                if (getApkAssetsObjs != null && getApkAssetsObjs.length > 0){
                    int getApkAssetsObjsLength = getApkAssetsObjs.length;
                    for(int i = 0;i < getApkAssetsObjsLength;i++){
                        Object getApkAssetsObj = getApkAssetsObjs[i];
                        if (getApkAssetsObj != null){
                            assets.add((String)ReflectUtil.invokeMethod(getApkAssetsObj,"getAssetPath"));
                        }
                    }
                }
            } catch(Throwable error){
                Log.w("WebViewCompat", error);
            }
        }
        return assets;
    }
}
