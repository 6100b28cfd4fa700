/*
 * Drives BannerUIController under Robolectric. A real request for the "banner" slot goes through
 * MimoAdInvoker to the test server and returns two ads. The first ad is shown in a container, and
 * the second replaces it with a slide. A click and a close then follow. The recorded listener
 * calls, checked in order at the end, pin down the whole event sequence, so the order of the steps
 * matters.
 */
package ads.banner;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilarel.minigame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.track.ResponseTracker;
import ad.util.app.AppInfo;
import ads.sdk.AdTestKit;
import ads.sdk.core.impl.base.AdListeners;
import com.miui.zeus.mimo.sdk.ad.banner.BannerAdView;

import static ads.sdk.AdTestKit.await;
import static ads.sdk.AdTestKit.recorder;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerUIControllerTest {

    /** The template banner shows, slides to the next ad of the slot, and closes. */
    @Test
    public void bannerSlidesToNextAdAndCloses() throws Exception {
        // Clears the server's request log and the analytics events and resets the invoker
        // singleton, so the request below uses a fresh invoker pointed at the test server.
        AdTestKit.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<AdInfo> ads = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.slotId = "banner";
        request.callback = new AdLoadCallback() {
            @Override
            public void onSuccess(List<AdInfo> adList) {
                ads.addAll(adList);
            }
        };
        MimoAdInvoker.getInstance().startRequest(request);
        // Idles the main looper until the callback lands. The slot must hold two ads: one for the
        // first banner and one for the slide.
        await(() -> ads.size() == 2);

        List<String> calls = new CopyOnWriteArrayList<>();
        BannerUIController banner = new BannerUIController(activity, new ResponseTracker<AdInfo>(activity, "mimosdk_adfeedback"));
        banner.showBanner(ads.get(0), container, recorder(AdListeners.AdEventListener.class, calls));
        // Render success is reported before visibility. The show event comes only after the window
        // is made visible below.
        await(() -> calls.contains("onRenderSuccess"));
        // Robolectric leaves the activity window's visibility at GONE: show it, as the window manager does.
        View window = activity.getWindow().getDecorView();
        window.dispatchWindowVisibilityChanged(View.VISIBLE);
        await(() -> calls.contains("onAdShow"));
        // bannerView is the controller's current view, so it is captured here before loadAd
        // replaces it.
        BannerAdView first = banner.bannerView;
        assertEquals("Banner one", ((TextView) first.findViewById(R.id.mimo_banner_view_title)).getText().toString());

        // The old view slides out on screen and leaves at the slide's end.
        final float[] leftAt = {0f};
        // Records the old view's translation at the moment it leaves the container. This proves
        // the slide ran to its end instead of the view being dropped part-way.
        first.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                leftAt[0] = v.getTranslationX();
            }
        });
        banner.loadAd(ads.get(1));
        // A new first child means the new view is in place while the old one may still be sliding.
        await(() -> container.getChildAt(0) != first);
        // One second of looper time lets the slide animation finish and detach the old view.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A full slide moves the old view left by one screen width, for example to -320 on a
        // 320-pixel-wide screen.
        assertEquals(-AppInfo.getScreenWidth(activity), leftAt[0], 0f);
        BannerAdView second = banner.bannerView;
        assertEquals("Banner two", ((TextView) second.findViewById(R.id.mimo_banner_view_title)).getText().toString());
        assertEquals(0f, second.getTranslationX(), 0f);
        // The new view needs its own visibility change to report its show, which brings the call
        // count to four.
        window.dispatchWindowVisibilityChanged(View.VISIBLE);
        await(() -> calls.size() == 4);

        second.performClick();
        // Closing removes the banner from the container and empties the banner view itself.
        second.findViewById(R.id.mimo_banner_view_close).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(0, second.getChildCount());
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onRenderSuccess", "onAdShow", "onAdClick", "onAdDismiss"), calls);
    }
}
