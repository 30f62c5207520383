/*
 * Base for the kit's full-screen dialogs: it lays the window out edge to edge with a dim backdrop,
 * routes keys and motion through a GamepadController, and keeps the dialog's focus in step with
 * its owner activity. On show it finds the owning activity through the context chain and registers
 * a listener with SGActivityExecutor. When that activity pauses, the dialog window is made
 * non-focusable. On resume the dialog waits, frame by frame, for the activity window to regain
 * focus before becoming focusable again. On destroy it dismisses itself, and dismiss releases the
 * focus hold and unregisters the listener in a finally block.
 */
package com.welrevio.core.kit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.kit.GamepadStickAdapter;

public abstract class SGBaseDialog extends Dialog {
    private static final String TAG = "SGBaseDialog";
    /**
     * At the 16 ms retry interval this caps the wait for the owner's focus at about 960 ms.
     */
    private static final int MAX_RESTORE_ATTEMPTS = 60;

    private final GamepadController.BackBehavior backBehavior;
    private final GamepadController gamepad;
    private Activity ownerActivity;
    /**
     * Guards registration so repeated show() calls register one listener.
     */
    private boolean listenerRegistered;
    /**
     * True only when this class set FLAG_NOT_FOCUSABLE; releaseFocus and restoreFocus clear the
     * flag only then.
     */
    private boolean focusReleasedByUs;
    private int restoreAttempts;
    /**
     * Both stay zero until the first non-empty layout, which is stored as a baseline without
     * reporting a change.
     */
    private int lastWindowWidth;
    private int lastWindowHeight;

