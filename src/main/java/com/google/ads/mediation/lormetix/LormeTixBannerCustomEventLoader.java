/*
 * Connects a LormeTix banner ad to Google Mobile Ads mediation. loadAd checks the parsed ad unit
 * id and calls LormeTixCustomEvent.initSDK. If init succeeds, startLoadAd creates an AdView,
 * registers this object as its listener and requests an ad. When the ad loads, this object is
 * handed to the load callback and the returned MediationBannerAdCallback is kept. Impression,
 * click and dismiss events are forwarded through that callback only once it exists.
 */
package com.google.ads.mediation.lormetix;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.banner.AdView;
import com.lormetix.adn.ads.banner.BannerAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * LormeTix Banner Ad custom event loader.
 */
public class LormeTixBannerCustomEventLoader implements MediationBannerAd, BannerAdListener {
    private static final String TAG = "BannerCustomEvent";

    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Parsed once in the constructor. A null value fails the load with the no-ad-id error.
     */
    private final String adUnitId;

    /**
     * Created in startLoadAd after SDK init succeeds, and then returned by getView.
     */
    private AdView mAdView;
    /**
     * Set only by onAdLoaded, so events that arrive before it are ignored.
     */
    private MediationBannerAdCallback bannerAdCallback;

    public LormeTixBannerCustomEventLoader(
            @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        this.adUnitId = LormeTixCustomEvent.parseAdUnitId(mediationBannerAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading banner ad");

        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createCustomEventNoAdIdError());
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        // Captured before the init call so the callback can build the AdView with it.
        final Context context = mediationBannerAdConfiguration.getContext();

        LormeTixCustomEvent.initSDK(mediationBannerAdConfiguration, new LormeTixCustomEvent.InitCallback() {
            @Override
            public void onInitSuccess() {
                startLoadAd(context);
            }

            @Override
            public void onInitFailed(@NonNull AdError error) {
                Log.e(TAG, "LormeTix SDK init failed: " + error.getMessage());
                mediationAdLoadCallback.onFailure(error);
            }
        });
    }

    private void startLoadAd(Context context) {
        mAdView = new AdView(context, adUnitId);
        // The listener is set before loadAd so that the load result reaches onAdLoaded or
        // onAdFailed.
        mAdView.setListener(this);

        AdConfig adConfig = LormeTixCustomEvent.buildCommonAdConfig(mediationBannerAdConfiguration).build();

        Log.i(TAG, "Requesting banner ad");
        mAdView.loadAd(adConfig);
    }

    @NonNull
    @Override
    public View getView() {
        // Mediation gets this object only through onSuccess in onAdLoaded, and that event comes
        // from the AdView's own listener, so the view has been created by then.
        return mAdView;
    }

    @Override
    public void onAdLoaded(@NonNull LormeTixAd ad) {
        Log.d(TAG, "Banner ad loaded successfully");
        // Keeps the callback that onSuccess returns, for use by the impression, click and dismiss
        // forwarders.
        bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(@NonNull LormeTixAdError error) {
        Log.e(TAG, "Banner ad failed to load: " + error);
        // Load failures are wrapped as a LormeTix SDK error, while init failures are passed
        // through unchanged.
        mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
    }

    @Override
    public void onAdImpression(@NonNull LormeTixAd ad) {
        Log.d(TAG, "Banner ad impression recorded");
        if (bannerAdCallback != null) {
            bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(@NonNull LormeTixAd ad) {
        Log.d(TAG, "Banner ad clicked");
        if (bannerAdCallback != null) {
            // A single banner click is reported as a click, then as the ad opening, then as
            // leaving the application, in that order.
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdOpened();
            bannerAdCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdDismissed(@NonNull LormeTixAd ad) {
        Log.d(TAG, "Banner ad dismissed");
        if (bannerAdCallback != null) {
            // Dismissal is reported to mediation as the ad closing.
            bannerAdCallback.onAdClosed();
        }
    }
}
