// Stand-in for the Adjust Android SDK (com.adjust.sdk.Adjust; adjust-android is not served): it
// answers at once as an SDK that has no attribution server and no Google ad id: adid null, an empty
// attribution, Google ad id null. Events and settings are dropped.
package com.adjust.sdk;

import android.content.Context;

public class Adjust {
    public static void initSdk(AdjustConfig adjustConfig) {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
    }

    public static void gdprForgetMe(Context context) {
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(null);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(new AdjustAttribution());
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        listener.onGoogleAdIdRead(null);
    }
}
