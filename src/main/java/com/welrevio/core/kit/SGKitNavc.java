/*
 * Keeps a stack of dialogs for one activity, and only the top dialog is on screen. Each entry
 * holds a Handle that creates its Dialog on demand and receives show, hide and dismiss callbacks.
 * Pushing hides the current top; popping removes entries from the top down to a given handle, then
 * shows whatever is left on top. A shown flag lets the whole stack be hidden and shown again.
 * Activity events from SGActivityExecutor either move the stack to a recreated activity or tear it
 * down, and after destroy the list is null, so every public method returns at once.
 */
package com.welrevio.core.kit;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.tools.SGLog;

import java.util.ArrayList;
import java.util.List;

public class SGKitNavc implements SGActivityExecutor.Listener {


    private static final String TAG = "SGKitNavc";

    /**
     * dialog stays null until the entry first reaches the top, and is set back to null when the
     * activity is recreated.
     */
    private static class Item {
        Dialog dialog;
        Handle handle;
    }

    public interface Handle {

        Dialog onCreateDialog(Activity activity, SGKitNavc navc);

        default void onShowDialog(SGKitNavc navc, Dialog dialog) {
        }

        default void onHideDialog(SGKitNavc navc, Dialog dialog) {
        }

        default void onDismissDialog(SGKitNavc navc, Dialog dialog) {
        }
    }

    private Activity currentActivity;
    private List<Item> dialogs = new ArrayList<>();

    /**
     * While false, showPopupUI does nothing, so pushed entries wait until show is called.
     */
    private boolean shown = true;

    public SGKitNavc(Activity activity) {
        this.currentActivity = activity;
        SGActivityExecutor.registerListener(activity, this);
    }

    /**
     * The top dialog is dismissed but kept, so showing it later reuses the same Dialog object.
     * onHideDialog fires only if the dialog was showing.
     */
    private void hidePopupUI() {
        if (dialogs == null || dialogs.isEmpty()) return;
        Item tip = this.dialogs.get(this.dialogs.size() - 1);
        if (tip.dialog != null && tip.dialog.isShowing()) {
            tip.dialog.dismiss();
            tip.handle.onHideDialog(this, tip.dialog);
        }
    }

    private void showPopupUI() {
        if (!shown) return;
        if (this.dialogs == null || this.dialogs.isEmpty()) return;
        Item tip = this.dialogs.get(this.dialogs.size() - 1);
        // Dialogs are created lazily; if onCreateDialog returns null, the entry stays without a
        // dialog and creation is tried again the next time it is shown.
        if (tip.dialog == null) {
            tip.dialog = tip.handle.onCreateDialog(this.currentActivity, this);
            if (tip.dialog == null) {
                SGLog.error(TAG, "onCreateDialog returned null");
                return;
            }
        }
        if (!tip.dialog.isShowing()) tip.dialog.show();
        // onShowDialog fires on every call, even when the dialog was already showing.
        tip.handle.onShowDialog(this, tip.dialog);
    }

    public void hide() {
        if (!shown || this.dialogs == null) return;
        shown = false;
        hidePopupUI();
    }

    public void show() {
        if (shown || this.dialogs == null) return;
        shown = true;
        showPopupUI();
    }

    public void pushDialog(Handle handle) {
        if (this.dialogs == null) return;
        hidePopupUI();
        Item item = new Item();
        item.handle = handle;
        this.dialogs.add(item);
        showPopupUI();
    }

    public void popDialog() {
        if (this.dialogs == null || this.dialogs.isEmpty()) return;
        Item item = this.dialogs.get(this.dialogs.size() - 1);
        popDialog(item.handle);
    }

    /**
     * Pops everything down to and including handle, or empties the whole stack if handle is not in
     * it. Example: with stack A, B, C, popDialog(B) dismisses C, then B, and shows A.
     * onDismissDialog can receive null for an entry that never had a dialog.
     */
    public void popDialog(Handle handle) {
        if (dialogs == null) return;
        while (!dialogs.isEmpty()) {
            hidePopupUI();
            Item item = this.dialogs.remove(this.dialogs.size() - 1);
            item.handle.onDismissDialog(this, item.dialog);
            if (item.handle == handle) {
                break;
            }
        }
        showPopupUI();
    }

    public void clearDialog(Handle handle) {
        if (dialogs == null) return;
        int idx = -1;
        for (int i = 0; i < dialogs.size(); i++) {
            if (handle == this.dialogs.get(i).handle) {
                idx = i;
                break;
            }
        }
        if (idx < 0) return;
        // The top entry goes through popDialog so the one beneath is shown; a lower entry is
        // removed while the top stays on screen.
        if (idx == dialogs.size() - 1) {
            popDialog(handle);
        } else {
            Item item = this.dialogs.remove(idx);
            item.handle.onDismissDialog(this, item.dialog);
        }
    }

    public void clearAllDialog() {
        if (this.dialogs == null) return;
        // No showPopupUI follows, because nothing remains to show.
        while (!dialogs.isEmpty()) {
            hidePopupUI();
            Item item = dialogs.remove(dialogs.size() - 1);
            item.handle.onDismissDialog(this, item.dialog);
        }
    }

    public void destroy() {
        if (this.dialogs == null) return;
        clearAllDialog();
        dialogs = null;
        SGActivityExecutor.removeListener(currentActivity, this);
        currentActivity = null;
    }

    @Override
    public void onActivityRestoreInstanceState(Activity oldActivity, Activity newActivity, Bundle savedInstanceState) {
        if (dialogs == null) return;
        SGLog.info(TAG, "onActivityRestoreInstanceState");
        currentActivity = newActivity;
        SGActivityExecutor.removeListener(oldActivity, this);
        SGActivityExecutor.registerListener(newActivity, this);
        showPopupUI();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (dialogs == null) return;
        SGLog.info(TAG, "onActivityDestroyed");
        hidePopupUI();
        // Recreation is assumed only when the activity is not finishing and is changing
        // configurations; any other destruction tears the stack down.
        boolean config = !activity.isFinishing() && activity.isChangingConfigurations();
        SGLog.info(TAG, "finishing=" + activity.isFinishing() + ", changingConfigurations=" + activity.isChangingConfigurations() + ", willRecreate=" + config);
        if (config) {
            // Dialogs belong to the old activity; they are recreated on restore.
            for (Item item : dialogs) item.dialog = null;
        } else
            destroy();
    }


}
