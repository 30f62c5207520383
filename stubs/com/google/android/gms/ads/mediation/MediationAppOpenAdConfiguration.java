// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {
    /**
     * Takes only three arguments; the SDK's constructor also takes the bid response, watermark and
     * request tags.
     */
    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        super(context, serverParameters, mediationExtras);
    }
}
