// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.MediationConfiguration: the server
// parameters of one mediation line, handed to Adapter.initialize.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() { return serverParameters; }
}
