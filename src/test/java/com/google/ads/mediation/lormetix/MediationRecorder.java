/*
 * One recorder object serves as every callback an adapter may receive. It is the load callback,
 * the initialization callback and, through onSuccess returning itself, the ad's event callback, so
 * load and show events end up in one list in call order. Tests compare that list against an
 * expected one. The unchecked cast in onSuccess works because the class implements every callback
 * interface the tests bind C to.
 */
package com.google.ads.mediation.lormetix;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.List;

/** Google's side of mediation in the tests: takes the load result and records each event the adapter reports. */
@SuppressWarnings("unchecked")
public class MediationRecorder<A, C> implements MediationAdLoadCallback<A, C>, InitializationCompleteCallback,
        MediationAppOpenAdCallback, MediationInterstitialAdCallback, MediationBannerAdCallback,
        MediationNativeAdCallback, MediationRewardedAdCallback {
    /**
     * One short string per callback, in arrival order; the failure strings carry the error code
     * and the reward strings carry the reward item.
     */
    public final List<String> events = new ArrayList<>();
    public A ad;
    public AdError error;

    /**
     * Keeps the ad so a test can show or track it, and returns itself so the ad's later events
     * come back to this recorder.
     */
    @Override public C onSuccess(A ad) { this.ad = ad; events.add("loaded"); return (C) this; }
    /**
     * The whole AdError is kept as well, for tests that compare its string form rather than just
     * the code.
     */
    @Override public void onFailure(AdError adError) { error = adError; events.add("failed " + adError.getCode()); }
    @Override public void onInitializationSucceeded() { events.add("initialized"); }
    @Override public void onInitializationFailed(String message) { events.add("init failed: " + message); }
    @Override public void reportAdImpression() { events.add("impression"); }
    @Override public void reportAdClicked() { events.add("clicked"); }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onAdClosed() { events.add("closed"); }
    @Override public void onAdLeftApplication() { events.add("left"); }
    /**
     * The AdError overload records the code, as in "show failed 1"; the String overload below
     * records no detail.
     */
    @Override public void onAdFailedToShow(AdError adError) { events.add("show failed " + adError.getCode()); }
    @Override public void onAdFailedToShow(String message) { events.add("show failed"); }
    @Override public void onVideoStart() { events.add("video start"); }
    @Override public void onVideoComplete() { events.add("video complete"); }
    @Override public void onUserEarnedReward() { events.add("reward"); }
    /**
     * The RewardItem overload records amount and type, as in "reward 1 coins"; the overload with
     * no arguments records just "reward".
     */
    @Override public void onUserEarnedReward(RewardItem item) { events.add("reward " + item.getAmount() + " " + item.getType()); }
}
