/*
 * Produces a local file for each dynamic-release resource item whose MD5 matches the item's
 * fileMD5. fetchItems runs fetchResource for each item, and fetchResource tries these sources in
 * order: a verified cached file under filesDir/<bizType>, inline base64 content, a merge of a diff
 * with the installed bundle (applyDiff), and a full download through DownloadManager whose Future
 * it blocks on. Failed attempts are counted per scheduler trigger and url in the
 * DynamicReleaseRetry SharedPreferences. fetchResource reads those counts to enforce a retry limit
 * and clears them when the day of month changes. Diff and full downloads report their events
 * through DownloadCallbackAdapter.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.b.NetworkTypeUtil;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.DownloadScheduler;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a.BundleEventCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a.ContextBundleCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StrategyFactory;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.patch.BasePatcher;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadManager;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.mobile.quinox.bundle.IBundle;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.bundle.protobuf.ProtobufBundleOperator;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mpaas.bundle.b.BundlePatchTask;
import com.alipay.mpaas.bundle.b.BundlePatcher;
import com.alipay.mpaas.bundle.d.BundlePatchSource;
import com.alipay.mpaas.bundle.d.BundleZipDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class ResourceFetcher {
    /**
     * Used for filesDir, the private app dirs, SharedPreferences and DownloadManager; all state
     * that persists between calls lives on disk, not in fields.
     */
    public final Context context;

    public ResourceFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when an expected MD5 is given, the file exists and its computed MD5
     * matches, ignoring case; a null expected MD5 therefore makes every check fail.
     */
    public static boolean checkFileMd5(String fileMD5, File file) {
        String md5sum;
        if (fileMD5 == null || file == null || !file.exists() || (md5sum = Md5Verifier.genFileMd5sum(file)) == null || !fileMD5.equalsIgnoreCase(md5sum)) {
            return false;
        }
        return true;
    }

    /**
     * Processes the items one after another on the calling thread, and each one may block on a
     * download and an optional sleep. Only successful items produce entities, so the result can be
     * shorter than items, or empty. The log step name is picked by exception type:
     * DownloadException gives Start|Fail_Download, VerifyException gives
     * Start|Download|Fail_Verify, and anything else gives Start|Fail_IO.
     */
    public final List<DynamicReleaseEntity> fetchItems(DynamicResourceInfo resourceInfo, List<DynamicResourceItem> items, DownloadScheduler downloadScheduler, long delay, int maxRetryCount, IDynamicReleaseCallback callback) {
        List<DynamicReleaseEntity> result = new ArrayList<>(items.size());
        String version = resourceInfo.version;
        DynamicResourceBizType bizType = resourceInfo.bizType;
        for (DynamicResourceItem item : items) {
            DownloadItem downloadItem = new DownloadItem(bizType, version, item);
            try {
                String location = fetchResource(downloadItem, downloadScheduler, delay, maxRetryCount, callback);
                LoggerFactory.getTraceLogger().warn("DynamicRelease", "Downloaded item location: " + location);
                result.add(new DynamicReleaseEntity(version, item.resId, item.resVersion, item.resType, item.issueDesc, location));
            } catch (Throwable e) {
                String exceptionLog = e instanceof DownloadException ? "Start|Fail_Download" : e instanceof VerifyException ? "Start|Download|Fail_Verify" : "Start|Fail_IO";
                DynamicReleaseBehaveLogger.writeLog(bizType.name(), item.resId, item.resVersion, item.resStatus, exceptionLog, e, item.getLogParams());
                // count the failed attempt for this trigger and url
                SharedPreferences sp = this.context.getSharedPreferences("DynamicReleaseRetry", Context.MODE_PRIVATE);
                // The key pairs the scheduler trigger with the file url, so the same url counts
                // separately per trigger; fetchResource reads the same key to enforce
                // maxRetryCount.
                int retryTimes = sp.getInt(downloadScheduler.when + "@" + downloadItem.fileUrl, 0);
                // commit writes synchronously, so a later fetch on the same day sees the new
                // count. Example: a stored count of 2 becomes 3, and with maxRetryCount 3 the next
                // fetch for this key throws VerifyException before downloading.
                sp.edit().putInt(downloadScheduler.when + "@" + downloadItem.fileUrl, retryTimes + 1).commit();
            }
        }
        return result;
    }

    /**
     * Only BUNDLE resources have an installed copy to diff against; any other biz type yields
     * null, which makes fetchResource skip the diff path.
     */
    public static String findBundleLocation(Context context, DynamicResourceBizType bizType, String resId) {
        String location = null;
        switch (bizType) {
            case BUNDLE:
                location = readBundleLocation(context, resId);
                break;
            default:
                break;
        }
        return location;
    }

    /**
     * Reads the bundle config in the private plugins dir for the current product version, first in
     * byte-data format and then, only if that throws IOException, in protobuf format. Returns the
     * location of the bundle keyed by resId, or null if it is not found or both reads fail.
     */
    public static String readBundleLocation(Context context, String resId) {
        Map<String, IBundle> allBundles = new HashMap<>();
        File bundlesDir = context.getDir("plugins", Context.MODE_PRIVATE);
        String productVersion = UpgradeHelper.getInstance(context).getProductVersion();
        try {
            new ByteDataBundleOperator(bundlesDir, productVersion).readBundlesFromCfg(new ArrayList(), allBundles);
        } catch (IOException e) {
            TraceLogger.w("DynamicRelease", e.getMessage());
            try {
                new ProtobufBundleOperator(bundlesDir, productVersion).readBundlesFromCfg(new ArrayList(), allBundles);
            } catch (IOException e2) {
                TraceLogger.w("DynamicRelease", e2.getMessage());
            }
        }
        IBundle bundle = allBundles.get(resId);
        return bundle != null ? bundle.getLocation() : null;
    }

    /**
     * Returns the absolute path of a file that matches fileMD5, or throws: IOException for local
     * file trouble, DownloadException for a download that failed or was not allowed, and
     * VerifyException for a bad checksum or a reached retry limit. The retry gate comes after the
     * cached-file and inline-content checks, so those sources are still used once the limit is
     * reached.
     */
    private String fetchResource(DownloadItem downloadItem, DownloadScheduler downloadScheduler, long randomDelay, int maxRetryCount, IDynamicReleaseCallback callback) throws IOException, DownloadException, VerifyException {
        LoggerFactory.getTraceLogger().info("DynamicRelease", "fetchResource(downloadItem=" + downloadItem + ", when=" + downloadScheduler.when + ", delay=" + randomDelay + ", maxRetry=" + maxRetryCount + ")");
        File oldFile = getTargetFile(downloadItem, downloadItem.fileName);
        // getTargetFile returns null for an empty fileName; the item then fails and fetchItems
        // logs it as Start|Fail_IO.
        if (oldFile == null) {
            throw new IOException("targetFile is null");
        }
        boolean oldFileExists = false;
        // A file at the expected path with the wrong MD5 is deleted so it cannot get in the way of
        // the rewrite or download below; a failed delete is only logged.
        if (oldFile.exists()) {
            if (checkFileMd5(downloadItem.fileMD5, oldFile)) {
                oldFileExists = true;
            } else if (!oldFile.delete()) {
                TraceLogger.w("DynamicRelease", "Failed to delete targetFile: " + oldFile);
            }
        }
        File targetFile = oldFile;
        // Looks for a same-named file in the biz-type directory above the version folder, matched
        // by exact name; the first candidate whose MD5 matches is reused in place.
        if (!oldFileExists) {
            File dir = new File(this.context.getFilesDir(), downloadItem.bizType.toLowerCase());
            final String fileName = targetFile.getName();
            File[] candidateFiles = FileUtil.listFiles(dir, new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String filename) {
                    return StringUtil.equals(filename, fileName);
                }
            });
            if (candidateFiles != null && candidateFiles.length > 0) {
                int length = candidateFiles.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    File candidateFile = candidateFiles[i];
                    if (candidateFile.exists() && downloadItem.fileMD5 != null && checkFileMd5(downloadItem.fileMD5, candidateFile)) {
                        targetFile = candidateFile;
                        oldFileExists = true;
                        break;
                    }
                    i++;
                }
            }
        }
        if (oldFileExists) {
            LoggerFactory.getTraceLogger().info("DynamicRelease", "Reused cached downloaded file:" + targetFile);
            return targetFile.getAbsolutePath();
        }
        // Inline content is tried before any network use. writeBase64File swallows its own errors,
        // so a failed write shows up here only as an MD5 mismatch, and the bad file is then
        // deleted before the code moves on to the diff or the download. An existing file that
        // cannot be deleted first fails the item with IOException.
        if (!TextUtils.isEmpty(downloadItem.fileContent)) {
            if (!targetFile.exists() || targetFile.delete()) {
                writeBase64File(downloadItem.fileContent, targetFile);
                if (checkFileMd5(downloadItem.fileMD5, targetFile)) {
                    LoggerFactory.getTraceLogger().info("DynamicRelease", "save fileContent to " + targetFile);
                    return targetFile.getAbsolutePath();
                } else if (!targetFile.delete()) {
                    TraceLogger.w("DynamicRelease", "Failed to delete targetFile: " + targetFile);
                }
            } else {
                throw new IOException("Failed to delete targetFile: " + targetFile);
            }
        }
        // When the stored LastRetryDay differs from today's day of month, every counter is dropped
        // and today is recorded. Otherwise the count for when@fileUrl is compared with
        // maxRetryCount. Example: with maxRetryCount 2, a count of 2 throws VerifyException and a
        // count of 1 proceeds. A maxRetryCount of 0 or less skips the gate entirely.
        if (maxRetryCount > 0) {
            SharedPreferences sp = this.context.getSharedPreferences("DynamicReleaseRetry", Context.MODE_PRIVATE);
            // day of month; retry counters are reset once per day
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (sp.getInt("LastRetryDay", 0) != today) {
                // Clearing before writing the stamp keeps the new day marker from being wiped
                // along with the counters.
                sp.edit().clear().commit();
                sp.edit().putInt("LastRetryDay", today).commit();
            } else {
                int retryTimes = sp.getInt(downloadScheduler.when + "@" + downloadItem.fileUrl, 0);
                if (retryTimes >= maxRetryCount) {
                    String msg = "reach max retryTimes, retryTimes=" + retryTimes + ", maxRetry=" + maxRetryCount + ", url=" + downloadItem.fileUrl;
                    LoggerFactory.getTraceLogger().error("DynamicRelease", msg);
                    throw new VerifyException(msg);
                }
            }
        }
        // A diff is tried only when the item has a diffMD5 and an installed bundle exists, and its
        // adapter reports events with isDiff true. valueOf throws for a bizType string that names
        // no constant, and fetchItems logs that as Start|Fail_IO. A failed or false diff falls
        // through to the full download. The one exception is a DownloadException, which is
        // rethrown when there is no fileUrl to fall back on; other errors are swallowed here.
        if (!TextUtils.isEmpty(downloadItem.diffMD5)) {
            String bundleLocation = findBundleLocation(this.context, DynamicResourceBizType.valueOf(downloadItem.bizType), downloadItem.resId);
            TraceLogger.d("DynamicRelease", downloadItem.resId + "@" + downloadItem.resVersion + " : diffSource=" + bundleLocation);
            if (!TextUtils.isEmpty(bundleLocation)) {
                DownloadCallbackAdapter adapter = new DownloadCallbackAdapter(downloadItem.resId, true, callback);
                try {
                    if (applyDiff(downloadItem, targetFile, bundleLocation, downloadScheduler, adapter)) {
                        LoggerFactory.getTraceLogger().info("DynamicRelease", "Success to use diff_file to merge :" + targetFile);
                        return targetFile.getAbsolutePath();
                    }
                } catch (Throwable e) {
                    if ((e instanceof DownloadException) && TextUtils.isEmpty(downloadItem.fileUrl)) {
                        throw ((DownloadException) e);
                    }
                }
            }
        }
        // A network that does not fit the item's networkType refuses the download with
        // DownloadException. Without a fileUrl, control goes straight to the final existence and
        // MD5 check.
        if (!TextUtils.isEmpty(downloadItem.fileUrl)) {
            if (!NetworkTypeUtil.isNetworkTypeMatch(this.context, downloadItem.networkType)) {
                throw new DownloadException("mismatch network type");
            }
            DownloadRequest downloadRequest = new DownloadRequest(downloadItem.fileUrl);
            downloadRequest.setPath(targetFile.getAbsolutePath());
            if (StrategyFactory.getInstance(this.context).getSetOnlyWifiRequest() && NetworkTypeUtil.isWifiNetworkType(downloadItem.networkType)) {
                downloadRequest.setOnlyWifiRequest(true);
            }
            // The scheduler registration and the progress adapter happen only when a callback
            // exists, but the download is submitted either way.
            if (callback != null) {
                downloadRequest.setTransportCallback(new DownloadCallbackAdapter(downloadItem.resId, false, callback));
                downloadScheduler.enqueue(downloadRequest);
            }
            // The download is submitted before the optional sleep, and then future.get blocks
            // until it ends; any error, including interruption, becomes DownloadException.
            // Example: randomDelay 5 sleeps 1000 * 5 = 5000 ms.
            Future<?> future = new DownloadManager(this.context).addDownload(downloadRequest);
            try {
                if (randomDelay > 0) {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(1) * randomDelay);
                }
                LoggerFactory.getTraceLogger().info("DynamicRelease", "go to download :" + downloadItem.fileUrl);
                future.get();
            } catch (Throwable e2) {
                throw new DownloadException(e2);
            }
        }
        // Final check for every path that reaches here: a missing file is a DownloadException, and
        // a file with the wrong MD5 is deleted and reported as VerifyException.
        if (!targetFile.exists()) {
            throw new DownloadException("target file not exist");
        } else if (checkFileMd5(downloadItem.fileMD5, targetFile)) {
            return targetFile.getAbsolutePath();
        } else {
            if (!targetFile.delete()) {
                TraceLogger.w("DynamicRelease", "Failed to delete targetFile: " + targetFile);
            }
            throw new VerifyException("download fail: checkFileInMd5 fail. fileMD5=" + downloadItem.fileMD5);
        }
    }

    /**
     * Builds targetFile from the installed bundle at diffSourceFile plus a diff file, and returns
     * true only when a merge succeeds. The diff file is found like the full file: cached and
     * verified, rewritten from base64 diffContent, or downloaded from diffUrl. Each step's outcome
     * goes to writeDiffLog. Other errors, including an empty diffFileName (getTargetFile then
     * returns null), are logged as Start|Fail and give false. A DownloadException is rethrown so
     * fetchResource can decide whether a full download remains.
     */
    private boolean applyDiff(DownloadItem downloadItem, File targetFile, String diffSourceFile, DownloadScheduler downloadScheduler, TransportCallback callback) throws DownloadException {
        File diffFile;
        boolean diffReady;
        boolean merged = false;
        try {
            File oldFile = getTargetFile(downloadItem, downloadItem.diffFileName);
            boolean diffCached = false;
            if (oldFile.exists()) {
                if (checkFileMd5(downloadItem.diffMD5, oldFile)) {
                    diffCached = true;
                } else if (!oldFile.delete()) {
                    TraceLogger.w("DynamicRelease", "Failed to delete diffFile: " + oldFile);
                }
            }
            File localDiffFile = oldFile;
            if (!diffCached) {
                File dir = new File(this.context.getFilesDir(), downloadItem.bizType.toLowerCase());
                final String fileName = localDiffFile.getName();
                File[] candidateFiles = FileUtil.listFiles(dir, new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        return StringUtil.equals(filename, fileName);
                    }
                });
                if (candidateFiles != null && candidateFiles.length > 0) {
                    int length = candidateFiles.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        File candidateFile = candidateFiles[i];
                        if (candidateFile.exists() && checkFileMd5(downloadItem.diffMD5, candidateFile)) {
                            localDiffFile = candidateFile;
                            diffCached = true;
                            break;
                        }
                        i++;
                    }
                }
            }
            if (diffCached) {
                LoggerFactory.getTraceLogger().info("DynamicRelease", "Reused cached downloaded file:" + localDiffFile);
                diffFile = localDiffFile;
                diffReady = true;
            } else if (!TextUtils.isEmpty(downloadItem.diffContent)) {
                if (!localDiffFile.exists() || localDiffFile.delete()) {
                    writeBase64File(downloadItem.diffContent, localDiffFile);
                    TraceLogger.d("DynamicRelease", "save base64 success: " + localDiffFile);
                    if (!checkFileMd5(downloadItem.diffMD5, localDiffFile)) {
                        if (!localDiffFile.delete()) {
                            TraceLogger.w("DynamicRelease", "Failed to delete diffFile: " + localDiffFile);
                        }
                        diffFile = localDiffFile;
                        diffReady = false;
                    } else {
                        LoggerFactory.getTraceLogger().info("DynamicRelease", "save diffContent to:" + localDiffFile);
                        diffFile = localDiffFile;
                        diffReady = true;
                    }
                } else {
                    IOException e = new IOException("Failed to delete old diffFile: " + localDiffFile);
                    writeDiffLog(downloadItem, "Start|Fail_IO", e);
                    throw e;
                }
            } else {
                diffFile = localDiffFile;
                diffReady = false;
            }
            // Downloads only when no verified diff exists yet. The item's declared diffFileSize is
            // compared with the strategy limit, and reaching it throws DownloadException; for
            // example, with a limit of 1000, a size of 1000 is refused and 999 proceeds. Download
            // errors and MD5 mismatches are logged but not thrown, so diffReady stays false and
            // the method returns false.
            if (!diffReady && !TextUtils.isEmpty(downloadItem.diffUrl)) {
                int maxDiffSize = StrategyFactory.getInstance(this.context).getMaxDiffSize();
                if (downloadItem.diffFileSize >= maxDiffSize) {
                    TraceLogger.w("DynamicRelease", "diffFileSize is " + downloadItem.diffFileSize + " but max is " + maxDiffSize);
                    throw new DownloadException("reach diff max size");
                } else if (!diffFile.exists() || diffFile.delete()) {
                    DownloadRequest downloadRequest = new DownloadRequest(downloadItem.diffUrl);
                    downloadRequest.setPath(diffFile.getAbsolutePath());
                    if (StrategyFactory.getInstance(this.context).getSetOnlyWifiRequest() && NetworkTypeUtil.isWifiNetworkType(downloadItem.networkType)) {
                        downloadRequest.setOnlyWifiRequest(true);
                    }
                    // Unlike the full download, the diff request always gets the adapter and is
                    // always enqueued, even when the outer callback is null; the adapter then only
                    // logs.
                    downloadRequest.setTransportCallback(callback);
                    downloadScheduler.enqueue(downloadRequest);
                    Future<?> future = new DownloadManager(this.context).addDownload(downloadRequest);
                    try {
                        future.get();
                        TraceLogger.d("DynamicRelease", diffFile + " download success.");
                        if (diffFile.exists()) {
                            if (!checkFileMd5(downloadItem.diffMD5, diffFile)) {
                                writeDiffLog(downloadItem, "Start|Download|Fail_Verify", null);
                                if (!diffFile.delete()) {
                                    TraceLogger.w("DynamicRelease", "Failed to delete diffFile: " + diffFile);
                                }
                            } else {
                                diffReady = true;
                            }
                        } else {
                            writeDiffLog(downloadItem, "Start|Fail_Download", new IOException("download fail: diffFile doesn't exist."));
                        }
                    } catch (Throwable t) {
                        writeDiffLog(downloadItem, "Start|Fail_Download", t);
                    }
                } else {
                    IOException e2 = new IOException("Failed to delete old diffFile: " + diffFile);
                    writeDiffLog(downloadItem, "Start|Fail_IO", e2);
                    throw e2;
                }
            }
            // An existing targetFile must go before merging; if it cannot be deleted, the
            // IOException is caught below as Start|Fail. The diff's format picks the merge: a zip
            // diff goes through the bundle patcher, and anything else goes through BasePatcher.
            if (diffReady) {
                if (targetFile.exists() && !targetFile.delete()) {
                    throw new IOException("Failed to delete targetFile: " + targetFile);
                }
                BundlePatchSource zipDetector = new BundleZipDetector();
                boolean isDiffZip = zipDetector.isZipFile(diffFile);
                TraceLogger.v("DynamicRelease", "isZipFile(" + diffFile + ") : " + isDiffZip);
                if (isDiffZip) {
                    // zipped diff: patch as a bundle against a temporary copy of the diff source
                    String appBaseApk = this.context.getApplicationInfo().sourceDir;
                    File[] pluginLibDirs = {this.context.getDir("plugins_lib", Context.MODE_PRIVATE), new File(this.context.getApplicationInfo().nativeLibraryDir)};
                    // The patch works on a copy beside the diff file so the installed bundle is
                    // never modified; the copy is removed in finally whether the patch succeeds or
                    // throws. Its ".tmp" suffix keeps it apart from a target file of the bundle's name.
                    File diffSourceTempFile = new File(diffFile.getParentFile(), new File(diffSourceFile).getName() + ".tmp");
                    FileUtil.copySingleFile(new File(diffSourceFile), diffSourceTempFile);
                    TraceLogger.d("DynamicRelease", "copy File " + new File(diffSourceFile) + " to " + diffSourceTempFile);
                    try {
                        BundlePatchTask task = new BundlePatchTask(zipDetector, new ContextBundleCallback(this.context), new BundleEventCallback());
                        // The patcher also gets the base APK and the plugin and native lib dirs;
                        // its boolean result becomes the method's result.
                        merged = new BundlePatcher(task).patch(new File(appBaseApk), pluginLibDirs, diffSourceTempFile, targetFile, diffFile);
                        TraceLogger.i("DynamicRelease", "Finish bundlePatch.patch: " + targetFile + ", bRet=" + merged);
                        if (merged) {
                            writeDiffLog(downloadItem, "Start|Download|Verify|Success", null);
                        } else {
                            writeDiffLog(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                        }
                    } catch (Throwable t2) {
                        writeDiffLog(downloadItem, "Start|Download|Verify|Fail_Merge", t2);
                    } finally {
                        TraceLogger.i("DynamicRelease", "Delete diffSourceTempFile: " + diffSourceTempFile);
                        // If the immediate delete reports failure, deleteSingleFile is tried as a
                        // second attempt.
                        if (!FileUtil.deleteSingleFileImmediately(diffSourceTempFile.getAbsolutePath())) {
                            FileUtil.deleteSingleFile(diffSourceTempFile.getAbsolutePath());
                        }
                    }
                    return merged;
                }
                try {
                    // BasePatcher gets the target, source and diff paths plus the expected file
                    // and diff MD5s. A false result or any throwable is logged as Fail_Merge and
                    // yields false, because merged is still false in the catch.
                    boolean patched = BasePatcher.patcher(targetFile.getAbsolutePath(), diffSourceFile, diffFile.getAbsolutePath(), downloadItem.fileMD5, downloadItem.diffMD5);
                    TraceLogger.d("DynamicRelease", diffFile + " merge patch => " + targetFile + ", result=" + patched);
                    if (patched) {
                        merged = true;
                        writeDiffLog(downloadItem, "Start|Download|Verify|Success", null);
                        return true;
                    }
                    writeDiffLog(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                    return false;
                } catch (Throwable t3) {
                    writeDiffLog(downloadItem, "Start|Download|Verify|Fail_Merge", t3);
                    return merged;
                }
            }
            return false;
        } catch (Throwable e3) {
            writeDiffLog(downloadItem, "Start|Fail", e3);
            if (e3 instanceof DownloadException) {
                throw ((DownloadException) e3);
            }
        }
        return merged;
    }

    /**
     * The Throwable may be null for steps that are not errors, such as a success or a failed
     * verification.
     */
    public static void writeDiffLog(DownloadItem downloadItem, String errorCode, Throwable e) {
        DynamicReleaseBehaveLogger.writeDiffLog(downloadItem.bizType, downloadItem.resId, downloadItem.resVersion, downloadItem.resStatus, errorCode, e);
    }

    /**
     * Decodes base64String and writes it to targetFile, creating parent dirs as needed. It never
     * throws: a failed mkdirs returns silently, and bad base64 or write errors are only logged, so
     * callers must verify the result by MD5.
     */
    public static void writeBase64File(String base64String, File targetFile) {
        FileOutputStream fos = null;
        try {
            if (!targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs()) {
                return;
            }
            byte[] contentByte = Base64.decode(base64String, Base64.DEFAULT);
            fos = new FileOutputStream(targetFile);
            fos.write(contentByte);
        } catch (Throwable e4) {
            LoggerFactory.getTraceLogger().error("DynamicRelease", e4);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e6) {
                }
            }
        }
    }

    /**
     * Returns filesDir/<bizType lowercased>/<version>/<fileName>, creating the version dir as a
     * side effect; a failed mkdirs is ignored. Returns null for a null item or an empty name.
     * Example: bizType BUNDLE puts the file under files/bundle/<version>/.
     */
    private File getTargetFile(DownloadItem downloadItem, String fileName) {
        if (downloadItem == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File parentFile = new File(this.context.getFilesDir(), downloadItem.bizType.toLowerCase());
        File realParentFile = new File(parentFile, downloadItem.version);
        if (!realParentFile.exists()) {
            realParentFile.mkdirs();
        }
        return new File(realParentFile, fileName);
    }
}
