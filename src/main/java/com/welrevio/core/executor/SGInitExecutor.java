/*
 * Starts SDK initialization once, behind a once-only flag. startWork saves the settings through
 * SGSettingExecutor and sets isStart under a lock. After SGModulesExecutor's load promise
 * completes, it runs the registered init handles in descending priority with EndType.All. The
 * shared completePromise is settled from that run and handed out through getCompletePromise, so
 * every startWork caller, first or later, waits on the same result.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;

/**
 * Runs once per process from initSdk: stores the settings, waits until the modules are loaded and
 * registered, then runs every init Handle (e.g. CMP's).
 */
public class SGInitExecutor extends SGBaseExecutor<SGInitExecutor.Handle> {
    private static final String TAG = "SGInitExecutor";
    private static final SGInitExecutor instance = new SGInitExecutor();

    /**
     * Settled through resolveValue only: null means every handle finished, a string carries the
     * error text.
     */
    private final SGPromise<String> completePromise = new SGPromise<>();
    /**
     * Volatile, so isStart() on another thread sees the flag once setStart has set it under the
     * lock.
     */
    private volatile boolean isStart = false;

    private SGInitExecutor() {
    }

    public static boolean isStart() {
        return instance.isStart;
    }

    public static SGPromise<String> getCompletePromise() {
        return instance.completePromise.copy();
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    /**
     * Every call stores its settings; only the first one starts the init handles.
     */
    public static SGPromise<String> startWork(SettingParam param) {
        SGLog.info(TAG, "startWork");
        SGSettingExecutor.initWithParam(param);
        instance.setStart();
        return getCompletePromise();
    }

    /**
     * The check and the set share one lock, so two concurrent startWork calls cannot both get past
     * it. The long-running work below runs outside the lock.
     */
    private void setStart() {
        synchronized (this) {
            if (isStart) {
                return;
            }
            isStart = true;
        }
        // Handles run after module loading has ended, failed or not, so the plug-ins' own handles
        // are registered by then.
        SGModulesExecutor.getLoadCompletePromise().whenComplete((msg, loadError) -> {
            // SGCMPExecutor registers its init handle when its class loads.
            SGCMPExecutor.getAuthority();
            // EndType.All means one failing handle does not stop the others from running their
            // onStartInit.
            executeAsync(new AsyncParam<Handle, Void>(ExecuteType.ChainFlashback)
                    .setEndType(EndType.All)
                    .setHandle((handle, value) -> handle.onStartInit()))
                    .whenComplete((value, error) -> {
                        SGLog.info(TAG, "complete:" + error);
                        // completePromise is always resolved, never rejected; a failure arrives as
                        // its text. For example, "complete:null" in the log means every handle
                        // succeeded.
                        completePromise.resolveValue(error == null ? null : error.toString());
                    });
        });
    }

    public interface Handle extends Priority {
        SGPromise<Void> onStartInit();
    }
}
