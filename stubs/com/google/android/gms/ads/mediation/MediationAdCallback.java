// Stand-in for the Google Mobile Ads interface com.google.android.gms.ads.mediation.MediationAdCallback: the
// events an adapter reports for a loaded ad.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();
    void reportAdClicked();
    void onAdOpened();
    void onAdClosed();
}
