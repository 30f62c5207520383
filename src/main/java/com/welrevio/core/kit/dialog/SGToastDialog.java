/*
 * Transient message dialog: onCreate makes its window a full-screen, transparent overlay that
 * ignores input, and showToastMessage sets the colours and text and schedules the one dismiss.
 * However the dialog closes, the dismiss listener runs the current dismiss action.
 */
package com.welrevio.core.kit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrevio.core.R;
import com.welrevio.core.classs.Action;
import com.welrevio.core.kit.SGKitPop;

/**
 * Short message that closes itself after the given duration. Its window neither takes focus nor
 * touches, so the game underneath keeps both.
 */
public class SGToastDialog extends Dialog {
    private TextView contentView = null;
    private Action dismissAction = null;
    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel the pending dismiss; a
     * fresh lambda per call would not match.
     */
    private final Runnable dismissRunnable = this::dismiss;

    public SGToastDialog(Context context) {
        super(context, R.xml.welrevio_dialog);
        // Registered once here, and dismissAction is read when the dialog closes, so an action set
        // later still runs.
        setOnDismissListener(dialog -> {
            if (dismissAction != null) {
                dismissAction.onAction();
            }
        });
    }

    public void setDismissAction(Action dismissAction) {
        this.dismissAction = dismissAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toast_dialog_welrevio);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.contentView = this.findViewById(R.id.tv_content);
    }

    /**
     * A new message replaces the shown one and restarts the countdown.
     */
    public void showToastMessage(String msg, int duration, SGKitPop.Type type) {
        // Black gives white text on the black background; every other type gives dark text on the
        // white one.
        boolean black = type == SGKitPop.Type.Black;
        this.findViewById(R.id.ll_content).setBackgroundResource(black ? R.drawable.free_dialog_bg_welrevio_black : R.drawable.free_dialog_bg_welrevio_white);
        this.contentView.setTextColor(black ? Color.WHITE : Color.parseColor("#333333"));
        this.contentView.setText(msg);
        // Call only after onCreate; duration is in milliseconds. Showing for 2000 ms, then again
        // 500 ms later for 2000 ms, closes the dialog 2500 ms after the first call.
        this.contentView.removeCallbacks(dismissRunnable);
        this.contentView.postDelayed(dismissRunnable, duration);
    }
}
