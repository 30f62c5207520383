// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the ad source that filled a request.
package com.google.android.libraries.ads.mobile.sdk.common;

public class AdSourceResponseInfo {
    private final String name;
    private final String id;
    private final String instanceName;
    private final String instanceId;

    public AdSourceResponseInfo(String name, String id, String instanceName, String instanceId) {
        this.name = name;
        this.id = id;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
