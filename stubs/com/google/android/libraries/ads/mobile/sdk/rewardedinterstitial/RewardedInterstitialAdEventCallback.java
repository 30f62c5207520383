// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the events of a rewarded interstitial ad.
package com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial;

import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback;

public interface RewardedInterstitialAdEventCallback extends AdEventCallback {
}
