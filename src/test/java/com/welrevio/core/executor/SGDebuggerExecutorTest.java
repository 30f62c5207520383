/*
 * Checks the debugger's volume-key gesture end to end. After the app's activity is built and
 * initSdk is called with isDebug, press sends each "+" as volume up and each "-" as volume down.
 * It idles the main looper after every key and settles once at the end, so an opened panel is
 * showing before the check. A wrong key must restart the count, and only the ten keys in order
 * open SGDebuggerDialog.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltavia.aasdx.SDKMainActivity;
import com.melnotro.tenants.gp.StartRunner;
import com.welrevio.core.WELREVIOUnityBridge;
import com.welrevio.core.activity.SGDebuggerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The debugger's hidden gesture on the volume keys. The executor binds its volume receiver and AudioManager to the
 * Application on its first use, once a process; native graphics gives this class a Robolectric sandbox of its own,
 * so that first use is here, as in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SGDebuggerExecutorTest {

    private static void press(String keys) {
        for (char key : keys.toCharArray()) {
            StartRunner.pressVolumeKey(key == '+' ? "up" : "down");
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartRunner.settle();
    }

    @Test
    public void aWrongKeyStartsTheStepsOverAndTheTenStepsOpenThePanel() throws Throwable {
        Robolectric.buildActivity(SDKMainActivity.class).setup();
        WELREVIOUnityBridge.executeNativeFunc("initSdk", "[{\"isDebug\":true},{}]");

        press("+++--++--+-"); // the third key is wrong: the ten steps after "++" are not the sequence
        // Keys two to eleven above equal the sequence, yet the panel stays shut: after the wrong
        // key, the count does not restart from keys already typed.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SGDebuggerDialog);

        press("++--++--+-");
        // The same ten keys, pressed from a fresh start, open the panel.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SGDebuggerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
