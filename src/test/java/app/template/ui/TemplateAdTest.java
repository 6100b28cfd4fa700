/*
 * Checks TemplateAd once both its context and its controller's context are cleared. loadAd and
 * showAd must report error 9000 "context is null" to the listeners passed to them, recorded in
 * call order. A CLOSE event tracked through the controller must still be sent, though no ad was
 * ever loaded.
 */
package app.template.ui;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.util.event.AdEventType;
import ads.sdk.AdTestKit;
import ads.sdk.FeedAd;

import static ads.sdk.AdTestKit.await;
import static ads.sdk.AdTestKit.events;
import static ads.sdk.AdTestKit.recorder;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateAdTest {

    /** Without a context, load and show fail to the listeners given; an event tracked before any ad is sent. */
    @Test
    public void noContextFailsToGivenListenersAndEventWithoutAdIsSent() throws Exception {
        Application app = AdTestKit.setUp();
        List<String> calls = new CopyOnWriteArrayList<>();
        TemplateAd ad = new TemplateAd(app);
        // Both contexts are cleared: the ad's own and its controller's.
        ad.context = null;
        ad.controller.context = null;
        ad.loadAd("feed", recorder(FeedAd.FeedLoadListener.class, calls));
        ad.showAd(new FrameLayout(app), recorder(FeedAd.FeedAdListener.class, calls));
        assertEquals(Arrays.asList("onAdLoadFailed[9000, context is null]", "onAdError[9000, context is null]"), calls);

        ad.controller.trackEvent(AdEventType.CLOSE);
        // The test waits on the recorded CLOSE events through AdTestKit.await instead of checking
        // them once.
        await(() -> !events("CLOSE").isEmpty());
    }
}
