// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): what a preloader loads and how many ads it keeps.
package com.google.android.libraries.ads.mobile.sdk.common;

public class PreloadConfiguration {
    private final AdRequest request;
    private final int bufferSize;

    public PreloadConfiguration(AdRequest request, int bufferSize) {
        this.request = request;
        this.bufferSize = bufferSize;
    }

    public AdRequest getRequest() {
        return request;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
