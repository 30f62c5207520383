// Stand-in for the Adjust Android SDK's AdjustAttribution (adjust-android is not served): the
// attribution fields the app reads, all null when there is no attribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
