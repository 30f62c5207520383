// Stand-in for the Adjust Android SDK's AdjustAttribution (adjust-android is not served): the
// install's adid and the attribution fields the app reads, null where the install has none.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
