/*
 * Tests how StartupWhiteList merges its built-in names with an app strategy named in manifest
 * meta-data. List type 0 is expected to take the strategy's getSPWhiteList and type 1 its
 * getDBWhiteList. ClearDataStrategyHolder.initialized is reset before each phase so that the
 * strategy is looked up again.
 */
package com.alipay.mobile.quinox.mpaas.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartupWhiteListTest {

    /** An app's strategy, named in its manifest as meta-data "ClearDataStrategy". */
    public static class KeepGameData {
        public Boolean enableClearDataStrategy() {
            return true;
        }

        public List<String> getSPWhiteList() {
            return Arrays.asList("game_settings");
        }

        public List<String> getDBWhiteList() {
            return Arrays.asList("saves.db");
        }
    }

    @Test
    public void mergesBuiltInListsWithTheManifestStrategy() {
        Application app = RuntimeEnvironment.getApplication();
        // Resetting the flag makes the holder read the manifest again; the same reset follows once
        // the meta-data has been set.
        ClearDataStrategyHolder.initialized = false;
        assertTrue(StartupWhiteList.isClearDataEnabled(app));
        // With no strategy, type 0 yields only the built-in DynamicReleaseRetry and type 1 yields
        // nothing.
        assertEquals(set("DynamicReleaseRetry"), StartupWhiteList.collectWhiteList(app, 0, null));
        assertEquals(set(), StartupWhiteList.collectWhiteList(app, 1, null));

        Bundle metaData = new Bundle();
        metaData.putString("ClearDataStrategy", KeepGameData.class.getName());
        // The meta-data is written into the shadow package manager's own package info, where a
        // lookup of the application info will find it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ClearDataStrategyHolder.initialized = false;
        Set<String> kept = set("caller");
        // A set passed in is filled in place and returned as the very same object.
        assertSame(kept, StartupWhiteList.collectWhiteList(app, 0, kept));
        assertEquals(set("caller", "DynamicReleaseRetry", "game_settings"), kept);
        assertEquals(set("saves.db"), StartupWhiteList.collectWhiteList(app, 1, null));
        assertTrue(StartupWhiteList.isClearDataEnabled(app));
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
