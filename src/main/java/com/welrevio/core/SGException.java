/*
 * Checked exception with a string code and message. Every constructor ends with a non-null code.
 * The throwable constructor takes its message through messageOf, so wrapping an SGException keeps
 * both its code and its text.
 */
package com.welrevio.core;

/**
 * The error every SGPromise rejects with. It carries the same code and message as SGError, and
 * getError turns it into the SGError that callbacks receive.
 */
public class SGException extends Exception {
    /**
     * Never null, so callers may compare it with equals directly.
     */
    public final String code;
    public final String errMsg;

    public SGException(String msg) {
        this(SGCode.Normal_Err, msg);
    }

    public SGException(String code, String msg) {
        super(msg);
        // Example: new SGException(null, "x") gets code Normal_Err and message x.
        this.code = code == null ? SGCode.Normal_Err : code;
        this.errMsg = msg;
    }

    /**
     * Keeps the throwable as the cause. Another SGException keeps its code and message; for any
     * other throwable the message falls back to its toString when it has none.
     */
    public SGException(Throwable cause) {
        // messageOf runs twice, once for the superclass and once for errMsg, and gives the same
        // text both times; a null cause gives a null message and code Normal_Err.
        super(messageOf(cause), cause);
        if (cause instanceof SGException) {
            this.code = ((SGException) cause).code;
        } else {
            this.code = SGCode.Normal_Err;
        }
        this.errMsg = messageOf(cause);
    }

    private static String messageOf(Throwable cause) {
        if (cause == null) {
            return null;
        }
        if (cause instanceof SGException) {
            return ((SGException) cause).errMsg;
        }
        String msg = cause.getMessage();
        // Example: a NullPointerException with no message yields "java.lang.NullPointerException".
        return msg != null ? msg : cause.toString();
    }

    /**
     * A new SGError with this code and message on every call.
     */
    public SGError getError() {
        return new SGError(code, errMsg);
    }

    @Override
    public String getMessage() {
        return errMsg;
    }

    @Override
    public String toString() {
        // Example: code E1 and message boom print as SGException(E1): boom.
        return "SGException(" + code + "): " + errMsg;
    }
}
