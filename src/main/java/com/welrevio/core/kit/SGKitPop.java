/*
 * Static entry points that put the kit's dialogs on screen for an activity. Alert, modal and sheet
 * calls first check that the activity is usable, then hand a creation callback to SGKitNavc. The
 * dialog built there gets a close action that calls destroy on that navigator. Information flows
 * and select menus build and show an SGInformationDialog directly. Loading and toast dialogs are
 * reused per context through two static maps, so repeated calls while one is showing only update
 * its message.
 */
package com.welrevio.core.kit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.AlertParam;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.kit.dialog.SGAlertDialog;
import com.welrevio.core.kit.dialog.SGInformationAdapter;
import com.welrevio.core.kit.dialog.SGInformationDialog;
import com.welrevio.core.kit.dialog.SGLoadingDialog;
import com.welrevio.core.kit.dialog.SGModalDialog;
import com.welrevio.core.kit.dialog.SGSheetDialog;
import com.welrevio.core.kit.dialog.SGToastDialog;

import java.util.HashMap;
import java.util.Map;

public class SGKitPop {
    /**
     * Keyed by the context passed in. An entry stays here until hideLoading removes it or its
     * dialog is dismissed (the dialog is also dismissed when its activity is destroyed).
     */
    private static final Map<Context, SGLoadingDialog> loadingDialogDic = new HashMap<>();
    /**
     * Same per-context reuse for toasts; an entry is dropped by the toast's dismiss action.
     */
    private static final Map<Context, SGToastDialog> toastDialogDic = new HashMap<>();

    /**
     * Usable means non-null, not finishing and not destroyed; the information, select, loading and
     * toast calls do not run this check.
     */
    private static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showAlert(Activity activity, AlertParam param) {
        if (!isActivityUsable(activity)) return;

        SGKitNavc navc = new SGKitNavc(activity);
        navc.pushDialog(new SGKitNavc.Handle() {
            @Override
            public Dialog onCreateDialog(Activity rootActivity, SGKitNavc sgKitNavc) {
                SGAlertDialog dialog = new SGAlertDialog(rootActivity, param);
                // Closing the alert tears down its navigator, and SGAlertDialog runs this before
                // the button's own closure.
                dialog.onCloseAction = sgKitNavc::destroy;
                return dialog;
            }
        });
    }

    /**
     * Handle returned to callers so they can append lines to an information dialog after it is
     * shown.
     */
    public interface InformationFlowhandle {
        void sendMessage(String message);
        void sendMessages(String[] messages);
    }

    public static InformationFlowhandle showInformationFlow(Activity activity, String title) {
        return showInformationFlow(activity, title, null);
    }

    public static InformationFlowhandle showInformationFlow(Activity activity, String title, String[] messages) {
        return showInformationFlow(activity, title, messages, false);
    }

    /**
     * Dialog views are built in onCreate during the first show(), so setTitle and sendMessages
     * come after show(). The returned handle captures this dialog, so later lines always go to it.
     */
    public static InformationFlowhandle showInformationFlow(Activity activity, String title, String[] messages, boolean allowSearch) {
        final SGInformationDialog dialog = new SGInformationDialog(activity, allowSearch, false);
        dialog.show();
        dialog.setTitle(title);
        dialog.sendMessages(messages);

        return new InformationFlowhandle() {
            @Override
            public void sendMessage(String message) {
                dialog.sendMessage(message);
            }

            @Override
            public void sendMessages(String[] messages) {
                dialog.sendMessages(messages);
            }
        };
    }

    /**
     * Reuses the dialog mapped to this activity while it is still showing, otherwise a new one
     * replaces it. Example: calls with "A" then "B" give one dialog whose message ends as "B".
     */
    public static void showLoading(Activity activity, String message) {
        SGLoadingDialog loadingDialog = loadingDialogDic.get(activity);
        if (loadingDialog==null||!loadingDialog.isShowing()){
            loadingDialog = new SGLoadingDialog(activity);
            // The two-argument remove drops the entry only if it still maps to this dialog, so a
            // late dismiss of an old dialog cannot evict a newer one.
            loadingDialog.setOnDismissListener(dialog -> loadingDialogDic.remove(activity, dialog));
            loadingDialog.show();
            loadingDialogDic.put(activity, loadingDialog);
        }

        loadingDialog.showLoadingMessage(message);
    }

