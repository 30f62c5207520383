/*
 * Static helpers shared by the AdMob ad objects. They report which ad source served an ad, turn a
 * precision enum into a name, build the key/value map sent with paid-revenue events, and clamp the
 * preload buffer size read from remote config.
 */
package com.welrevio.admobnextadapter;

import android.os.Bundle;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdSourceResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.welrevio.core.executor.SGConfigExecutor;

import java.util.HashMap;
import java.util.Map;

public class AdmobTool {
    /**
     * Returns "unknown" when the ad is null or no loaded ad source is reported; otherwise returns
     * the source's name.
     */
    public static String getAdSourceName(Ad ad) {
        if (ad == null)
            return "unknown";

        AdSourceResponseInfo info = ad.getResponseInfo().getLoadedAdSourceResponseInfo();
        return info != null ? info.getName() : "unknown";
    }

    /**
     * adValue must be non-null because getPrecisionType reads it unconditionally. Source and
     * mediation keys are added only when their parent objects exist, and a missing Bundle key
     * stores a null value.
     */
    public static Map<String, Object> buildPaidContent(ResponseInfo responseInfo, AdValue adValue) {
        final Map<String, Object> content = new HashMap<>();

        // Put precision type into the content.
        content.put("precisionType", getPrecisionType(adValue));
        if (responseInfo != null) {
            // Put the ad source ID and instance of the adapter that loaded the ad into the content.
            final AdSourceResponseInfo sourceResponseInfo = responseInfo.getLoadedAdSourceResponseInfo();
            if (sourceResponseInfo != null) {
                content.put("adSourceId", sourceResponseInfo.getId());
                content.put("adSourceInstanceName", sourceResponseInfo.getInstanceName());
                content.put("adSourceInstanceId", sourceResponseInfo.getInstanceId());
            }
            // Put mediation group that loaded the ad into the content.
            final Bundle extra = responseInfo.getResponseExtras();
            if (extra != null) {
                content.put("mediationGroupName", extra.getString("mediation_group_name"));
                content.put("mediationAbTestName", extra.getString("mediation_ab_test_name"));
                content.put("mediationAbTestVariant", extra.getString("mediation_ab_test_variant"));
            }
        }
        return content;
    }

    public static int getPreloadBufferSize() {
        // Clamps the configured value to the range 1–6, with 2 as the fallback argument. For
        // example, a configured 0 becomes 1, and 9 becomes 6.
        int size = Math.max(SGConfigExecutor.getValue("admob_preloaded_cache_quantity", int.class, 2), 1);
        size = Math.min(size, 6);
        return size;
    }

    public static String getPrecisionType(AdValue adValue) {
        switch (adValue.getPrecisionType()) {
            case UNKNOWN:
                return "UNKNOWN";
            case ESTIMATED:
                return "ESTIMATED";
            case PUBLISHER_PROVIDED:
                return "PUBLISHER_PROVIDED";
            case PRECISE:
                return "PRECISE";
        }
        // Reached for any precision value not matched by the cases above.
        return "Invalid";
    }
}
