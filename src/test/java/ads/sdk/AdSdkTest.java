/*
 * Exercises the public ad entry points (BannerAd, SplashAd, InterstitialAd, RewardVideoAd, FeedAd)
 * against the test ad server. Each listener is a recorder that appends method names and arguments
 * to calls. Before each test, AdTestKit.setUp clears the server's requests and the analytics
 * events, resets singletons and points the SDK at the server, so a test sees only its own traffic.
 * Assertions check listener order, request paths, started landing activities and the analytics
 * events sent.
 */
package ads.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;
import com.prilarel.minigame.R;
import com.xiaomi.analytics.AdAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.request.model.AdInfo;
import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.util.AdSdkConfig;
import ad.util.AppLog;
import app.template.ui.TemplateJavaScriptHandler;
import standin.AdServer;

import static ads.sdk.AdTestKit.await;
import static ads.sdk.AdTestKit.events;
import static ads.sdk.AdTestKit.recorder;
import static ads.sdk.AdTestKit.server;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {
    /**
     * A thread-safe list, since await conditions read it while callbacks append to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // Each test gets a reset SDK and a fresh activity whose whole content is the container the
        // ads are placed in.
        app = AdTestKit.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** Init and settings, a slot's ad from the server, exposure and click of the host's view. */
    @Test
    public void nativeAdFromServerTracksExposureAndClick() throws Exception {
        // Test mode adds test=1 to the request query, and enabling logs sets AppLog.logLevel to
        // 1000; both are checked below.
        AdSdk.setTestMode(true);
        AdSdk.setLogEnabled(true);
        final NativeAdInfo[] loaded = new NativeAdInfo[1];
        BannerAd ad = new BannerAd(activity);
        ad.load("native", new BannerAd.BannerLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdInfo info) {
                loaded[0] = info;
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                calls.add("onAdLoadFailed");
            }
        });
        await(() -> loaded[0] != null);
        assertEquals(1000, AppLog.logLevel);
        // The query carries the app id given at init, the slot, the type and count the banner call
        // sends, and test=1 from test mode.
        assertTrue(server.requests.contains("/ad?appId=app-1&slot=native&type=0&count=1&test=1"));
        assertEquals("Native title", loaded[0].getTitle());
        assertEquals("Native summary", loaded[0].getDescription());
        // The image URL comes back absolute, on the server this test runs against.
        assertEquals(server.url + "/files/banner.png", loaded[0].getImageList().get(0));

        View view = new TextView(activity);
        container.addView(view, new ViewGroup.LayoutParams(200, 100));
        // bindView attaches show and click tracking to the host's own view. The show is awaited
        // because it arrives only once the view is on screen.
        ad.bindView(view, recorder(BannerAd.BannerAdListener.class, calls));
        await(() -> calls.contains("onAdShow"));
        view.performClick();
        assertEquals(Arrays.asList("onAdShow", "onAdClick"), calls);
        // The click opens the landing page as a started activity whose data is the landing URL.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(server.url + "/landing/n1", landing.getDataString());
        // Monitor URLs reach the server in the background, hence the wait for both paths.
        await(() -> server.requests.containsAll(Arrays.asList("/monitor/view/n1", "/monitor/click/n1")));
        // The first VIEW event must carry the package name, the event name and a timestamp.
        AdAction view1 = events("VIEW").get(0);
        assertEquals(app.getPackageName(), view1.params.get("pn"));
        assertEquals("VIEW", view1.params.get("e"));
        assertNotNull(view1.params.get("ts"));
    }

    /** Load failures: no ad for the slot, a failed creative download, no network, the server down. */
    @Test
    public void loadFailuresReachTheListener() throws Exception {
        // An unknown slot and a slot whose creative cannot be downloaded fail with different
        // codes. The two loads overlap, so only membership is asserted, not order.
        new SplashAd(activity).show(container, "no-such-slot", recorder(SplashAd.SplashAdListener.class, calls));
        new InterstitialAd(activity).load("interstitial-broken", recorder(InterstitialAd.InterstitialLoadListener.class, calls));
        await(() -> calls.size() == 2);
        assertTrue(calls.contains("onAdLoadFailed[2001, no ad for the slot]"));
        assertTrue(calls.contains("onAdLoadFailed[3000, resource download failed]"));

        calls.clear();
        // A server started and then stopped leaves a URL where nothing listens, so the feed
        // request fails as a server error with code 0.
        AdServer down = AdServer.start(new File("stubs/host/ads"));
        down.stop();
        AdSdkConfig.setServerUrl(down.url);
        new FeedAd(activity).load("feed", recorder(FeedAd.FeedLoadListener.class, calls));
        await(() -> calls.size() == 1);
        // Only the start of the message is fixed; the full call text serves as the assertion
        // message if it differs.
        assertTrue(calls.get(0), calls.get(0).startsWith("onAdLoadFailed[0, server error"));

        calls.clear();
        // With no active network, the reward load fails at once. The failure is asserted without
        // await, so it is reported before load returns.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new RewardVideoAd(activity).load("reward", recorder(RewardVideoAd.RewardVideoLoadListener.class, calls));
        assertEquals(Arrays.asList("onAdLoadFailed[0, no network]"), calls);
    }

    /** Interstitial and reward load failures (an empty slot, the server down) reach the listener on the main thread. */
    @Test
    public void loadFailuresArriveOnTheMainThread() throws Exception {
        // Both listener interfaces declare onAdLoadSuccess() and onAdLoadFailed(int, String), so
        // one class serves both. Each failure records its code and whether it ran on the main
        // looper.
        class OnMain implements InterstitialAd.InterstitialLoadListener, RewardVideoAd.RewardVideoLoadListener {
            @Override
            public void onAdLoadSuccess() {
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                calls.add(code + " " + (Looper.myLooper() == getMainLooper()));
            }
        }
        new InterstitialAd(activity).load("no-such-slot", new OnMain());
        new RewardVideoAd(activity).load("no-such-slot", new OnMain());
        // The empty-slot failures are awaited before the server goes down, which keeps them ahead
        // of the connection failures in the asserted order.
        await(() -> calls.size() == 2);
        AdServer down = AdServer.start(new File("stubs/host/ads"));
        down.stop();
        AdSdkConfig.setServerUrl(down.url);
        new InterstitialAd(activity).load("interstitial", new OnMain());
        new RewardVideoAd(activity).load("reward", new OnMain());
        await(() -> calls.size() == 4);
        // Code 2001 is the empty slot and 0 the unreachable server, each delivered on the main
        // thread.
        assertEquals(Arrays.asList("2001 true", "2001 true", "0 true", "0 true"), calls);
    }

    /** Splash image with click-through, the touch position and monitors tracked; skip; 5 s auto-dismiss. */
    @Test
    public void splashShowsClicksThroughAndDismissesItself() throws Exception {
        // show loads and displays in one call, so the loaded and show callbacks both come before
        // the view is inspected.
        new SplashAd(activity).show(container, "splash", recorder(SplashAd.SplashAdListener.class, calls));
        await(() -> calls.contains("onAdShow"));
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow"), calls);
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        assertEquals("Splash title", ((TextView) adView.findViewById(R.id.mimo_splash_title)).getText().toString());
        assertNotNull(((ImageView) adView.findViewById(R.id.mimo_splash_background)).getDrawable());

        // A down at (12, 34) and an up at (13, 35) let the click event carry both positions. The
        // checks below read downX from the down and upY from the up.
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 13, 35, 0));
        // A click on the custom area opens the landing page and dismisses the splash before
        // performClick returns.
        adView.findViewById(R.id.mimo_splash_custom_area).performClick();
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdClick", "onAdDismissed"), calls);
        assertEquals(server.url + "/landing/s1", shadowOf(app).getNextStartedActivity().getDataString());
        // The CLICK event and the click monitor go out asynchronously, hence the wait.
        await(() -> !events("CLICK").isEmpty() && server.requests.contains("/monitor/click/s1"));
        assertEquals(12, events("CLICK").get(0).params.get("downX"));
        assertEquals(35, events("CLICK").get(0).params.get("upY"));
        // A LOAD event with action load_success is also sent for the splash load.
        await(() -> !events("LOAD").isEmpty());
        assertEquals("load_success", events("LOAD").get(0).params.get("action"));

        calls.clear();
        // This second splash is left alone, and five seconds of looper time make it dismiss
        // itself.
        new SplashAd(activity).show(container, "splash", recorder(SplashAd.SplashAdListener.class, calls));
        await(() -> calls.contains("onAdShow"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdDismissed"), calls);

        calls.clear();
        // A third splash ends with skip, which dismisses it and later sends a CLOSE event.
        new SplashAd(activity).show(container, "splash", recorder(SplashAd.SplashAdListener.class, calls));
        await(() -> calls.contains("onAdShow"));
        container.getChildAt(0).findViewById(R.id.mimo_splash_skip).performClick();
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdDismissed"), calls);
        await(() -> !events("CLOSE").isEmpty());
    }

    /** Interstitial: load, then show full screen; the close button comes after 2 s; a click closes the ad. */
    @Test
    public void interstitialShowsWithDelayedCloseButton() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity);
        // Load alone puts the popup on screen: it is already showing right after onAdLoadSuccess.
        ad.load("interstitial", recorder(InterstitialAd.InterstitialLoadListener.class, calls));
        await(() -> calls.contains("onAdLoadSuccess"));
        // A listener set after load still receives onAdShow, as the final list shows.
        ad.setListener(recorder(InterstitialAd.InterstitialAdListener.class, calls));
        PopupWindow popup = ad.delegate.uiController.popupWindow;
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("Brand", ((TextView) content.findViewById(R.id.mimo_interstitial_brand)).getText().toString());
        // The close image starts hidden and becomes visible after two seconds of looper time.
        assertEquals(View.GONE, content.findViewById(R.id.mimo_interstitial_close_img).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, content.findViewById(R.id.mimo_interstitial_close_img).getVisibility());

        // A click on the image layout opens the landing page and closes the popup, reported as
        // click then close.
        content.findViewById(R.id.mimo_interstitial_ad_image_layout).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdShow", "onAdClick", "onAdClose"), calls);
        assertEquals(server.url + "/landing/i1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** An interstitial without its image shows nothing; destroy closes the shown one and drops a pending download. */
    @Test
    public void interstitialWithoutImageShowsNothingAndDestroyEndsIt() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity);
        // An empty AdInfo has no image, so rendering fails with 3001 and no popup is ever created.
        ad.delegate.uiController.showAd(new AdInfo(), recorder(InterstitialAd.InterstitialAdListener.class, calls));
        assertEquals(Arrays.asList("onRenderFail[3001, ad view could not be rendered]"), calls);
        assertNull(ad.delegate.uiController.popupWindow);

        calls.clear();
        ad.load("interstitial", recorder(InterstitialAd.InterstitialLoadListener.class, calls));
        await(() -> calls.contains("onAdLoadSuccess"));
        ad.setListener(recorder(InterstitialAd.InterstitialAdListener.class, calls));
        PopupWindow popup = ad.delegate.uiController.popupWindow;
        // destroy on a shown interstitial dismisses its popup and reports onAdClose.
        ad.destroy();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdShow", "onAdClose"), calls);

        calls.clear();
        InterstitialAd pending = new InterstitialAd(activity);
        // The load listener is set directly on the delegate so that loadResource has somewhere to
        // report without going through load().
        pending.delegate.adListener = recorder(InterstitialAd.InterstitialLoadListener.class, calls);
        AdInfo info = new AdInfo();
        // The query suffix gives a URL that is not cached yet, so the download is still pending
        // when destroy runs.
        info.imageUrl = server.url + "/files/interstitial.png?pending";
        pending.delegate.loadResource(info);
        pending.destroy();
        // Waits for the download to land in the cache. It then sleeps and idles the main looper so
        // that any posted result would run. The empty list shows the destroyed ad reported
        // nothing.
        await(() -> AdInitializer.getResourceDownloader().getCachedPath(info.imageUrl) != null);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(), calls);
    }

    /** Reward video: creatives preloaded once; the player reports each step and shows the end page. */
    @Test
    public void rewardVideoPlaysAndShowsEndPage() throws Exception {
        RewardVideoAd ad = new RewardVideoAd(activity);
        ad.load("reward", recorder(RewardVideoAd.RewardVideoLoadListener.class, calls));
        await(() -> calls.contains("onAdLoadSuccess"));
        // show starts RewardVideoAdActivity by intent. Robolectric records that intent, and the
        // test builds the activity from it.
        ad.show(recorder(RewardVideoAd.RewardVideoListener.class, calls));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoAdActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RewardVideoAdActivity> player = Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
        FrameLayout root = (FrameLayout) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        // The player uses the local file saved during load, not a remote URL.
        assertEquals(ad.delegate.adInfo.getVideoLocalPath(), shadowOf(video).getVideoPath());
        // The test fires the prepared and completion listeners itself to step the playback. The
        // activity pause and resume between them give the pause and resume callbacks.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        player.pause().resume();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        WebView endCard = player.get().findViewById(R.id.mimo_reward_end_card);
        // After completion the end card web view loads a local file URL.
        assertTrue(shadowOf(endCard).getLastLoadedUrl().startsWith("file:/"));
        player.get().findViewById(R.id.mimo_reward_button).performClick();
        player.get().findViewById(R.id.mimo_reward_close).performClick();
        player.destroy();
        // The button click is reported as onAdClick, and the list ends with onAdDismissed once
        // close and destroy have run.
        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdReady", "onVideoStart", "onVideoPause", "onVideoResume",
                "onVideoComplete", "onAdClick", "onAdDismissed"), calls);
    }

    /** Feed template: the page in its web view; click and close come from the page's script. */
    @Test
    public void feedTemplateHandlesScriptClickAndClose() throws Exception {
        FeedAd ad = new FeedAd(activity);
        ad.load("feed", recorder(FeedAd.FeedLoadListener.class, calls));
        await(() -> calls.contains("onAdLoaded"));
        // The feed template is shown as a web view that becomes the container's only child.
        ad.showInContainer(container, recorder(FeedAd.FeedAdListener.class, calls));
        WebView page = (WebView) container.getChildAt(0);
        assertEquals(server.url + "/files/template.html", shadowOf(page).getLastLoadedUrl());
        // The page's script object is registered as mimoTemplate. Calling its methods directly
        // acts as the page's script would.
        TemplateJavaScriptHandler script = (TemplateJavaScriptHandler) shadowOf(page).getJavascriptInterface("mimoTemplate");
        script.onClick();
        script.onClose();
        // A close from the script removes the web view from the container.
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdClick", "onAdDismissed"), calls);
        await(() -> !events("CLICK").isEmpty());
    }
}
