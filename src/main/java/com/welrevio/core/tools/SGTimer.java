package com.welrevio.core.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * android 定时器
 */
public class SGTimer {

    /**
     * Tags are decimal strings "1", "2", ..., incremented under the class lock.
     */
    private static int timeTAG = 0;

    private static final Object lock = new Object();
    private static final Handler mainHandle = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads do not keep the process alive; the pool always has at least two threads.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()),r-> {
        Thread thread = new Thread(r, "SGTimer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Holds pending timers by tag so clearTimer can cancel them; interval entries stay until
     * clearTimer is called.
     */
    private static final Map<String, ScheduledFuture<?>> scheduledMap = new HashMap<>();

    private static synchronized void addScheduled(String tag, ScheduledFuture<?> sche) {
        // A one-shot task that already finished is not stored, so the map does not keep it.
        if (sche.isDone()) {
            return;
        }
        scheduledMap.put(tag, sche);
    }

    public static synchronized void clearTimer(String tag) {
        ScheduledFuture<?> future = scheduledMap.remove(tag);
        if (future != null) {
            // cancel(false) lets a run already in progress finish; an unknown tag is a no-op.
            future.cancel(false);
        }
    }

    private static synchronized String incrementValue(){
        ++timeTAG;
        return String.valueOf(timeTAG);
    }

    public static String setInterval(TimerClosure closure, long delay, long period) {
        String tag = incrementValue();
        // With fixed delay, the period counts from the post, not from the closure finishing, so
        // slow closures can pile up on the main thread.
        ScheduledFuture<?> sch = scheduler.scheduleWithFixedDelay(() -> {
            mainHandle.post(closure::run);
        }, delay, period, TimeUnit.MILLISECONDS);
        addScheduled(tag, sch);
        return tag;
    }

    public static String setIntervalAsync(TimerClosure closure, long delay, long period) {
        String tag = incrementValue();
        ScheduledFuture<?> sch = scheduler.scheduleWithFixedDelay(() -> {
            // A throw is logged and the interval goes on; left to the executor it would end every
            // later run silently.
            try {
                closure.run();
            } catch (Throwable throwable) {
                SGLog.error("SGTimer", "setIntervalAsync err:" + throwable);
            }
        }, delay, period, TimeUnit.MILLISECONDS);
        addScheduled(tag, sch);
        return tag;
    }



    public static String setTimeout(TimerClosure closure, long delay) {
        String tag = incrementValue();
        // The entry is stored under the class lock, before the posted runnable can look for it.
        synchronized (SGTimer.class) {
            ScheduledFuture<?> sch = scheduler.schedule(() -> {
                mainHandle.post(()->{
                    // Drops the map entry before running so finished timeouts do not stay in
                    // scheduledMap; if clearTimer already dropped it, the closure does not run.
                    boolean pending;
                    synchronized (SGTimer.class) {
                        pending = scheduledMap.remove(tag) != null;
                    }
                    if (pending) {
                        closure.run();
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
            scheduledMap.put(tag, sch);
        }
        return tag;
    }

    public static String setTimeoutAsync(TimerClosure closure,  long delay) {
        String tag = incrementValue();
        // Holding the class lock makes the task's clearTimer wait until the entry is stored.
        synchronized (SGTimer.class) {
            ScheduledFuture<?> sch = scheduler.schedule(() -> {
                clearTimer(tag);
                closure.run();
            }, delay, TimeUnit.MILLISECONDS);
            addScheduled(tag, sch);
        }
        return tag;
    }

    public interface TimerClosure {
        void run();
    }
}
