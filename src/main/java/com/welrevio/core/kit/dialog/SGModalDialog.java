/*
 * Presents a message dialog with a title, body text and a horizontal row of equal-width buttons.
 * onCreate loads the layout, finds the views and sets the container width. setContentData uses
 * those views, so it must follow onCreate; it fills in the text and rebuilds the buttons. Each
 * button click first runs the shared onCloseAction, if one is set, and then the button's own
 * action. The last button added is the one returned for default focus.
 */
package com.welrevio.core.kit.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevio.core.R;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.tools.SGTools;

public class SGModalDialog extends SGBaseDialog {
    private TextView titleView = null;
    private TextView messageView = null;
    private LinearLayout buttonContainer = null;
    /**
     * Rightmost button so far. It decides whether a divider is needed and is the default focus; it
     * is null until a button is added.
     */
    private Button lastButton = null;
    public Action onCloseAction = null;

    public SGModalDialog(Context context) {
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
    }

    /**
     * Width is the smaller of the 340 cap and the screen width minus the 20 margin, both converted
     * by getDP. If getDP gives 1020 and 60 on a 1080-wide screen, the width is min(1020, 1020) =
     * 1020.
     */
    private void screenAdaptation() {
        int screenWidth = SGTools.getScreenWidth(this.getContext());
        int maxWidth = SGTools.getDP(this.getContext(), 340.0f);
        int margin = SGTools.getDP(this.getContext(), 20.0f);
        int width = Math.min(maxWidth, screenWidth - margin);
        View container = this.findViewById(R.id.modal_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        container.setLayoutParams(params);
    }

    @Override
    protected View getDefaultFocusView() {
        return lastButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.modal_dialog_welrevio);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.titleView = this.findViewById(R.id.title);
        this.messageView = this.findViewById(R.id.message);
        this.buttonContainer = this.findViewById(R.id.linearLayout);

        this.screenAdaptation();
    }

    public void setContentData(Context context, String title, String message, Tuple<String, Action>[] buttons) {
        this.titleView.setText(title);
        this.messageView.setText(message);

        // Clearing the views and lastButton makes repeated calls replace the buttons rather than
        // append to them, and keeps a divider from appearing before the new first button.
        this.buttonContainer.removeAllViews();
        this.lastButton = null;

        // With no buttons given, a single localized confirm button is supplied; its click runs
        // only onCloseAction.
        if (buttons == null || buttons.length == 0) {
            String confirm = SGLanguageExecutor.getString(context, R.string.welrevio_roger);
            buttons = new Tuple[]{ new Tuple<>(confirm, (Action) () -> {}) };
        }

        // The tuple's first element is the label and its second the action. onCloseAction runs
        // before that action on every click.
        for (Tuple<String, Action> button: buttons) {
            this.addButton(button.getX(), view -> {
                if (onCloseAction != null) {
                    onCloseAction.onAction();
                }
                button.getY().onAction();
            });
        }
        focusDefault();
    }

    private void addButton(String text, View.OnClickListener clickListener) {
        // A divider getDP(1) wide goes between neighbouring buttons, never before the first.
        if (this.lastButton != null) {
            View divider = new View(this.getContext());
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(SGTools.getDP(this.getContext(), 1.0f), ViewGroup.LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(dlp);
            divider.setBackgroundColor(Color.parseColor("#E0E0E0"));
            this.buttonContainer.addView(divider);
        }

        // Zero width with weight 1 splits the row equally, so three buttons each take a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        Button button = new Button(this.getContext());
        button.setAllCaps(false);
        button.setStateListAnimator(null);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(this.getContext().getColorStateList(R.color.welrevio_modal_button_text));
        button.setBackgroundResource(R.drawable.welrevio_modal_button_bg);
        button.setText(text);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setPadding(SGTools.getDP(this.getContext(), 4.0f), 0, SGTools.getDP(this.getContext(), 4.0f), 0);
        // Minimum sizes are cleared so each button can shrink to its share of the row, with long
        // single-line labels ellipsized at the end.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setOnClickListener(clickListener);
        button.setLayoutParams(lp);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        this.buttonContainer.addView(button);

        this.lastButton = button;
    }
}
