package com.google.ads.mediation.lormetix;

import android.content.Context;

import com.lormetix.adn.ads.nativead.NativeAd;
import com.google.android.gms.ads.mediation.NativeAdMapper;

/**
 * 原生广告映射器: 把加载好的 LormeTix NativeAd 交给 AdMob.
 */
public class LormeTixNativeAdMapper extends NativeAdMapper {

    public LormeTixNativeAdMapper(Context context, NativeAd nativeAd) {
    }
}
