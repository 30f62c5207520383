/*
 * Builds a vertical, black-backed debug panel whose rows are created lazily. The panel gets either
 * a Block, whose items are turned into rows, or a caller-supplied loader. The first
 * setSelected(true) runs that loader once and then drops it. Each addStack method inflates a row
 * layout, copies the model's fields into its widgets and forwards user changes to the item's
 * listener. Key listeners let space, Enter, centre or gamepad keys click or toggle controls, and
 * let text fields pass up and down focus moves to their neighbours.
 */
package com.welrevio.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrevio.core.R;
import com.welrevio.core.classs.Debugger;

@SuppressLint("ViewConstructor")
public class SGDebuggerStackView extends LinearLayout {

    /**
     * Comes from the block's name or from the second constructor's argument; it is public so
     * owners can read it.
     */
    public final String title;
    /**
     * Kept apart from View's own selected state, because the overridden setSelected never calls
     * super.
     */
    private boolean isSelected = false;

    /**
     * A one-shot loader that is cleared after it first runs, so rows are never added twice.
     */
    private Debugger.Listener<SGDebuggerStackView> onLazyLoad;

    public SGDebuggerStackView(Context context, Debugger.Block block) {
        super(context);
        this.title = block.name;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.FILL_VERTICAL);
        setBackground(new ColorDrawable(Color.BLACK));

