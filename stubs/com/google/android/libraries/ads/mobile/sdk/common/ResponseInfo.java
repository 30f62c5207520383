// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): what a load's response tells (its ad source, its extras).
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Bundle;

public class ResponseInfo {
    private final AdSourceResponseInfo loadedAdSourceResponseInfo;
    private final Bundle responseExtras;

    public ResponseInfo(AdSourceResponseInfo loadedAdSourceResponseInfo, Bundle responseExtras) {
        this.loadedAdSourceResponseInfo = loadedAdSourceResponseInfo;
        this.responseExtras = responseExtras;
    }

    public AdSourceResponseInfo getLoadedAdSourceResponseInfo() {
        return loadedAdSourceResponseInfo;
    }

    public Bundle getResponseExtras() {
        return responseExtras;
    }
}
