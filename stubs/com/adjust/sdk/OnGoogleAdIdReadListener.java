// Stand-in for the Adjust Android SDK's Google ad id callback (adjust-android is not served).
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener {
    void onGoogleAdIdRead(String googleAdId);
}
