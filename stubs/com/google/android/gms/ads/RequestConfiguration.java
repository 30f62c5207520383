// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.RequestConfiguration: the app's
// child-directed and under-age-of-consent tags (unspecified unless set).
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private final int childDirected;
    private final int underAge;

    RequestConfiguration(int childDirected, int underAge) {
        this.childDirected = childDirected;
        this.underAge = underAge;
    }

    public int getTagForChildDirectedTreatment() { return childDirected; }
    public int getTagForUnderAgeOfConsent() { return underAge; }
}
