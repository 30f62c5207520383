/*
 * Turns joystick motion events into single focus directions, passes each to a DirectionHandler and
 * throttles repeats. The hat axes take priority over the left stick. An axis has to reach 0.55 in
 * magnitude to count. The same direction is forwarded again only from a move event at least 220 ms
 * after the last forwarded one, and letting the stick return to centre resets that timer.
 */
package com.welrevio.core.kit;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

public final class GamepadStickAdapter {

    public interface DirectionHandler {
        boolean onDirection(int direction);
    }

    /**
     * Axis values run from -1 to 1, so a direction needs a bit more than half deflection.
     */
    private static final float DEAD_ZONE = 0.55f;
    private static final long REPEAT_MS = 220L;

    private final DirectionHandler handler;
    private int lastDirection;
    private long lastDirectionAt;

    public GamepadStickAdapter(DirectionHandler handler) {
        this.handler = handler;
    }

    public boolean handle(MotionEvent event) {
        if (handler == null || event.getAction() != MotionEvent.ACTION_MOVE) return false;
        if (!isJoystickSource(event.getSource())) return false;
        // Prefer the hat (D-pad) axes; fall back to the left stick when the hat is centered.
        float rx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float ry = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if (Math.abs(rx) < DEAD_ZONE && Math.abs(ry) < DEAD_ZONE) {
            rx = event.getAxisValue(MotionEvent.AXIS_X);
            ry = event.getAxisValue(MotionEvent.AXIS_Y);
        }
        int direction;
        // Horizontal is checked before vertical: rx=0.6 and ry=0.9 gives FOCUS_RIGHT.
        if (rx <= -DEAD_ZONE) direction = View.FOCUS_LEFT;
        else if (rx >= DEAD_ZONE) direction = View.FOCUS_RIGHT;
        else if (ry <= -DEAD_ZONE) direction = View.FOCUS_UP;
        else if (ry >= DEAD_ZONE) direction = View.FOCUS_DOWN;
        else {
            // Clearing the state lets the next push fire at once, even within 220 ms of the
            // previous one.
            lastDirection = 0;
            lastDirectionAt = 0L;
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // A repeat inside the window returns true, so the event counts as handled although the
        // handler is not called. Example: LEFT at 1000 ms fires, LEFT at 1100 is swallowed, and
        // LEFT at 1230 fires and starts a new window.
        if (direction == lastDirection && now - lastDirectionAt < REPEAT_MS) return true;
        lastDirection = direction;
        lastDirectionAt = now;
        return handler.onDirection(direction);
    }

    /**
     * Requires all flag bits of either source class, not just an overlap with them.
     */
    private static boolean isJoystickSource(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
