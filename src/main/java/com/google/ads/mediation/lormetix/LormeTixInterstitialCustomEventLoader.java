/*
 * Loads and shows an interstitial through the LormeTix SDK for Google Mobile Ads mediation. The
 * class is both the mediation ad handed back to the SDK and the listener for LormeTix events.
 * loadAd checks the ad unit id and initializes the LormeTix SDK. On success, startLoadAd creates
 * an InterstitialAd and requests it with this object as listener. When onAdLoaded fires, the load
 * callback returns the show-time callback that later show, impression, click and dismiss events go
 * to; until then those events are dropped because that field is null.
 */
package com.google.ads.mediation.lormetix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.interstitial.InterstitialAd;
import com.lormetix.adn.ads.interstitial.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * 插屏广告加载器
 */
public class LormeTixInterstitialCustomEventLoader implements MediationInterstitialAd, InterstitialAdListener {

    private static final String TAG = "InterstitialCustomEvent";

    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    private InterstitialAd mInterstitialAd;
    /**
     * Null until onAdLoaded stores the value returned by onSuccess. Every forwarding method checks
     * it for null before use.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;

    public LormeTixInterstitialCustomEventLoader(MediationInterstitialAdConfiguration adConfiguration,
                                               MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        mediationInterstitialAdConfiguration = adConfiguration;
        mediationAdLoadCallback = callback;
        // Resolved once at construction, so loadAd only checks the stored result. A null here
        // makes loadAd fail without touching the SDK.
        adUnitId = LormeTixCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading interstitial ad");

        // 1. 校验 adUnitId
        if (adUnitId == null) {
            Log.e(TAG, "loadAd() failed: ad unit ID (ad_unit_id) is empty or missing");
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Ad unit ID: " + adUnitId);

        // Read before initialization so the success callback below can pass this same context to
        // startLoadAd.
        Context context = mediationInterstitialAdConfiguration.getContext();

        // 2. 初始化 SDK
        LormeTixCustomEvent.initSDK(mediationInterstitialAdConfiguration, new LormeTixCustomEvent.InitCallback() {
            @Override
            public void onInitSuccess() {
                // The ad object is only created once the SDK reports it is initialized.
                startLoadAd(context);
            }

            @Override
            public void onInitFailed(AdError error) {
                Log.e(TAG, "LormeTix SDK init failed: " + error.getMessage());
                // The init error is passed to the load callback unchanged, and no InterstitialAd
                // is created.
                mediationAdLoadCallback.onFailure(error);
            }
        });
    }

    /**
     * Each call replaces any InterstitialAd already held in the field, and showAd always acts on
     * whichever one is current.
     */
    private void startLoadAd(Context context) {
        // 3. 创建广告
        mInterstitialAd = new InterstitialAd(context, adUnitId);

        // 4. 构建 AdConfig
        AdConfig config = LormeTixCustomEvent.buildCommonAdConfig(
                mediationInterstitialAdConfiguration).build();

        // 5. 加载广告
        Log.i(TAG, "Requesting interstitial ad");
        // Passing this registers the loader as listener, so the SDK's load result arrives in
        // onAdLoaded or onAdFailed.
        mInterstitialAd.loadAd(config, this);
    }

    @Override
    public void showAd(Context context) {
        // Ready means an ad object exists and the SDK still reports it as valid. Before
        // startLoadAd runs, the field is null and this is false.
        boolean adReady = mInterstitialAd != null && mInterstitialAd.isValid();
        Log.i(TAG, "showAd() called"
                + " | adReady=" + adReady
                + " | context.class=" + context.getClass().getName()
                + " | context=" + context
        );
        if (adReady) {
            // An Activity context uses the Activity overload of showAd; any other context falls
            // back to the no-argument overload.
            if (context instanceof Activity) {
                mInterstitialAd.showAd((Activity) context);
            } else {
                mInterstitialAd.showAd();
            }
        } else {
            Log.e(TAG, "showAd() failed: ad is null or not valid");
            // If no load has succeeded yet, the callback is null and this failure is only logged.
            if (interstitialAdCallback != null) {
                interstitialAdCallback.onAdFailedToShow(
                        LormeTixCustomEventError.createCustomEventAdNotAvailableError());
            }
        }
    }

    // --- InterstitialAdListener callbacks ---

    @Override
    public void onAdLoaded(LormeTixAd ad) {
        Log.i(TAG, "onAdLoaded() | ad=" + ad);
        // onSuccess returns the callback used for all later show-time events, so it is kept here.
        interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(LormeTixAdError error) {
        // The error may be null. Each field is logged as "null" in that case, and
        // createLormeTixSdkError reports it as no ad available.
        Log.e(TAG, "onAdFailed()"
                + " | code=" + (error != null ? error.getErrorCode() : "null")
                + " | message=" + (error != null ? error.getErrorMsg() : "null")
        );
        mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
    }

    @Override
    public void onAdShowFailed(LormeTixAd ad, LormeTixAdError error) {
        Log.e(TAG, "onAdShowFailed()"
                + " | code=" + (error != null ? error.getErrorCode() : "null")
                + " | message=" + (error != null ? error.getErrorMsg() : "null")
        );
        // A show failure is forwarded only after a successful load, using the error converted by
        // createLormeTixSdkError.
        if (interstitialAdCallback != null) {
            interstitialAdCallback.onAdFailedToShow(LormeTixCustomEventError.createLormeTixSdkError(error));
        }
    }

    @Override
    public void onAdImpression(LormeTixAd ad) {
        Log.i(TAG, "onAdImpression() | ad=" + ad);
        if (interstitialAdCallback != null) {
            // Each SDK impression is reported as both an impression and an ad opening, in that
            // order.
            interstitialAdCallback.reportAdImpression();
            interstitialAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClicked(LormeTixAd ad) {
        Log.i(TAG, "onAdClicked() | ad=" + ad);
        if (interstitialAdCallback != null) {
            interstitialAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(LormeTixAd ad) {
        Log.i(TAG, "onAdDismissed() | ad=" + ad);
        if (interstitialAdCallback != null) {
            interstitialAdCallback.onAdClosed();
        }
    }
}
