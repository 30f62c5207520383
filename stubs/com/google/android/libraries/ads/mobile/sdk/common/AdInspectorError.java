// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): why the ad inspector did not open.
package com.google.android.libraries.ads.mobile.sdk.common;

public class AdInspectorError {
    private final String message;

    /**
     * The code is discarded here and no getter returns it.
     */
    public AdInspectorError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
