package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welrevio.core.WELREVIOBridgeTest;
import com.welrevio.core.classs.Cmp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGInitExecutorTest {

    @Test
    public void initSdkStoresTheSettingsAndAnswersWithNoConsentWithoutACmpPlugIn() throws Throwable {
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        WELREVIOBridgeTest.Bridge bridge = new WELREVIOBridgeTest.Bridge();

        bridge.executeNativeFuncImp("initSdk", "[{\"serverUrl\":\"http://127.0.0.1:1\",\"appid\":\"a1\",\"appSecret\":\"s1\",\"isDebug\":true},"
                + "{\"success\":\"SGGame_key:1\",\"fail\":\"SGGame_key:2\"}]");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && bridge.calls.isEmpty(); i++) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertEquals(List.of("[null,\"SGGame_key:1\"]"), bridge.calls);
        assertTrue(SGInitExecutor.isStart());
        assertEquals("http://127.0.0.1:1", SGSettingExecutor.getServerUrl());
        assertEquals("a1", SGSettingExecutor.getAppid());
        assertTrue(SGSettingExecutor.isDebug());
        assertEquals(new Cmp.Authority(false).toString(), SGCMPExecutor.getAuthority().toString());
    }
}
