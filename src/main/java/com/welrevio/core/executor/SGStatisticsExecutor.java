/*
 * Exposes two static logging calls that wrap their arguments in lambdas and pass them to
 * executeConcurrencyAll on the single private instance.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.Statist;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;

/**
 * Forwards the game's generic statistics to every registered Handle. With none registered the
 * events are dropped.
 */
public class SGStatisticsExecutor extends SGBaseExecutor<SGStatisticsExecutor.Handle> {

    private final static SGStatisticsExecutor instance = new SGStatisticsExecutor();

    private SGStatisticsExecutor() {
    }

    public interface Handle extends Priority {
        void event_log(int type, String data);

        void event_role(Statist.EventRole role);
    }

    public static void event_log(int type, String data) {
        // No checks are made here, so a null or empty data string reaches the handles as it is.
        instance.executeConcurrencyAll(item -> item.event_log(type, data));
    }

    public static void event_role(Statist.EventRole role) {
        instance.executeConcurrencyAll(item -> item.event_role(role));
    }
}
