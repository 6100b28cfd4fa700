/*
 * Launches the game through GameHost and checks its start-up. It covers the permission requests in
 * order, the entry page loaded into the root WebView and served from bundled assets, and the
 * splash dialog up to hideSplash. It also checks the restart offer when no network is present, the
 * exit on a second back with immersive bars on focus, and system events reaching the page as
 * bridge events. Each test starts from launch(), which grants each requested permission and idles
 * the main looper, so the page is attached before any assertion.
 */
package com.prilarel.minigame;

import static app.jsbridge.GameBridgeTest.answer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.jsbridge.UcWebHelper;
import app.jsbridge.core.DeviceIdUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameHost {
    @Test
    public void startsToTheAttachedPageServedFromAssets() throws Exception {
        MainActivity game = launch();
        // asked holds the request codes of the permission requests, here 1, 2 and 3 in that order.
        assertEquals(java.util.Arrays.asList(1, 2, 3), asked);
        WebView page = (WebView) ((ViewGroup) game.findViewById(R.id.root)).getChildAt(0);
        // The entry URL carries the channel name, which also shows in the user agent.
        assertEquals("https://cdn.example/game/xiaomi/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().contains(" channel/xiaomi game/hamster device/"));
        // The query string does not stop the index from being served from the bundled files, and
        // the served HTML contains the window.wkbridge script.
        WebResourceResponse index = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, X5WebViewTest.get("https://cdn.example/game/xiaomi/index.html?v=2"));
        assertEquals("text/html", index.getMimeType());
        // A Scanner delimited by \A reads the whole stream as one token.
        assertTrue(new java.util.Scanner(index.getData()).useDelimiter("\\A").next().contains("window.wkbridge"));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call("hideSplash", "{}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the page is ready, no progress is reported any more.
        java.util.List<Double> reported = new java.util.ArrayList<>();
        // Loading the entry URL again, once the page is ready, reports progress 0.0 once and
        // nothing more during the next 300 ms.
        UcWebHelper.startUrl(game, DeviceIdUtil.getEntryUrl(game), 10, new UcWebHelper.UcWebCallback() {
            @Override
            public void onProgress(double progress) {
                reported.add(progress);
            }

            @Override
            public void onPageReady(View view) {
            }
        });
        // waitFor sleeps in 50 ms steps and advances the main looper clock by the same amount, so
        // real time and scheduled work both move on.
        waitFor(300);
        assertEquals(java.util.Collections.singletonList(0.0), reported);
    }

    @Test
    public void withoutNetworkOffersARestart() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the game sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity game = launch();
        assertEquals(game.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(game.getString(R.string.network_restart_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The negative button is the restart. It schedules an alarm whose intent relaunches
        // MainActivity, then finishes the game. Auto-scheduling was switched on by launch().
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void backTwiceExitsAndFocusHidesTheBars() {
        MainActivity game = launch();
        // Gaining window focus sets the immersive sticky flag on the decor view.
        game.onWindowFocusChanged(true);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // The first back press only arms the exit, and the second one finishes.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void eventsReachThePage() {
        MainActivity game = launch();
        call("hideSplash", "{}");
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the connectivity broadcast so the game reads it
        // when the broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RuntimeEnvironment.getApplication().onLowMemory();
        game.onPause();
        // Idling delivers the posted events before answer() reads the page's payloads: "1" for the
        // network, "onLowMemory" for the memory warning and an empty payload for onHide.
        idle();
        assertEquals("1", answer("onNetworkEvent"));
        assertEquals("onLowMemory", answer("didReceiveMemoryWarning"));
        assertEquals("", answer("onHide"));
    }
}
