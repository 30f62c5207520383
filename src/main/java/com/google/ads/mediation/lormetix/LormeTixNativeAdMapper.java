/*
 * Adapts a loaded LormeTix native ad to AdMob's NativeAdMapper so that AdMob's view tracking calls
 * reach the ad: trackViews registers the container with the SDK and untrackView unregisters it.
 */
package com.google.ads.mediation.lormetix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormetix.adn.ads.nativead.NativeAd;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.Map;

/**
 * 原生广告映射器: 把加载好的 LormeTix NativeAd 交给 AdMob.
 */
public class LormeTixNativeAdMapper extends NativeAdMapper {

    private final NativeAd mNativeAd;

    /**
     * The context is not kept; only the ad is stored.
     */
    public LormeTixNativeAdMapper(Context context, NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }

    /**
     * The container is cast to ViewGroup, so any other view type throws ClassCastException; the
     * asset maps are ignored.
     */
    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonclickableAssetViews) {
        // The LormeTix SDK tracks impression and click on the container itself; its listener (the loader)
        // forwards them.
        mNativeAd.registerView((ViewGroup) containerView);
    }

    @Override
    public void untrackView(View view) {
        // Ends the ad: the SDK reports it dismissed.
        mNativeAd.unregisterView();
    }
}
