// Stand-in for the TikTok Business SDK's ad revenue event (com.tiktok.appevents.base.TTAdRevenueEvent;
// not on Maven Central): built from the event's JSON parameters.
package com.tiktok.appevents.base;

import org.json.JSONObject;

public class TTAdRevenueEvent {

    public static Builder newBuilder(JSONObject params) {
        return new Builder();
    }

    public static class Builder {
        public TTAdRevenueEvent build() {
            return new TTAdRevenueEvent();
        }
    }
}
