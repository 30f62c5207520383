// Stand-in for Google Play Games Services v2's PlayerGameEvent (play-services-games-v2 is not
// served): an event name with typed properties.
package com.google.android.gms.games.playergameevent;

public class PlayerGameEvent {

    public static final class Builder {
        public Builder(String eventName) {
        }

        public Builder addProperty(String key, long value) {
            return this;
        }

        public Builder addProperty(String key, double value) {
            return this;
        }

        public Builder addProperty(String key, boolean value) {
            return this;
        }

        public Builder addProperty(String key, String value) {
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent();
        }
    }
}
