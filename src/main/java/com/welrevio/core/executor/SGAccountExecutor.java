/*
 * Keeps one process-wide current account in a volatile field and sends account changes to
 * registered listeners through the base executor. Both send methods swap the field first, then
 * call every listener with the new and the previous account; a listener that registers late gets a
 * catch-up call.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.AccountInfo;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

/**
 * Keeps the game's logged-in account and tells Listeners when it changes.
 */
public class SGAccountExecutor extends SGBaseExecutor<SGAccountExecutor.Listener> {
    private static final SGAccountExecutor instance = new SGAccountExecutor();

    /**
     * volatile so that a registration on another thread reads the latest login.
     */
    private volatile AccountInfo accountInfo = null;

    private SGAccountExecutor() {
    }

    /**
     * A listener registered after a login is told about the current account at once.
     */
    public static void registerListener(Listener listener) {
        instance.register(listener);
        AccountInfo current = instance.accountInfo;
        if (current != null) {
            // The catch-up call passes null as oldInfo; with no login yet, nothing is sent.
            listener.onAccountDidChange(current, null);
        }
    }

    /**
     * Rejects only if a listener threw.
     */
    public static SGPromise<Void> sendAccountDidLogin(AccountInfo info) {
        AccountInfo old = instance.accountInfo;
        // Set before notifying, so a listener that registers during the notifications gets the new
        // account.
        instance.accountInfo = info;
        return instance.executeConcurrencyAll(listener -> listener.onAccountDidChange(info, old));
    }

    /**
     * Unlike sendAccountDidLogin, the caller supplies oldInfo and the base executor's promise is
     * dropped, so listener failures go unreported.
     */
    public static void sendAccountDidChange(AccountInfo oldInfo, AccountInfo newInfo) {
        instance.accountInfo = newInfo;
        instance.executeConcurrencyAll(listener -> listener.onAccountDidChange(newInfo, oldInfo));
    }

    public interface Listener extends Priority {
        /**
         * info is the current account, null after a logout; oldInfo the one before it.
         */
        void onAccountDidChange(AccountInfo info, AccountInfo oldInfo);
    }
}
