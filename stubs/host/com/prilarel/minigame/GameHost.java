// Host side of the start, shared by the start harness and the game's tests: Robolectric runs the
// game's Application and MainActivity. Before the Application starts, the server settings point
// at stand-ins on 127.0.0.1: the game-account server (HyDJ.init), the ad server (ads.sdk, with the
// creatives in stubs/host/ads) and an error-report sink (Sentry).
package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.mi.milink.sdk.client.MiLinkChannelClient;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.server.AccountServer;

import ad.util.AdSdkConfig;
import standin.AdServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PageScripts.class)
public abstract class GameHost {
    static AccountServer accounts;
    static String initUrl;
    public static AdServer ads;
    static int calls;
    static ActivityController<MainActivity> controller;
    /** The request codes of the permissions the game asked for, in order. */
    public static final List<Integer> asked = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws IOException {
        if (accounts != null) {
            // Tests of the SDKs point these settings at servers of their own.
            URLConfig.LOGIN_URL_INIT = initUrl;
            MiLinkChannelClient.serverAddress = accounts.milinkAddress();
            AdSdkConfig.setServerUrl(ads.url);
            return;
        }
        accounts = new AccountServer(Collections.singletonMap("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY"));
        URLConfig.LOGIN_URL_INIT = initUrl = accounts.start() + AccountServer.INIT_PATH;
        MiLinkChannelClient.serverAddress = accounts.milinkAddress();
        ads = AdServer.start(new File("stubs/host/ads"));
        AdSdkConfig.setServerUrl(ads.url);
        HttpServer reports = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reports.createContext("/", exchange -> {
            System.out.println("error report sent");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        reports.start();
        Application.sentryDsn = "http://key@127.0.0.1:" + reports.getAddress().getPort() + "/14";
    }

    /** Launches the game, grants each permission it asks for, and waits until the page is attached. */
    public static MainActivity launch() {
        ShadowAlarmManager.setAutoSchedule(true);
        forgetFileProviderRoots();
        // A device plays any sound, and a player used in the wrong state reports an error; Robolectric's
        // player plays only the sources it is told about, and by default skips its state checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PageScripts.sent.clear();
        asked.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        allow(game);
        return game;
    }

    /** FileProvider keeps each authority's folders for the process; Robolectric gives each test new ones. */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants each permission the activity asks for, as a user tapping Allow. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != answered) {
            answered = request;
            asked.add(request.requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // New int arrays are all 0, PERMISSION_GRANTED, so every permission reads as granted;
            // unlike a device, none can be denied here.
            Intent result = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
        }
        idle();
    }

    /** The attached page, as its script reaches the container. */
    public static H5PageImpl page() {
        ViewGroup root = MainActivity.instance.findViewById(R.id.root);
        return (H5PageImpl) shadowOf((WebView) root.getChildAt(0)).getJavascriptInterface("NebulaBridge");
    }

    /** A bridge call, as the page's script sends it. */
    public static void call(String action, String params) {
        page().call(action, params, "c" + ++calls);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass, for the app and for the servers it talks to. */
    public static void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
