// Stand-in for the Adjust Android SDK's attribution callback (adjust-android is not served).
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
