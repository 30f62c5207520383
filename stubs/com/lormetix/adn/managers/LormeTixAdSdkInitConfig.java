// Stand-in for the LormeTix ad SDK class com.lormetix.adn.managers.LormeTixAdSdkInitConfig: context and app id
// for SDK init.
package com.lormetix.adn.managers;

import android.content.Context;

public class LormeTixAdSdkInitConfig {
    final Context context;
    final String appId;

    private LormeTixAdSdkInitConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
    }

    public static class Builder {
        private Context context;
        private String appId;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setAppId(String appId) { this.appId = appId; return this; }
        public LormeTixAdSdkInitConfig build() { return new LormeTixAdSdkInitConfig(this); }
    }
}
