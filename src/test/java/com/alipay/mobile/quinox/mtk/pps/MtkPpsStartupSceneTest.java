/*
 * Tests a startup boost scene over PpsWrapper. With both preferences on and the native library
 * marked as loaded, init returns 0. The scene requests three tokens (cpu, io, gpu), which the
 * wrapper tracks in pendingTokens until they are released, and its report map carries the SDK
 * flags, the init code and CPU details. A second scene that never releases its tokens shows that
 * recycle clears the leftovers.
 */
package com.alipay.mobile.quinox.mtk.pps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MtkPpsStartupSceneTest {

    @Test
    public void boostsStartupAndReportsCpuBeforeAndAfter() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_mtk_pps_sdk", true).putBoolean("use_mtk_pps_sdk", true).commit();
        // a MediaTek device, where libpps-jni loads
        PpsWrapper.loadAttempted = true;
        PpsWrapper.libraryLoaded = true;
        PpsWrapper pps = PpsWrapper.getInstance();
        assertEquals(0, pps.init(app, true));

        MtkPpsStartupScene scene = new MtkPpsStartupScene();
        scene.captureBeforeStats();
        scene.requestResources("startup");
        // The wrapper's pending keys are exactly the scene's three tokens.
        assertEquals(new HashSet<>(Arrays.asList(scene.cpuToken, scene.ioToken, scene.gpuToken)), pps.pendingTokens.keySet());
        assertTrue(scene.cpuToken.startsWith("cpu-") && scene.gpuToken.startsWith("gpu-"));
        scene.captureAfterStats();
        scene.releaseResources();
        // Releasing clears the scene's token fields as well as the wrapper's map.
        assertNull(scene.cpuToken);
        assertTrue(pps.pendingTokens.isEmpty());

        scene.fillReport();
        Map<String, String> report = scene.buildReportMap();
        assertEquals("true", report.get("mtk_pps_use_pps_sdk"));
        assertEquals("0", report.get("mtk_pps_initResultCode"));
        assertEquals(String.valueOf(CpuInfoUtil.getCpuCount()), report.get("mtk_pps_cpuCore"));
        assertTrue(CpuInfoUtil.getCpuCount() > 0);
        // The after-status is the online CPU list as formatted by Arrays.toString.
        assertEquals(Arrays.toString(CpuInfoUtil.getOnlineCpus()), report.get("mtk_pps_after_status"));

        // tokens a scene leaves behind are released when the SDK is recycled
        new MtkPpsStartupScene().requestResources("leak");
        // The new scene's cpu, io and gpu tokens make 3.
        assertEquals(3, pps.pendingTokens.size());
        pps.recycle();
        assertTrue(pps.pendingTokens.isEmpty());
        assertEquals(2, pps.getStatus());
    }
}
