/*
 * Forwards update checks and moment-screen requests to the highest-ranked registered Handle. Each
 * call does nothing when no handle is registered, so callers get no result and no error.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.WELREVIO;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;

public class SGTaptapExecutor extends SGBaseExecutor<SGTaptapExecutor.Handle> {

    /**
     * The only outcome reported through this callback is cancellation; any other update result is
     * left to the handle.
     */
    public interface TapUpdateCallback {
        void onCancel();                         // 取消更新
    }

    public interface Handle extends Priority {
        void taptapUpdate(Activity act, TapUpdateCallback callback);
        void openTapMoment();
        void setTapMomentCallBack(WELREVIO.SGClosure2<Integer,String> callback);
    }

    private final static SGTaptapExecutor instance = new SGTaptapExecutor();

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    public static void taptapUpdate(Activity act, SGTaptapExecutor.TapUpdateCallback callback) {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        // Without a handle the callback is never invoked, so callers waiting on onCancel receive
        // nothing.
        if (it == null) return;
        it.taptapUpdate(act, callback);
    }

    //打开tap动态
    public static void openTapMoment() {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return;
        it.openTapMoment();
    }

    //设置taptap动态回调
    public static void setTapMomentCallBack(WELREVIO.SGClosure2<Integer,String> callback) {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return;
        // The callback is handed to the handle that is current now; a handle registered later does
        // not receive it.
        it.setTapMomentCallBack(callback);
    }

    public static boolean isSupport() {
        return instance.isEffective();
    }
}
