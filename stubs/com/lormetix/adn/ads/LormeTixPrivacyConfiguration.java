// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.LormeTixPrivacyConfiguration: the age-restricted
// (COPPA) flag, dropped.
package com.lormetix.adn.ads;

public class LormeTixPrivacyConfiguration {
    public static void setAgeRestrictedUser(boolean ageRestricted) {
    }
}
