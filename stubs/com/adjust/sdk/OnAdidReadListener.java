// Stand-in for the Adjust Android SDK's adid callback (adjust-android is not served).
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
