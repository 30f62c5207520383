/*
 * Modal dialog that asks the user to choose between a local save and a cloud save. The constructor
 * stores a message, two Option records and a Listener. onCreate inflates the layout, blocks cancel
 * by back key and by outside touch, sizes the card and binds the views. It then focuses the local
 * row, and D-pad focus is chained local, then cloud, then cancel. Choosing a row or pressing
 * cancel goes through settleChoose or settleCancel, which mark the dialog settled, dismiss it, run
 * onCloseAction and then notify the listener. Any other dismissal reports onCancel unless the
 * activity is changing configuration.
 */
package com.welrevio.googleadapter.playgames;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.welrevio.core.classs.Action;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.kit.dialog.SGBaseDialog;
import com.welrevio.core.tools.SGTools;

/**
 * 云存档冲突弹窗：本地存档 vs 云端存档，用户选一个。
 */
public class PlayGamesConflictDialog extends SGBaseDialog {
    private static final String TAG = "PlayGamesConflictDialog";

    /** onChoose 的下标：与本地/云端 Option 一一对应。 */
    private static final int INDEX_LOCAL = 0;
    /**
     * These indices are bound to the two rows in bindViews and come back unchanged through
     * onChoose.
     */
    private static final int INDEX_CLOUD = 1;

    /** 外部注入的关闭回调。 */
    public Action onCloseAction = null;

    /** 选择结果回调：choose 为 {@link #INDEX_LOCAL} / {@link #INDEX_CLOUD}。 */
    public interface Listener {
        void onChoose(int choose);
        /**
         * Called by the cancel button, and also on a dismissal without a choice. One click on the
         * cancel button produces a single call.
         */
        void onCancel();
    }

    /**
     * 单个存档选项的展示数据。字段都可空，空字段在界面上不显示。
     */
    public static class Option {
        public String title;
        public String tag;
        public String time;
        public String played;
        public String device;
        public String description;
        public Uri iconUri;

        /** time、played、device、description 是否均为 null/空白。 */
        boolean isEmpty() {
            // Title, tag and iconUri are not checked, so an option with only a title or a tag
            // still counts as empty and gets the no-info hint.
            return isBlank(time)
                    && isBlank(played)
                    && isBlank(device)
                    && isBlank(description);
        }
    }

    private final Activity activity;
    private final String message;
    private final Option localOption;
    private final Option cloudOption;
    private final Listener listener;

    // 是否已选择（区分主动选择与关闭）
    private boolean settled = false;

    public PlayGamesConflictDialog(Activity activity,
                                   String message,
                                   Option localOption,
                                   Option cloudOption,
                                   Listener listener) {
        super(activity, com.welrevio.core.R.xml.welrevio_dialog, GamepadController.BackBehavior.SWALLOW);
        this.activity = activity;
        this.message = message;
        this.localOption = localOption;
        this.cloudOption = cloudOption;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理弹窗布局
        setContentView(R.layout.dialog_playgames_conflict_welrevio);
        // dialog是否可取消
        setCancelable(false);
        // 外部点击是否可取消
        setCanceledOnTouchOutside(false);

        // Dialog 关闭监听
        setOnDismissListener(dialog -> {
            // settled means settleChoose or settleCancel has already reported the result. A
            // configuration change such as rotation dismisses the dialog without any user
            // decision, so no cancel is sent then.
            if (!settled && !activity.isChangingConfigurations()) {
                if (listener != null) listener.onCancel();
            }
        });

        // 适配处理
        screenAdaptation();
        // 绑定处理
        bindViews();

        // Runs after bindViews, because that is where the option rows are made focusable.
        focusDefault();
    }

    @Override
    protected View getDefaultFocusView() {
        // The local row is the starting focus, so gamepad users begin on the local save.
        return findViewById(R.id.ll_playgames_option_local_welrevio);
    }

