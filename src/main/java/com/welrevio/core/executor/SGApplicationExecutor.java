/*
 * Tracks the activity lifecycle of the whole application and passes each event on to registered
 * Listener objects through the base executor's executeAllSync. On Android Q and later it reacts
 * only to the post-* callbacks, and on older releases only to the plain ones, so each event is
 * dispatched from one callback per platform level. A count of started activities turns the first
 * start into onApplicationStart and the last stop into onApplicationStop. Each saved-instance
 * bundle is tagged and mapped to the activity that saved it, so that when a new activity is
 * created from that bundle, listeners get the old and new activity together once the new one
 * resumes. startWork must run before registerListener or removeListener, because those use the
 * instance directly.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SGApplicationExecutor extends SGBaseExecutor<SGApplicationExecutor.Listener> {
    private static final String TAG = "SGApplicationExecutor";
    /**
     * The post-* lifecycle callbacks exist from API 29 (Q). Each plain/post pair below checks this
     * flag in opposite ways, so only one callback of the pair dispatches.
     */
    private static final boolean HAS_POST_CALLBACKS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private static SGApplicationExecutor instance = null;

    /**
     * Number of activities between start and stop, kept at zero or above by onActivityStopped.
     */
    private int actStartedNum = 0;
    /**
     * Set on start and on resume only. Pause, stop and destroy leave it as is, so it holds the
     * last activity that started or resumed.
     */
    private Activity currentResumedActivity = null;

    private Application application;


    private SGApplicationExecutor(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counter that makes each saved bundle's tag unique, for example the third save gets
            // TAG + 3, "SGApplicationExecutor3".
            private int saveInstanceTag = 0;
            // Tag to saving activity. An entry leaves on restore, or when that same activity
            // instance starts again.
            private final Map<String, Activity> onSaveInstanceMap = new HashMap<>();

            // Takes the tag out of the map, so a restore is reported at most once per tag. old
            // stays null when the bundle has no tag or its entry was already pruned.
            private void checkRestoreInstanceState(Activity activity, Bundle bundle) {
                String tag = bundle == null ? null : bundle.getString("welrevio_saveInstanceStateTag");
                Activity old;
                if (bundle == null) {
                    old = null;
                } else {
                    // Locks the callbacks object, the same lock used when saving and pruning.
                    synchronized (this) {
                        old = onSaveInstanceMap.remove(tag);
                    }
                }
                if (old == null) return;
                // One-shot listener on the new activity that removes itself on its first resume,
                // so listeners see the new activity already resumed.
                SGActivityExecutor.registerListener(activity, new SGActivityExecutor.Listener() {
                    @Override
                    public void onActivityResume(Activity act) {
                        SGActivityExecutor.removeListener(act, this);
                        executeAllSync(listener -> listener.onRestoreInstanceState(old, act, bundle));
                    }
                });
            }

            private void dispatchCreated(Activity activity, Bundle bundle) {
                SGLog.info(TAG, "onActivityCreated:" + activity);
                if (bundle != null) {
                    checkRestoreInstanceState(activity, bundle);
                }
            }

            private void dispatchDestroyed(Activity activity) {
                SGLog.info(TAG, "onActivityDestroyed:" + activity);
                executeAllSync(listener -> listener.onDestroyed(activity));
            }

            private void dispatchPaused(Activity activity) {
                SGLog.info(TAG, "onActivityPaused:" + activity);
                executeAllSync(listener -> listener.onPause(activity));
            }

            private void dispatchResumed(Activity activity) {
                SGLog.info(TAG, "onActivityResumed:" + activity);
                currentResumedActivity = activity;
                executeAllSync(listener -> listener.onResume(activity));
            }

            private void dispatchStarted(Activity activity) {
                SGLog.info(TAG, "onActivityStarted:" + activity);
                // The start count runs before onStarted, so for the first activity listeners get
                // onApplicationStart before onStarted.
                SGApplicationExecutor.this.onActivityStarted(activity);
                executeAllSync(listener -> listener.onStarted(activity));
                // An activity that starts again no longer needs its saved entry, so its tags are
                // dropped. Entries only survive for instances that do not start again, such as
                // ones replaced by recreation.
                pruneSaveInstanceOf(activity);
            }

            private void dispatchStopped(Activity activity) {
                SGLog.info(TAG, "onActivityStopped:" + activity);
                // The count runs first, so for the last activity onApplicationStop reaches
                // listeners before onStopped.
                SGApplicationExecutor.this.onActivityStopped(activity);
                executeAllSync(listener -> listener.onStopped(activity));
            }

            private void pruneSaveInstanceOf(Activity activity) {
                synchronized (this) {
                    // Removes through the iterator so entries can go during the loop, matching
                    // activities by identity.
                    for (Iterator<Map.Entry<String, Activity>> it = onSaveInstanceMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Activity> entry = it.next();
                        if (entry.getValue() == activity) {
                            it.remove();
                        }
                    }
                }
            }

            // Pre-Q path: the plain callbacks dispatch and the post ones stay silent.
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchCreated(activity, bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchDestroyed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchPaused(activity);
                }
            }

            // Q and later: dispatch happens after the activity's own lifecycle method has run.
            @Override
            public void onActivityPostCreated(Activity activity, Bundle bundle) {
                if (HAS_POST_CALLBACKS) {
                    dispatchCreated(activity, bundle);
                }
            }

            @Override
            public void onActivityPostDestroyed(Activity activity) {
                if (HAS_POST_CALLBACKS) {
                    dispatchDestroyed(activity);
                }

            }

            @Override
            public void onActivityPostPaused(Activity activity) {
                if (HAS_POST_CALLBACKS) {
                    dispatchPaused(activity);
                }
            }

            @Override
            public void onActivityPostResumed(Activity activity) {
                if (HAS_POST_CALLBACKS) {
                    dispatchResumed(activity);
                }
            }

            @Override
            public void onActivityPostStarted(Activity activity) {
                if (HAS_POST_CALLBACKS) {
                    dispatchStarted(activity);
                }
            }

            @Override
            public void onActivityPostStopped(Activity activity) {
                if (HAS_POST_CALLBACKS) {
                    dispatchStopped(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchResumed(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                SGLog.info(TAG, "onActivitySaveInstanceState:" + activity);

                // Listeners write into the bundle first, then the restore tag is added to the same
                // bundle.
                executeAllSync(listener -> listener.onSaveInstanceState(activity, bundle));
                synchronized (this) {
                    saveInstanceTag++;
                    String tag = TAG + saveInstanceTag;
                    bundle.putString("welrevio_saveInstanceStateTag", tag);
                    onSaveInstanceMap.put(tag, activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchStarted(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!HAS_POST_CALLBACKS) {
                    dispatchStopped(activity);
                }
            }
        });
    }


    /* ---------------------------------------------------------------------------------------- */
    /* --------------------------------- Static Getter Setter ----------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    public static Application getApplication() {
        // Both getters return null until startWork has built the instance.
        if (instance == null) return null;
        return instance.application;
    }

    public static Activity getCurrentResumedActivity() {
        if (instance == null) return null;
        return instance.currentResumedActivity;
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------ Static Call ----------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    public static void registerListener(Listener handle) {
        instance.register(handle);
    }

    public static void removeListener(Listener handle) {
        instance.unRegister(handle);
    }

    public static void startWork(Application application) {
        // A second call keeps the first instance and its application, but
        // SGModulesExecutor.startWork still runs on every call.
        if (instance == null) {
            instance = new SGApplicationExecutor(application);
        }
        SGLog.info(TAG, "startWork:" + SGSystemExecutor.isFirstLaunch());
        SGModulesExecutor.startWork();
    }

    /**
     * Example: A starts (0→1, onApplicationStart), B starts (1→2), A stops (2→1), B stops (1→0,
     * onApplicationStop).
     */
    private void onActivityStarted(Activity act) {
        currentResumedActivity = act;
        if (actStartedNum == 0) {
            executeAllSync(Listener::onApplicationStart);
        }
        actStartedNum++;
    }

    private void onActivityStopped(Activity activity) {
        // Clamped so a stop with no counted start, such as one for an activity started before
        // registration, cannot push the count negative.
        actStartedNum = Math.max(0, actStartedNum - 1);
        if (actStartedNum == 0) {
            executeAllSync(Listener::onApplicationStop);
        }
    }


    /**
     * Every method has an empty default, so implementers override only the events they need.
     * Ordering comes from Priority.
     */
    public interface Listener extends Priority {
        default void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * oldActivity saved the bundle, activity was created from it, and outState is that bundle.
         */
        default void onRestoreInstanceState(Activity oldActivity, Activity activity, Bundle outState) {
        }

        default void onStarted(Activity activity) {
        }

        default void onResume(Activity activity) {
        }

        default void onPause(Activity activity) {
        }

        default void onStopped(Activity activity) {
        }

        default void onDestroyed(Activity activity) {
        }

        default void onApplicationStart() {
        }

        default void onApplicationStop() {
        }
    }
}
