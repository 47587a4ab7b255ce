/*
 * Robolectric test that PluginManager hands back the same instance from getInstance, even when the
 * first call passes null. With no plugins installed, it must report no config APK, no detect class
 * and no resource for "sim", and an empty repair map.
 */
package com.hihonor.hwdetectrepair.pluginmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    @Test
    public void appStartPreparesAndSetsUpPluginManagerWithNoPlugins() {
        Context context = RuntimeEnvironment.getApplication();
        PluginManager manager = PluginManager.getInstance(null);
        assertSame(manager, PluginManager.getInstance(context));
        assertFalse(manager.isConfigApkExsit());
        assertFalse(manager.findDetectClassName("sim").isPresent());
        assertFalse(manager.getPluginResource("sim").isPresent());
        assertTrue(manager.getAllRepairMap().isEmpty());
    }
}
