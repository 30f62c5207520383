/*
 * Lets a D-pad or gamepad move between the links of a TextView that sits in a ScrollView. Links
 * arrive through setLinks as parallel arrays of spans and their start and end offsets. Left and
 * right cycle a focused index through the links, mark the current one with a background span and
 * scroll it into view. Up and down scroll the ScrollView two lines at a time, and a down press
 * that can scroll no further is reported to the exit listener. Key events come in through the
 * listener that install sets and direction events through onDirection; both share the same index
 * and highlight.
 */
package com.welrevio.core.kit;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public final class LinkFocusHelper {

    private static final int HIGHLIGHT_COLOR = 0x66F2AB3B;

    public interface OnFocusExitListener {
        void onFocusExit(int direction);
    }

    private final TextView textView;
    private final ScrollView scrollView;
    private final OnFocusExitListener focusExitListener;
    /**
     * A single span instance is reused, so removing it clears the previous link's highlight before
     * the next one is set.
     */
    private final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(HIGHLIGHT_COLOR);

    /**
     * Index i of links, linkStarts and linkEnds describes the same link, so the three arrays need
     * equal lengths.
     */
    private ClickableSpan[] links = new ClickableSpan[0];
    private int[] linkStarts = new int[0];
    private int[] linkEnds = new int[0];
    /**
     * -1 means no link is chosen yet.
     */
    private int focusedIndex = -1;

    public LinkFocusHelper(TextView textView, ScrollView scrollView, OnFocusExitListener exitListener) {
        this.textView = textView;
        this.scrollView = scrollView;
        this.focusExitListener = exitListener;
    }

    public void install() {
        textView.setFocusable(true);
        textView.setOnKeyListener(this::onKey);
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Gaining focus picks the first link when none is chosen, so entering the text
                // highlights a link straight away.
                if (focusedIndex < 0 && links.length > 0) focusedIndex = 0;
                applyHighlight();
            } else {
                clearHighlight();
            }
        });
    }

    public void setLinks(ClickableSpan[] links, int[] starts, int[] ends) {
        this.links = links != null ? links : new ClickableSpan[0];
        this.linkStarts = starts != null ? starts : new int[0];
        this.linkEnds = ends != null ? ends : new int[0];
        // Only the index is reset here; reset also removes a highlight that is showing.
        this.focusedIndex = -1;
    }

    public void reset() {
        focusedIndex = -1;
        clearHighlight();
    }

    /**
     * Returns true for all four directions even when nothing moved, so the caller won't move focus
     * out of the text. Leaving happens only on down at the bottom, through the exit listener.
     */
    public boolean onDirection(int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                move(-1);
                return true;
            case View.FOCUS_RIGHT:
                move(1);
                return true;
            case View.FOCUS_UP:
                scrollByLines(-1);
                return true;
            case View.FOCUS_DOWN:
                if (!scrollByLines(1)) notifyExit();
                return true;
            default:
                return false;
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Up events of the handled keys are consumed to match their consumed down events.
        if (event.getAction() == KeyEvent.ACTION_UP) return isHandledKey(keyCode);
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                move(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                move(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                scrollByLines(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!scrollByLines(1)) notifyExit();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                openFocusedLink();
                return true;
            default:
                return false;
        }
    }

    /**
     * Wraps around in both directions. With 3 links, index 2 plus 1 gives (2+1+3)%3 = 0, and index
     * 0 minus 1 gives (0-1+3)%3 = 2. The first move from -1 selects 0 whatever the delta.
     */
    private void move(int delta) {
        if (links.length == 0) return;
        if (focusedIndex < 0) focusedIndex = 0;
        else focusedIndex = (focusedIndex + delta + links.length) % links.length;
        applyHighlight();
    }

    private void openFocusedLink() {
        if (focusedIndex >= 0 && focusedIndex < links.length) links[focusedIndex].onClick(textView);
    }

    private void applyHighlight() {
        CharSequence cs = textView.getText();
        // Spans can only be changed on Spannable text; plain text gets no highlight.
        if (!(cs instanceof Spannable)) return;
        Spannable spannable = (Spannable) cs;
        spannable.removeSpan(highlightSpan);
        if (focusedIndex >= 0 && focusedIndex < links.length) {
            spannable.setSpan(highlightSpan, linkStarts[focusedIndex], linkEnds[focusedIndex], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.invalidate();
        // Scrolls so the newly highlighted link becomes visible.
        if (focusedIndex >= 0 && focusedIndex < links.length) scrollToLink(focusedIndex);
    }

    private void clearHighlight() {
        CharSequence cs = textView.getText();
        if (cs instanceof Spannable) {
            ((Spannable) cs).removeSpan(highlightSpan);
            textView.invalidate();
        }
    }

    private void scrollToLink(int index) {
        Layout layout = textView.getLayout();
        if (layout == null) return;
        int line = layout.getLineForOffset(linkStarts[index]);
        // The rectangle covers the full width of the line that holds the link's start, in the
        // TextView's coordinates.
        Rect rect = new Rect(0, layout.getLineTop(line), textView.getWidth(), layout.getLineBottom(line));
        textView.requestRectangleOnScreen(rect, true);
    }

    /**
     * Returns false when there is nothing to scroll or the position is already at the limit, and
     * down callers take that to mean the end was reached. Example: line height 40, scrollY 380,
     * maxY 400; down aims at 460, is clamped to 400 and returns true, and the next down gives 400
     * again and returns false.
     */
    private boolean scrollByLines(int delta) {
        int maxY = maxScrollY();
        if (maxY <= 0) return false;
        int lineHeight = Math.max(1, textView.getLineHeight());
        int target = clamp(scrollView.getScrollY() + delta * lineHeight * 2, 0, maxY);
        if (target == scrollView.getScrollY()) return false;
        scrollView.scrollTo(0, target);
        return true;
    }

    private int maxScrollY() {
        if (scrollView == null) return 0;
        // Treats the TextView's height as the whole scrolled content. Without a ScrollView the
        // result is 0, so every down press goes to the exit listener.
        int visibleHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        return Math.max(0, textView.getHeight() - visibleHeight);
    }

    private void notifyExit() {
        if (focusExitListener != null) focusExitListener.onFocusExit(View.FOCUS_DOWN);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean isHandledKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A
                || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }
}
