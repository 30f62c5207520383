/*
 * Shows AdMob interstitials for the ad unit in arg, using the SDK's preloader instead of separate
 * load requests. initAd starts a preloader for the unit, and the preloader's callbacks drive the
 * framework's load-success and load-failure reports. loadAd only confirms that an ad is already
 * buffered. playAd takes one ad out of the buffer, wires its event callbacks to the framework's
 * show, click, close and paid reports, and shows it. The ad currently on screen is held in one
 * field until it is dismissed or fails to show.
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
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader;
import com.welrevio.core.SGError;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGAdObjBase;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;

public class AdmobInter extends SGAdObjBase {

    private static final String TAG = "AdmobInter";

    protected AdmobInter(String key, String arg, SGAdBase module, SGAdEnum.LoadType loadType) {
        super(key, arg, module, loadType);
    }

    @Override
    public SGAdEnum.LoadType[] getSupportLoadTypes() {
        // Only preload is supported, because loading is done entirely by the SDK preloader started
        // in initAd.
        return new SGAdEnum.LoadType[]{SGAdEnum.LoadType.preload};
    }

    @Override
    protected void initAd(SGModuleBase.Listener listener) {
        // The preloader is keyed by the ad unit id in arg, and the same key is used later to check
        // for and take ads.
        AdRequest request = new AdRequest.Builder(arg).build();
        PreloadConfiguration preloadConfiguration =
                new PreloadConfiguration(request, AdmobTool.getPreloadBufferSize());

        // Each preload result, including refills after an ad is taken, is reported as a load
        // success or failure for this object.
        InterstitialAdPreloader.start(arg,preloadConfiguration, new PreloadCallback() {
            @Override
            public void onAdFailedToPreload(String s, LoadAdError loadAdError) {
                SGError error = new SGError(String.valueOf(loadAdError.getCode()),loadAdError.getMessage());
                SGLog.Show(TAG,"onAdFailedToPreload:"+error);
                cycle_loadFailed(error);
            }

            @Override
            public void onAdPreloaded(String s, ResponseInfo responseInfo) {
                SGLog.Show(TAG,"onAdPreloaded");
                cycle_loadSuccess();
            }
        });

        // Init reports success right after starting the preloader, without waiting for the first
        // ad.
        listener.onInitSuccess();
    }

    @Override
    protected void loadAd() {
        // When no ad is buffered yet, nothing is reported here; the preload callback sends the
        // result when it arrives.
        if (InterstitialAdPreloader.isAdAvailable(arg)){
            cycle_loadSuccess();
        }
    }

    /**
     * Holds the ad while it is on screen and is cleared on dismiss or show failure.
     */
    private InterstitialAd showingAd;
    @Override
    protected void playAd(Activity activity, SGAdData params) {

        // pollAd removes the ad from the buffer, so each buffered ad can be shown only once.
        InterstitialAd ad = InterstitialAdPreloader.pollAd(arg);
        if (ad == null){
            cycle_showFailed(new SGError(String.format("ad(%s) == null",arg)));
            return;
        }

        showingAd = ad;

        ad.setAdEventCallback(new InterstitialAdEventCallback() {
            @Override
            public void onAdClicked() {
                cycle_didClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                showingAd = null;
                Ad.CloseParam param = new Ad.CloseParam();
                param.adSource = AdmobTool.getAdSourceName(ad);
                cycle_didClosed(param);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
                showingAd = null;
                SGError error = new SGError(String.valueOf(fullScreenContentError.getCode()), fullScreenContentError.getMessage());
                cycle_showFailed(error);
            }

            @Override
            public void onAdImpression() {
                Ad.ShowParam param = new Ad.ShowParam();
                param.adSource = AdmobTool.getAdSourceName(ad);
                cycle_showSuccess(param);
            }

            @Override
            public void onAdPaid(AdValue adValue) {

                Ad.AdPaidParam p = new Ad.AdPaidParam();
                p.adSource = AdmobTool.getAdSourceName(ad);
                p.currency = adValue.getCurrencyCode();
                // Micros are converted to currency units, for example 250000 micros gives 0.25.
                p.price = adValue.getValueMicros() / 1e6;
                p.content = AdmobTool.buildPaidContent(ad.getResponseInfo(), adValue);
                cycle_AdPaid(p);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Ad.ShowParam param = new Ad.ShowParam();
                param.adSource = AdmobTool.getAdSourceName(ad);
                cycle_showSuccess(param);
            }
        });

        ad.show(activity);
    }

    @Override
    public SGAdEnum.AdType getAdType() {
        return SGAdEnum.AdType.Inter;
    }

    /**
     * Interstitials are closed by the user, and the close is reported from the dismiss callback
     * instead.
     */
    @Override
    protected void closeAd() {
    }
}
