// Stand-in for the LormeTix ad SDK entry point com.lormetix.adn.managers.LormeTixAdSdk: the SDK version and init,
// which succeeds at once with a context and an app id and fails without one. No network.
package com.lormetix.adn.managers;

import android.text.TextUtils;

import com.lormetix.adn.ads.LormeTixAdError;

public class LormeTixAdSdk {
    private static final LormeTixAdSdk INSTANCE = new LormeTixAdSdk();

    public static String getSdkVersion() { return "2.5.1"; }

    public static LormeTixAdSdk getInstance() { return INSTANCE; }

    public void init(LormeTixAdSdkInitConfig config, OnStartListener listener) {
        if (config.context == null || TextUtils.isEmpty(config.appId)) {
            listener.onStartFailed(new LormeTixAdError(1001, "context and app id are required"));
            return;
        }
        listener.onStartComplete();
    }
}
