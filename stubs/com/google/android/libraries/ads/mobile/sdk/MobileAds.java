// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the SDK's entry point,
// initialising at once (the callback on the main thread) and having no ad inspector.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.common.AdInspectorError;
import com.google.android.libraries.ads.mobile.sdk.common.OnAdInspectorClosedListener;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, InitializationConfig config, OnAdapterInitializationCompleteListener listener) {
        // Completes on the next main-thread turn with an empty status and no real setup, unlike
        // the SDK, which starts its adapters first.
        StandIn.post(() -> listener.onAdapterInitializationComplete(new InitializationStatus()));
    }

    public static void openAdInspector(OnAdInspectorClosedListener listener) {
        // This always reports an error with code 0, unlike the SDK, which can open an inspector
        // screen.
        StandIn.post(() -> listener.onAdInspectorClosed(new AdInspectorError(0, "the ads stand-in has no ad inspector")));
    }
}
