/*
 * Static state joins the script's separate calls. Adapters are cached per class name, so
 * initialize, versions, load and show all reach the same instance. Callbacks.onSuccess files each
 * loaded ad under "className format", and show and close read it back from there. A load must
 * therefore have succeeded before show, and close relies on nativeView, which only the legacy
 * native branch of show sets. Each Callbacks object carries the class name and format its output
 * lines are labelled with.
 */
package com.melnotro.tenants.gp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Google's ads SDK's part for the mediation adapters it loads by class name (./start examples/mediation.txt): the
 * script's lines call these static methods. It makes one adapter per class name, initialises it, asks its versions,
 * loads a format with server parameters holding the line's "parameter" (the custom event's parameter), and shows the
 * loaded ad on UnityPlayer.currentActivity (close takes a legacy native ad off it). Each callback the adapter makes
 * prints as one line with its arguments.
 */
public class MediationHost {
    /**
     * Serves both as the size requested from the adapter and, scaled by density, as the banner's
     * layout size on screen.
     */
    private static final AdSize BANNER = new AdSize(320, 50);
    /**
     * One adapter instance per class name, made on first use and never removed.
     */
    private static final Map<String, Adapter> adapters = new HashMap<>();
    /** The loaded ads, by class name and format. */
    private static final Map<String, Object> ads = new HashMap<>();
    /** The banner on screen: a banner shown takes its place. */
    private static View banner;
    /** The legacy native ad view on screen, for close. */
    private static View nativeView;

    /**
     * Creates the adapter reflectively through its no-argument constructor; asSubclass throws
     * ClassCastException when the class is not an Adapter.
     */
    private static Adapter adapter(String className) throws ReflectiveOperationException {
        Adapter adapter = adapters.get(className);
        if (adapter == null) {
            adapter = Class.forName(className).asSubclass(Adapter.class).getDeclaredConstructor().newInstance();
            adapters.put(className, adapter);
        }
        return adapter;
    }

