/*
 * Connects an ad SDK to Google Mobile Ads mediation. initialize gathers app_id values from the
 * JSON "parameter" server value of each configuration, maps the global child-directed and
 * under-age tags onto the SDK privacy setting, and starts the SDK. Each load method builds a
 * format-specific loader from its configuration and callback and starts it. Static state guarded
 * by INIT_LOCK (sInitializing, sInitialized, sPendingCallbacks, sAppId) is shared by every
 * instance, so concurrent callers wait on a single SDK start and each hears the result on the main
 * thread. Static helpers parse ad_unit_id and build the shared AdConfig, and the version methods
 * turn the SDK version string into VersionInfo.
 */
package com.google.ads.mediation.lormetix;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.LormeTixPrivacyConfiguration;
import com.lormetix.adn.managers.LormeTixAdSdk;
import com.lormetix.adn.managers.LormeTixAdSdkInitConfig;
import com.lormetix.adn.managers.OnStartListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LormeTix Custom Event adapter for Google AdMob mediation.
 *
 * 이 클래스는 LormeTix SDK를 AdMob 중매 플랫폼과 연결하는 브릿지 역할을 합니다.
 */
public class LormeTixCustomEvent extends Adapter {

    protected static final String TAG = "LormeTixCustomEvent";

    // LormeTix 로더 (이벤트별 분리)
    private LormeTixAppOpenCustomEventLoader appOpenLoader;
    /**
     * Each load call overwrites the field for its format, so this adapter keeps a reference only
     * to the most recent loader of each format.
     */
    private LormeTixBannerCustomEventLoader bannerLoader;
    private LormeTixInterstitialCustomEventLoader interstitialLoader;
    private LormeTixRewardedCustomEventLoader rewardedLoader;
    private LormeTixNativeCustomEventLoader nativeLoader;

    private static final String ADAPTER_VERSION =
            LormeTixAdSdk.getSdkVersion() + ".0"; // x.y.z.w (w: 어댑터 패치 버전)
    private static final String ADAPTER_PATCH_VERSION = "0";

    /**
     * AdMob 서버에서 전달받은 파라미터 매개변수의 키값.
     */
    static final String KEY_APP_ID = "app_id";
    /**
     * Looked up by parseAdUnitId inside the JSON string held under the "parameter" server key, not
     * directly in the server Bundle.
     */
    static final String KEY_AD_UNIT_ID = "ad_unit_id";

    /** Mediation extras 키. */
    public static final String PARAM_MEDIATION_UNIQUE_ID = "mediation_unique_id";
    /**
     * buildCommonAdConfig reads both keys from the mediation extras. The unique id becomes the
     * trace id, and the ad unit id here is separate from the server-side ad_unit_id.
     */
    public static final String PARAM_MEDIATION_ADUNIT_ID = "mediation_adunit_id";

    /** AdMob 서버에서 전달받은 SDK 매개변수. */
    private static final String PARAM_IS_MUTED = "is_muted";

    /** 미디에이션 소스 식별값. */
    private static final String MEDIATION_SOURCE_ADMOB = "AdMob";

    // ---- 정적 SDK 초기화 ----

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** 중복 초기화 방지/대기 콜백 리스트 접근을 보호하기 위한 락. */
    private static final Object INIT_LOCK = new Object();

    /** SDK 초기화가 이미 진행 중인지 여부. */
    private static boolean sInitializing;

    /** SDK 초기화가 이미 완료되었는지 여부. */
    private static boolean sInitialized;

    /** 초기화 완료 시점에 한 번에 통지하기 위한 콜백 대기열. */
    private static final List<InitCallback> sPendingCallbacks = new ArrayList<>();

    /**
     * 초기화에 사용된 앱 ID 저장값.
     */
    @Nullable private static String sAppId;

    /** SDK 초기화 결과 콜백 인터페이스. */
    interface InitCallback {
        /**
         * Each initSDK call that passes a callback leads to at most one of these two methods, and
         * the call is always posted to the main thread.
         */
        void onInitSuccess();
        void onInitFailed(@NonNull AdError adError);
    }


    /**
     * Sets up no state. SDK startup happens later, in initialize or when a loader calls initSDK.
     */
    public LormeTixCustomEvent() {
        Log.i(TAG, "LormeTixCustomEvent");
    }

