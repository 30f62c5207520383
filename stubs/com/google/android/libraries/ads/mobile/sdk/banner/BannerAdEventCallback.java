// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the events of a banner.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback;

public interface BannerAdEventCallback extends AdEventCallback {
}
