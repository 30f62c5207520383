/*
 * Routes Firebase calls to two registries: this executor holds the analytics handles, and a
 * private nested SGBaseExecutor holds the remote config handles. Events and user settings go to
 * every analytics handle concurrently. Id lookups pick one handle with ChainFlashback and chain
 * its own promise. Remote config reads pick a config handle synchronously and fall back to fixed
 * defaults.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.Statist;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

/**
 * Facade over the Firebase analytics handles and, in a second registry, the remote config handles.
 * Events and user data go to every analytics handle; ids come from the one with the highest
 * priority. With no handle the events are dropped, the id promises reject with "no executable
 * objects", and the remote config answers false, 0, "" and not ready.
 */
public class SGFirebaseExecutor extends SGBaseExecutor<SGFirebaseExecutor.Handle> {

    private final static SGFirebaseExecutor instance = new SGFirebaseExecutor();

    /**
     * Kept apart from the analytics registry: config handles never receive analytics calls, and
     * registerConfigHandle is the only way in.
     */
    private final SGBaseExecutor<ConfigHandle> configExecutor = new SGBaseExecutor<>();

    private SGFirebaseExecutor() {
    }

    public interface Handle extends Priority {
        /**
         * datas is handed to every handle by reference, so all handles see one shared array.
         */
        void event_custom(String eventName, Statist.EventData[] datas);

        void setDefaultEventDatas(Statist.EventData[] datas);

        void setUserId(String userId);

        void setUserProperty(String name, String value);

        SGPromise<String> getAppInstanceId();

        SGPromise<String> getFirebaseInstallId();
    }

    public interface ConfigHandle extends Priority {
        boolean getRemoteConfigsBooleanValue(String key);

        double getRemoteConfigsDoubleValue(String key);

        long getRemoteConfigsLongValue(String key);

        String getRemoteConfigsStringValue(String key);

        boolean isRemoteConfigsReady();
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void registerConfigHandle(ConfigHandle handle) {
        instance.configExecutor.register(handle);
    }

    public static boolean isSupport() {
        // Asks only the analytics registry; a registered config handle on its own does not make
        // this true.
        return instance.isEffective();
    }

    private static SGPromise<Handle> pick() {
        return instance.getItemAsync(ExecuteType.ChainFlashback);
    }

    private static ConfigHandle config() {
        // Uses getItem, not getItemAsync, so the reads below return plain values at once rather
        // than promises.
        return instance.configExecutor.getItem(ExecuteType.ChainFlashback);
    }

    public static void event_custom(String eventName, Statist.EventData[] datas) {
        instance.executeConcurrencyAll(item -> item.event_custom(eventName, datas));
    }

    public static void setDefaultEventDatas(Statist.EventData[] datas) {
        instance.executeConcurrencyAll(item -> item.setDefaultEventDatas(datas));
    }

    public static void setUserId(String userId) {
        // A null userId is passed to every handle unchanged; what it means is up to each handle.
        instance.executeConcurrencyAll(item -> item.setUserId(userId));
    }

    public static void setUserProperty(String name, String value) {
        instance.executeConcurrencyAll(item -> item.setUserProperty(name, value));
    }

    public static SGPromise<String> getAppInstanceId() {
        // Rejects when no analytics handle can be picked; otherwise it settles as the handle's own
        // promise does.
        return pick().thenPromise(Handle::getAppInstanceId);
    }

    public static SGPromise<String> getFirebaseInstallId() {
        return pick().thenPromise(Handle::getFirebaseInstallId);
    }

    public static boolean getRemoteConfigsBooleanValue(String key) {
        ConfigHandle it = config();
        // Example: before any config handle registers, key x reads false, 0, 0 and "" from the
        // four getters.
        if (it == null) return false;
        return it.getRemoteConfigsBooleanValue(key);
    }

    public static double getRemoteConfigsDoubleValue(String key) {
        ConfigHandle it = config();
        // A fallback 0 looks the same as a real zero, so check isRemoteConfigsReady when the
        // difference matters.
        if (it == null) return 0;
        return it.getRemoteConfigsDoubleValue(key);
    }

    public static long getRemoteConfigsLongValue(String key) {
        ConfigHandle it = config();
        if (it == null) return 0;
        return it.getRemoteConfigsLongValue(key);
    }

    /**
     * "" with no handle, as Firebase answers for a key it does not have.
     */
    public static String getRemoteConfigsStringValue(String key) {
        ConfigHandle it = config();
        if (it == null) return "";
        return it.getRemoteConfigsStringValue(key);
    }

    public static boolean isRemoteConfigsReady() {
        ConfigHandle it = config();
        // False with no handle, so readiness is only reported once a config handle has registered.
        if (it == null) return false;
        return it.isRemoteConfigsReady();
    }
}
