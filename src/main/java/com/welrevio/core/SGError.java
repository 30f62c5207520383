/*
 * Plain error value with a string code and a message, built either with an explicit code or with
 * the default one.
 */
package com.welrevio.core;

/**
 * Error value handed to the game and to callbacks. Serialized with Gson, so the field names are
 * part of what the game receives.
 */
public class SGError {
    /**
     * A string code, compared with equals (see SGCode). Errors built from a message alone get
     * SGCode.Normal_Err.
     */
    public String code;
    public String errMsg;

    public SGError(String msg) {
        this(SGCode.Normal_Err, msg);
    }

    /**
     * Stores the code as given, null included, whereas SGException replaces a null code.
     */
    public SGError(String code, String msg) {
        this.code = code;
        this.errMsg = msg;
    }

    /** The message alone: callers join several errors' texts with newlines (WELREVIOImp.playAd). */
    @Override
    public String toString() {
        return errMsg;
    }
}
