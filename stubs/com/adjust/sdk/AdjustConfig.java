// Stand-in for the Adjust Android SDK's AdjustConfig (adjust-android is not served).
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {
    final transient Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private List<String> urlStrategyDomains;
    private Boolean useSubdomains;
    private Boolean isDataResidency;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        urlStrategyDomains = domains;
        this.useSubdomains = useSubdomains;
        this.isDataResidency = isDataResidency;
    }
}