        // Rows are added in the block's item order. Items of any other type are skipped, and a
        // null items list adds nothing.
        onLazyLoad = it -> {
            if (block.items != null) {
                for (Debugger.Item item : block.items) {
                    if (item instanceof Debugger.Label) {
                        it.addStackLabel((Debugger.Label)item);
                    } else if (item instanceof Debugger.Switch) {
                        it.addStackSwitch((Debugger.Switch)item);
                    } else if (item instanceof Debugger.Button) {
                        it.addStackButton((Debugger.Button)item);
                    } else if (item instanceof Debugger.Menu) {
                        it.addStackMenu((Debugger.Menu)item);
                    } else if (item instanceof Debugger.TextField) {
                        it.addStackTextField((Debugger.TextField)item);
                    }
                }
            }
        };
    }

    /**
     * The given loader receives this view on the first selection and is responsible for filling
     * it.
     */
    public SGDebuggerStackView(@NonNull Context context, String title, Debugger.Listener<SGDebuggerStackView> onLazyLoad) {
        super(context);
        this.onLazyLoad = onLazyLoad;
        this.title = title;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.FILL_VERTICAL);
        setBackground(new ColorDrawable(Color.BLACK));
    }

    private void addStackButton(Debugger.Button it) {
        // 设置它在父视图中的样式
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with no parent and then given explicit params, so every row fills the panel's
        // width when it is added.
        View view = inflater.inflate(R.layout.stack_button_welrevio, null);
        view.setLayoutParams(lp);
        // 获取按钮
        TextView textName = view.findViewById(R.id.tv_name);
        textName.setText(it.name);
        Button button = view.findViewById(R.id.btn_value);
        button.setText(it.value);
        // Focusable for D-pad navigation but not in touch mode, so a tap clicks at once instead of
        // first taking focus.
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        installSpaceClick(button);
        // 添加自身事件监听
        button.setOnClickListener(v -> {
            if (it.listener == null) return;
            // Buttons carry no value, so their listener is always triggered with null.
            it.listener.onListenerTrigger(null);
        });
        addView(view);
    }

    private void addStackLabel(Debugger.Label it) {
        // 设置它在父视图中的样式
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 从布局文件中加载控件
        View view = inflater.inflate(R.layout.stack_label_welrevio, null);
        view.setLayoutParams(lp);
        TextView textName = view.findViewById(R.id.tv_name);
        TextView textValue = view.findViewById(R.id.tv_value);
        // 设置从模型中获取的属性到这个控件中
        textName.setText(it.name);
        textValue.setText(it.value);
        addView(view);
    }

    private void addStackMenu(Debugger.Menu it) {
        // 设置它在父视图中的样式
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.stack_menu_welrevio, null);
        view.setLayoutParams(lp);
        // 获取菜单
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(it.name);
        SGMenuView menuView = view.findViewById(R.id.menu_value);
        menuView.setDataSource(it.value);
        // Shows the model's stored index as the current choice.
        menuView.setSelectedNum(it.index);
        // 添加自身事件监听
        menuView.setListener(index -> {
            // The model's index is updated before the listener check, so it stays current even
            // when no listener is set.
            it.index = index;
            if (it.listener == null) return;
            it.listener.onListenerTrigger(index);
        });
        addView(view);
    }

    private void addStackSwitch(Debugger.Switch it) {
        // 设置它在父视图中的样式
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.stack_switch_welrevio, null);
        view.setLayoutParams(lp);
        // 从布局文件中加载控件
        TextView textName = view.findViewById(R.id.tv_name);
        CheckBox switchValue = view.findViewById(R.id.sw_value);
        // 设置从模型中获取的属性到这个控件中
        textName.setText(it.name);
        switchValue.setChecked(it.value);
        // A switch without a listener cannot take focus; the else branch also disables it and
        // paints its name red.
        switchValue.setFocusable(it.listener != null);
        switchValue.setFocusableInTouchMode(false);
        if (it.listener != null) {
            installToggleKeys(switchValue);
            // Fires on every change, including toggles from installToggleKeys, and reports the new
            // checked state.
            switchValue.setOnCheckedChangeListener((buttonView, isChecked) -> it.listener.onListenerTrigger(isChecked));
        } else {
            textName.setTextColor(Color.RED);
            switchValue.setEnabled(false);
        }
        addView(view);
    }

    private void addStackTextField(Debugger.TextField it) {
        // 设置它在父视图中的样式
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.stack_textfiled_welrevio, null);
        view.setLayoutParams(lp);
        TextView textName = view.findViewById(R.id.tv_name);
        textName.setText(it.name);
        EditText textValue = view.findViewById(R.id.tf_value);
        textValue.setText(it.value);
        textValue.setHint(it.hint);
        textValue.setFocusable(true);
        installVerticalFocus(textValue);
        // The watcher is attached after the initial setText, so filling in the starting value does
        // not trigger the listener.
        textValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (it.listener != null) {
                    // Sends the whole current text after every edit, not just the changed part.
                    it.listener.onListenerTrigger(s.toString());
                }
            }
        });
        addView(view);
    }

    private void installSpaceClick(View target) {
        target.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled; key-up and repeats of other keys fall through to default
            // handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_BUTTON_A) return false;
            // Returns whether a click listener ran, which decides whether the key counts as
            // consumed.
            return v.performClick();
        });
    }

    private void installToggleKeys(CheckBox target) {
        target.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                    && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                    && keyCode != KeyEvent.KEYCODE_BUTTON_A) return false;
            // Toggling changes the checked state, which fires the listener set in addStackSwitch.
            target.toggle();
            return true;
        });
    }

    private void installVerticalFocus(View target) {
        target.setOnKeyListener((v, keyCode, event) -> {
            // These keys are consumed on both down and up, before the action check, so the
            // EditText never handles Enter or centre itself.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) return true;
            if (event.getAction() != KeyEvent.ACTION_DOWN || !event.hasNoModifiers()) return false;
            // For example, DPAD_UP becomes FOCUS_UP and DPAD_DOWN becomes FOCUS_DOWN. Any other
            // key maps to -1 and is left to normal editing.
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : -1;
            if (direction == -1) return false;
            View nextFocus = v.focusSearch(direction);
            // If no other view is found, returning true keeps focus in the field instead of
            // letting default navigation run.
            if (nextFocus != null && nextFocus != v) return nextFocus.requestFocus(direction);
            return true;
        });
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        if (selected) {
            // For example, the first setSelected(true) runs the loader and adds the rows. Later
            // true calls find it null and do nothing, and false only stores the flag.
            if (onLazyLoad != null) {
                onLazyLoad.onListenerTrigger(this);
                onLazyLoad = null;
            }
        }
    }

}
