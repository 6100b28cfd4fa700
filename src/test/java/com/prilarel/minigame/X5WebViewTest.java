/*
 * Builds an X5WebView inside a launched game and checks three things. Its user agent carries the
 * expected tags, and its client serves bundled game files for the game's CDN URLs with an open
 * CORS header while leaving unknown files to the network. An HTTP error on the loaded page brings
 * up the not-connected dialog with the error name and status. get() builds a minimal main-frame
 * GET request and is reused by MainActivityTest.
 */
package com.prilarel.minigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class X5WebViewTest extends GameHost {
    /**
     * Only the URL varies: the request is always a main-frame GET with no gesture, no redirect and
     * null headers.
     */
    static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void servesTheBundledGameAndReportsHttpErrors() {
        MainActivity game = launch();
        X5WebView view = new X5WebView(game, Robolectric.buildAttributeSet().build());
        assertTrue(view.getSettings().getUserAgentString().contains(" conchWebview fvmini/"));
        assertTrue(view.getSettings().getUserAgentString().contains(" channel/xiaomi game/hamster device/"));

        WebResourceResponse index = view.webViewClient.shouldInterceptRequest(view, get("https://cdn.game.example/hamster/xiaomi/index.html?v=3"));
        assertEquals("text/html", index.getMimeType());
        assertEquals("*", index.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // A file not in the bundle gives null, so the WebView fetches it itself.
        assertNull(view.webViewClient.shouldInterceptRequest(view, get("https://cdn.game.example/hamster/xiaomi/missing.js")));

        // The page is loaded first so the error below concerns the page being shown.
        view.loadUrl("https://cdn.game.example/hamster/xiaomi/index.html");
        view.webViewClient.onReceivedHttpError(view, get("https://cdn.game.example/hamster/xiaomi/index.html"),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        // The dialog message is formatted from the error name and the 404 status.
        assertEquals(game.getString(R.string.network_not_connect_with_error, "RECEIVED_HTTP_ERROR", 404),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
