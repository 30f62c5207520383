/*
 * Runs a module's one-time startup and reports its progress through a shared promise. startWork
 * creates the promise once under a lock and calls the initModule hook. On success it runs
 * onInitModule before fulfilling the promise, and a failure in either step rejects it.
 * getConfigMsg reads the promise state to give progress text.
 */
package com.welrevio.core.module;

import com.welrevio.core.SGException;
import com.welrevio.core.tools.SGPromise;

public abstract class SGModuleBase implements Priority {
    /**
     * Stays null until startWork first runs, which getConfigMsg reports as not yet started.
     */
    private SGPromise<Void> configPromise;

    protected abstract void onInitModule();

    /*
     * 外部需要初始化模块必须执行，多次调用没影响
     * */
    public SGPromise<Void> startWork() {
        synchronized (this) {
            if (this.configPromise == null) {
                this.configPromise = new SGPromise<>();
                // With the default initModule, the listener is called straight away, so
                // onInitModule runs while this lock is held.
                this.initModule(new Listener() {
                    @Override
                    public void onInitFail(SGException error) {
                        SGModuleBase.this.configPromise.rejectException(error);
                    }

                    @Override
                    public void onInitSuccess() {
                        try {
                            SGModuleBase.this.onInitModule();
                            SGModuleBase.this.configPromise.resolveValue(null);
                        } catch (Throwable e) {
                            SGModuleBase.this.configPromise.rejectException(new SGException(e));
                        }
                    }
                });
            }
            return this.configPromise;
        }
    }

    public String getConfigMsg() {
        if (this.configPromise == null) return "还未初始化";
        SGPromise.State configState = this.configPromise.getState();
        if (configState == SGPromise.State.Pending) {
            return "初始化中...";
        } else if (configState == SGPromise.State.Fulfilled) {
            return "初始化成功";
        } else {
            return this.configPromise.getException().toString();
        }
    }


    public interface Listener {
        void onInitSuccess();

        void onInitFail(SGException error);
    }

    /**
     * Overrides may call the listener later. If neither listener method is ever called, the
     * promise stays Pending.
     */
    protected void initModule(Listener listener) {
        listener.onInitSuccess();
    }
}
