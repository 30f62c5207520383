// Stand-in for the Adjust Android SDK (com.adjust.sdk.Adjust; adjust-android is not served). It plays
// the SDK with Adjust's server answering at once: initSdk gives the install its adid (32 hex digits,
// made once and kept in the app's preferences, as the SDK keeps it) and an organic attribution (no ad
// brought the install) carrying that adid. It prints one line for each thing it is handed ("[adjust] ...").
// The Google advertising id is Google Play services' (the SDK asks the device's Play services for it, and
// answers null on a device without them): Robolectric's Android has no Google Play services, so it is null.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

public class Adjust {
    private static final Gson GSON = new Gson();

    private static String adid;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        System.out.println("[adjust] initSdk " + GSON.toJson(adjustConfig));
        SharedPreferences preferences = adjustConfig.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        adid = preferences.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("adid", adid).apply();
        }
        attribution = new AdjustAttribution();
        attribution.adid = adid;
        attribution.network = "Organic";
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println("[adjust] trackEvent " + GSON.toJson(event));
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        System.out.println("[adjust] trackAdRevenue " + GSON.toJson(adRevenue));
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        System.out.println("[adjust] trackThirdPartySharing " + GSON.toJson(thirdPartySharing));
    }

    /**
     * Only prints here; the Adjust SDK sends a forget request for the install and disables itself,
     * while this stub keeps tracking afterwards.
     */
    public static void gdprForgetMe(Context context) {
        System.out.println("[adjust] gdprForgetMe");
    }

    /**
     * Answers at once, with null before initSdk; the Adjust SDK waits and calls back once the adid
     * is known.
     */
    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        listener.onGoogleAdIdRead(null);
    }
}
