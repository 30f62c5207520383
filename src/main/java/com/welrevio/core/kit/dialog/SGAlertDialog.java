/*
 * Alert dialog built from an AlertParam: a title, plain or HTML content, an optional close button,
 * an optional logo and a vertical stack of action buttons. onCreate finds the views, fills the
 * content, builds the buttons, focuses the default button and then sizes the card to the screen.
 * The close button and every action button run onCloseAction first, then the caller's closure.
 * HTML links become clickable spans that open a web view. They are also registered with
 * LinkFocusHelper, so a gamepad can move between them and hand focus to the default button.
 */
package com.welrevio.core.kit.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrevio.core.R;
import com.welrevio.core.WELREVIO;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.AlertParam;
import com.welrevio.core.executor.SGWebExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.kit.LinkFocusHelper;
import com.welrevio.core.kit.RichTextLinkSupport;
import com.welrevio.core.tools.SGTools;

public class SGAlertDialog extends SGBaseDialog {
    private AlertParam alertParam;
    private TextView messageView = null;
    private LinearLayout linearLayout = null;
    private LinkFocusHelper linkFocusHelper = null;
    private ScrollView contentScroll = null;
    /**
     * Button that gets initial gamepad focus: the first non-White action, else the first action,
     * or null when there are no actions.
     */
    private Button firstButton = null;

    /**
     * Runs before any button's own closure; SGKitPop sets it to tear down the navigator that hosts
     * the dialog.
     */
    public Action onCloseAction = null;

    public SGAlertDialog(@NonNull Context context, AlertParam alertparam) {
        // With SWALLOW, back and Escape are consumed without closing, which matches
        // setCancelable(false) below.
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
        alertParam = alertparam;
    }

