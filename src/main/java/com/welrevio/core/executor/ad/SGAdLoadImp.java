/*
 * Tracks whether an ad object has a loaded ad and drives its loads. getLoadBase picks a strategy,
 * and startWork registers it as a cycle observer on the Handle. The load and show events that come
 * back through that registration update isReady and settle the promise that shows wait on. Base
 * loads only on demand; Preload adds automatic loads on top of the same bookkeeping.
 */
package com.welrevio.core.executor.ad;

import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTimer;

/**
 * Load strategies of an ad object. Both follow the object's load cycle: preload loads at start,
 * again after each close or show failure, and retries a failed load after a while; ordinary loads
 * only when a show asks for the ad.
 */
public class SGAdLoadImp {
    /**
     * Delay passed to SGTimer.setTimeout before a failed preload is tried again: 10 * 1000 =
     * 10000.
     */
    private static final long RELOAD_DELAY = 10 * 1000;

    public interface Handle {
        //开始一次加载,正在加载时跳过
        void loadAd();

        void registerCycle(SGAdObjCycle cycle);

        void removeCycle(SGAdObjCycle cycle);
    }

    public static Base getLoadBase(SGAdEnum.LoadType loadType, Handle handle) {
        // Any load type other than preload, null included, gives the on-demand Base.
        return loadType == SGAdEnum.LoadType.preload ? new Preload(handle) : new Base(handle);
    }

    public static class Base implements SGAdObjCycle {
        protected final Handle handle;
        private boolean isReady = false;
        /**
         * Handed to every show that waits for the load in progress; settled by its result.
         */
        private SGPromise<Void> waitPromise = null;

        /**
         * Private, so instances come only from getLoadBase.
         */
        private Base(Handle handle) {
            this.handle = handle;
        }

        public void startWork() {
            // Must be called before loadPromise. Without this registration the load results never
            // arrive, isReady stays false and a waiting promise never settles.
            handle.registerCycle(this);
        }

        public boolean isReady() {
            return isReady;
        }

        /**
         * Resolves at once when an ad is loaded. Otherwise asks for a load and settles with it.
         */
        public SGPromise<Void> loadPromise() {
            if (isReady) {
                return SGPromise.resolve(null);
            }
            if (waitPromise == null) {
                waitPromise = new SGPromise<>();
            }
            // The promise is taken before loadAd, because loadAd may report success at once and
            // clear waitPromise; returning the field afterwards could give null. Two shows during
            // one load get the same promise, and the Handle skips the second loadAd.
            SGPromise<Void> promise = waitPromise;
            handle.loadAd();
            return promise;
        }

        @Override
        public void on_adCycle_loadSuccess(Ad.LoadValue value) {
            isReady = true;
            SGPromise<Void> promise = waitPromise;
            // Cleared before resolving, so a callback that calls loadPromise again finds isReady
            // true instead of the promise just settled.
            waitPromise = null;
            if (promise != null) {
                promise.resolveValue(null);
            }
        }

        @Override
        public void on_adCycle_loadFailed(Ad.LoadValue value, SGError error) {
            isReady = false;
            SGPromise<Void> promise = waitPromise;
            waitPromise = null;
            if (promise != null) {
                // After a failure, the next loadPromise starts with a new promise and a new load.
                promise.rejectException(new SGException(error.code, error.errMsg));
            }
        }

        //广告已被使用
        @Override
        public void on_adCycle_showSuccess(Ad.ShowValue value) {
            isReady = false;
        }

        @Override
        public void on_adCycle_showFailed(Ad.ShowValue value, SGError error) {
            isReady = false;
        }
    }

    private static class Preload extends Base {
        private Preload(Handle handle) {
            super(handle);
        }

        @Override
        public void startWork() {
            super.startWork();
            handle.loadAd();
        }

        @Override
        public void on_adCycle_loadFailed(Ad.LoadValue value, SGError error) {
            // Calls super first, so waiting shows are rejected before the retry is scheduled. The
            // retry repeats after each 10000 delay while loads keep failing.
            super.on_adCycle_loadFailed(value, error);
            SGTimer.setTimeout(handle::loadAd, RELOAD_DELAY);
        }

        @Override
        public void on_adCycle_showFailed(Ad.ShowValue value, SGError error) {
            super.on_adCycle_showFailed(value, error);
            handle.loadAd();
        }

        @Override
        public void on_adCycle_didClosed(Ad.CompleteValue value) {
            // isReady was already cleared at showSuccess, so only a new load is needed here.
            handle.loadAd();
        }
    }
}
