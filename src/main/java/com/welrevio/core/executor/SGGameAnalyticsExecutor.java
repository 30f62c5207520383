/*
 * Routes game analytics calls from static methods to one private instance. Each event method wraps
 * its arguments in a lambda and hands it to executeConcurrencyAll, which invokes it on the
 * registered handles. The two remote-config reads ask only the first handle in ChainFlashback
 * order, and give a fixed answer when there is none. Nothing is queued in this class, so an event
 * reaches only the handles registered at the time it is sent.
 */
package com.welrevio.core.executor;

import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;

import org.json.JSONObject;

import java.util.Map;

/**
 * Forwards GameAnalytics events to every registered Handle; the remote config comes from the
 * handle with the highest priority. No GameAnalytics module is packaged, so without a handle the
 * events are dropped, isSupport is false and the remote config is not ready and answers null.
 */
public class SGGameAnalyticsExecutor extends SGBaseExecutor<SGGameAnalyticsExecutor.Handle> {

    /**
     * The only instance. The private constructor below keeps every caller on the static methods,
     * which all act on this object's handle list.
     */
    private final static SGGameAnalyticsExecutor instance = new SGGameAnalyticsExecutor();

    private SGGameAnalyticsExecutor() {
    }

    /**
     * Implemented by an analytics module and registered with the executor. The executor passes
     * every argument through unchanged and does no checks, so the meaning of the int codes and of
     * mergeFields belongs to the implementation.
     */
    public interface Handle extends Priority {
        void event_custom(String eventId, String[] args, String extra);

        void setGlobalCustomEventFields(Map<String, Object> fields);

        void addBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                              String receiptInfo, String receipt, String signature,
                              Map<String, Object> fields, boolean mergeFields);

        void addResourceEvent(int flowType, String currency, float amount, String itemType, String itemId,
                              Map<String, Object> fields, boolean mergeFields);

        void addProgressionEvent(int status, String progression01, String progression02, String progression03,
                                 double score, Map<String, Object> fields, boolean mergeFields);

        void addDesignEvent(String eventId, double value, Map<String, Object> fields, boolean mergeFields);

        void addAdEvent(int adAction, int adType, String adSdkName, String adPlacement, int noAdReason,
                        long duration, Map<String, Object> fields, boolean mergeFields);

        void addImpressionEvent(String id, String acquisitionCost, JSONObject data,
                                Map<String, Object> fields, boolean mergeFields);

        boolean isRemoteConfigsReady();

        String getRemoteConfigsValueAsString(String key);
    }

    /**
     * Reads isEffective of the base executor, so callers can test it before building costly event
     * arguments.
     */
    public static boolean isSupport() {
        return instance.isEffective();
    }

    /**
     * The lambda captures the arguments, so every handle receives the same args array object and
     * the same strings, not copies.
     */
    public static void event_custom(String eventId, String[] args, String extra) {
        instance.executeConcurrencyAll(item -> item.event_custom(eventId, args, extra));
    }

    /**
     * The same fields map object goes to every handle. A handle that keeps it will see later
     * changes the caller makes to that map.
     */
    public static void setGlobalCustomEventFields(Map<String, Object> fields) {
        instance.executeConcurrencyAll(item -> item.setGlobalCustomEventFields(fields));
    }

    /**
     * The ten values are forwarded in the order the Handle method declares them. Swapping
     * receiptInfo, receipt and signature would still compile, because all three are strings.
     */
    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                                        String receiptInfo, String receipt, String signature,
                                        Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addBusinessEvent(currency, amount, itemType, itemId, cartType,
                receiptInfo, receipt, signature, fields, mergeFields));
    }

    public static void addResourceEvent(int flowType, String currency, float amount, String itemType, String itemId,
                                        Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addResourceEvent(flowType, currency, amount, itemType, itemId, fields, mergeFields));
    }

    public static void addProgressionEvent(int status, String progression01, String progression02, String progression03,
                                           double score, Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addProgressionEvent(status, progression01, progression02, progression03,
                score, fields, mergeFields));
    }

    public static void addDesignEvent(String eventId, double value, Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addDesignEvent(eventId, value, fields, mergeFields));
    }

    public static void addAdEvent(int adAction, int adType, String adSdkName, String adPlacement, int noAdReason,
                                  long duration, Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addAdEvent(adAction, adType, adSdkName, adPlacement, noAdReason,
                duration, fields, mergeFields));
    }

    public static void addImpressionEvent(String id, String acquisitionCost, JSONObject data,
                                          Map<String, Object> fields, boolean mergeFields) {
        instance.executeConcurrencyAll(item -> item.addImpressionEvent(id, acquisitionCost, data, fields, mergeFields));
    }

    /**
     * Only the first handle in ChainFlashback order is asked. A lower-priority handle that is
     * ready is never consulted.
     */
    public static boolean isRemoteConfigsReady() {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return false;
        return it.isRemoteConfigsReady();
    }

    /**
     * Asks the same single handle as isRemoteConfigsReady. A null result can come from having no
     * handle or from the handle itself, and callers cannot tell which.
     */
    public static String getRemoteConfigsValueAsString(String key) {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return null;
        return it.getRemoteConfigsValueAsString(key);
    }
}
