// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): request settings (test device ids).
package com.google.android.libraries.ads.mobile.sdk.common;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    /**
     * The test device ids are not kept and change nothing here.
     */
    private RequestConfiguration(List<String> testDeviceIds) {
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