    @Override
    public void loadAppOpenAd(
            @NonNull
                    MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
                            mediationAdLoadCallback) {
        // The callback goes to the loader, and this method never calls it itself, so success and
        // failure reporting depend entirely on the loader.
        Log.i(TAG, "loadAppOpenAd() called | serverParams=" + mediationAppOpenAdConfiguration.getServerParameters());
        this.appOpenLoader =
                new LormeTixAppOpenCustomEventLoader(mediationAppOpenAdConfiguration, mediationAdLoadCallback);
        appOpenLoader.loadAd();
    }

    @Override
    public void loadBannerAd(
            @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
                            mediationAdLoadCallback) {
        // Same pattern as the other formats: replace the stored loader, then start it.
        Log.i(TAG, "loadBannerAd() called | adSize=" + mediationBannerAdConfiguration.getAdSize() + " | serverParams=" + mediationBannerAdConfiguration.getServerParameters());
        this.bannerLoader =
                new LormeTixBannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadAd();
    }

    @Override
    public void loadInterstitialAd(
            @NonNull
                    MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
                            mediationAdLoadCallback) {
        // A second interstitial request replaces the reference to the first loader before the new
        // load starts.
        Log.i(TAG, "loadInterstitialAd() called | serverParams=" + mediationInterstitialAdConfiguration.getServerParameters());
        this.interstitialLoader =
                new LormeTixInterstitialCustomEventLoader(
                        mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                            mediationAdLoadCallback) {
        // The rewarded loader receives the configuration and callback unchanged.
        Log.i(TAG, "loadRewardedAd() called | serverParams=" + mediationRewardedAdConfiguration.getServerParameters());
        this.rewardedLoader =
                new LormeTixRewardedCustomEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadAd();
    }

    /** 리워드 전면 광고는 리워드 광고 로더를 재사용합니다. */
    @Override
    public void loadRewardedInterstitialAd(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                            mediationAdLoadCallback) {
        Log.i(TAG, "loadRewardedInterstitialAd() called | serverParams=" + mediationRewardedAdConfiguration.getServerParameters());
        // Because this delegates to loadRewardedAd, a rewarded interstitial load also replaces
        // rewardedLoader, dropping the reference to any earlier rewarded loader.
        loadRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadNativeAdMapper(
            @NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
            @NonNull
                    MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>
                            mediationAdLoadCallback) {
        Log.i(TAG, "loadNativeAdMapper() called | serverParams=" + mediationNativeAdConfiguration.getServerParameters());
        this.nativeLoader =
                new LormeTixNativeCustomEventLoader(mediationNativeAdConfiguration, mediationAdLoadCallback);
        nativeLoader.loadAd();
    }

    @Override
    public void initialize(
            @NonNull
            Context context,
            @NonNull
            InitializationCompleteCallback initializationCompleteCallback,
            @NonNull
            List<MediationConfiguration> mediationConfigurations) {
        Log.i(TAG, "initialize() called | configCount=" + mediationConfigurations.size());

        // Only logs each configuration's server parameters and plays no part in choosing the
        // app_id.
        for (int i = 0; i < mediationConfigurations.size(); i++) {
            MediationConfiguration cfg = mediationConfigurations.get(i);
            Bundle serverParams = cfg.getServerParameters();
            Log.d(TAG, "  config[" + i + "] serverParams=" + serverParams);
        }

        // mediation configurations에서 app_id 수집
        final java.util.Set<String> appIds = new HashSet<>();
        // The set removes duplicates, so several configurations sharing one app_id count once. A
        // configuration with no "parameter", invalid JSON, or a missing or empty app_id
        // contributes nothing; invalid JSON is also logged as a warning.
        for (MediationConfiguration mediationConfiguration : mediationConfigurations) {
            String parameter = mediationConfiguration.getServerParameters().getString("parameter");
            if (!TextUtils.isEmpty(parameter)) {
                try {
                    JSONObject json = new JSONObject(parameter);
                    String appId = json.optString(KEY_APP_ID);
                    if (!TextUtils.isEmpty(appId)) {
                        appIds.add(appId);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Failed to parse server parameter JSON: " + parameter, e);
                }
            }
        }

        // Initialization fails only when no configuration yielded a non-empty app_id, and the SDK
        // is never started in that case.
        if (appIds.isEmpty()) {
            String errorMsg = "Failed to initialize LormeTix SDK: missing or empty app_id.";
            Log.e(TAG, errorMsg);
            initializationCompleteCallback.onInitializationFailed(errorMsg);
            return;
        }

        // HashSet iteration order is unspecified, so with two distinct ids such as "A" and "B",
        // either may be chosen, not necessarily the one from the first configuration.
        String appId = appIds.iterator().next();
        if (appIds.size() > 1) {
            Log.w(TAG, "Multiple app IDs found: " + appIds + ". Using: " + appId);
        }

        // 연령 제한(coppa) 설정을 LormeTixPrivacyConfiguration로 매핑합니다.
        configurePrivacy();

        Log.d(TAG, "Initializing LormeTix SDK with app_id: " + appId);
        // If an ad load has already finished or started initialization, this app_id is ignored.
        // The callback is then answered from the existing result or queued behind the running
        // attempt.
        initSDK(context, appId, new InitCallback() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "LormeTix SDK initialized successfully.");
                initializationCompleteCallback.onInitializationSucceeded();
            }

            @Override
            public void onInitFailed(@NonNull AdError adError) {
                Log.e(TAG, "LormeTix SDK initialization failed: " + adError.getMessage());
                initializationCompleteCallback.onInitializationFailed(adError.getMessage());
            }
        });
    }

