/*
 * Checks, through the bridge's string-in, string-out native call entry, that the analytics
 * functions answer as unsupported when no plug-in provides them.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrevio.core.WELREVIOBridgeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * GameAnalytics has no plug-in in this app (sandbox shared with the plug-in tests, see
 * SGPayExecutorTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter")
public class SGGameAnalyticsExecutorTest {

    @Test
    public void withoutAPlugInGameAnalyticsIsUnsupportedAndHasNoRemoteConfig() throws Throwable {
        WELREVIOBridgeTest.Bridge bridge = new WELREVIOBridgeTest.Bridge();
        // Answers come back as an array-shaped string, so a plain false arrives as the one-element
        // array shown, while the value lookup below returns null rather than an empty array.
        assertEquals("[false]", bridge.executeNativeFuncImp("gameAnalytics_isSupport", "[]"));
        assertEquals("[false]", bridge.executeNativeFuncImp("gameAnalytics_isRemoteConfigsReady", "[]"));
        assertNull(bridge.executeNativeFuncImp("gameAnalytics_getRemoteConfigsValueAsString", "[\"key\"]"));
    }
}