    private final SGActivityExecutor.Listener activityListener = new SGActivityExecutor.Listener() {
        @Override
        public void onActivityResume(Activity activity) {
            if (activity != ownerActivity) {
                return;
            }

            Window window = getWindow();
            if (window == null || !isShowing()) {
                return;
            }

            // Posted to the dialog's decor view so restoreFocus runs on a later pass of the main
            // loop rather than inside the resume callback.
            window.getDecorView().post(() -> restoreFocus(window));
        }

        @Override
        public void onActivityPause(Activity activity) {
            if (activity != ownerActivity) {
                return;
            }

            holdFocusForPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != ownerActivity) {
                return;
            }

            // If dismiss throws, the catch still drops the focus hold and the listener.
            try {
                dismiss();
            } catch (Exception e) {
                Log.w(TAG, "dismiss after activity destroyed failed", e);
                releaseFocus();
                unregisterListener();
            }
            // With the owner null, restoreFocus treats the owner as focused and unregisterListener
            // no longer removes anything.
            ownerActivity = null;
        }
    };

    protected SGBaseDialog(@NonNull Context context, int resId, GamepadController.BackBehavior backBehavior) {
        super(context, resId);
        this.backBehavior = backBehavior;
        // The controller pulls current focus, the default focus view and the back action from this
        // dialog through method references, so subclasses shape it by overriding them.
        gamepad = new GamepadController(this::getCurrentFocus, this::getDefaultFocusView, this::onBackRequested).setBackBehavior(backBehavior);
    }

    protected abstract View getDefaultFocusView();

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        // 返回键与 ESC 总是被消费，仅在 BACK 模式下触发返回
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Acting only on ACTION_DOWN makes one press trigger once, since both the down and the
            // up event arrive here.
            if (backBehavior == GamepadController.BackBehavior.BACK && event.getAction() == KeyEvent.ACTION_DOWN) onBackRequested();
            return true;
        }
        // Other keys go to the gamepad first; the framework dispatch runs only if the gamepad does
        // not consume them.
        return gamepad.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(@NonNull MotionEvent event) {
        return gamepad.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With SWALLOW, the system back callback does nothing and the dialog stays open.
        if (backBehavior == GamepadController.BackBehavior.BACK) {
            onBackRequested();
        }
    }

    protected void onBackRequested() {
        // Default back action; cancel() ends in dismiss(), which runs the cleanup in this class.
        cancel();
    }

    protected final void setGamepadContent(View root, GamepadStickAdapter.DirectionHandler directionHandler) {
        gamepad.setContent(root, directionHandler);
    }

    protected final void focusDefault() {
        gamepad.focusDefault();
    }

    /**
     * Hook called by observeWindowSize with the new decor size after a real change; empty by
     * default.
     */
    protected void onDialogSizeChanged(int widthPixels, int heightPixels) {
    }

    private void applyWindow() {
        Window window = getWindow();
        if (window == null) return;
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Match-parent layout plus the flags below let subclass content and the translucent
        // backdrop cover the whole screen, including under the system bars.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Short-edges cutout mode is applied only for API levels 28 through 34.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Black at alpha 50 of 255 gives the dim backdrop behind the dialog content.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
    }

    private void bindActivityListener() {
        // Called after every show(); the flag makes repeat calls no-ops.
        if (listenerRegistered) return;
        Activity activity = findOwnerActivity();
        if (activity == null) return;
        ownerActivity = activity;
        setOwnerActivity(activity);
        SGActivityExecutor.registerListener(activity, activityListener);
        listenerRegistered = true;
    }

    private Activity findOwnerActivity() {
        Activity activity = getOwnerActivity();
        if (activity != null) return activity;
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found; if the chain ends without one,
        // there is no owner and lifecycle tracking is skipped.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void unregisterListener() {
        if (!listenerRegistered) return;
        // The flag is cleared first, so a second call, for example from both the destroy catch and
        // dismiss, is a no-op.
        listenerRegistered = false;
        if (ownerActivity != null) {
            SGActivityExecutor.removeListener(ownerActivity, activityListener);
        }
    }

    private void focusDefaultIfNeeded() {
        if (!isShowing()) return;
        View focused = getCurrentFocus();
        // Takes focus only when nothing in the dialog holds it, so focus already set by the user
        // or a subclass is kept.
        if (focused == null || !focused.isFocused()) {
            focusDefault();
        }
    }

    private void observeWindowSize() {
        Window window = getWindow();
        if (window == null) return;
        window.getDecorView().addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int height = bottom - top;
            // Zero-size passes during layout are ignored.
            if (width <= 0 || height <= 0) return;
            // Example: a first layout of 1080x2400 is stored silently. A later 2400x1080 updates
            // the baseline and calls onDialogSizeChanged(2400, 1080), and a repeat of 2400x1080
            // does nothing.
            if (lastWindowWidth == 0 && lastWindowHeight == 0) {
                lastWindowWidth = width;
                lastWindowHeight = height;
                return;
            }
            if (width == lastWindowWidth && height == lastWindowHeight) return;
            lastWindowWidth = width;
            lastWindowHeight = height;
            onDialogSizeChanged(width, height);
        });
    }

    private void holdFocusForPause() {
        Window window = getWindow();
        if (window == null || !isShowing()) {
            return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        // If the flag is already set elsewhere, ownership is not taken, so releaseFocus will not
        // clear it.
        if ((attributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            return;
        }

        // Keeps the dialog window from holding input focus until restoreFocus or releaseFocus
        // clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        focusReleasedByUs = true;
        restoreAttempts = 0;
    }

    private void releaseFocus() {
        if (!focusReleasedByUs) return;
        focusReleasedByUs = false;
        restoreAttempts = 0;
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void restoreFocus(Window window) {
        if (!focusReleasedByUs || !isShowing() || window != getWindow()) {
            return;
        }

        // 等待宿主 Activity 重新获得窗口焦点后再恢复，逐帧重试
        Activity activity = ownerActivity;
        // A missing owner or owner window counts as focused, so the restore does not wait on it.
        boolean ownerHasFocus = activity == null || activity.getWindow() == null || activity.getWindow().getDecorView().hasWindowFocus();
        // Example: if the owner never regains focus, 60 retries run 16 ms apart, and then the flag
        // is cleared anyway.
        if (!ownerHasFocus && restoreAttempts < MAX_RESTORE_ATTEMPTS) {
            restoreAttempts++;
            window.getDecorView().postDelayed(() -> restoreFocus(window), 16);
            return;
        }

        restoreAttempts = 0;
        focusReleasedByUs = false;
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        View decor = window.getDecorView();
        decor.post(() -> {
            // Skipped if the dialog closed, got a new window, or already has window focus.
            if (!isShowing() || window != getWindow() || decor.hasWindowFocus()) {
                return;
            }
            // Re-setting the same attributes pushes a window update, giving the now-focusable
            // window another chance to gain focus.
            window.setAttributes(window.getAttributes());
        });
    }

    private static boolean isActivityWindowVisible(Activity activity) {
        Window window = activity.getWindow();
        // Used by show() to detect an owner whose window is not currently visible.
        return window != null && window.getDecorView().getWindowVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, as SGAlertDialog does, so window setup is in place
        // before their views are built.
        applyWindow();
        observeWindowSize();
    }

    @Override
    public void show() {
        // Clears any focus hold left from an earlier showing before the window is shown again.
        releaseFocus();
        super.show();
        bindActivityListener();
        // An owner window that is not visible at show time makes the dialog start non-focusable,
        // as after a pause, so the next resume restores it.
        if (ownerActivity != null && !isActivityWindowVisible(ownerActivity)) {
            holdFocusForPause();
        }
        Window window = getWindow();
        if (window != null) {
            // Posted so default focus is tried after the first layout, when the subclass's views
            // exist.
            window.getDecorView().post(this::focusDefaultIfNeeded);
        }
    }

    @Override
    public void dismiss() {
        // The finally block runs the cleanup even if the framework dismiss throws, and the
        // exception still propagates.
        try {
            super.dismiss();
        } finally {
            releaseFocus();
            unregisterListener();
        }
    }
}
