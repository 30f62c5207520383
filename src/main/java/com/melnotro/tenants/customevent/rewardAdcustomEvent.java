/*
 * A Google Mobile Ads mediation adapter that serves a rewarded ad, loaded through a second ad unit
 * of the same SDK. Mediation calls initialize and then loadRewardedAd, which keeps the
 * configuration and load callback in fields and calls loadAd. loadAd reads the unit id from the
 * "parameter" server value and loads it against Unity's current activity. On success the adapter
 * reports itself through the load callback and keeps the returned event callback, which then
 * receives every full-screen and reward event. showAd must follow a successful load, since it uses
 * both the loaded ad and that callback.
 */
package com.melnotro.tenants.customevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class rewardAdcustomEvent extends Adapter implements MediationRewardedAd {

    private final String TAG = "TFL___MainActivity";
    /**
     * Set when a load succeeds and cleared on load failure, dismissal or show failure, so non-null
     * means an ad is ready to show.
     */
    private RewardedAd mRewardedAd;
    private MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Event callback returned by mediation's onSuccess; it stays null until a load succeeds.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public rewardAdcustomEvent() {

    }

    public void test(){
        Log.i(TAG, "aar library success");
    }

    // 获取admob sdk版本
    @NonNull
    public VersionInfo getSDKVersionInfo() {
        // Splits the SDK version text on dots and reads the first three parts as numbers, so text
        // "22.1.0" gives 22, 1, 0. Fewer than three parts give 0.0.0.
        String versionString = MobileAds.getVersion().toString();
        String[] versionStringArray = versionString.split("\\.");
        if (versionStringArray.length >= 3) {
            int major = Integer.parseInt(versionStringArray[0]);
            int minor = Integer.parseInt(versionStringArray[1]);
            int micro = Integer.parseInt(versionStringArray[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }

    // 获取adapter版本
    @NonNull
    public VersionInfo getVersionInfo() {
        String versionString = (new VersionInfo(1,2,3)).toString() + ".0";
        String[] versionStringArray = versionString.split("\\.");
        if (versionStringArray.length >= 4) {
            int major = Integer.parseInt(versionStringArray[0]);
            int minor = Integer.parseInt(versionStringArray[1]);
            int micro = Integer.parseInt(versionStringArray[2]) * 100 + Integer.parseInt(versionStringArray[3]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }


    // 初始化
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        Log.d(TAG, "Ad was initialized.");
        // Reports success straight away; no setup happens here, so nothing later waits on it.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    // 加载广告
    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");
        // Needs loadRewardedAd to have stored the configuration first. The ad unit comes from the
        // "parameter" server value.
        Bundle bundle = mediationRewardedAdConfiguration.getServerParameters();

        String adUnit = bundle.getString("parameter");
        Log.d(TAG, "Received server parameter" + adUnit);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads with Unity's current activity, not with the context that mediation passed in.
        RewardedAd.load(UnityPlayer.currentActivity, adUnit, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure goes straight to mediation's load callback, so onSuccess is
                        // not reported for this request.
                        mediationAdLoadCallback.onFailure(loadAdError);
                        Log.d(TAG,"LoadAds Failed");
                        Log.d(TAG,loadAdError.toString());
                        mRewardedAd = null;
                    }
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Log.d(TAG,"LoadAds Success");
                        mRewardedAd = rewardedAd;
                        // onSuccess must run before the full-screen callback is attached, since
                        // every event handler below uses the callback it returns.
                        rewardedAdCallback = notifyLoadSuccess();
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "Ad was clicked.");
                                rewardedAdCallback.reportAdClicked();

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Dismissal is reported as video complete and then closed. The ad
                                // is dropped, so a later showAd finds nothing to show.
                                rewardedAdCallback.onVideoComplete();
                                rewardedAdCallback.onAdClosed();
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // The ad is discarded on a show failure, which mediation is told.
                                rewardedAdCallback.onAdFailedToShow(adError);
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");
                                rewardedAdCallback.reportAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.");
                                // Opening is reported twice: as ad opened and as video started.
                                rewardedAdCallback.onAdOpened();
                                rewardedAdCallback.onVideoStart();

                            }
                        });
                        Log.d(TAG, "Ad was loaded.");
                    }
                });

    }

    /**
     * Hands this adapter to mediation as the loaded ad and returns the callback for its later
     * events.
     */
    public MediationRewardedAdCallback notifyLoadSuccess(){
        return  mediationAdLoadCallback.onSuccess(this);
    }


    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.i(TAG, "loadRewardedAd");

        // Both fields must be set before loadAd, which reads the configuration at once and the
        // load callback when the load finishes.
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        loadAd();
    }

    @Override
    public void showAd(@NonNull Context context) {
        // Showing needs an Activity. Any other context is reported as a show failure with an empty
        // message.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow("");
            return;
        }

        // With no loaded ad, only a log line is written and no callback is invoked.
        if (mRewardedAd != null) {
            mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    // The SDK's reward item is passed on unchanged.
                    rewardedAdCallback.onUserEarnedReward(rewardItem);
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

}
