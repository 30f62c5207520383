/*
 * Tracks the game's main Activity and passes Activity lifecycle events on to listeners registered
 * for each Activity. A single eagerly created instance subscribes to SGApplicationExecutor, and
 * each lifecycle callback looks up the SGBaseExecutor registered for that Activity and runs all
 * its listeners through executeAllSync. The main Activity is found by reflection into Unity or
 * Cocos engine classes and cached. It is returned directly, or through a shared promise that polls
 * until an Activity appears. startActivityForListener launches an Intent from a monitoring
 * fragment supplied by SGFragmentExecutor and reports the result to a one-shot callback matched by
 * request code.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTimer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activity 生命周期监听类，主 Activity 目前只能从 <strong>cocos</strong>、<strong>Unity</strong>类型的游戏中获取 <br/> 要得到外部的 Activity 直接使用 {@link
 * SGActivityExecutor#mainActivity()} 即可，使用前需判空
 */
public class SGActivityExecutor {

    public static String TAG = SGActivityExecutor.class.getSimpleName();

    /**
     * Created when the class loads, so the constructor subscribes to application lifecycle events
     * as soon as any static member is first used.
     */
    private static final SGActivityExecutor instance = new SGActivityExecutor();
    /**
     * Request codes fall in 256..65279: the sequence is reduced modulo 65024 and shifted up by
     * 256, which keeps every code within 16 bits.
     */
    private static final int REQUEST_CODE_RANGE = 65024, REQUEST_CODE_BASE = 256;
    private static final AtomicInteger requestCodeSeq = new AtomicInteger();

    /** 异步获取Activity */
    private static volatile SGPromise<Activity> getActivityPromise = null;

    /**
     * Weak keys let destroyed activities be collected. Every access is synchronized on this map,
     * and registerListener and removeListener hold that lock for their several steps.
     */
    private final Map<Activity, SGBaseExecutor<Listener>> registerMap;
    private final Map<Integer, Callback> callbackMap;
    /**
     * Cached main Activity. mainActivity() sets it, a restore can replace it, and it is cleared
     * when that Activity is destroyed.
     */
    private volatile Activity mainActivity;

    private SGActivityExecutor() {
        registerMap = Collections.synchronizedMap(new WeakHashMap<>());
        callbackMap = new HashMap<>();
        SGApplicationExecutor.registerListener(new SGApplicationExecutor.Listener() {
            @Override
            public void onDestroyed(Activity activity) {
                // Clearing the cached promise makes the next getActivityAsync call look up a fresh
                // main Activity instead of returning the destroyed one.
                if (mainActivity == activity) {
                    mainActivity = null;
                    getActivityPromise = null;
                }
                // An Activity with no registered listeners has no entry here and is skipped.
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityDestroyed(activity));
            }

            @Override
            public void onPause(Activity activity) {
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityPause(activity));
            }

            @Override
            public void onRestoreInstanceState(Activity last, Activity current, Bundle savedInstanceState) {
                if (mainActivity == null || mainActivity == last) {
                    // 还没有主 Activity 或上一个 Activity 就是主 Activity 时，替换主 Activity
                    mainActivity = current;
                }
                // Listeners are looked up under the previous Activity, so the callback goes to
                // those registered for last, not for current.
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(last, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityRestoreInstanceState(last, current, savedInstanceState));
            }

            @Override
            public void onResume(Activity activity) {
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityResume(activity));
            }