    /**
     * AdMob의 childDirected/underAgeOfConsent 설정을 LormeTix Privacy로 전달합니다.
     */
    private void configurePrivacy() {
        // Reads the process-wide request configuration, so the result reflects whatever the app
        // set before initialize ran.
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        int childDirectedTreatment = config.getTagForChildDirectedTreatment();
        int underAgeOfConsent = config.getTagForUnderAgeOfConsent();
        Log.d(TAG, "configurePrivacy() | tagForChildDirectedTreatment=" + childDirectedTreatment + " | tagForUnderAgeOfConsent=" + underAgeOfConsent);
        // A TRUE tag wins over the other tag. For example, child-directed TRUE with under-age
        // FALSE marks the user age-restricted. If both tags are unspecified, neither branch runs
        // and the SDK privacy setting is left untouched.
        if (childDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                || underAgeOfConsent == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE) {
            LormeTixPrivacyConfiguration.setAgeRestrictedUser(true);
            Log.d(TAG, "Privacy: age restricted user = true (COPPA)");
        } else if (childDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                || underAgeOfConsent == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE) {
            LormeTixPrivacyConfiguration.setAgeRestrictedUser(false);
            Log.d(TAG, "Privacy: age restricted user = false");
        }
    }

    /**
     * Shared by initialize and the ad-load overload. It checks the inputs, picks an app_id, then
     * under the lock decides whether to answer at once, queue the callback and start the SDK, or
     * queue the callback and wait for an attempt already running.
     */
    private static void initSDK(@Nullable Context context, @Nullable String appId, @Nullable InitCallback initCallback) {
        if (context == null) {
            notifyInitFail(initCallback, "context is null.");
            return;
        }

        // appId가 null/빈 값이면 기존 appId를 재사용(두 번째부터)
        if (TextUtils.isEmpty(appId)) {
            // sAppId holds the app_id of the call that started the most recent attempt. Ad loads
            // whose server parameters lack app_id can still initialize once any earlier call has
            // started.
            synchronized (INIT_LOCK) {
                appId = sAppId;
            }
        }

        // Reached when neither the caller nor an earlier attempt supplied an app_id. Shared state
        // is not touched, so queued callbacks are unaffected.
        if (TextUtils.isEmpty(appId)) {
            notifyInitFail(initCallback, "app_id is empty.");
            return;
        }

        boolean doInit = false;
        boolean alreadyInitialized = false;

        // The callback is queued before checking sInitializing, so the call that starts
        // initialization also gets its own result through notifyInitResult rather than a separate
        // path.
        synchronized (INIT_LOCK) {
            if (sInitialized) {
                alreadyInitialized = true;
            } else {
                // 콜백이 있으면 초기화 완료 시점에 통지하기 위해 대기열로 등록
                if (initCallback != null) {
                    sPendingCallbacks.add(initCallback);
                }

                if (!sInitializing) {
                    sInitializing = true;
                    // Set only by the call that starts an attempt. After a failure it stays set,
                    // so a later retry without an app_id reuses it.
                    sAppId = appId;
                    doInit = true;
                }
            }
        }

        // Delivered outside the lock. The stored state already says success, so the SDK is not
        // started again.
        if (alreadyInitialized) {
            deliverOnMainThread(initCallback, true, null);
            return;
        }

        // This call's callback is already queued and will be answered when the running attempt
        // reports.
        if (!doInit) {
            // 이미 다른 호출이 초기화를 진행 중이면 여기서 종료
            return;
        }

        // LormeTix SDK 초기화 호출
        LormeTixAdSdkInitConfig config =
                new LormeTixAdSdkInitConfig.Builder()
                        .setContext(context.getApplicationContext())
                        .setAppId(appId)
                        .build();

        // The SDK start runs outside the lock. Both listener outcomes funnel into
        // notifyInitResult, which answers every callback queued up to that point.
        LormeTixAdSdk.getInstance()
                .init(
                        config,
                        new OnStartListener() {
                            @Override
                            public void onStartComplete() {
                                Log.d(TAG, "onStartComplete: LormeTix SDK init success");
                                // Marks the SDK initialized, so later initSDK calls answer success
                                // immediately.
                                notifyInitResult(true, null);
                            }

                            @Override
                            public void onStartFailed(LormeTixAdError error) {
                                Log.e(TAG, "onStartFailed: " + error.getErrorMsg());
                                // The SDK error keeps its own code and message under the SDK
                                // domain. If the SDK passes a null error, it is reported as a
                                // local "no ads" error.
                                notifyInitResult(false, LormeTixCustomEventError.createLormeTixSdkError(error));
                            }
                        });
    }

