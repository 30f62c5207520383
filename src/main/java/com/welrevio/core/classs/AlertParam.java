/*
 * Describes an alert: a title, a text or HTML body, an optional logo, an optional close action and
 * ordered buttons.
 */
package com.welrevio.core.classs;

import com.welrevio.core.WELREVIO;

/**
 * Parameters of the alert dialog, filled from the game's JSON. Closures arrive as
 * {@link WELREVIO.SGClosure} through the bridge's type adapters.
 */
public class AlertParam {
    public String title;
    /** 纯文本内容，htmlContent 为 null 时使用 */
    public String content;
    /** HTML 内容，可带链接 */
    public String htmlContent;
    public boolean showLogo;
    /** 不为 null 时显示关闭按钮 */
    public WELREVIO.SGClosure cancelAction;
    public Action[] actions;

    /**
     * One button: its label, its ActionType and the closure to run when it is pressed.
     */
    public static class Action {
        public String name;
        public ActionType type;
        public WELREVIO.SGClosure action;
    }

    public enum ActionType {
        White,
        Primary,
    }
}
