/*
 * Routes Adjust calls to registered handles through the base executor. Events go to every handle
 * concurrently, while lookups pick one handle with ChainFlashback. getAdid picks synchronously
 * through getItem; the promise lookups pick through getItemAsync chained with thenPromise, so a
 * failed pick and a failed handle both reach the caller as a rejection.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.AdjustAscribe;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

/**
 * Facade over the Adjust handles. Events go to every handle; ids and attribution come from the
 * handle with the highest priority. With no handle the events are dropped, getAdid answers null and
 * the promises reject with "no executable objects".
 */
public class SGAdjustExecutor extends SGBaseExecutor<SGAdjustExecutor.Handle> {

    private final static SGAdjustExecutor instance = new SGAdjustExecutor();

    private SGAdjustExecutor() {
    }

    public interface Handle extends Priority {
        void event_custom(String eventToken);

        /**
         * price is a float and keeps about seven significant digits: 123456.78 is stored as
         * 123456.78125.
         */
        void event_revenue(String eventToken, float price, String currency, String transactionId);

        /** The cached adid, without asking the SDK. */
        String getAdid();

        SGPromise<String> getAdidPromise();

        SGPromise<AdjustAscribe> getAdjustAscribe();

        SGPromise<String> getGoogleAdId();
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static boolean isSupport() {
        return instance.isEffective();
    }

    private static SGPromise<Handle> pick() {
        // Uses the same ChainFlashback selection type as getAdid.
        return instance.getItemAsync(ExecuteType.ChainFlashback);
    }

    public static void event_custom(String eventToken) {
        // The returned promise is dropped, so a handle that throws does not reach the caller.
        instance.executeConcurrencyAll(item -> item.event_custom(eventToken));
    }

    public static void event_revenue(String eventToken, float price, String currency, String transactionId) {
        instance.executeConcurrencyAll(item -> item.event_revenue(eventToken, price, currency, transactionId));
    }

    public static String getAdid() {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return null;
        return it.getAdid();
    }

    public static SGPromise<String> getAdidPromise() {
        // Example: with no handle, pick rejects, and this rejects the same way without calling any
        // handle.
        return pick().thenPromise(Handle::getAdidPromise);
    }

    public static SGPromise<String> getGoogleAdId() {
        return pick().thenPromise(Handle::getGoogleAdId);
    }

    public static SGPromise<AdjustAscribe> getAdjustAscribe() {
        return pick().thenPromise(Handle::getAdjustAscribe);
    }
}
