/*
 * Extends the per-ad-object events with the user's play request, which by default does nothing.
 */
package com.welrevio.core.executor.ad;

//所有广告对象的生命周期,以及用户的播放请求
public interface SGAdCycle extends SGAdObjCycle {
    default void on_ad_userPlayAd(Ad.PlayValue value) {
    }
}
