/*
 * Loads and shows a rewarded ad through the LormeTix SDK for Google Mobile Ads mediation. The
 * class is both the mediation ad returned to the SDK and the LormeTix listener. loadAd validates
 * the ad unit id and initializes the SDK; on success, startLoadAd creates a RewardedAd and
 * requests it. onAdLoaded stores the callback returned by onSuccess. Every later event, including
 * the earned reward, goes to that callback only if the field is set.
 */
package com.google.ads.mediation.lormetix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.rewarded.RewardItem;
import com.lormetix.adn.ads.rewarded.RewardedAd;
import com.lormetix.adn.ads.rewarded.RewardedAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

/**
 * 激励视频广告加载器
 */
public class LormeTixRewardedCustomEventLoader implements MediationRewardedAd, RewardedAdListener {

    private static final String TAG = "RewardedCustomEvent";

    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    private final String adUnitId;

    private RewardedAd mRewardedAd;
    /**
     * Null until onAdLoaded. Each forwarding method and the show-failure path check it before use.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public LormeTixRewardedCustomEventLoader(MediationRewardedAdConfiguration adConfiguration,
                                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        mediationRewardedAdConfiguration = adConfiguration;
        mediationAdLoadCallback = callback;
        // Computed once. A null id makes loadAd fail with the no-id error before SDK
        // initialization.
        adUnitId = LormeTixCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading rewarded ad");

        // 1. 校验 adUnitId
        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Ad unit ID: " + adUnitId);

        // Captured so the init success callback creates the ad with the configuration's context.
        Context context = mediationRewardedAdConfiguration.getContext();

        // 2. 初始化 SDK
        LormeTixCustomEvent.initSDK(mediationRewardedAdConfiguration, new LormeTixCustomEvent.InitCallback() {
            @Override
            public void onInitSuccess() {
                startLoadAd(context);
            }

            @Override
            public void onInitFailed(AdError error) {
                Log.e(TAG, "LormeTix SDK init failed: " + error.getMessage());
                // The init error is forwarded unchanged, and no RewardedAd is created.
                mediationAdLoadCallback.onFailure(error);
            }
        });
    }

    /**
     * Each call replaces the field, so showAd always acts on the most recent RewardedAd.
     */
    private void startLoadAd(Context context) {
        // 3. 创建广告
        mRewardedAd = new RewardedAd(context, adUnitId);

        // 4. 构建 AdConfig
        AdConfig config = LormeTixCustomEvent.buildCommonAdConfig(
                mediationRewardedAdConfiguration).build();

        // 5. 加载广告
        Log.i(TAG, "Requesting rewarded ad");
        // This loader is the listener, so the result comes back through onAdLoaded or onAdFailed.
        mRewardedAd.loadAd(config, this);
    }

    @Override
    public void showAd(Context context) {
        Log.d(TAG, "Showing rewarded ad");
        // An ad that is missing or no longer valid is reported as not available instead of being
        // shown.
        if (mRewardedAd != null && mRewardedAd.isValid()) {
            // Activity contexts use the Activity overload of showAd; other contexts use the
            // no-argument one.
            if (context instanceof Activity) {
                mRewardedAd.showAd((Activity) context);
            } else {
                mRewardedAd.showAd();
            }
        } else {
            // Before a successful load, the callback is null and this failure is not reported
            // anywhere.
            if (rewardedAdCallback != null) {
                rewardedAdCallback.onAdFailedToShow(
                        LormeTixCustomEventError.createCustomEventAdNotAvailableError());
            }
        }
    }

    // --- RewardedAdListener callbacks ---

    @Override
    public void onAdLoaded(LormeTixAd ad) {
        Log.d(TAG, "Rewarded ad loaded successfully");
        // The returned callback is what every later show-time and reward event is sent to.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(LormeTixAdError error) {
        Log.e(TAG, "Rewarded ad failed to load: " + error);
        mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
    }

    @Override
    public void onAdShowFailed(LormeTixAd ad, LormeTixAdError error) {
        Log.e(TAG, "Rewarded ad failed to show: " + error);
        if (rewardedAdCallback != null) {
            rewardedAdCallback.onAdFailedToShow(LormeTixCustomEventError.createLormeTixSdkError(error));
        }
    }

    @Override
    public void onAdImpression(LormeTixAd ad) {
        Log.d(TAG, "Rewarded ad impression recorded");
        if (rewardedAdCallback != null) {
            // Each impression is reported to the mediation layer as the ad opening first, then as
            // an impression.
            rewardedAdCallback.onAdOpened();
            rewardedAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(LormeTixAd ad) {
        Log.d(TAG, "Rewarded ad clicked");
        if (rewardedAdCallback != null) {
            rewardedAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(LormeTixAd ad) {
        Log.d(TAG, "Rewarded ad dismissed");
        if (rewardedAdCallback != null) {
            rewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onUserEarnedReward(LormeTixAd ad, RewardItem rewardItem) {
        Log.d(TAG, "User earned reward");
        if (rewardedAdCallback != null) {
            // Only the fact of the reward is forwarded; the RewardItem argument is not read.
            rewardedAdCallback.onUserEarnedReward();
        }
    }
}
