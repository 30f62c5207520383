/*
 * Connects a LormeTix app open ad to Google Mobile Ads mediation. loadAd checks the parsed ad unit
 * id and asks LormeTixCustomEvent.initSDK to start the SDK. If that succeeds, startLoadAd creates
 * an AppOpenAd and requests it with this object as the listener. onAdLoaded passes this object to
 * the load callback and keeps the MediationAppOpenAdCallback it returns. Later show, impression,
 * click and dismiss events go through that callback, and each one is dropped while the callback is
 * still null.
 */
package com.google.ads.mediation.lormetix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.appopen.AppOpenAd;
import com.lormetix.adn.ads.appopen.AppOpenAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;

/**
 * LormeTix App Open Ad custom event loader.
 */
public class LormeTixAppOpenCustomEventLoader implements MediationAppOpenAd, AppOpenAdListener {
    private static final String TAG = "AppOpenCustomEvent";

    private final MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration;
    private final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback;
    /**
     * Set once in the constructor. A null value makes loadAd fail before the SDK is touched.
     */
    private final String adUnitId;

    /**
     * Stays null until SDK init succeeds and startLoadAd runs, so showAd checks it before use.
     */
    private AppOpenAd mAppOpenAd;
    /**
     * Assigned only in onAdLoaded, which is why every event forwarder checks it for null.
     */
    private MediationAppOpenAdCallback appOpenAdCallback;

    public LormeTixAppOpenCustomEventLoader(
            @NonNull MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback) {
        this.mediationAppOpenAdConfiguration = mediationAppOpenAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        this.adUnitId = LormeTixCustomEvent.parseAdUnitId(mediationAppOpenAdConfiguration);
    }

    public void loadAd() {
        Log.i(TAG, "Loading app open ad");

        // A missing id ends the load here with the no-ad-id error, so no AppOpenAd is ever
        // created.
        if (adUnitId == null) {
            mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createCustomEventNoAdIdError());
            return;
        }

        Log.d(TAG, "Ad unit ID: " + adUnitId);

        // Read now so the init callback, which may run later, can pass it to startLoadAd.
        final Context context = mediationAppOpenAdConfiguration.getContext();

        LormeTixCustomEvent.initSDK(mediationAppOpenAdConfiguration, new LormeTixCustomEvent.InitCallback() {
            @Override
            public void onInitSuccess() {
                startLoadAd(context);
            }

            @Override
            public void onInitFailed(@NonNull AdError error) {
                Log.e(TAG, "LormeTix SDK init failed: " + error.getMessage());
                // The init error is forwarded unchanged rather than wrapped as a LormeTix SDK
                // error.
                mediationAdLoadCallback.onFailure(error);
            }
        });
    }

    private void startLoadAd(Context context) {
        mAppOpenAd = new AppOpenAd(context, adUnitId);

        AdConfig adConfig = LormeTixCustomEvent.buildCommonAdConfig(mediationAppOpenAdConfiguration).build();

        Log.i(TAG, "Requesting app open ad");
        // Passing this as the listener routes load, show, impression, click and dismiss results to
        // the overrides below.
        mAppOpenAd.loadAd(adConfig, this);
    }

    @Override
    public void showAd(@NonNull Context context) {
        Log.d(TAG, "Showing app open ad");

        // Shows only an ad that was created and still reports itself valid. An Activity context
        // uses the Activity overload and any other context uses the no-argument show.
        if (mAppOpenAd != null && mAppOpenAd.isValid()) {
            if (context instanceof Activity) {
                mAppOpenAd.showAd((Activity) context);
            } else {
                mAppOpenAd.showAd();
            }
        } else {
            // If show is attempted before a successful load, no callback exists yet, so the
            // failure is not reported.
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdFailedToShow(LormeTixCustomEventError.createCustomEventAdNotAvailableError());
            }
        }
    }

    @Override
    public void onAdLoaded(@NonNull LormeTixAd ad) {
        Log.d(TAG, "App open ad loaded successfully");
        // The callback returned by onSuccess is the one that all later events for this ad are sent
        // to.
        appOpenAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailed(@NonNull LormeTixAdError error) {
        Log.e(TAG, "App open ad failed to load: " + error);
        // Load failures are wrapped as a LormeTix SDK error, unlike init failures, which are
        // passed straight through.
        mediationAdLoadCallback.onFailure(LormeTixCustomEventError.createLormeTixSdkError(error));
    }

    @Override
    public void onAdShowFailed(@NonNull LormeTixAd ad, @NonNull LormeTixAdError error) {
        Log.e(TAG, "App open ad failed to show: " + error);
        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdFailedToShow(LormeTixCustomEventError.createLormeTixSdkError(error));
        }
    }

    @Override
    public void onAdImpression(@NonNull LormeTixAd ad) {
        Log.d(TAG, "App open ad impression recorded");
        if (appOpenAdCallback != null) {
            appOpenAdCallback.reportAdImpression();
            // An impression is also reported as the ad opening, with the impression sent first.
            appOpenAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClicked(@NonNull LormeTixAd ad) {
        Log.d(TAG, "App open ad clicked");
        if (appOpenAdCallback != null) {
            appOpenAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(@NonNull LormeTixAd ad) {
        Log.d(TAG, "App open ad dismissed");
        if (appOpenAdCallback != null) {
            // Dismissal is reported as the ad closing.
            appOpenAdCallback.onAdClosed();
        }
    }
}
