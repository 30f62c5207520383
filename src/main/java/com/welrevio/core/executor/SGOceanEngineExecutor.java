/*
 * Static facade over a singleton executor that fans event reports out to registered handles.
 * Handles register and unregister through the static methods, and each reportCustomEvent call is
 * dispatched to every registered handle via executeConcurrencyAll. A channel override set by
 * setChannel is kept in a volatile field. getChannel returns that override, or the system-info
 * channel name when the override is empty.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.Statist;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGTools;

public class SGOceanEngineExecutor extends SGBaseExecutor<SGOceanEngineExecutor.Handle> {
    private static final SGOceanEngineExecutor instance = new SGOceanEngineExecutor();

    /**
     * Volatile so a channel set on one thread is seen by getChannel on another; stays null until
     * setChannel is called.
     */
    private volatile String pendingChannel;

    private SGOceanEngineExecutor() {
    }

    public static boolean isSupport() {
        // Delegates to the base executor's isEffective() for this handle registry.
        return instance.isEffective();
    }

    /**
     * 获取渠道标识。优先返回通过 setChannel 设置的渠道，否则返回系统信息中的渠道名称。
     *
     * @return 渠道标识字符串
     */
    public static String getChannel() {
        String channel = instance.pendingChannel;
        // The system channel is used whenever the override is empty by SGTools.isEmpty, including
        // before any setChannel call.
        if (SGTools.isEmpty(channel)) {
            return SGSystemExecutor.getSystemInfo().channelName;
        }
        return channel;
    }

    /**
     * 注册巨量引擎处理类
     *
     * @param handle 巨量引擎处理类
     */
    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    /**
     * 移除巨量引擎处理类
     *
     * @param handle 巨量引擎处理类
     */
    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    public static void reportCustomEvent(String eventName) {
        instance.executeConcurrencyAll(item -> item.reportCustomEvent(eventName));
    }

    public static void reportCustomEvent(String eventName, Statist.EventData[] params) {
        instance.executeConcurrencyAll(item -> item.reportCustomEvent(eventName, params));
    }

    public static void setChannel(String channel) {
            instance.pendingChannel = channel;
    }

    public interface Handle extends Priority {
        void reportCustomEvent(String eventName);

        void reportCustomEvent(String eventName, Statist.EventData[] params);
    }
}
