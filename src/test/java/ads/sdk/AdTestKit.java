package ads.sdk;

import android.app.Application;

import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ad.invoke.MimoAdInvoker;
import ad.util.AdSdkConfig;
import app.download.DownloadTaskCache;
import standin.AdServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the SDK set up against the ad-server stand-in, listeners that note their calls. */
public class AdTestKit {
    /**
     * Started once and kept for the whole test run. Later setUp calls reuse it.
     */
    public static AdServer server;

    public static Application setUp() throws Exception {
        if (server == null) {
            server = AdServer.start(new File("stubs/host/ads"));
        }
        // Cleared so each test sees only its own requests and events.
        server.requests.clear();
        Analytics.getInstance(null).events.clear();
        // Dropping these singletons lets the init below build them afresh for this test.
        MimoAdInvoker.instance = null;
        DownloadTaskCache.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.init(app, "app-1");
        AdSdk.setTestMode(false);
        AdSdk.setLogEnabled(false);
        AdSdkConfig.setServerUrl(server.url);
        return app;
    }

    /** A listener that notes each call as name[args], then hands it on to the delegate if any. */
    public static <T> T recorder(Class<T> type, List<String> calls, Object delegate) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // With no delegate every call returns null, so only methods returning void or an
            // object can be recorded.
            return delegate == null ? null : method.invoke(delegate, args);
        }));
    }

    public static <T> T recorder(Class<T> type, List<String> calls) {
        return recorder(type, calls, null);
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 2000 rounds of 10 ms, about 20 s. Sleeping lets other threads move while the
        // looper clock moves the same amount.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.call());
    }

    /** The analytics events sent so far under this event name. */
    public static List<AdAction> events(String name) {
        List<AdAction> found = new ArrayList<>();
        // The event list holds plain objects. Only AdAction entries with this name are kept.
        for (Object action : Analytics.getInstance(null).events) {
            if (action instanceof AdAction && ((AdAction) action).event.equals(name)) {
                found.add((AdAction) action);
            }
        }
        return found;
    }
}
