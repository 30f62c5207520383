/*
 * Checks that the server URL comes from the setting parameter when one is set, and otherwise from
 * the config file that startWork loads.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;

import com.welrevio.core.classs.SettingParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGSettingExecutorTest {

    @Test
    public void serverUrlFallsBackToTheConfigFile() {
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        SettingParam param = new SettingParam();
        param.serverUrl = "http://127.0.0.1:2";
        SGSettingExecutor.initWithParam(param);
        assertEquals("http://127.0.0.1:2", SGSettingExecutor.getServerUrl());

        // A new SettingParam with no serverUrl replaces the earlier one, so the value drops back
        // to the config file's server_url rather than keeping the last explicit URL.
        SGSettingExecutor.initWithParam(new SettingParam());
        assertEquals(SGConfigExecutor.getStringValue("server_url"), SGSettingExecutor.getServerUrl());
        assertEquals("http://127.0.0.1:8080", SGSettingExecutor.getServerUrl());
    }
}
