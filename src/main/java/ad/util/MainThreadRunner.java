/*
 * Runs work on the main thread and holds a shared cached thread pool.
 */
package ad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ad.util.app.AppInfo;

public final class MainThreadRunner {

    /**
     * 可缓存线程池
     */
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    static {
        Executors.newSingleThreadExecutor();
        Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * 主线程统一调用此方法，以免空异常
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // On the main thread the runnable runs inline at once; from any other thread it is posted
        // to the main handler and runs later, so the caller does not wait.
        if (AppInfo.isMainThread()) {
            runnable.run();
        } else {
            AdSdkConfig.getMainHandler().post(runnable);
        }
    }
}
