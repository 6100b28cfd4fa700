/*
 * Tests the game page's ad bridge calls (loadBuAd, playBuAd, showInterstitialAd) against a
 * launched MainActivity, using the call, answer, launch, idle, waitFor and ads helpers that the
 * class does not define itself. Each test checks two things: the JSON answer the bridge returns
 * for a call, and the adStats events it sends back to the page. play loads a reward ad and waits
 * for its answer. It then asks to play it and builds the RewardVideoAdActivity from the intent the
 * game started, so a test can drive the video screen by hand.
 */
package app.jsbridge;

import static app.jsbridge.GameBridgeTest.answer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;
import com.prilarel.minigame.GameHost;
import com.prilarel.minigame.MainActivity;
import com.prilarel.minigame.PageScripts;
import com.prilarel.minigame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XiaomiAdAdapterTest extends GameHost {
    /** The ad events the page got, in order. */
    static List<String> stats() {
        List<String> stats = new ArrayList<>();
        for (String script : PageScripts.sent) {
            if (script.contains("trigger(\"adStats\"")) {
                // The event JSON sits inside a quoted script string, so its quotes appear as \".
                // The regex matches that escaped form and keeps the word after event. A script
                // with no such match is added whole, because replaceAll then changes nothing.
                stats.add(script.replaceAll(".*event\\\\\":\\\\\"(\\w+).*", "$1"));
            }
        }
        return stats;
    }

    static void await(String func) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds in all, until the call has an answer.
        // It returns quietly on timeout, so the caller's assertion reports the failure.
        for (int i = 0; i < 100 && answer(func) == null; i++) {
            waitFor(100);
        }
    }

    /** Loads the reward video, plays it and returns its screen. */
    static ActivityController<RewardVideoAdActivity> play(MainActivity game) throws InterruptedException {
        call("loadBuAd", "{\"type\":\"reward\",\"id\":\"1\"}");
        await("loadBuAd");
        assertEquals("{\"success\":true,\"expired\":false}", answer("loadBuAd"));
        // The recorded ad server request must carry the reward slot id.
        assertTrue(ads.requests.toString().contains("slot=YOUR_REWARD_SLOT_ID"));

        call("playBuAd", "{\"type\":\"reward\",\"id\":\"1\"}");
        // Started intents without a component are skipped until the explicit one that opens the ad
        // screen comes up.
        Intent intent = shadowOf(game).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(game).getNextStartedActivity();
        }
        return Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
    }

    @Test
    public void rewardVideoLoadsFromTheAdServerAndPlays() throws Exception {
        ActivityController<RewardVideoAdActivity> player = play(launch());
        // The VideoView is the first child of the first child of the screen's content view.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Robolectric plays no media, so the prepared and completion listeners are fired by hand;
        // this yields adRealStart and then adRealComplete.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        player.get().findViewById(R.id.mimo_reward_close).performClick();
        player.destroy();
        // Runs the posted callbacks so every event and the final answer exist before they are
        // read.
        idle();
        assertEquals(Arrays.asList("adPlay", "adRealStart", "adRealComplete", "adClose"), stats());
        assertEquals("{\"success\":true,\"expired\":false}", answer("playBuAd"));
    }

    @Test
    public void closingTheVideoBeforeItsEndGivesNoReward() throws Exception {
        ActivityController<RewardVideoAdActivity> player = play(launch());
        // Leaving before completion must report adSkipped and answer success false.
        player.get().onBackPressed();
        player.destroy();
        idle();
        assertEquals(Arrays.asList("adPlay", "adSkipped", "adClose"), stats());
        assertEquals("{\"success\":false,\"expired\":false}", answer("playBuAd"));
    }

    @Test
    public void playingWithNothingLoadedAnswersExpired() {
        launch();
        call("playBuAd", "{\"type\":\"reward\",\"id\":\"1\"}");
        // With no ad loaded the answer is ready at once, without any wait, and marks the ad
        // expired.
        assertEquals(java.util.Collections.singletonList("adPlayNone"), stats());
        assertEquals("{\"success\":false,\"expired\":true}", answer("playBuAd"));
    }

    @Test
    public void interstitialShowsOverTheGame() throws Exception {
        MainActivity game = launch();
        call("showInterstitialAd", "{}");
        View shown = null;
        // The interstitial opens as its own window, so every view the window manager holds is
        // searched for the brand view; shown keeps the first match.
        for (int i = 0; i < 100 && shown == null; i++) {
            waitFor(100);
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
                shown = shown != null ? shown : window.findViewById(R.id.mimo_interstitial_brand);
            }
        }
        assertNotNull(shown);
    }
}
