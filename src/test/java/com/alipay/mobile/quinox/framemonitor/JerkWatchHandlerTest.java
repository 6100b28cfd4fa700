/*
 * An end-to-end test of the main-thread block monitor. With the enable_quinox_jerk_monitor
 * preference on, startWatch is expected to install a printer as the main looper's logging. The
 * test prints the dispatch start and end lines around a real block, then reads the "jerk" report
 * from the MonitorLogger log. An ACTIVITY_RESUME local broadcast sent 5 s later is expected to
 * stop the watch and produce a "long_startup" report. blockMainThread keeps the main thread
 * waiting while a helper thread advances the monitor's own looper.
 */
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

import com.alipay.mobile.quinox.framemonitor.tool.JerkLoopHolder;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JerkWatchHandlerTest {

    @Test
    public void reportsBlockWithMainStackAndLongStartupUntilFirstResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit is synchronous, so the flag is set before startWatch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_quinox_jerk_monitor", true).commit();
        JerkWatchHandler.getInstance().startWatch(app);

        // Robolectric's main looper skips the message logging, so the test prints its lines
        Printer looperLog = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        looperLog.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        blockMainThread();
        looperLog.println("<<<<< Finished to Handler (android.os.Handler) {1} null");

        String jerk = report("jerk");
        // The report holds the main thread's stack captured during the block, with this test's
        // blocking method on it.
        assertTrue(jerk, jerk.contains("MainStack.MostThreadStackEntry=MainThread Stack Trace\n\tat java.base"));
        assertTrue(jerk, jerk.contains("JerkWatchHandlerTest.blockMainThread"));
        assertTrue(jerk, jerk.contains("AllStack=ThreadCount: "));
        // CPU use between the /proc snapshots taken during the block
        assertTrue(jerk, jerk.contains(" process\npid: ") && jerk.contains(" thread in my process\ntid: "));
        // No startup report is expected yet, because no activity has resumed.
        assertNull(report("long_startup"));

        // Under Robolectric, SystemClock.sleep advances the fake clock by 5 s instead of waiting
        // in real time, so the startup seen at resume is long.
        SystemClock.sleep(5000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.alipay.mobile.framework.ACTIVITY_RESUME"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JerkWatchHandler.getInstance().started);
        // The startup report is written off the main thread, so the test polls in real time for up
        // to 5 s in 20 ms steps.
        long end = System.nanoTime() + 5_000_000_000L;
        while (report("long_startup") == null && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue(report("long_startup").contains("StartupTime="));
    }

    /** Holds the main thread past the 1 s watchdog until the jerk is reported. */
    private static void blockMainThread() throws Exception {
        Thread main = Thread.currentThread();
        FutureTask<Void> clock = new FutureTask<>(() -> {
            // the samplers and the watchdog run on their looper by Robolectric's clock: once the main
            // thread waits, move it on there in steps that run all that is due, each a real ms later
            ShadowLooper jerkLoop = shadowOf(JerkLoopHolder.getHandler().getLooper());
            // The helper gives up after 10 s of real time, so a missing report ends the wait
            // instead of hanging.
            long end = System.nanoTime() + 10_000_000_000L;
            while (main.getState() != Thread.State.WAITING) Thread.yield();
            // Each round advances the monitor looper by 250 ms and sleeps 20 ms of real time, so
            // four rounds are enough to pass the 1 s watchdog.
            for (; report("jerk") == null && System.nanoTime() < end; Thread.sleep(20)) {
                jerkLoop.idleFor(Duration.ofMillis(250));
            }
            return null;
        });
        new Thread(clock).start();
        // The main thread waits here, and this wait is the block that gets reported.
        clock.get();
    }

    /**
     * Returns the first MonitorLogger message that starts with "BIZ_APM|APM_QUINOX_ANR|" followed
     * by the code and a bar, or null if none does.
     */
    private static String report(String failCode) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorLogger")) {
            if (item.msg.startsWith("BIZ_APM|APM_QUINOX_ANR|" + failCode + "|")) return item.msg;
        }
        return null;
    }
}
