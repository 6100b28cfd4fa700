package com.alipay.mobile.quinox.framemonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Printer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JerkWatchHandlerTest {

    @Test
    public void reportsBlockWithMainStackAndLongStartupUntilFirstResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_quinox_jerk_monitor", true).commit();
        JerkWatchHandler.getInstance().startWatch(app);

        // Robolectric's main looper skips the message logging, so the test prints its lines
        Printer looperLog = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        looperLog.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        blockMainThread();
        looperLog.println("<<<<< Finished to Handler (android.os.Handler) {1} null");

        String jerk = report("jerk");
        assertTrue(jerk, jerk.contains("MainStack.MostThreadStackEntry=MainThread Stack Trace\n\tat java.base"));
        assertTrue(jerk, jerk.contains("JerkWatchHandlerTest.blockMainThread"));
        assertTrue(jerk, jerk.contains("AllStack=ThreadCount: "));
        // CPU use between the /proc snapshots taken during the block
        assertTrue(jerk, jerk.contains(" process\npid: ") && jerk.contains(" thread in my process\ntid: "));
        assertNull(report("long_startup"));

        SystemClock.sleep(5000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.alipay.mobile.framework.ACTIVITY_RESUME"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JerkWatchHandler.getInstance().started);
        long end = System.nanoTime() + 5_000_000_000L;
        while (report("long_startup") == null && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue(report("long_startup").contains("StartupTime="));
    }

    /** Holds the main thread past the 1 s watchdog until the jerk is reported. */
    private static void blockMainThread() throws InterruptedException {
        CpuSampler cpu = JerkWatchHandler.getInstance().monitor.cpuSampler;
        long end = System.nanoTime() + 10_000_000_000L;
        for (int step = 0; report("jerk") == null && System.nanoTime() < end; Thread.sleep(20)) {
            // the samplers and the watchdog run on Robolectric's clock: move it on once they caught up
            if (cpu.samples.size() >= step) {
                SystemClock.sleep(250);
                step++;
            }
        }
    }

    private static String report(String failCode) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorLogger")) {
            if (item.msg.startsWith("BIZ_APM|APM_QUINOX_ANR|" + failCode + "|")) return item.msg;
        }
        return null;
    }
}