    /**
     * Each call builds a fresh Bundle whose only key is "parameter".
     */
    private static Bundle serverParameters(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    public static void initialize(String className, String parameter) throws ReflectiveOperationException {
        // The format label "initialize" tags the printed initialization lines, as in "
        // rewardAdcustomEvent initialize onInitializationSucceeded".
        adapter(className).initialize(UnityPlayer.currentActivity, new Callbacks<>(className, "initialize"),
                Collections.singletonList(new MediationConfiguration(serverParameters(parameter))));
    }

    public static String versions(String className) throws ReflectiveOperationException {
        Adapter adapter = adapter(className);
        // For rewardAdcustomEvent this gives "adapter 1.2.300, SDK 23.6.0", the strings its test
        // expects.
        return "adapter " + adapter.getVersionInfo() + ", SDK " + adapter.getSDKVersionInfo();
    }

    /**
     * Loads one ad of the format: appOpen, banner (320x50), interstitial, rewarded, rewardedInterstitial, native
     * (loadNativeAd) or nativeMapper (loadNativeAdMapper).
     */
    public static void load(String className, String format, String parameter) throws ReflectiveOperationException {
        // The cached adapter is used, so a load after initialize goes to the initialized instance.
        Adapter adapter = adapter(className);
        Activity context = UnityPlayer.currentActivity;
        Bundle server = serverParameters(parameter);
        // Every case passes a new Callbacks for this class and format, so a later load of the same
        // format replaces the stored ad once it succeeds.
        switch (format) {
            case "appOpen":
                adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            case "banner":
                adapter.loadBannerAd(new MediationBannerAdConfiguration(context, server, null, BANNER), new Callbacks<>(className, format));
                break;
            case "interstitial":
                adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            case "rewarded":
                adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            case "rewardedInterstitial":
                // Rewarded interstitial uses the same rewarded configuration type, but it is
                // stored under its own format key.
                adapter.loadRewardedInterstitialAd(new MediationRewardedAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            case "native":
                adapter.loadNativeAd(new MediationNativeAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            case "nativeMapper":
                // Same configuration as "native", but it goes through loadNativeAdMapper, so the
                // two results are stored under different keys.
                adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(context, server, null), new Callbacks<>(className, format));
                break;
            default:
                // An unknown format throws before the adapter is called.
                throw new IllegalArgumentException("no format " + format);
        }
    }

    /**
     * Shows the ad of that format loaded last: a full-screen ad in the activity, a banner at its bottom (in place of
     * the one shown before), a native ad's assets (a legacy one has none) in a native ad view at its top, bound to the
     * ad with trackViews.
     */
    public static void show(String className, String format) {
        // The key matches the one onSuccess stores under; it is null until a load of this format
        // has succeeded.
        Object ad = ads.get(className + " " + format);
        Activity activity = UnityPlayer.currentActivity;
        // Full-screen ads show themselves in the activity, while banners and native ads are views
        // this method has to place.
        if (ad instanceof MediationAppOpenAd) {
            ((MediationAppOpenAd) ad).showAd(activity);
        } else if (ad instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) ad).showAd(activity);
        } else if (ad instanceof MediationRewardedAd) {
            ((MediationRewardedAd) ad).showAd(activity);
        } else if (ad instanceof MediationBannerAd) {
            // Removes the previous banner from its parent so that only one banner is ever on
            // screen.
            if (banner != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            banner = ((MediationBannerAd) ad).getView();
            // Converts the 320x50 dp size to pixels; at density 2.0 the banner is laid out at
            // 640x100 px.
            float density = activity.getResources().getDisplayMetrics().density;
            activity.addContentView(banner, new FrameLayout.LayoutParams(
                    (int) (BANNER.getWidth() * density), (int) (BANNER.getHeight() * density), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        } else if (ad instanceof UnifiedNativeAdMapper) {
            UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) ad;
            // nativeAdView fills this map with asset name to TextView, in the order headline,
            // body, callToAction, and trackViews then receives it as the clickable asset views.
            Map<String, View> assets = new LinkedHashMap<>();
            mapper.trackViews(nativeAdView(activity, assets, new String[][]{{"headline", mapper.getHeadline()},
                    {"body", mapper.getBody()}, {"callToAction", mapper.getCallToAction()}}), assets, Collections.emptyMap());
        } else if (ad instanceof NativeAdMapper) {
            // The legacy mapper gets an empty view with no assets; it is kept in nativeView so
            // close can unbind and remove it.
            nativeView = nativeAdView(activity, new LinkedHashMap<>(), new String[0][]);
            ((NativeAdMapper) ad).trackViews(nativeView, Collections.emptyMap(), Collections.emptyMap());
        } else {
            // The message tells "never loaded" apart from "loaded but of a type this method can't
            // show", as in "no banner ad of X has loaded".
            throw new IllegalStateException(ad == null ? "no " + format + " ad of " + className + " has loaded"
                    : ad.getClass().getSimpleName() + " has no view or show call");
        }
    }

    /** Closes the legacy native ad shown last: unbound with untrackView, its view leaves the activity. */
    public static void close(String className, String format) {
        ((NativeAdMapper) ads.get(className + " " + format)).untrackView(nativeView);
        ((ViewGroup) nativeView.getParent()).removeView(nativeView);
    }

    /** A native ad view at the top of the activity showing the assets (name, text), each put in views by its name. */
    private static View nativeAdView(Activity activity, Map<String, View> views, String[][] assets) {
        // The asset text views stack vertically inside the native ad view.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFDDDDDD);
        for (String[] asset : assets) {
            TextView view = new TextView(activity);
            view.setText(asset[1]);
            column.addView(view);
            // The caller's map is filled in place, so its TextViews are the same ones shown on
            // screen.
            views.put(asset[0], view);
        }
        // The NativeAdView is the container handed back to the caller for trackViews, with the
        // asset column as its only child.
        NativeAdView container = new NativeAdView(activity);
        container.addView(column);
        // Spans the width of the activity's content at the top and stays as tall as its assets.
        activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return container;
    }

    /** The callbacks handed to the adapter: each prints as "  ADAPTER FORMAT CALLBACK ARGUMENTS". */
    @SuppressWarnings("unchecked")
    private static final class Callbacks<A, C> implements MediationAdLoadCallback<A, C>, InitializationCompleteCallback,
            MediationAppOpenAdCallback, MediationInterstitialAdCallback, MediationBannerAdCallback,
            MediationNativeAdCallback, MediationRewardedAdCallback {
        /**
         * The full class name: it labels printed lines and forms the ad's key in ads.
         */
        private final String className;
        /**
         * The format from the script line, or "initialize"; it is the second half of the ad's key.
         */
        private final String format;

        Callbacks(String className, String format) {
            this.className = className;
            this.format = format;
        }

        private void print(String line) {
            // Prints only the simple class name:
            // "com.melnotro.tenants.customevent.rewardAdcustomEvent" becomes
            // "rewardAdcustomEvent", and a name with no dot prints whole because lastIndexOf
            // returns -1.
            System.out.println("  " + className.substring(className.lastIndexOf('.') + 1) + " " + format + " " + line);
        }

        @Override
        public C onSuccess(A ad) {
            // Stores the ad before printing, so show can find it once the load has reported
            // success.
            ads.put(className + " " + format, ad);
            String line = "onSuccess " + ad.getClass().getSimpleName();
            // A unified mapper also prints every asset the adapter filled in, so a missing asset
            // shows up as null in the output.
            if (ad instanceof UnifiedNativeAdMapper) {
                UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) ad;
                line += " headline=" + mapper.getHeadline() + " body=" + mapper.getBody() + " callToAction="
                        + mapper.getCallToAction() + " starRating=" + mapper.getStarRating() + " store=" + mapper.getStore()
                        + " advertiser=" + mapper.getAdvertiser() + " price=" + mapper.getPrice() + " icon="
                        + mapper.getIcon() + " images=" + mapper.getImages();
            }
            print(line);
            // Returning itself makes the ad's show events print under the same class name and
            // format as its load.
            return (C) this;
        }

        /**
         * The AdError prints in its own string form.
         */
        @Override public void onFailure(AdError adError) { print("onFailure " + adError); }
        @Override public void onInitializationSucceeded() { print("onInitializationSucceeded"); }
        @Override public void onInitializationFailed(String error) { print("onInitializationFailed " + error); }
        @Override public void reportAdImpression() { print("reportAdImpression"); }
        @Override public void reportAdClicked() { print("reportAdClicked"); }
        @Override public void onAdOpened() { print("onAdOpened"); }
        @Override public void onAdClosed() { print("onAdClosed"); }
        @Override public void onAdLeftApplication() { print("onAdLeftApplication"); }
        @Override public void onAdFailedToShow(AdError adError) { print("onAdFailedToShow " + adError); }
        @Override public void onAdFailedToShow(String error) { print("onAdFailedToShow " + error); }
        @Override public void onVideoStart() { print("onVideoStart"); }
        @Override public void onVideoComplete() { print("onVideoComplete"); }
        @Override public void onUserEarnedReward() { print("onUserEarnedReward"); }
        @Override public void onUserEarnedReward(RewardItem item) { print("onUserEarnedReward " + item.getAmount() + " " + item.getType()); }
    }
}
