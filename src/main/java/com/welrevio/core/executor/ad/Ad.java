/*
 * Plain data holders with public fields and no logic. The Value classes form a chain: ShowValue
 * adds location and source to BaseValue, and CompleteValue and RevenueValue build on ShowValue.
 * The Param classes stand alone.
 */
package com.welrevio.core.executor.ad;

import java.util.Map;

/**
 * Values handed to the ad cycles (and through WELREVIO.AdCycleListener to the game), and the
 * parameters ad objects report with.
 */
public class Ad {

    public static class BaseValue {
        public String arg;//广告位id
        public String adName;
        public String channel;
        public SGAdEnum.AdType adType;
    }

    public static class LoadValue extends BaseValue {
        public long loadTime;//加载耗时(毫秒)
    }

    public static class ShowValue extends BaseValue {
        public String adLocation;
        public String adSource;
    }

    /**
     * Adds no fields. It is its own type so that close events, which on_adCycle_didClosed
     * receives, are told apart from show events.
     */
    public static class CompleteValue extends ShowValue {
    }

    public static class RevenueValue extends ShowValue {
        public String currency;
        public double price;
        public Map<String, Object> content;
    }

    /**
     * Does not extend BaseValue, so it carries no adName. It repeats arg, adType and channel
     * itself.
     */
    public static class RequestValue {
        public String arg;
        public SGAdEnum.AdType adType;
        public String channel;
        public String adLocation;
        public boolean isLoaded;
    }

    public static class PlayValue {
        public String adLocation;
        public SGAdEnum.AdType adType;
        public boolean isReady;
    }

    public static class ShowParam {
        public String adSource;
    }

    public static class CloseParam {
        public String adSource;
    }

    /**
     * Carries the same revenue fields as RevenueValue, but without the placement data from
     * BaseValue.
     */
    public static class AdPaidParam {
        public String adSource;
        public String currency;
        public double price;
        public Map<String, Object> content;
    }
}
