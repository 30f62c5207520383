/*
 * Drives SDK dialogs with synthetic gamepad input on SDKMainActivity: hat-axis motion events move
 * focus along a modal's button row, and the B button is sent as a key press. SdkProcess.follow is
 * called before the activity is built, each shown dialog is read after idling the main looper, and
 * the activity goes through its full teardown after every test.
 */
package com.welrevio.core.kit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.daltavia.aasdx.SDKMainActivity;
import com.welrevio.core.R;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Gamepad input on the SDK's dialogs: the stick moves focus between buttons, B closes only a dialog that allows it. */
@RunWith(RobolectricTestRunner.class)
public class GamepadControllerTest {
    private ActivityController<SDKMainActivity> controller;

    @Before
    public void startGame() throws ReflectiveOperationException {
        SdkProcess.follow(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
    }

    @After
    public void closeGame() {
        // Full lifecycle teardown, then an idle so work posted during destroy runs before the test
        // ends.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so any posted show has run before the most recent dialog is read.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a one-pointer joystick MOVE event carrying only AXIS_HAT_X, where -1 is left, 1 is
     * right and 0 is the centred hat.
     */
    private static MotionEvent hat(float x) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, x);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    private static void pressB(Dialog dialog) {
        // Sends both the down and the up edge, so the dialog sees a complete press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
    }

    @Test
    public void stickMovesFocusBetweenTheModalsButtons() {
        // An explicit Tuple array is used because generic arrays cannot be created directly; the
        // actions do nothing since only focus is checked.
        @SuppressWarnings("unchecked")
        Tuple<String, Action>[] buttons = new Tuple[]{new Tuple<String, Action>("Stay", () -> {}), new Tuple<String, Action>("Quit", () -> {})};
        SGKitPop.showModal(controller.get(), "Quit?", "Progress is saved.", buttons);
        Dialog modal = shown();
        ViewGroup row = modal.findViewById(R.id.linearLayout);
        // The row holds Stay, a divider, Quit; the last button has the focus first.
        assertTrue(row.getChildAt(2).isFocused());

        // Left from Quit moves to Stay, skipping the divider at index 1, and dispatch returns true
        // because the dialog consumed the event.
        assertTrue(modal.dispatchGenericMotionEvent(hat(-1f)));
        assertTrue(row.getChildAt(0).isFocused());
        // The hat is centred before the right move, as a real pad releases between presses; the
        // right move then goes back to Quit.
        modal.dispatchGenericMotionEvent(hat(0f));
        modal.dispatchGenericMotionEvent(hat(1f));
        assertTrue(row.getChildAt(2).isFocused());
    }

    @Test
    public void bClosesAListButNotAModal() {
        SGKitPop.showInformationFlow(controller.get(), "Log", new String[]{"started"});
        Dialog flow = shown();
        // The information flow closes on B.
        pressB(flow);
        assertFalse(flow.isShowing());

        @SuppressWarnings("unchecked")
        Tuple<String, Action>[] buttons = new Tuple[]{new Tuple<String, Action>("OK", () -> {})};
        SGKitPop.showModal(controller.get(), "Saved", "", buttons);
        Dialog modal = shown();
        // The modal ignores B and stays on screen.
        pressB(modal);
        assertTrue(modal.isShowing());
    }
}