            @Override
            public void onSaveInstanceState(Activity activity, Bundle outState) {
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivitySaveInstanceState(activity, outState));
            }

            @Override
            public void onStarted(Activity activity) {
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityStarted(activity));
            }

            @Override
            public void onStopped(Activity activity) {
                SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
                if (executor == null) {
                    return;
                }
                executor.executeAllSync(listener -> listener.onActivityStopped(activity));
            }
        });
    }

    /**
     * 异步获取主的 {@link Activity}，获取不到时每 100 毫秒重试一次 <br/>
     */
    public static synchronized SGPromise<Activity> getActivityAsync() {

        // All callers share one promise until the main Activity is destroyed. The method is
        // synchronized so that two first calls cannot create two promises.
        if (getActivityPromise != null) {
            return getActivityPromise;
        }

        getActivityPromise = new SGPromise<>((resolve, reject) -> {

            Activity mainActivity = mainActivity();

            if (mainActivity != null) {
                resolve.accept(mainActivity);
                return;
            }

            // The timer id is only known after setInterval returns, so it is kept in an
            // AtomicReference that the tick lambda can read.
            AtomicReference<String> timerId = new AtomicReference<>();
            timerId.set(SGTimer.setInterval(() -> {

                Activity activity = mainActivity();
                if (activity == null) {
                    return;
                }

                String id = timerId.get();
                // The id is null only if a tick runs before setInterval has returned; in that case
                // this tick does not clear the timer.
                if (id != null) {
                    SGTimer.clearTimer(id);
                }
                resolve.accept(activity);

            }, 100L, 100L));

        });

        return getActivityPromise;
    }

    /**
     * Calls the static getContext on Cocos2dxActivity; any failure, including the class being
     * absent, gives null.
     */
    private Activity getCocos2Activity() {
        try {
            Class<?> cocos2dxActivity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Method getContext = cocos2dxActivity.getMethod("getContext");
            return (Activity) getContext.invoke(cocos2dxActivity);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the SDKWrapper singleton through shared() and asks it for its Activity; any failure
     * gives null.
     */
    private Activity getCocos3Activity() {
        try {
            Class<?> sdkWrapperClass = Class.forName("com.cocos.service.SDKWrapper");
            Method shared = sdkWrapperClass.getMethod("shared");
            Object sdkWrapper = shared.invoke(sdkWrapperClass);
            Method getActivity = sdkWrapperClass.getDeclaredMethod("getActivity");
            return (Activity) getActivity.invoke(sdkWrapper);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads UnityPlayer's static currentActivity field after making it accessible; any failure
     * gives null.
     */
    private Activity getUnityActivity() {
        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivity = unityPlayer.getDeclaredField("currentActivity");
            currentActivity.setAccessible(true);
            return (Activity) currentActivity.get(unityPlayer);
        } catch (Exception e) {
            return null;
        }
    }

    /** 反射获取主 Activity */
    public static Activity mainActivity() {
        // Engines are tried in the order Unity, Cocos2, Cocos3. A null result is stored too, so
        // the lookup runs again on the next call until one of them succeeds.
        if (instance.mainActivity == null) {
            Activity activity = instance.getUnityActivity();
            if (activity == null) {
                activity = instance.getCocos2Activity();
            }
            if (activity == null) {
                activity = instance.getCocos3Activity();
            }
            instance.mainActivity = activity;
        }
        return instance.mainActivity;
    }

    private static int nextRequestCode() {
        // Masking with Integer.MAX_VALUE keeps the value non-negative after the counter overflows.
        // For example, the 0th call gives 256 and the 65024th wraps back to 256.
        return (requestCodeSeq.getAndIncrement() & Integer.MAX_VALUE) % REQUEST_CODE_RANGE + REQUEST_CODE_BASE;
    }

    /** 注册一个监听 <br/> */
    public static void registerListener(Activity activity, Listener listener) {

        // Null arguments are ignored and nothing is registered.
        if (activity == null || listener == null) {
            return;
        }

        // The lookup, create and put run under the map's lock, so two callers cannot create
        // separate executors for one Activity.
        synchronized (instance.registerMap) {
            SGBaseExecutor<Listener> executor = instance.registerMap.getOrDefault(activity, null);
            if (executor == null) {
                executor = new SGBaseExecutor<>();
                instance.registerMap.put(activity, executor);
            }
            executor.register(listener);
        }
    }

    /** 注册一个主 Activity 监听 <br/> */
    public static void registerListenerForMainActivity(Listener listener) {
        // Registration waits until the main Activity is found, so it may happen after this method
        // has returned.
        getActivityAsync().whenSuccess(activity -> registerListener(activity, listener));
    }

    /** 移除一个监听 <br/> */
    public static void removeListener(Activity activity, Listener listener) {

        if (activity == null || listener == null) {
            return;
        }

        synchronized (instance.registerMap) {
            SGBaseExecutor<Listener> executor = instance.registerMap.getOrDefault(activity, null);
            if (executor != null) {
                executor.unRegister(listener);
                // An executor left with no listeners is removed, so the map keeps only Activities
                // that still have listeners.
                if (executor.isEmpty()) {
                    instance.registerMap.remove(activity);
                }
            }
        }
    }

    /** 移除一个主 Activity 监听 <br/> */
    public static void removeListenerForMainActivity(Listener listener) {
        getActivityAsync().whenSuccess(activity -> removeListener(activity, listener));
    }

    /** 以监听的方式启动 Activity */
    public static void startActivityForListener(Activity activity, Intent intent, Callback callback) {

        // Each launch gets its own code so that the result listener below can pick out its own
        // result.
        int code = nextRequestCode();

        android.app.Fragment fragment = null;
        // An AndroidX monitoring fragment is preferred; the platform fragment is tried only when
        // none is returned.
        Fragment fragmentX = SGFragmentExecutor.monitorXFragment(activity);
        if (fragmentX == null) {
            fragment = SGFragmentExecutor.monitorFragment(activity);
        }

        // With no fragment to launch from, the callback gets RESULT_CANCELED with null data and
        // nothing is started.
        if (fragmentX == null && fragment == null) {
            if (callback != null) {
                callback.onActivityCallback(Activity.RESULT_CANCELED, null);
            }
            return;
        }

        if (callback != null) {
            // Without a callback the Activity is still started, but no result listener is
            // registered.
            SGFragmentExecutor.registerListener(activity, new SGFragmentExecutor.Listener() {
                @Override
                public void onFragmentResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode != code) {
                        return;
                    }
                    // The listener removes itself before it calls back, so the callback fires once
                    // per launch.
                    SGFragmentExecutor.removeListener(activity, this);
                    callback.onActivityCallback(resultCode, data);
                }

                @Override
                public void onFragmentDestroy(Activity activity) {
                    // If the fragment is destroyed before a result arrives, the callback gets
                    // RESULT_CANCELED with null data.
                    SGFragmentExecutor.removeListener(activity, this);
                    callback.onActivityCallback(Activity.RESULT_CANCELED, null);
                }
            });
        }

        if (fragmentX != null) {
            fragmentX.startActivityForResult(intent, code);
        } else {
            fragment.startActivityForResult(intent, code);
        }
    }

    /**
     * Receives the result code and data of one launch made by startActivityForListener.
     */
    public interface Callback {
        void onActivityCallback(int resultCode, Intent data);
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    public interface Listener extends Priority {

        /** Activity 销毁回调 */
        default void onActivityDestroyed(Activity activity) {
        }

        /** Activity 暂停回调 */
        default void onActivityPause(Activity activity) {
        }

        /** Activity 恢复状态回调 */
        default void onActivityRestoreInstanceState(Activity last, Activity current, Bundle savedInstanceState) {
        }

        /** Activity 恢复回调 */
        default void onActivityResume(Activity activity) {
        }

        /** Activity 保存状态回调 */
        default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /** Activity 开始回调 */
        default void onActivityStarted(Activity activity) {
        }

        /** Activity 停止回调 */
        default void onActivityStopped(Activity activity) {
        }
    }
}
