// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the value an ad earned (micros of a currency, and how precise it is).
package com.google.android.libraries.ads.mobile.sdk.common;

public class AdValue {
    public enum PrecisionType {
        UNKNOWN,
        ESTIMATED,
        PUBLISHER_PROVIDED,
        PRECISE,
    }

    private final PrecisionType precisionType;
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(PrecisionType precisionType, long valueMicros, String currencyCode) {
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public PrecisionType getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
