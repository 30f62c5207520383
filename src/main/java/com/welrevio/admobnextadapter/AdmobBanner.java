/*
 * Loads and shows one bottom-anchored AdMob banner for the ad unit in arg, within the module
 * framework's ad lifecycle. A single AdView is created lazily and reused: loadAd issues requests
 * on it, playAd attaches it to the activity's content view inside a full-screen wrapper, and
 * closeAd detaches and destroys it. Because closeAd clears the view field, the next loadAd after a
 * close builds and sizes a fresh view. SDK load results and the ad's event callbacks are turned
 * into the framework's cycle_ load, show, click, close and paid reports.
 */
package com.welrevio.admobnextadapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.welrevio.core.SGError;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGAdObjBase;
import com.welrevio.core.module.SGModuleBase;

public class AdmobBanner extends SGAdObjBase {

    protected AdmobBanner(String key, String arg, SGAdBase module, SGAdEnum.LoadType loadType) {
        super(key, arg, module, loadType);
    }

    @Override
    protected SGAdEnum.LoadType[] getSupportLoadTypes() {
        // Banners can be loaded both ahead of time and on demand.
        return new SGAdEnum.LoadType[]{SGAdEnum.LoadType.preload,SGAdEnum.LoadType.ordinary };
    }

    @Override
    protected void initAd(SGModuleBase.Listener listener) {
        // No SDK work is needed per banner object, so init reports success at once.
        listener.onInitSuccess();
    }

    /**
     * Single view reused across loads until closeAd destroys it and sets it to null.
     */
    private AdView bannerAdView;
    /** The size the view was sized for; every request on it asks for this size. */
    private AdSize bannerAdSize;
    /**
     * Creates and sizes the view only when none exists. The size field is set at the same time, so
     * loadAd can rely on it after this call.
     */
    private AdView getBannerView(){
        if (bannerAdView == null) {
            Application context = SGApplicationExecutor.getApplication();
            bannerAdView = new AdView(context);

            // Adaptive size for a 360 dp width, computed with the application context rather than
            // the showing activity.
            bannerAdSize = AdSize.getLargeAnchoredAdaptiveBannerAdSize(context, 360);
            bannerAdView.resize(bannerAdSize);
        }

        return bannerAdView;
    }

    @Override
    protected void loadAd() {
        // A view that holds a loaded BannerAd counts as loaded. Otherwise (no view yet, or its
        // last request failed or is still running) a new request is made on the view.
        if (bannerAdView == null || bannerAdView.getBannerAd() == null){
            AdView bannerView = getBannerView();
            BannerAdRequest bannerAdRequest =
                    new BannerAdRequest.Builder(arg, bannerAdSize).build();

            bannerView.loadAd(
                    bannerAdRequest,
                    new AdLoadCallback<BannerAd>() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Load errors are turned into an SGError that carries the SDK's
                            // numeric code as a string.
                            cycle_loadFailed(new SGError(String.valueOf(loadAdError.getCode()),loadAdError.getMessage()));
                        }

                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            cycle_loadSuccess();
                        }
                    });

        }else {
            cycle_loadSuccess();
        }
    }

    @Override
    protected void playAd(Activity activity, SGAdData params) {

        // Showing needs a view that holds a loaded ad. A view whose request failed or is still
        // pending is reported as a show failure.
        if (bannerAdView == null || bannerAdView.getBannerAd() == null){
            cycle_showFailed(new SGError(String.format("ad(%s) == null",arg)));
            return;
        }

        BannerAd bannerAd = bannerAdView.getBannerAd();
        // The banner is placed over the activity's root content view rather than inside the app's
        // own layout.
        ViewGroup container = activity.findViewById(android.R.id.content);

        // The full-screen wrapper is what closeAd later finds as the banner's parent and removes
        // from the container.
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(wrapperParams);

        layout.setId(View.generateViewId());
        container.addView(layout);

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 居中
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // 靠底
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

        bannerAdView.setLayoutParams(bannerParams);
        layout.addView(bannerAdView);

        // The callback is set on the loaded ad each time it is shown, replacing any earlier one.
        bannerAd.setAdEventCallback(new BannerAdEventCallback() {
            @Override
            public void onAdClicked() {
                cycle_didClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // When the SDK dismisses the content, the same closeAd teardown runs as for a
                // close requested by the framework.
                closeAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
                SGError e = new SGError(String.valueOf(fullScreenContentError.getCode()), fullScreenContentError.getMessage());
                cycle_showFailed(e);
            }

            @Override
            public void onAdImpression() {
                Ad.ShowParam param = new Ad.ShowParam();
                param.adSource = AdmobTool.getAdSourceName(bannerAd);
                cycle_showSuccess(param);
            }

            @Override
            public void onAdPaid(AdValue adValue) {


                Ad.AdPaidParam p = new Ad.AdPaidParam();
                p.adSource = AdmobTool.getAdSourceName(bannerAd);
                p.currency = adValue.getCurrencyCode();
                // Micros are converted to currency units, so for example 1500000 micros gives a
                // price of 1.5.
                p.price = adValue.getValueMicros() / 1e6;
                p.content = AdmobTool.buildPaidContent(bannerAd.getResponseInfo(),adValue);
                cycle_AdPaid(p);

            }

            @Override
            public void onAdShowedFullScreenContent() {
                Ad.ShowParam param = new Ad.ShowParam();
                param.adSource = AdmobTool.getAdSourceName(bannerAd);
                cycle_showSuccess(param);
            }
        });

        Ad.ShowParam param = new Ad.ShowParam();
        param.adSource = AdmobTool.getAdSourceName(bannerAd);
        cycle_showSuccess(param);

    }

    @Override
    protected void closeAd() {
        if (bannerAdView != null){
            // The cast relies on playAd having placed the view inside its RelativeLayout wrapper.
            // A view that was never shown has no parent, and nothing happens.
            RelativeLayout rootView = (RelativeLayout)bannerAdView.getParent();
            if (rootView != null){
                ViewGroup container = (ViewGroup) rootView.getParent();
                if (container != null){
                    container.removeView(rootView);
                    rootView.removeView(bannerAdView);
                    Ad.CloseParam param = new Ad.CloseParam();
                    // The ad source is read before destroy() below, while the view still holds its
                    // BannerAd.
                    param.adSource = AdmobTool.getAdSourceName(bannerAdView.getBannerAd());
                    cycle_didClosed(param);

                    bannerAdView.destroy();
                    // Clearing the field makes the next loadAd create a new view and send a fresh
                    // request.
                    bannerAdView = null;
                }
            }
        }

    }





    @Override
    public SGAdEnum.AdType getAdType() {
        return SGAdEnum.AdType.Banner;
    }
}
