/*
 * Singleton key listener that logs volume-up and volume-down key presses and lets every key event
 * pass on unconsumed. Handles registered through the static methods go into the base executor's
 * registry, but onKey never calls them.
 */
package com.welrevio.core.executor;

import android.view.KeyEvent;
import android.view.View;

import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;

/**
 * 用来捕捉猎获金手指指令的脚本
 */
public class SGGoldfingerExecutor
        extends SGBaseExecutor<SGGoldfingerExecutor.Handle>
        implements View.OnKeyListener {

    public interface Handle extends Priority {

    }

    /**
     * Created eagerly and shared by the static register and remove methods, since the private
     * constructor blocks other instances.
     */
    private static final SGGoldfingerExecutor instance = new SGGoldfingerExecutor();
    private static final String TAG = "SGGoldfingerExecutor";

    private SGGoldfingerExecutor () {

    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }


    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }


    /**
     * 获取按钮按钮按下/抬起的
     * @return “false” Allows the hosting Activity to handle the event.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        //当音量“+”键被按下时，默认情况是不拦截事件。
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Only ACTION_DOWN is matched, so key-up events are ignored and log nothing.
            SGLog.info(TAG,"KEYCODE_VOLUME_UP");

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN){
            SGLog.info(TAG,"KEYCODE_VOLUME_DOWN");
        }

        // Returning false leaves the event unconsumed, so normal volume handling still runs.
        return false;
    }
}
