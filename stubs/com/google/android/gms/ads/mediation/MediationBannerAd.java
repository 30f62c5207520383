// Stand-in for the Google Mobile Ads interface com.google.android.gms.ads.mediation.MediationBannerAd.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
