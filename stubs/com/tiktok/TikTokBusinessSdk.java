// Stand-in for the TikTok Business SDK (com.tiktok.TikTokBusinessSdk; not on Maven Central): it
// starts at once and reports success, and prints one line for each thing it is handed ("[tiktok] ...").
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
        private String appId;
        private String ttAppId;
        private boolean debugMode;
        private LogLevel logLevel = LogLevel.INFO;

        /**
         * Both arguments are dropped in this stub; the TikTok SDK keeps the application and needs
         * the secret to report events.
         */
        public TTConfig(Application application, String appSecret) {
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            debugMode = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        System.out.println("[tiktok] initializeSdk appId=" + config.appId + " ttAppId=" + config.ttAppId
                + " debugMode=" + config.debugMode + " logLevel=" + config.logLevel);
        callback.success();
    }

    public static void trackTTEvent(TTAdRevenueEvent event) {
        System.out.println("[tiktok] trackTTEvent " + event);
    }
}
