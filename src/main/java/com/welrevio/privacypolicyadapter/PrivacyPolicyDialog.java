/*
 * Shows a modal that cannot be cancelled by back key or outside tap. It presents localized consent
 * text with one tappable link per policy item and a row of caller-defined buttons, and lets a
 * gamepad reach both. showPrivacyPolicy does all setup after show(): it picks the logo, builds
 * HTML links into the localized template and turns them into ClickableSpans that forward to
 * handle. It then wires a LinkFocusHelper for directional navigation, builds the buttons and
 * focuses the primary one. primaryButton and contentView are shared by the link-focus callback,
 * buildButtons, createButton and getDefaultFocusView, while screenAdaptation sizes the content
 * container on show and on every dialog size change.
 */
package com.welrevio.privacypolicyadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.PrivacyPolicy;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.classs.Triple;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.kit.LinkFocusHelper;
import com.welrevio.core.kit.RichTextLinkSupport;
import com.welrevio.core.kit.dialog.SGBaseDialog;
import com.welrevio.core.tools.SGTools;

public class PrivacyPolicyDialog extends SGBaseDialog {
  private Button primaryButton;
  private ScrollView scrollView;
  private TextView contentView;
  /**
   * Rebuilt on each showPrivacyPolicy call from the link spans found in the rendered text.
   */
  private LinkFocusHelper linkFocusHelper;

