// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the initialisation settings (app id, request configuration).
package com.google.android.libraries.ads.mobile.sdk.initialization;

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;

public class InitializationConfig {
    private InitializationConfig(Builder builder) {
    }

    public static class Builder {
        /**
         * The application id is dropped, and so is the request configuration set below.
         */
        public Builder(String applicationId) {
        }

        public Builder setRequestConfiguration(RequestConfiguration requestConfiguration) {
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
