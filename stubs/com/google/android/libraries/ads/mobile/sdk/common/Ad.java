// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): what every loaded ad has.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface Ad {
    ResponseInfo getResponseInfo();
}
