/*
 * Routes gamepad input for one screen. Stick and hat motion goes through a GamepadStickAdapter
 * that calls back into onDirection. onDirection either hands the direction to the content handler,
 * when the content view holds focus, or moves focus with the framework's focusSearch. Key events
 * are checked for the B button, and for D-pad presses made while nothing has focus, in which case
 * the default target is focused first. setContent and setBackBehavior set fields that are read on
 * each event, so a change applies from the next event.
 */
package com.welrevio.core.kit;

import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class GamepadController {

    /**
     * Choice for the B button: SWALLOW consumes it and does nothing, BACK consumes it and runs
     * onBack when the button is released.
     */
    public enum BackBehavior {
        SWALLOW,
        BACK
    }

    /**
     * Supplies a view on demand; callers treat a null result as "nothing focused" or "no default
     * target".
     */
    public interface FocusProvider {
        View get();
    }

    private final FocusProvider currentFocus;
    private final FocusProvider defaultFocus;
    private final Runnable onBack;
    private final GamepadStickAdapter stickAdapter;

    private View contentView;
    private GamepadStickAdapter.DirectionHandler contentHandler;
    private BackBehavior backBehavior = BackBehavior.SWALLOW;

    public GamepadController(FocusProvider currentFocus, FocusProvider defaultFocus, Runnable onBack) {
        this.currentFocus = currentFocus;
        this.defaultFocus = defaultFocus;
        this.onBack = onBack;
        this.stickAdapter = new GamepadStickAdapter(this::onDirection);
    }

    public GamepadController setContent(View contentView, GamepadStickAdapter.DirectionHandler contentHandler) {
        this.contentView = contentView;
        this.contentHandler = contentHandler;
        return this;
    }

    public GamepadController setBackBehavior(BackBehavior backBehavior) {
        this.backBehavior = backBehavior;
        return this;
    }

    /**
     * On API 26 and up the view is also marked focused-by-default; the focus request is posted to
     * the view's queue, so it runs after this call returns.
     */
    public void focusDefault() {
        View target = defaultFocus.get();
        if (target == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) target.setFocusedByDefault(true);
        target.post(target::requestFocus);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return stickAdapter.handle(event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The B button is always consumed; it only navigates back when configured to.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            // Acting only on ACTION_UP runs onBack once per press; the matching ACTION_DOWN is
            // consumed too but does nothing.
            if (backBehavior == BackBehavior.BACK && event.getAction() == KeyEvent.ACTION_UP && onBack != null)
                onBack.run();
            return true;
        }
        // Returns false after focusing the default target, so the key still goes through normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && isNavigationKey(keyCode) && currentFocus.get() == null)
            focusDefaultNow();
        return false;
    }

    /**
     * Returns true only when the direction was used, either by the content handler or by an actual
     * focus move.
     */
    private boolean onDirection(int direction) {
        View focused = currentFocus.get();
        if (focused == null) {
            focusDefaultNow();
            focused = currentFocus.get();
            if (focused == null) return false;
        }
        // While the content view is focused, the content handler alone decides; for example, a
        // text view with links can step between its links instead of moving focus away.
        if (focused == contentView && contentHandler != null) return contentHandler.onDirection(direction);
        View next = focused.focusSearch(direction);
        // A null or unchanged result means there is no neighbour in that direction, so the event
        // is reported as unhandled.
        if (next == null || next == focused) return false;
        next.requestFocus();
        return true;
    }

    /**
     * requestFocusFromTouch leaves touch mode before focusing, and is used as a fallback when a
     * plain requestFocus is refused.
     */
    private void focusDefaultNow() {
        View target = defaultFocus.get();
        if (target != null && !target.requestFocus()) target.requestFocusFromTouch();
    }

    private static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }
}
