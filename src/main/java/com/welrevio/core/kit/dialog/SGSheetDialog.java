/*
 * Builds a vertical action sheet: a column of full-width buttons, one for each supplied action,
 * optionally followed by a close button set apart by a thicker divider. setContentData rebuilds
 * the column on each call and must follow onCreate, which finds the container. Buttons are linked
 * so D-pad up and down move between neighbours, and the first button is returned for default
 * focus. Action buttons run onCloseAction, when it is set, before their own action; the close
 * button runs only onCloseAction.
 */
package com.welrevio.core.kit.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrevio.core.R;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.kit.GamepadController;

public class SGSheetDialog extends SGBaseDialog {
    private LinearLayout linearLayout = null;
    /**
     * The two ends of the focus chain; both are reset on each rebuild.
     */
    private Button firstButton = null;
    private Button lastButton = null;
    public Action onCloseAction = null;

    public SGSheetDialog(Context context) {
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
    }

    @Override
    protected View getDefaultFocusView() {
        return firstButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sheet_dialog_welrevio);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.linearLayout = this.findViewById(R.id.linearLayout);
    }

    public void setContentData(Tuple<String, Action>[] buttons, String closeTitle) {
        this.linearLayout.removeAllViews();
        this.firstButton = null;
        this.lastButton = null;
        // A null array gives a sheet with only the close button. If closeTitle is null as well,
        // the column is empty and getDefaultFocusView returns null.
        if (buttons != null) {
            for (Tuple<String, Action> button: buttons) {
                addButton(button.getX(),false, view -> {
                    if (onCloseAction != null) {
                        onCloseAction.onAction();
                    }
                    button.getY().onAction();
                });
            }
        }
        if (closeTitle != null) {
            this.addButton(closeTitle, true, view -> {
                if (onCloseAction != null) {
                    onCloseAction.onAction();
                }
            });
        }
        focusDefault();
    }

    private void addButton(String text, boolean isButtonClose, View.OnClickListener onClickListener) {
        // Density converts the dp sizes to pixels: at density 3 a normal divider is 3px, the
        // divider before the close button 30px, and each button 150px tall.
        float scale = getContext().getResources().getDisplayMetrics().density;

        // Dividers go only between children, so the first button has none. The divider before the
        // close button is ten times as thick as the others.
        if (linearLayout.getChildCount() > 0) {
            int dividerHeight = isButtonClose ? 10 : 1;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dividerHeight * scale));
            View divider = new View(getContext());
            divider.setBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
            divider.setLayoutParams(layoutParams);
            linearLayout.addView(divider);
        }
        // States are matched in order, so pressed beats focused. The empty-state entry with a null
        // drawable leaves an idle button with no background.
        StateListDrawable stateListDrawable = new StateListDrawable();

        ColorDrawable drawablePressed = new ColorDrawable(Color.parseColor("#eeeeee"));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

        ColorDrawable drawableFocused = new ColorDrawable(Color.parseColor("#FFF3E0"));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, drawableFocused);

        stateListDrawable.addState(new int[]{}, null);

        // The close button gets its own colour set. The colours are listed pressed, focused, then
        // default, matching the order of the states below, and each colour pairs with the state at
        // the same index.
        int textColorNormal = Color.parseColor(isButtonClose ? "#0099ff" : "#7D7D7D");
        int textColorFocused = Color.parseColor(isButtonClose ? "#0077cc" : "#f2ab3b");
        int textColorPressed = Color.parseColor(isButtonClose ? "#0066aa" : "#333333");

        int[] buttonTextColor = new int[]{
            textColorPressed,
            textColorFocused,
            textColorNormal
        };

        int[][] textColorStates = new int[][] {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };

        ColorStateList textColorStateList = new ColorStateList(textColorStates, buttonTextColor);

        // Each button is 50dp tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale * 50));
        Context context = getContext();
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(textColorStateList);
        button.setBackground(stateListDrawable);
        button.setText(text);
        button.setSingleLine(true);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        // A generated id is needed so the neighbouring buttons can refer to it in their focus
        // links.
        button.setId(View.generateViewId());
        button.setOnClickListener(onClickListener);
        button.setLayoutParams(layoutParams);
        linearLayout.addView(button);

        // Links the previous button and this one both ways for D-pad navigation. The first button
        // gets no up link and the last no down link.
        if (this.lastButton != null) {
            this.lastButton.setNextFocusDownId(button.getId());
            button.setNextFocusUpId(this.lastButton.getId());
        }
        this.lastButton = button;

        if (this.firstButton == null) {
            this.firstButton = button;
        }
    }
}
