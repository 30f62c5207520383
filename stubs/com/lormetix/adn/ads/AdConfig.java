// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.AdConfig: per-request options (sound, mediation
// source and ids). The stand-in serves no real ads, so it keeps none of them.
package com.lormetix.adn.ads;

public class AdConfig {
    public enum SoundState { MUTED, UNMUTED, DEFAULT }

    public static class Builder {
        public Builder mute(SoundState soundState) { return this; }
        public Builder mediationSource(String source) { return this; }
        public Builder mediationAdUnitId(String adUnitId) { return this; }
        public Builder mediationTraceId(String traceId) { return this; }
        public AdConfig build() { return new AdConfig(); }
    }
}
