/*
 * Covers the debugger UI. SGDebuggerStackView builds its rows only when first selected and wires
 * each row's control to its item's listener. SGDebuggerDialog inserts blocks that resolve after it
 * is shown into its RecyclerView as one range. Both tests host the views in a real Activity built
 * through Robolectric.
 */
package com.welrevio.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.welrevio.core.R;
import com.welrevio.core.activity.SGDebuggerDialog;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.SGDebuggerExecutor;
import com.welrevio.core.tools.SGPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGDebuggerStackViewTest {

    @Test
    public void rowsAreBuiltOnFirstSelectionAndReportToTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> seen = new ArrayList<>();
        SGDebuggerStackView view = new SGDebuggerStackView(activity, new Debugger.Block("page",
                Debugger.BuildLabel("label").setValue("text"),
                Debugger.BuildSwitch("switch").setValue(true).setListener(seen::add),
                Debugger.BuildMenu("menu").setValue(new String[]{"a", "b"}).setListener(seen::add)));
        // No rows exist until the view is selected for the first time.
        assertEquals(0, view.getChildCount());

        view.setSelected(true);
        // There is one row per item, in the order the block lists them: label, switch, menu.
        assertEquals(3, view.getChildCount());
        ((CheckBox) view.getChildAt(1).findViewById(R.id.sw_value)).setChecked(false);
        SGMenuView menu = view.getChildAt(2).findViewById(R.id.menu_value);
        // Calls the menu's listener directly with position 1. The listener reports the index, not
        // the string "b", which is why 1 appears in the expected list.
        menu.getOnItemSelectedListener().onItemSelected(menu, null, 1, 1);
        assertEquals(List.of(false, 1), seen);
    }

    @Test
    public void blocksArrivingAfterThePanelIsShownAreNotifiedAfterItsExitRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SGPromise<Debugger.Block[]> later = new SGPromise<>();
        // The handle returns a promise that is still pending, so the dialog opens before any
        // blocks exist, and they arrive only when later is resolved.
        SGDebuggerExecutor.Handle handle = new SGDebuggerExecutor.Handle() {
            @Override
            public SGPromise<Debugger.Block[]> debuggerBlocks(Activity a) {
                return later;
            }
        };
        SGDebuggerExecutor.registerHandle(handle);
        SGDebuggerDialog dialog = new SGDebuggerDialog(activity, null);
        dialog.setOwnerActivity(activity);
        dialog.show();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) dialog.findViewById(R.id.recyclerview)).getAdapter();
        List<String> inserted = new ArrayList<>();
        // The observer is registered after show, so only insertions caused by the late blocks are
        // recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });

        later.resolveValue(new Debugger.Block[]{new Debugger.Block("a"), new Debugger.Block("b"), new Debugger.Block("c")});
        shadowOf(Looper.getMainLooper()).idle();
        // The handle is removed before the assertion, so the registry is restored even when the
        // check fails.
        SGDebuggerExecutor.removeHandle(handle);
        // every view after the exit row, in one range
        assertEquals(List.of("1+" + (adapter.getItemCount() - 1)), inserted);
    }
}