    @Override
    protected View getDefaultFocusView() {
        return firstButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_welrevio);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView textView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_content);
        linearLayout = findViewById(R.id.linearLayout_content);
        contentScroll = findViewById(R.id.scroll_content_alert);
        // The callback reads firstButton only when it is invoked, so it still works although the
        // buttons are created later in onCreate.
        linkFocusHelper = new LinkFocusHelper(messageView, contentScroll, direction -> {
            if (firstButton != null) firstButton.requestFocus();
        });

        WELREVIO.SGClosure cancelAction = alertParam.cancelAction;
        if (cancelAction!=null){
            View btn = findViewById(R.id.btn_close);
            btn.setVisibility(View.VISIBLE);
            // Kept out of focus navigation so gamepad movement stays between content and action
            // buttons; it stays reachable by touch.
            btn.setFocusable(false);
            btn.setOnClickListener(view -> {
                if (onCloseAction!=null){
                    onCloseAction.onAction();
                }
                cancelAction.performClosure();
            });
        }

        if (alertParam.showLogo) {
            findViewById(R.id.logo_im).setVisibility(View.VISIBLE);
        }

        textView.setText(alertParam.title);
        // Content comes before the buttons: updateBtns links messageView's focus-down to the
        // chosen button, and focusDefault then relies on firstButton being set.
        updateContent();
        updateBtns(getContext());
        focusDefault();
        screenAdaptation();
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    private Button createButton(Context context, AlertParam.Action action, LinearLayout.LayoutParams params) {
        // Any type other than White gets the primary style and counts as a confirm button.
        boolean canConfirm = (action.type != AlertParam.ActionType.White);

        Button btn = new Button(context);
        if (canConfirm) {
            btn.setTextColor(Color.parseColor("#ffffff"));
            btn.setBackgroundResource(R.drawable.welrevio_button_primary);
        } else {
            btn.setTextColor(context.getColorStateList(R.color.welrevio_button_text_secondary));
            btn.setBackgroundResource(R.drawable.welrevio_button_secondary);
        }

        btn.setText(action.name);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btn.setAllCaps(false);
        btn.setLayoutParams(params);
        btn.setId(View.generateViewId());
        btn.setFocusable(true);
        // Focusable for keys and gamepad but not in touch mode, so a tap fires the click at once
        // instead of first taking focus.
        btn.setFocusableInTouchMode(false);
        btn.setOnClickListener(view -> {
            if (onCloseAction!=null){
                onCloseAction.onAction();
            }
            if (action.action!=null){
                action.action.performClosure();
            }
        });
        return btn;
    }

    private void updateBtns(Context context) {
        // Reset so a dialog without actions reports no default focus view.
        firstButton = null;
        if (alertParam.actions == null) return;

        Button firstCanConfirmBtn = null;
        for (int i = 0; i < alertParam.actions.length; i++) {
            AlertParam.Action action = alertParam.actions[i];
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    SGTools.getDP(context, 36));

            // Every button after the first gets a top margin of getDP(context, 4) to space the
            // stack.
            if (i > 0) {
                params.setMargins(0, SGTools.getDP(context, 4), 0, 0);
            }

            Button btn = createButton(context, action, params);
            linearLayout.addView(btn);

            if (firstButton == null) firstButton = btn;
            if (action.type!= AlertParam.ActionType.White && firstCanConfirmBtn == null) firstCanConfirmBtn = btn;
        }

        // Example: actions [White, Primary, Primary] make the second button the default; [White,
        // White] keep the first.
        if(firstCanConfirmBtn!=null){
            firstButton = firstCanConfirmBtn;
        }

        if (firstButton != null) {
            messageView.setNextFocusDownId(firstButton.getId());
            // Paired links: down from the text reaches the button, and up from the button returns
            // to the text.
            firstButton.setNextFocusUpId(R.id.tv_content);
        }
    }

    private void updateContent() {
        if (alertParam.htmlContent == null) {
            messageView.setText(alertParam.content);
            if (linkFocusHelper != null) {
                // Nulls clear links from any earlier call, so the helper treats plain text as
                // having none.
                linkFocusHelper.setLinks(null, null, null);
                linkFocusHelper.install();
                setGamepadContent(messageView, linkFocusHelper::onDirection);
            }
            return;
        }

        Spanned spanned = Html.fromHtml(alertParam.htmlContent);
        // Copied into a SpannableStringBuilder so RichTextLinkSupport.replace can edit it; the
        // factory gets each url and index and returns the span to use, here one that opens the url
        // through SGWebExecutor.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        RichTextLinkSupport.Links links = RichTextLinkSupport.replace(spannableStringBuilder, (url, index) -> new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                SGWebExecutor.showWebView(url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#f2ab3b"));
                ds.setUnderlineText(false);
            }
        });
        messageView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Without a movement method, touches on ClickableSpans in a TextView do not reach onClick.
        messageView.setMovementMethod(new LinkMovementMethod());
        if (linkFocusHelper != null) {
            // The span list and start/end offsets let the helper move gamepad focus from link to
            // link.
            linkFocusHelper.setLinks(links.spans, links.starts, links.ends);
            linkFocusHelper.install();
            setGamepadContent(messageView, linkFocusHelper::onDirection);
        }
    }

    private void screenAdaptation() {
        // Width resolves to min(screen width, getDP(300)), because max(getDP(300), min(getDP(300),
        // x)) is always getDP(300). Example: with getDP(300) = 900 on a 720-wide screen the card
        // is 720 wide.
        int screenWidth = SGTools.getScreenWidth(getContext());
        int screenHeight = SGTools.getScreenHeight(getContext());

        // 计算对话框宽度（300dp，不超过屏幕宽度）
        int dialogWidth = Math.min(screenWidth, Math.max(SGTools.getDP(getContext(), 300), Math.min(SGTools.getDP(getContext(), 300), (int)(screenWidth * 0.8))));

        // linearLayout, which also holds the buttons, must carry RelativeLayout params or this
        // cast throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        params.width = dialogWidth;

        // 计算上下边距（(屏幕高度 - 800dp) / 2 + 100dp，最小为 20）
        int margin = Math.max(20, (int)((screenHeight - SGTools.getDP(getContext(), 800)) / 2.0) + SGTools.getDP(getContext(), 100));

        // The top/bottom margin above is floored at a raw 20 that is not passed through getDP,
        // unlike these side margins. Example: height 2400 with getDP(800) = 2400 and getDP(100) =
        // 300 gives 0 + 300 = 300; height 1000 gives -700 + 300 = -400, clamped to 20.
        int sidelength = SGTools.getDP(getContext(), 20);
        params.setMargins(sidelength, margin, sidelength, margin);
    }
}
