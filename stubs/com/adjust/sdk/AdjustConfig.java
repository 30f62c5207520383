// Stand-in for the Adjust Android SDK's AdjustConfig (adjust-android is not served).
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
    }
}
