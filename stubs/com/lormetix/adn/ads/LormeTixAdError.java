// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.LormeTixAdError: an SDK error code and message.
package com.lormetix.adn.ads;

public class LormeTixAdError {
    private final int errorCode;
    private final String errorMsg;

    public LormeTixAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }

    @Override
    public String toString() { return errorCode + ": " + errorMsg; }
}
