// Stand-in for the TikTok Business SDK (com.tiktok.TikTokBusinessSdk; not on Maven Central): it
// starts at once and reports success, and drops every tracked event.
package com.tiktok;

import android.app.Application;

import com.tiktok.appevents.base.TTAdRevenueEvent;

public class TikTokBusinessSdk {

    public enum LogLevel {
        NONE, INFO, WARN, DEBUG
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        public TTConfig(Application application, String appSecret) {
        }

        public TTConfig setAppId(String appId) {
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            return this;
        }

        public TTConfig openDebugMode() {
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            return this;
        }
    }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        callback.success();
    }

    public static void trackTTEvent(TTAdRevenueEvent event) {
    }
}
