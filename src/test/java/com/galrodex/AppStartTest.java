/*
 * Checks that starting the app, done by LauncherTest's @Before, leaves the platform ready. GDT and
 * YSDK have been initialised and the DodSdkEngine handler exists. The channel name, the SDK
 * config, the manifest metadata and the app name all read back as this YSDK build's values.
 */
package com.galrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utils.DodSdkEngine;

import org.junit.Test;

public class AppStartTest extends LauncherTest {

    @Test
    public void launcherInitialisesThePlatform() {
        assertTrue(logs("GDTAction").contains("init com.tencent.tmgp.yhxtxx YOUR_GDT_ACTION_SET_ID"));
        assertTrue(logs("YSDK").contains("onCreate"));
        assertNotNull(DodSdkEngine.getDodApiHandler());
        assertEquals("ysdk", PlatformInterface.getChannelName());
        assertEquals("ysdk", PlatformInterface.GetDodSdkCfg("channel"));
        assertEquals("ysdk", PlatformConfig.GetMetaData().getString("dod_channel"));
        assertEquals("yhxtxx", PlatformInterface.getAppName());
    }
}
