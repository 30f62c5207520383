/*
 * Loads a native ad through the LormeTix SDK for Google Mobile Ads mediation and forwards its
 * events. loadAd checks the ad unit id and initializes the SDK. On success, startLoadAd creates a
 * NativeAd and requests it with this loader as listener. The object handed to the mediation
 * callback is a LormeTixNativeAdMapper built around the loaded NativeAd, while this class stays
 * the listener. Impression, click and dismiss events reach the mediation callback only after
 * onAdLoaded has stored it.
 */
package com.google.ads.mediation.lormetix;

import android.content.Context;
import android.util.Log;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.nativead.NativeAd;
import com.lormetix.adn.ads.nativead.NativeAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

/**
 * 原生广告加载器
 */
public class LormeTixNativeCustomEventLoader implements NativeAdListener {

    private static final String TAG = "NativeCustomEvent";

    private final MediationNativeAdConfiguration mediationNativeAdConfiguration;
    private final MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    private NativeAd mNativeAd;
    /**
     * Null until onAdLoaded stores the value returned by onSuccess. It also tells onAdShowFailed
     * whether the load has already succeeded.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    public LormeTixNativeCustomEventLoader(MediationNativeAdConfiguration adConfiguration,
                                          MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback) {
        mediationNativeAdConfiguration = adConfiguration;
        mediationAdLoadCallback = callback;
        // Resolved once here. When it is null, loadAd reports the missing-id error before any SDK
        // initialization.
        adUnitId = LormeTixCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading native ad");

        // 1. 校验 adUnitId
        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Ad unit ID: " + adUnitId);

        // Captured before initSDK so the init success callback builds the ad with this context.
        Context context = mediationNativeAdConfiguration.getContext();

        // 2. 初始化 SDK
        LormeTixCustomEvent.initSDK(mediationNativeAdConfiguration, new LormeTixCustomEvent.InitCallback() {
            @Override
            public void onInitSuccess() {
                startLoadAd(context);
            }

            @Override
            public void onInitFailed(AdError error) {
                Log.e(TAG, "LormeTix SDK init failed: " + error.getMessage());
                // The init error goes to the load callback as is, so no NativeAd is created.
                mediationAdLoadCallback.onFailure(error);
            }
        });
    }

    /**
     * Replaces any NativeAd from an earlier call; onAdLoaded wraps whatever this field holds at
     * the moment it runs.
     */
    private void startLoadAd(Context context) {
        // 3. 创建广告
        mNativeAd = new NativeAd(context, adUnitId);

        // 4. 构建 AdConfig
        AdConfig config = LormeTixCustomEvent.buildCommonAdConfig(
                mediationNativeAdConfiguration).build();

        // 5. 加载广告
        Log.i(TAG, "Requesting native ad");
        // This loader is registered as listener, so the outcome arrives in onAdLoaded or
        // onAdFailed.
        mNativeAd.loadAd(config, this);
    }

    @Override
    public void onAdLoaded(LormeTixAd ad) {
        Log.d(TAG, "Native ad loaded successfully");
        // The mapper wraps the mNativeAd that startLoadAd created for this load, together with the
        // configuration's context.
        // The callback is kept so later impression, click and dismiss events can be forwarded.
        mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(
                new LormeTixNativeAdMapper(mediationNativeAdConfiguration.getContext(), mNativeAd));
    }

    @Override
    public void onAdFailed(LormeTixAdError error) {
        // String concatenation logs a null error as the text null, so this line cannot fail on a
        // null argument.
        Log.e(TAG, "Native ad failed to load: " + error);
        mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
    }

    @Override
    public void onAdShowFailed(LormeTixAd ad, LormeTixAdError error) {
        Log.e(TAG, "Native ad failed to show: " + error);
        // Native callbacks have no show-failure event, and a loaded ad has had its load result:
        // only a failure before the load succeeded goes to the load callback.
        if (mediationNativeAdCallback == null) {
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
        }

    }

    @Override
    public void onAdImpression(LormeTixAd ad) {
        Log.d(TAG, "Native ad impression recorded");
        if (mediationNativeAdCallback != null) {
            // Impressions are forwarded only once the load has succeeded; earlier ones are
            // dropped.
            mediationNativeAdCallback.reportAdImpression();
        }

    }

    @Override
    public void onAdClicked(LormeTixAd ad) {
        Log.d(TAG, "Native ad clicked");
        if (mediationNativeAdCallback != null) {
            // Like impressions, clicks are forwarded only after onAdLoaded has stored the
            // callback.
            mediationNativeAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(LormeTixAd ad) {
        Log.d(TAG, "Native ad dismissed");
        if (mediationNativeAdCallback != null) {
            mediationNativeAdCallback.onAdClosed();
        }
    }
}
