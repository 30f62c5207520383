// Stand-in for the TikTok Business SDK's ad revenue event (com.tiktok.appevents.base.TTAdRevenueEvent;
// not on Maven Central): built from the event's JSON parameters, which it keeps.
package com.tiktok.appevents.base;

import org.json.JSONObject;

public class TTAdRevenueEvent {
    private final JSONObject params;

    private TTAdRevenueEvent(JSONObject params) {
        this.params = params;
    }

    public static Builder newBuilder(JSONObject params) {
        return new Builder(params);
    }

    /** The kind of event and its parameters. */
    @Override
    public String toString() {
        return "ad revenue " + params;
    }

    public static class Builder {
        private final JSONObject params;

        private Builder(JSONObject params) {
            this.params = params;
        }

        public TTAdRevenueEvent build() {
            return new TTAdRevenueEvent(params);
        }
    }
}
