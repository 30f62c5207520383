// Stand-in for the Adjust Android SDK's AdjustThirdPartySharing (adjust-android is not served).
package com.adjust.sdk;

public class AdjustThirdPartySharing {
    public AdjustThirdPartySharing(Boolean isEnabled) {
    }

    public void addGranularOption(String partnerName, String key, String value) {
    }
}