    /**
     * Does nothing if no loading dialog was recorded for this activity.
     */
    public static void hideLoading(Activity activity) {
        SGLoadingDialog loadingDialog = loadingDialogDic.get(activity);
        if (loadingDialog==null)return;
        // Removing before dismissing leaves the dismiss listener's conditional remove nothing to
        // do.
        loadingDialogDic.remove(activity);
        loadingDialog.dismiss();
    }

    public static void showModal(Activity activity, String title, String content, Tuple<String,Action>[] tupleActions) {
        if (!isActivityUsable(activity)) return;

        SGKitNavc navc = new SGKitNavc(activity);
        navc.pushDialog(new SGKitNavc.Handle() {
            @Override
            public Dialog onCreateDialog(Activity rootActivity, SGKitNavc sgKitNavc) {
                SGModalDialog dialog = new SGModalDialog(rootActivity);
                dialog.onCloseAction = () -> {
                    sgKitNavc.destroy();
                };
                dialog.show();
                // Content is set after show() because the dialog's views are built during show.
                dialog.setContentData(rootActivity, title, content, tupleActions);
                return dialog;
            }
        });
    }

    public static void showSelectMenu(Activity activity, String title, String[] messages, int selectedNum, SGInformationAdapter.Listener listener) {
        showSelectMenu(activity, title, messages, selectedNum, false, listener);
    }

    public static void showSelectMenu(Activity activity, String title, String[] messages, int selectedNum, boolean allowSearch, SGInformationAdapter.Listener listener) {
        final SGInformationDialog dialog = new SGInformationDialog(activity, allowSearch, true);
        dialog.show();
        dialog.setTitle(title);
        dialog.setSelectedNum(selectedNum);
        dialog.sendMessages(messages);
        dialog.setListener(listener);
    }

    public static void showSheet(Activity activity, String cancel, Tuple<String,Action>[] tupleActions) {
        if (!isActivityUsable(activity)) return;

        SGKitNavc navc = new SGKitNavc(activity);
        navc.pushDialog(new SGKitNavc.Handle() {
            @Override
            public Dialog onCreateDialog(Activity rootActivity, SGKitNavc sgKitNavc) {
                SGSheetDialog dialog = new SGSheetDialog(rootActivity);
                dialog.onCloseAction = ()->{
                    sgKitNavc.destroy();
                };
                dialog.show();
                dialog.setContentData(tupleActions, cancel);
                return dialog;
            }
        });
    }

    public static void showSheet(Activity activity, Tuple<String,Action>[] tupleActions) {
        // Falls back to the literal "cancel" as the cancel label.
        showSheet(activity, "cancel", tupleActions);
    }

    public enum Type {
        White,
        Black,
    }

    public static void showToast(Activity activity, String message) {
        // Defaults are duration 1200 and the White style, passed straight to showToastMessage.
        showToast(activity, message, 1200, Type.White);
    }

    public static void showToast(Activity activity, String message, int duration) {
        showToast(activity, message, duration, Type.White);
    }

    /**
     * Same reuse rule as showLoading: a toast already showing for this activity takes the new
     * message, duration and type instead of a second toast opening.
     */
    public static void showToast(Activity activity, String message, int duration, Type type) {
        SGToastDialog toastDialog = toastDialogDic.get(activity);
        if (toastDialog==null||!toastDialog.isShowing()){
            toastDialog = new SGToastDialog(activity);
            toastDialog.setDismissAction(()->{
                toastDialogDic.remove(activity);
            });
            toastDialog.show();
            toastDialogDic.put(activity, toastDialog);
        }

        toastDialog.showToastMessage(message, duration, type);
    }
}
