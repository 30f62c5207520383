/*
 * Routes feedback requests to handles registered on one shared executor instance. showFeedbackView
 * runs the handles through executeAsync, and unReadNum asks the handle chosen by ChainFlashback
 * for its count.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.classs.FeedbackParam;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

public class SGFeedbackExecutor extends SGBaseExecutor<SGFeedbackExecutor.Handle> {
    private static final SGFeedbackExecutor instance = new SGFeedbackExecutor();

    public static boolean isSupport() {
        // Delegates to the executor's isEffective check over the registered handles.
        return instance.isEffective();
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    public static SGPromise<Void> showFeedbackView(Activity activity, SGLanguage language, FeedbackParam param) {
        // The previous value passed to each handle is ignored; each handle call uses only the
        // caller's activity, language and param.
        return instance.executeAsync(new AsyncParam<Handle, Void>(
                (handle, lastValue) -> handle.showFeedbackView(
                        activity,
                        language,
                        param
                )));
    }

    public static int unReadNum() {
        Handle handle = instance.getItem(ExecuteType.ChainFlashback);
        // With no handle selected, the count is 0 rather than an error.
        if (handle == null) return 0;
        return handle.unReadNum();
    }

    public interface Handle extends Priority {
        SGPromise<Void> showFeedbackView(Activity activity, SGLanguage language, FeedbackParam param);
        int unReadNum();
    }
}
