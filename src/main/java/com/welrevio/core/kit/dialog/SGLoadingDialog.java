/*
 * Modal spinner dialog: onCreate inflates the layout, shuts off every way of cancelling it and
 * starts an endless rotation on the icon, after which showLoadingMessage changes the text under
 * it.
 */
package com.welrevio.core.kit.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.welrevio.core.R;
import com.welrevio.core.kit.GamepadController;

/**
 * Spinning loading indicator with an optional message. Back is swallowed; SGKitPop.hideLoading
 * closes it.
 */
public class SGLoadingDialog extends SGBaseDialog {
    private TextView messageView = null;

    public SGLoadingDialog(Context context) {
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
    }

    @Override
    protected View getDefaultFocusView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog_welrevio);
        // With both cancel paths off, neither Back nor a touch outside closes it; only dismiss
        // does.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.messageView = this.findViewById(R.id.tv_content);
        // One full turn about the icon's centre (0.5 of its own width and height) every 1000 ms,
        // repeated forever; the linear interpolator keeps the speed even across each restart.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        this.findViewById(R.id.iv_loading).startAnimation(rotate);
    }

    /**
     * A null or empty message hides the text and leaves the spinner alone.
     */
    public void showLoadingMessage(String msg) {
        // Call only after onCreate, as messageView is looked up there.
        this.messageView.setText(msg);
        this.messageView.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
