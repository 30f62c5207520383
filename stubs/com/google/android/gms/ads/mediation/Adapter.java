// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.Adapter: the base of a mediation
// adapter (custom event). A format the adapter does not load fails with "not supported".
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadAppOpenAd(MediationAppOpenAdConfiguration configuration,
                              MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadRewardedInterstitialAd(MediationRewardedAdConfiguration configuration,
                                           MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadNativeAd(MediationNativeAdConfiguration configuration,
                             MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    public void loadNativeAdMapper(MediationNativeAdConfiguration configuration,
                                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback) {
        callback.onFailure(notSupported());
    }

    /**
     * Every format gets the same message, built from the full class name; the Mobile Ads SDK's
     * defaults use the simple class name and name the format, such as banner ads.
     */
    private AdError notSupported() {
        return new AdError(7, getClass().getName() + " does not support this format", "com.google.android.gms.ads");
    }
}
