/*
 * Forwards local-notification scheduling and cancelling to a handle held in a plain
 * SGBaseExecutor. Each operation first gets a handle asynchronously with ChainFlashback selection,
 * then chains onto the promise that the handle's method returns. The caller's promise therefore
 * settles when the handle's own work does.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.SGLocalNotification;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

public class SGLocalNotificationExecutor {
    /**
     * Unlike the other executors here, this class holds a bare SGBaseExecutor instead of extending
     * one.
     */
    private static final SGBaseExecutor<Handle> instance = new SGBaseExecutor<>();

    public static SGPromise<Void> cancel(String id) {
        // The id goes to Handle.cancel as its key parameter, the same parameter name schedule
        // uses.
        return instance
                .getItemAsync(ExecuteType.ChainFlashback)
                .thenPromise(handle -> handle.cancel(id));
    }

    public static SGPromise<Void> cancelAll() {
        return instance
                .getItemAsync(ExecuteType.ChainFlashback)
                .thenPromise(Handle::cancelAll);
    }

    public static boolean isSupport() {
        return instance.isEffective();
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    /**
     * The key identifies the notification to the handle, and the same key is what cancel later
     * takes.
     */
    public static SGPromise<Void> schedule(String key, SGLocalNotification.Param param) {
        return instance
                .getItemAsync(ExecuteType.ChainFlashback)
                .thenPromise(handle -> handle.schedule(
                        key,
                        param
                ));
    }

    public interface Handle extends Priority {
        SGPromise<Void> cancel(String key);

        SGPromise<Void> cancelAll();

        SGPromise<Void> schedule(String key, SGLocalNotification.Param param);
    }
}
