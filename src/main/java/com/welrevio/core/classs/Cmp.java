/*
 * Holds advertising consent state: Authority derives its three permissions from the EEA flag,
 * mutableCopy duplicates all four fields, and toString goes through SGTools.serializeObject.
 */
package com.welrevio.core.classs;

import com.welrevio.core.tools.SGTools;

public class Cmp {

    /**
     * The consent a CMP gives. Outside the EEA no consent is asked, so everything is allowed.
     */
    public static class Authority {
        public boolean isEEA;
        public boolean createProfilesForPersonalisedAdvertising;
        public boolean useProfilesToSelectPersonalisedAdvertising;
        public boolean measureAdvertisingPerformance;

        public Authority(boolean isEEA) {
            this.isEEA = isEEA;
            // Example: new Authority(true) starts with all three permissions false until consent
            // sets them; new Authority(false) has all three true.
            this.createProfilesForPersonalisedAdvertising = !isEEA;
            this.useProfilesToSelectPersonalisedAdvertising = !isEEA;
            this.measureAdvertisingPerformance = !isEEA;
        }

        public Authority mutableCopy() {
            // The constructor's derived values are then overwritten, so the copy matches this
            // object even after its permissions changed.
            Authority copy = new Authority(isEEA);
            copy.createProfilesForPersonalisedAdvertising = createProfilesForPersonalisedAdvertising;
            copy.useProfilesToSelectPersonalisedAdvertising = useProfilesToSelectPersonalisedAdvertising;
            copy.measureAdvertisingPerformance = measureAdvertisingPerformance;
            return copy;
        }

        @Override
        public String toString() {
            return SGTools.serializeObject(this);
        }
    }
}
