// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): what a preloader loads and how many ads it keeps.
package com.google.android.libraries.ads.mobile.sdk.common;

public class PreloadConfiguration {
    private final int bufferSize;

    public PreloadConfiguration(AdRequest request, int bufferSize) {
        // The request is not kept; only the buffer size is.
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