  public PrivacyPolicyDialog(Context context) {
    super(context, com.welrevio.core.R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
  }

  /**
   * Receives taps on policy links; while it is null, taps do nothing.
   */
  public Handle handle;

  public interface Handle {
    void onClickPrivacyPolicyItem(PrivacyPolicy.Item item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.modal_privacypolicy_welrevio);
    // With both flags false, the standard Dialog handling cancels on neither the back key nor a
    // tap outside.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }

  @Override
  protected void onDialogSizeChanged(int width, int height) {
    screenAdaptation();
  }

  public void showPrivacyPolicy(PrivacyPolicy.Company company, SGLanguage language, PrivacyPolicy.Item[] items, Triple<String, Boolean, Action>[] buttons) {
    // show() comes first because Dialog runs onCreate, which sets the content view, on its first
    // show; the findViewById calls below would otherwise return null.
    this.show();
    Activity activity = this.getOwnerActivity();
    //-- 页面内容适配
    ImageView logoImg = findViewById(R.id.logo_im);
    int logoRID;
    // Any other company value falls back to the second logo.
    if (company == PrivacyPolicy.Company.ShimmerGame) {
      logoRID = com.welrevio.core.R.drawable.shimmer_games;
    } else {
      logoRID = com.welrevio.core.R.drawable.shimmer_joy;
    }
    logoImg.setImageResource(logoRID);
    //-- 构建文字内容
    String contentHTML = SGLanguageExecutor.getString(getContext(), R.string.welrevio_privacypolicy_content, language);
    String andChar = SGLanguageExecutor.getString(getContext(), R.string.welrevio_privacypolicy_and_char, language);
    StringBuilder linkContent = new StringBuilder();
    // Each item becomes an anchor whose text is its localized type name, and every item after the
    // first is preceded by the localized joining string, so two items yield link1, joiner, link2.
    for (PrivacyPolicy.Item item : items) {
      if (linkContent.length() > 0) {
        linkContent.append(andChar);
      }
      // A type other than the two handled here leaves the link text empty.
      String typeName = "";
      if (item.type == PrivacyPolicy.Type.PrivacyPolicy) {
        typeName = SGLanguageExecutor.getString(getContext(), R.string.welrevio_privacypolicy_type_agreement, language);
      } else if (item.type == PrivacyPolicy.Type.UserAgreement) {
        typeName = SGLanguageExecutor.getString(getContext(), R.string.welrevio_privacypolicy_type_user, language);
      }
      linkContent.append(String.format("<a href=\"%s\">%s</a>", item.url, typeName));
    }
    // The joined links replace the 《***》 placeholder in the localized template; if the template
    // lacks it, the links do not appear.
    String content = contentHTML.replace("《***》", linkContent.toString());
    this.contentView = findViewById(R.id.content);
    this.scrollView = findViewById(R.id.scroll_content);
    SpannableStringBuilder spannableString = new SpannableStringBuilder(Html.fromHtml(content));
    // The factory gets an index and looks it up in items; an index past the end yields a span
    // whose click does nothing, and a click also does nothing while handle is null.
    RichTextLinkSupport.Links links = RichTextLinkSupport.replace(spannableString, (c, idx) -> {
      PrivacyPolicy.Item item = idx < items.length ? items[idx] : null;
      return new ClickableSpan() {
        @Override
        public void onClick(View view) {
          if (handle != null && item != null)
            handle.onClickPrivacyPolicyItem(item);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(Color.parseColor("#f2ab3b"));
          ds.setUnderlineText(false);
        }
      };
    });
    contentView.setText(spannableString, TextView.BufferType.SPANNABLE);
    // LinkMovementMethod is what lets taps on the ClickableSpans reach onClick.
    this.contentView.setMovementMethod(new LinkMovementMethod());
    // The callback moves focus to the primary button; buttons are only built below, so it reads
    // the field when it runs rather than now.
    this.linkFocusHelper = new LinkFocusHelper(contentView, scrollView, index -> {
      if (this.primaryButton != null) {
        this.primaryButton.requestFocus();
      }
    });
    this.linkFocusHelper.setLinks(links.spans, links.starts, links.ends);
    this.linkFocusHelper.install();
    // Copied to a local so the gamepad lambda stays bound to this helper even if a later call
    // replaces the field.
    LinkFocusHelper focusHelper = this.linkFocusHelper;
    this.setGamepadContent(contentView, dir -> focusHelper.onDirection(dir));
    //-- 构建按钮
    buildButtons(activity, buttons);
    //-- 焦点设置到默认按钮
    this.focusDefault();
    //-- 屏幕适配
    this.screenAdaptation();
  }

  @Override
  protected View getDefaultFocusView() {
    // Null when no buttons were built.
    return primaryButton;
  }

  private void buildButtons(Activity activity, Triple<String, Boolean, Action>[] buttons) {
    LinearLayout buttonRoot = findViewById(R.id.linearLayout_btn);
    // Clearing first keeps repeated showPrivacyPolicy calls from stacking buttons, and
    // primaryButton is reset for the same reason.
    buttonRoot.removeAllViews();
    this.primaryButton = null;
    for (int i = 0 ; i < buttons.length ; i ++) {
      Triple<String, Boolean, Action> ti = buttons[i];
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SGTools.getDP(activity, 120), SGTools.getDP(activity, 36));
      // Every button after the first gets a 20dp start gap.
      if (buttonRoot.getChildCount() > 0) {
        params.setMarginStart(SGTools.getDP(activity, 20));
      }
      Button btn = createButton(activity, ti, params);
      buttonRoot.addView(btn);
      // The last button flagged as main wins, and with none flagged the first button is used;
      // flags false, true, true select the third.
      if (ti.getY()) {
        this.primaryButton = btn;
      } else if (this.primaryButton == null) {
        this.primaryButton = btn;
      }
    }
    //-- 设置正文的focus往下去的目标
    if (this.primaryButton != null) {
      // Relies on the generated id from createButton so that down-navigation from the text lands
      // on the primary button.
      this.contentView.setNextFocusDownId(this.primaryButton.getId());
    }
  }

  private Button createButton(Activity activity, Triple<String, Boolean, Action> ti, LinearLayout.LayoutParams params) {
    boolean isMain = ti.getY();
    Button btn = new Button(activity);
    if (isMain) {
      btn.setTextColor(Color.parseColor("#ffffff"));
    } else {
      ColorStateList stateList = getContext().getColorStateList(com.welrevio.core.R.color.welrevio_button_text_secondary);
      btn.setTextColor(stateList);
    }
    btn.setBackgroundResource(isMain ? com.welrevio.core.R.drawable.welrevio_button_primary : com.welrevio.core.R.drawable.welrevio_button_secondary);
    btn.setText(ti.getX());
    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    btn.setAllCaps(false);
    btn.setPadding(0, 0, 0, 0);
    btn.setLayoutParams(params);
    // A generated id is needed for the nextFocusDownId link set in buildButtons.
    btn.setId(View.generateViewId());
    btn.setFocusable(true);
    // Not focusable in touch mode, so a tap clicks at once instead of first taking focus.
    btn.setFocusableInTouchMode(false);
    // Up-navigation from any button returns to the text view.
    btn.setNextFocusUpId(R.id.content);
    btn.setOnClickListener(v -> ti.getZ().onAction());
    return btn;
  }

  private void screenAdaptation() {
    LinearLayout linearLayout = findViewById(R.id.linearLayout_content);
    int screenWidth = SGTools.getScreenWidth(getContext());
    int screenHeight = SGTools.getScreenHeight(getContext());
    // 计算弹窗宽度：最小 300dp，最大取 400dp 与屏幕宽度 80% 中的较小值
    int minWidth = SGTools.getDP(getContext(), 300);
    // Example, assuming getDP(300)=900 and getDP(400)=1200 on a 1080px-wide screen:
    // maxWidth=min(1200,864)=864, dialogWidth=max(900,864)=900, then min(900,1080)=900.
    int maxWidth = Math.min(SGTools.getDP(getContext(), 400), (int) (screenWidth * 0.8));
    int dialogWidth = Math.max(minWidth, maxWidth); // 确保最小宽度是 300dp
    dialogWidth = Math.min(dialogWidth, screenWidth); // 不能超过屏幕宽度
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
    params.width = dialogWidth;
    // 计算垂直边距
    int verticalMargin = (int) ((screenHeight - SGTools.getDP(getContext(), 800)) / 2d) + SGTools.getDP(getContext(), 100);
    // With getDP(800)=2400 and getDP(100)=300, a 2400px height gives 0+300=300, while 1080px gives
    // -660+300=-360, clamped here to 0.
    verticalMargin = Math.max(0, verticalMargin);
    final int horizontalMargin = SGTools.getDP(getContext(), 20);
    params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
  }
}
