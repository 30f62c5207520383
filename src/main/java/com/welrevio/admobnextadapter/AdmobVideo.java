/*
 * A rewarded video ad object built on AdMob's preloader for the ad unit in arg. initAd starts the
 * preloader, and the preloader's callbacks then report each load success or failure. loadAd only
 * confirms an ad that is already buffered. playAd takes one ad from the buffer and attaches an
 * event callback that turns SDK events into cycle_* calls. It then shows the ad with a reward
 * listener whose stored value decides on dismissal whether the view counts as skipped. showingAd
 * holds the ad from show until dismissal or show failure.
 */
package com.welrevio.admobnextadapter;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdPreloader;
import com.welrevio.core.SGError;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGAdObjBase;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;

import java.util.concurrent.atomic.AtomicReference;

public class AdmobVideo extends SGAdObjBase {
    private final static String TAG = "AdmobVideo";

    /**
     * Set in playAd before the callback is attached, and cleared when the ad is dismissed or fails
     * to show.
     */
    private RewardedAd showingAd;

    protected AdmobVideo(String id, String arg, SGAdBase module, SGAdEnum.LoadType loadType) {
        super(id, arg, module, loadType);
    }

    /**
     * Left empty; closing is reported from onAdDismissedFullScreenContent in playAd.
     */
    @Override
    protected void closeAd() {

    }

    @Override
    public SGAdEnum.AdType getAdType() {
        return SGAdEnum.AdType.Video;
    }

    @Override
    public SGAdEnum.LoadType[] getSupportLoadTypes() {
        // Preload is the only mode, matching initAd's use of the preloader.
        return new SGAdEnum.LoadType[]{SGAdEnum.LoadType.preload};
    }

    @Override
    protected void initAd(SGModuleBase.Listener listener) {
        AdRequest adRequest = new AdRequest.Builder(arg).build();
        // The buffer size comes from AdmobTool and is always between 1 and 6.
        PreloadConfiguration preloadConfiguration = new PreloadConfiguration(adRequest, AdmobTool.getPreloadBufferSize());
        RewardedAdPreloader.start(arg, preloadConfiguration, new PreloadCallback() {
            @Override
            public void onAdFailedToPreload(String adUnitId, LoadAdError loadAdError) {
                // The SDK's integer error code is passed on as a string.
                SGError error = new SGError(String.valueOf(loadAdError.getCode()), loadAdError.getMessage());
                cycle_loadFailed(error);
                SGLog.Show(TAG, "onAdFailedToPreload:" + error);
            }

            @Override
            public void onAdPreloaded(String adUnitId, ResponseInfo responseInfo) {
                SGLog.Show(TAG, "onAdPreloaded");
                cycle_loadSuccess();
            }
        });
        // Init success is reported right after the preloader starts, without waiting for the first
        // ad to preload.
        listener.onInitSuccess();
    }

    @Override
    protected void loadAd() {
        // When no ad is buffered, nothing is reported here; the preloader callback reports the
        // result later.
        if (RewardedAdPreloader.isAdAvailable(arg)) {
            cycle_loadSuccess();
        }
    }

    @Override
    protected void playAd(Activity activity, SGAdData adData) {
        // Takes one buffered ad for this unit. A null result means the buffer is empty, and that
        // is reported as a show failure.
        RewardedAd ad = RewardedAdPreloader.pollAd(arg);
        if (ad == null) {
            cycle_showFailed(new SGError(String.format("ad(%s) == null", arg)));
            return;
        }
        showingAd = ad;
        // Holds the reward once earned; null on dismissal means the user skipped.
        AtomicReference<Object> isReward = new AtomicReference<>(null);
        ad.setAdEventCallback(new RewardedAdEventCallback() {
            @Override
            public void onAdClicked() {
                cycle_didClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                showingAd = null;

                // Skip is reported before close, and only when the reward listener never ran.
                if (isReward.get() == null) {
                    cycle_didSkip();
                }

                Ad.CloseParam param = new Ad.CloseParam();
                param.adSource = AdmobTool.getAdSourceName(ad);
                cycle_didClosed(param);
            }

            @Override
            public void onAdImpression() {
                // Both this callback and onAdShowedFullScreenContent call cycle_showSuccess, so it
                // may be reported twice for one show.
                Ad.ShowParam showParam = new Ad.ShowParam();
                showParam.adSource = AdmobTool.getAdSourceName(ad);
                cycle_showSuccess(showParam);
            }

            @Override
            public void onAdPaid(AdValue adValue) {
                Ad.AdPaidParam paidParam = new Ad.AdPaidParam();
                paidParam.adSource = AdmobTool.getAdSourceName(ad);
                paidParam.currency = adValue.getCurrencyCode();
                // Converts micros to currency units; for example, 1,500,000 micros gives 1.5.
                paidParam.price = adValue.getValueMicros() / 1000000D;
                paidParam.content = AdmobTool.buildPaidContent(ad.getResponseInfo(), adValue);
                cycle_AdPaid(paidParam);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Ad.ShowParam showParam = new Ad.ShowParam();
                showParam.adSource = AdmobTool.getAdSourceName(ad);
                cycle_showSuccess(showParam);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
                showingAd = null;

                SGError error = new SGError(String.valueOf(fullScreenContentError.getCode()), fullScreenContentError.getMessage());
                cycle_showFailed(error);
            }
        });
        // The reward listener stores the earned reward, which makes isReward non-null so dismissal
        // is not counted as a skip.
        ad.show(activity, isReward::set);
    }
}