    /** 屏幕适配处理：限制卡片宽度并设置边距。 */
    private void screenAdaptation() {
        LinearLayout ll_playgames_conflict_card_welrevio = findViewById(R.id.ll_playgames_conflict_card_welrevio);

        int screenWidth = SGTools.getScreenWidth(getContext());
        // 卡片宽度最多 340dp，且不超过屏幕宽度减去 20dp
        int targetWidth = Math.min(SGTools.getDP(getContext(), 340), screenWidth - SGTools.getDP(getContext(), 20));
        // The cast requires the card's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_playgames_conflict_card_welrevio.getLayoutParams();
        params.width = targetWidth;
        int margin = SGTools.getDP(getContext(), 10);
        params.setMargins(margin, margin, margin, margin);
    }


    /** 页面数据处理。 */
    private void bindViews() {
        TextView tv_playgames_conflict_title_welrevio = findViewById(R.id.tv_playgames_conflict_title_welrevio);
        if (tv_playgames_conflict_title_welrevio != null) {
            tv_playgames_conflict_title_welrevio.setText(SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_title));
        }

        TextView tv_playgames_conflict_message_welrevio = findViewById(R.id.tv_playgames_conflict_message_welrevio);
        if (tv_playgames_conflict_message_welrevio != null) {
            // A null or whitespace-only message falls back to the localized default text.
            tv_playgames_conflict_message_welrevio.setText(isBlank(message) ? SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_message) : message);
        }

        // A missing row view is skipped inside bindOption, so that choice then has no click
        // handler.
        bindOption(findViewById(R.id.ll_playgames_option_local_welrevio), localOption, INDEX_LOCAL);
        bindOption(findViewById(R.id.ll_playgames_option_cloud_welrevio), cloudOption, INDEX_CLOUD);

        TextView tv_playgames_conflict_cancel_welrevio = findViewById(R.id.tv_playgames_conflict_cancel_welrevio);
        if (tv_playgames_conflict_cancel_welrevio != null) {
            tv_playgames_conflict_cancel_welrevio.setText(SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_cancel));
            tv_playgames_conflict_cancel_welrevio.setFocusable(true);
            // Focusable for key navigation only; in touch mode a tap clicks at once and does not
            // take focus first.
            tv_playgames_conflict_cancel_welrevio.setFocusableInTouchMode(false);
            tv_playgames_conflict_cancel_welrevio.setOnClickListener(v -> settleCancel());
            tv_playgames_conflict_cancel_welrevio.setNextFocusUpId(R.id.ll_playgames_option_cloud_welrevio);
        }

        View ll_playgames_option_local_welrevio = findViewById(R.id.ll_playgames_option_local_welrevio);
        View ll_playgames_option_cloud_welrevio = findViewById(R.id.ll_playgames_option_cloud_welrevio);
        if (ll_playgames_option_local_welrevio != null) {
            // Explicit focus ids make the D-pad order local, cloud, cancel, whatever the view
            // geometry is.
            ll_playgames_option_local_welrevio.setNextFocusDownId(R.id.ll_playgames_option_cloud_welrevio);
        }
        if (ll_playgames_option_cloud_welrevio != null) {
            ll_playgames_option_cloud_welrevio.setNextFocusUpId(R.id.ll_playgames_option_local_welrevio);
            ll_playgames_option_cloud_welrevio.setNextFocusDownId(R.id.tv_playgames_conflict_cancel_welrevio);
        }
    }

    /** 填充存档选项 */
    private void bindOption(View itemRoot, Option option, final int choose) {
        if (itemRoot == null) return;
        // 选项封面，无可用 URI 时留空
        Uri uri = option == null ? null : option.iconUri;
        ImageView iv_playgames_option_icon_welrevio = itemRoot.findViewById(R.id.iv_playgames_option_icon_welrevio);
        bindIcon(iv_playgames_option_icon_welrevio, uri);

        TextView tv_playgames_option_title_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_title_welrevio);
        if (tv_playgames_option_title_welrevio != null) {
            // Set to an empty string when absent, so the layout never shows placeholder text.
            tv_playgames_option_title_welrevio.setText((option != null && option.title != null) ? option.title : "");
        }

        TextView tv_playgames_option_tag_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_tag_welrevio);
        if (tv_playgames_option_tag_welrevio != null) {
            if (option == null || isBlank(option.tag)) {
                tv_playgames_option_tag_welrevio.setVisibility(View.GONE);
            } else {
                tv_playgames_option_tag_welrevio.setVisibility(View.VISIBLE);
                tv_playgames_option_tag_welrevio.setText(option.tag);
            }
        }

        TextView tv_playgames_option_time_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_time_welrevio);
        // bindLine hides each detail line whose value is null or blank.
        bindLine(tv_playgames_option_time_welrevio, R.string.welrevio_playgames_conflict_line_time, option == null ? null : option.time);
        TextView tv_playgames_option_played_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_played_welrevio);
        bindLine(tv_playgames_option_played_welrevio, R.string.welrevio_playgames_conflict_line_played, option == null ? null : option.played);
        TextView tv_playgames_option_device_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_device_welrevio);
        bindLine(tv_playgames_option_device_welrevio, R.string.welrevio_playgames_conflict_line_device, option == null ? null : option.device);
        TextView tv_playgames_option_desc_welrevio = itemRoot.findViewById(R.id.tv_playgames_option_desc_welrevio);
        bindLine(tv_playgames_option_desc_welrevio, R.string.welrevio_playgames_conflict_line_desc, option == null ? null : option.description);

        // 空存档兜底：在时间行显示「无信息」提示
        if (option == null || option.isEmpty()) {
            if (tv_playgames_option_time_welrevio != null) {
                tv_playgames_option_time_welrevio.setVisibility(View.VISIBLE);
                tv_playgames_option_time_welrevio.setText(SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_no_info));
            }
        }

        // The lambda captures the row's index, so each row reports its own choice.
        itemRoot.setOnClickListener(v -> settleChoose(choose));
        itemRoot.setFocusable(true);
        itemRoot.setFocusableInTouchMode(false);
    }

    /** 填充备注项，空则隐藏 */
    private void bindLine(TextView textView, int stringRes, String value) {
        if (textView == null) return;
        if (isBlank(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // The localized string is used as a String.format pattern with value as its only
            // argument, so the resource needs one matching placeholder.
            textView.setText(String.format(SGLanguageExecutor.getString(activity, stringRes), value));
        }
    }

    /**
     * 绑定封面图标：先清空已有图标；无可用或空白 URI 时留空，
     * 否则交给 ImageManager 加载。
     */
    private void bindIcon(ImageView imageView, Uri uri) {
        if (imageView == null) return;
        imageView.setContentDescription(SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_icon));
        // Cleared first so that an earlier image does not stay shown when the URI is missing or
        // still loading.
        imageView.setImageDrawable(null);
        if (uri == null || isBlank(uri.toString())) return;
        // ImageManager loads the image asynchronously and sets it on the view when it arrives.
        ImageManager.create(activity).loadImage(imageView, uri);
    }

    /** 选择存档 */
    private void settleChoose(final int choose) {
        // Set before dismiss so the dismiss listener sees the result is already reported and does
        // not add an onCancel. onCloseAction runs before the listener.
        settled = true;
        dismiss();
        if (onCloseAction != null) onCloseAction.onAction();
        if (listener != null) {
            listener.onChoose(choose);
        }
    }

    /** 取消按钮处理 */
    private void settleCancel() {
        // Same ordering as settleChoose; without settled set first, the dismiss listener would
        // send a second onCancel.
        settled = true;
        dismiss();
        if (onCloseAction != null) onCloseAction.onAction();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** 是否为空字符串 */
    private static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " is treated like null.
        return str == null || str.trim().isEmpty();
    }
}
