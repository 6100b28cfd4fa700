/*
 * Robolectric tests of the ad click path. AdActionHandler either hands the click to a registered
 * system ad service or starts a DownloadTask kept in DownloadTaskCache, which follows the download
 * through the downloads content URI and reports to a DownloadListener. Status changes are driven
 * by setting the shadow request's status, notifying that URI and idling the main looper; the
 * recorder proxy captures each listener call as a string such as "onDownloadPaused[task]". The
 * tests cover a download followed by install, reuse of an APK already on disk, removal and
 * restart, and unbinding after the remote service's timeout.
 */
package com.miui.zeus.mimo.sdk.action;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.AppStorage;
import ad.util.FileNameUtils;
import ads.sdk.AdTestKit;
import ads.sdk.install.RemoteInstallProxy;
import app.download.DownloadListener;
import app.download.DownloadTask;
import app.download.DownloadTaskCache;
import com.prilarel.minigame.GameHost;
import standin.SystemAdService;

import static ads.sdk.AdTestKit.await;
import static ads.sdk.AdTestKit.recorder;
import static ads.sdk.AdTestKit.server;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdActionHandlerTest {
    /**
     * This is the URI the download task observes; every status change in these tests notifies it.
     */
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private Application app;
    private AdActionHandler<AdInfo> handler;
    /**
     * This AdInfo instance is the key under which DownloadTaskCache stores the task.
     */
    private final AdInfo ad = new AdInfo();

    @Before
    public void setUp() throws Exception {
        app = AdTestKit.setUp();
        GameHost.forgetFileProviderRoots();
        handler = new AdActionHandler<>(app, new ResponseTracker<AdInfo>(app, "mimosdk_adfeedback"));
        ad.adId = "d1";
        ad.packageName = "com.example.advertised";
        ad.downloadUrl = server.url + "/files/advertised.apk";
    }

    /**
     * An APK download into the download folder, each status told, the installer opened at the end; the
     * app advertised again while its APK is still there opens the installer on that file.
     */
    @Test
    public void downloadReportsEachStatusAndOpensInstaller() throws Exception {
        handler.handleClick(ad, null);
        DownloadTask task = (DownloadTask) DownloadTaskCache.getInstance().tasks.get(ad);
        List<String> calls = new CopyOnWriteArrayList<>();
        // The listener is swapped after the click, so every later call is recorded as
        // name[arguments].
        task.setListener(recorder(DownloadListener.class, calls, handler));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(task.downloadManager).getRequest(task.downloadId));
        // The destination is the app's download dir, holding the URL's file name plus ".apk".
        String path = new File(AppStorage.getDownloadDir(app), FileNameUtils.getFileName(ad.downloadUrl) + ".apk").getPath();
        assertEquals(Uri.fromFile(new File(path)), request.getDestination());

        // With a total of 200, the first RUNNING at 0 bytes reports only the start; after 100
        // bytes, the second RUNNING reports progress 50 (100 of 200).
        request.setTotalSize(200);
        setStatus(request, DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(100);
        setStatus(request, DownloadManager.STATUS_RUNNING);
        setStatus(request, DownloadManager.STATUS_PAUSED);
        setStatus(request, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Arrays.asList("onDownloadStart[" + task + "]", "onDownloadProgress[" + task + ", 50]",
                "onDownloadPaused[" + task + "]", "onDownloadComplete[" + task + ", " + path + "]"), calls);
        // Completion starts the installer with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        calls.clear();
        // A second click on the same ad is expected to drive the same task object, whose request
        // now fails.
        handler.handleClick(ad, null);
        task.setListener(recorder(DownloadListener.class, calls, handler));
        setStatus(shadowOf(shadowOf(task.downloadManager).getRequest(task.downloadId)), DownloadManager.STATUS_FAILED);
        assertEquals(Arrays.asList("onDownloadFailed[" + task + "]"), calls);

        AdInfo again = new AdInfo();
        again.downloadUrl = ad.downloadUrl;
        // A new AdInfo with the same URL finds the one-byte APK (42) at the download path and
        // opens the installer on it directly; reading through the content resolver returns that
        // byte.
        Files.write(Paths.get(path), new byte[]{42});
        handler.handleClick(again, null);
        install = shadowOf(app).getNextStartedActivity();
        assertEquals(42, app.getContentResolver().openInputStream(install.getData()).read());
    }

    /** With the MIUI system ad service present the click is handed to it. */
    @Test
    public void clickGoesToSystemAdServiceWhenPresent() throws Exception {
        SystemAdService service = SystemAdService.register(app);
        handler.handleClick(ad, null);
        await(() -> !service.launches.isEmpty());
        assertEquals("com.example.advertised " + ad.downloadUrl + " d1", service.launches.get(0));
        assertTrue(DownloadTaskCache.getInstance().tasks.isEmpty());
    }

    /** A download removed before its end is no longer watched; the next click starts it again and hears it. */
    @Test
    public void removedDownloadStartsAgainForNextClick() throws Exception {
        handler.handleClick(ad, null);
        DownloadTask task = (DownloadTask) DownloadTaskCache.getInstance().tasks.get(ad);
        setStatus(shadowOf(shadowOf(task.downloadManager).getRequest(task.downloadId)), DownloadManager.STATUS_RUNNING);
        // Removing the download and then notifying is expected to make the task unregister its
        // observer, which the empty observer list checks.
        task.downloadManager.remove(task.downloadId);
        app.getContentResolver().notifyChange(DOWNLOADS, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DOWNLOADS).isEmpty());

        List<String> calls = new CopyOnWriteArrayList<>();
        // The cache is expected to hand back the same task, watching again, so the start string
        // still names the old task.
        DownloadTaskCache.getInstance().getOrCreateTask(app, ad, recorder(DownloadListener.class, calls));
        setStatus(shadowOf(shadowOf(task.downloadManager).getRequest(task.downloadId)), DownloadManager.STATUS_RUNNING);
        assertEquals(Arrays.asList("onDownloadStart[" + task + "]"), calls);
    }

    /** A system ad service that does not connect within the wait is unbound all the same. */
    @Test
    public void systemAdServiceNotConnectedInTimeIsUnbound() {
        SystemAdService.register(app);
        RemoteInstallProxy proxy = new RemoteInstallProxy(app);
        // The registered service never connects within the wait, so launchRemote returns false,
        // and its connection is still the one recorded as unbound.
        assertFalse(proxy.launchRemote(ad.packageName, ad.downloadUrl, ad.adId));
        assertEquals(Arrays.asList(proxy.connection), shadowOf(app).getUnboundServiceConnections());
    }

    /**
     * Idling after the notify runs the observer on the main looper before the caller asserts.
     */
    private void setStatus(ShadowDownloadManager.ShadowRequest request, int status) {
        request.setStatus(status);
        app.getContentResolver().notifyChange(DOWNLOADS, null);
        shadowOf(getMainLooper()).idle();
    }
}
