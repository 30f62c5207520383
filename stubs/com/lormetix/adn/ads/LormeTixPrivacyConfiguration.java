// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.LormeTixPrivacyConfiguration: the age-restricted
// (COPPA) flag for later requests.
package com.lormetix.adn.ads;

public class LormeTixPrivacyConfiguration {
    private static boolean ageRestrictedUser;

    public static void setAgeRestrictedUser(boolean ageRestricted) {
        ageRestrictedUser = ageRestricted;
    }
}
