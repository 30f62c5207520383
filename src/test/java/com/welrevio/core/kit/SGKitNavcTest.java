/*
 * Tests SGKitNavc, which keeps a stack of dialog handles for one activity and asks each Handle for
 * its Dialog. Pushing hides the current top and shows the new dialog; popping dismisses the top
 * and shows the one below again without asking its handle a second time. After destroy, pushes no
 * longer reach a handle. Dialogs shown through SGKitPop are rebuilt on a recreated activity and
 * still run their buttons' actions.
 */
package com.welrevio.core.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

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

import java.util.ArrayList;
import java.util.List;

/** The per-activity dialog stack: only the top dialog shows, and it comes back on a recreated activity. */
@RunWith(RobolectricTestRunner.class)
public class SGKitNavcTest {
    private ActivityController<SDKMainActivity> controller;
    /**
     * Logs handle creations and button actions for both tests' assertions.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startGame() throws ReflectiveOperationException {
        SdkProcess.follow(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
    }

    @After
    public void closeGame() {
        controller.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handle whose dialog is made at most once and counted. */
    private SGKitNavc.Handle handle(String name) {
        return new SGKitNavc.Handle() {
            @Override
            public Dialog onCreateDialog(Activity activity, SGKitNavc navc) {
                calls.add("create " + name);
                return new Dialog(activity);
            }
        };
    }

    @Test
    public void onlyTheTopDialogShowsAndPoppingBringsBackTheOneBelow() {
        SGKitNavc navc = new SGKitNavc(controller.get());
        navc.pushDialog(handle("first"));
        // Read right after the push with no idle, which shows that pushDialog shows its dialog
        // synchronously.
        Dialog first = ShadowDialog.getLatestDialog();
        navc.pushDialog(handle("second"));
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        navc.popDialog();
        assertFalse(second.isShowing());
        assertTrue(first.isShowing());
        // The first dialog is shown again, not made again.
        assertEquals(List.of("create first", "create second"), calls);

        // destroy takes the shown dialog down, and the push afterwards never reaches its handle,
        // so the count stays at two.
        navc.destroy();
        assertFalse(first.isShowing());
        navc.pushDialog(handle("late"));
        assertEquals(2, calls.size());
    }

    @Test
    public void stackedDialogComesBackOnTheRecreatedActivity() {
        @SuppressWarnings("unchecked")
        Tuple<String, Action>[] buttons = new Tuple[]{new Tuple<String, Action>("Quit", () -> calls.add("quit"))};
        SGKitPop.showModal(controller.get(), "Quit?", "Progress is saved.", buttons);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();

        // recreate destroys and rebuilds the activity; the stacked modal comes back as a new
        // Dialog owned by the new activity instance.
        controller.recreate();
        idle();
        Dialog after = ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertSame(controller.get(), after.getOwnerActivity());

        // Clicking the rebuilt dialog's button still runs the action given before recreation, and
        // the click closes the dialog.
        ViewGroup row = after.findViewById(R.id.linearLayout);
        ((Button) row.getChildAt(0)).performClick();
        assertFalse(after.isShowing());
        assertEquals(List.of("quit"), calls);
    }
}
