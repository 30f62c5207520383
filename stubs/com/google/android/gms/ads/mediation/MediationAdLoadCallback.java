// Stand-in for the Google Mobile Ads interface com.google.android.gms.ads.mediation.MediationAdLoadCallback: the
// adapter answers a load with the loaded ad (getting back the callback for its events) or an error.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);
    void onFailure(AdError adError);
}