    /**
     * MediationAdConfiguration에서 context와 app_id를 추출하여 초기화 콜백과 함께 SDK 초기화를 수행합니다.
     */
    static void initSDK(@NonNull MediationAdConfiguration mediationConfig, @Nullable InitCallback initCallback) {
        // parseAppId returns null when the configuration carries no usable app_id, which sends
        // initSDK to the stored sAppId fallback.
        initSDK(mediationConfig.getContext(), parseAppId(mediationConfig), initCallback);
    }

    /**
     * A failure leaves sInitialized false and clears sInitializing, so the next initSDK call
     * starts a fresh attempt instead of replaying the failure.
     */
    private static void notifyInitResult(boolean success, @Nullable AdError adError) {
        final List<InitCallback> callbacksCopy;
        synchronized (INIT_LOCK) {
            sInitializing = false;
            sInitialized = success;
            callbacksCopy = new ArrayList<>(sPendingCallbacks);
            sPendingCallbacks.clear();
        }

        // Iterating a snapshot taken under the lock means callbacks registered during delivery
        // land in the fresh list for the next attempt.
        for (InitCallback callback : callbacksCopy) {
            deliverOnMainThread(callback, success, adError);
        }
    }

    /**
     * A null callback is ignored. Posting means the callback runs on a later main-loop turn even
     * when the caller is already on the main thread.
     */
    private static void deliverOnMainThread(@Nullable InitCallback callback, boolean success, @Nullable AdError adError) {
        if (callback == null) return;
        MAIN_HANDLER.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // On the failure path adError comes from notifyInitFail or from the SDK
                        // error conversion, and neither returns null.
                        if (success) {
                            callback.onInitSuccess();
                        } else {
                            callback.onInitFailed(adError);
                        }
                    }
                });
    }

    /**
     * Only the given callback is answered. The initializing and initialized flags and the pending
     * queue are left as they were.
     */
    private static void notifyInitFail(@Nullable InitCallback initCallback, @NonNull String message) {
        Log.e(TAG, "LormeTix SDK init fail: " + message);
        if (initCallback != null) {
            deliverOnMainThread(initCallback, false, LormeTixCustomEventError.createCustomEventInitError(message));
        }
    }

    /**
     * MediationAdConfiguration에서 app_id를 파싱합니다.
     */
    @Nullable
    private static String parseAppId(@NonNull MediationAdConfiguration mediationConfig) {
        // Returns null for a missing parameter, invalid JSON, or an absent or empty app_id.
        // optString yields an empty string for an absent key, which also maps to null.
        String parameter = mediationConfig.getServerParameters().getString("parameter");
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(parameter);
            String appId = json.optString(KEY_APP_ID);
            return TextUtils.isEmpty(appId) ? null : appId;
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse server parameter JSON: " + parameter, e);
            return null;
        }
    }

    /**
     * MediationAdConfiguration에서 ad_unit_id를 파싱합니다.
     */
    @Nullable
    static String parseAdUnitId(@NonNull MediationAdConfiguration mediationConfig) {
        // Uses the same rules as parseAppId, applied to ad_unit_id: null whenever no non-empty
        // value can be read.
        String parameter = mediationConfig.getServerParameters().getString("parameter");
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(parameter);
            String adUnitId = json.optString(KEY_AD_UNIT_ID);
            return TextUtils.isEmpty(adUnitId) ? null : adUnitId;
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse server parameter JSON: " + parameter, e);
            return null;
        }
    }

    /**
     * 모든 포맷 공통 AdConfig 빌드 헬퍼.
     * - 음소거 매핑({@link AdConfig.SoundState})
     * - mediationSource=AdMob, mediationAdUnitId, mediationTraceId(mediation extras의 unique id)
     */
    static AdConfig.Builder buildCommonAdConfig(@NonNull MediationAdConfiguration mediationAdConfiguration) {
        // The mute setting is only read from the server parameters. The mediation ad unit id and
        // trace id come from the extras.
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        AdConfig.SoundState soundState;

        // There are three states. An absent key gives DEFAULT and a true boolean gives MUTED. A
        // key present but not stored as a boolean, such as the string "true", makes
        // Bundle.getBoolean return false, which gives UNMUTED.
        if (serverParameters.containsKey(PARAM_IS_MUTED)) {
            if (serverParameters.getBoolean(PARAM_IS_MUTED)) {
                soundState = AdConfig.SoundState.MUTED;
            } else {
                soundState = AdConfig.SoundState.UNMUTED;
            }
        } else {
            soundState = AdConfig.SoundState.DEFAULT;
        }

        // Without extras, both ids stay null and are passed to the builder as null.
        Bundle mediationExtras = mediationAdConfiguration.getMediationExtras();
        String mediationUniqueId = null;
        String mediationAdUnitId = null;
        if (mediationExtras != null) {
            mediationAdUnitId = mediationExtras.getString(PARAM_MEDIATION_ADUNIT_ID);
            mediationUniqueId = mediationExtras.getString(PARAM_MEDIATION_UNIQUE_ID);
        }

        // mediationAdUnitId는 광고 유닛 ID(ad_unit_id)가 아닌 extras에서 별도 추출.
        return new AdConfig.Builder()
                .mute(soundState) // 미디에이션 전용 음소거 매핑
                .mediationSource(MEDIATION_SOURCE_ADMOB)
                .mediationAdUnitId(mediationAdUnitId)
                .mediationTraceId(mediationUniqueId);
    }

    @Override
    public VersionInfo getVersionInfo() {
        String[] data = ADAPTER_VERSION.split("\\.");
        if (data.length >= 4) {
            int major = Integer.parseInt(data[0]);
            int minor = Integer.parseInt(data[1]);
            int micro = Integer.parseInt(data[2]) * 100 + Integer.parseInt(data[3]);
            VersionInfo versionInfo = new VersionInfo(major, minor, micro);
            Log.d(TAG, "getVersionInfo() | adapterVersion=" + ADAPTER_VERSION + " -> " + versionInfo);
            return versionInfo;
        } else {
            Log.w(TAG, "getVersionInfo() | unexpected version format: " + ADAPTER_VERSION);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String sdkVersion = LormeTixAdSdk.getSdkVersion();
        String[] splits = sdkVersion.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            VersionInfo versionInfo = new VersionInfo(major, minor, micro);
            Log.d(TAG, "getSDKVersionInfo() | sdkVersion=" + sdkVersion + " -> " + versionInfo);
            return versionInfo;
        } else {
            Log.w(TAG, "getSDKVersionInfo() | unexpected version format: " + sdkVersion);
            return new VersionInfo(0, 0, 0);
        }
    }
}
