// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the initialisation settings (app id, request configuration).
package com.google.android.libraries.ads.mobile.sdk.initialization;

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;

public class InitializationConfig {
    private final String applicationId;
    private final RequestConfiguration requestConfiguration;

    private InitializationConfig(Builder builder) {
        this.applicationId = builder.applicationId;
        this.requestConfiguration = builder.requestConfiguration;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static class Builder {
        private final String applicationId;
        private RequestConfiguration requestConfiguration;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder setRequestConfiguration(RequestConfiguration requestConfiguration) {
            this.requestConfiguration = requestConfiguration;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
