/*
 * Checks the families with no plug-in through the bridge and executors the game uses. Each
 * isSupport call answers [false], and a call that needs a plug-in fails its promise with the
 * executors' shared message instead of running. The failures arrive on the main looper, hence the
 * idle before the check.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.WELREVIOBridgeTest;
import com.welrevio.core.classs.FeedbackParam;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.classs.SGLocalNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Local notifications, feedback, TapTap and OceanEngine have no plug-in in this app.
 */
@RunWith(RobolectricTestRunner.class)
public class NoPlugInExecutorsTest {

    @Test
    public void familiesWithoutAPlugInAreUnsupportedAndFailWithTheExecutorsError() throws Throwable {
        WELREVIOBridgeTest.Bridge bridge = new WELREVIOBridgeTest.Bridge();
        for (String name : new String[]{"localNotification_isSupport", "feedback_isSupport", "taptap_isSupport", "oceanEngine_isSupport"}) {
            assertEquals(name, "[false]", bridge.executeNativeFuncImp(name, "[]"));
        }

        List<String> errors = new ArrayList<>();
        SGLocalNotificationExecutor.schedule("daily", new SGLocalNotification.DailyParam()).whenFail(e -> errors.add(e.getMessage()));
        SGFeedbackExecutor.showFeedbackView(null, SGLanguage.en, new FeedbackParam()).whenFail(e -> errors.add(e.getMessage()));
        shadowOf(Looper.getMainLooper()).idle();
        // One error per call, in call order.
        assertEquals(List.of("no executable objects", "no executable objects"), errors);
    }
}
