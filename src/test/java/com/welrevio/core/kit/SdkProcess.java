/*
 * Re-points the SDK's process-wide executors at the current Robolectric test's Application by
 * reflection, so that each test sees them as a new process would.
 */
package com.welrevio.core.kit;

import android.app.Application;

import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric gives each test a new Application, while the SDK's executors are process-wide singletons:
 * SGApplicationExecutor keeps the lifecycle callbacks it registered on the first test's Application, and
 * SGActivityExecutor keeps the main activity it found first. follow() moves the callbacks to this test's Application
 * and forgets the main activity, as a fresh process would have them.
 */
final class SdkProcess {
    private SdkProcess() {
    }

    /**
     * Calls startWork first, then reads the executor's stored Application by reflection and
     * compares it with app before moving anything.
     */
    static void follow(Application app) throws ReflectiveOperationException {
        SGApplicationExecutor.startWork(app);
        Object executor = field(SGApplicationExecutor.class, "instance").get(null);
        Field application = field(SGApplicationExecutor.class, "application");
        Application old = (Application) application.get(executor);
        // When the executor already holds this Application, no callbacks are moved, and only the
        // activity state below is reset.
        if (old != app) {
            @SuppressWarnings("unchecked")
            List<Application.ActivityLifecycleCallbacks> callbacks =
                    (List<Application.ActivityLifecycleCallbacks>) field(Application.class, "mActivityLifecycleCallbacks").get(old);
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                // Copies only callbacks whose class is nested in SGApplicationExecutor, that is,
                // whose binary name starts with its name and '$'. Other callbacks on the old
                // Application are left where they are.
                if (callback.getClass().getName().startsWith(SGApplicationExecutor.class.getName() + "$")) {
                    app.registerActivityLifecycleCallbacks(callback);
                }
            }
            application.set(executor, app);
        }
        // Clears both the instance's mainActivity and the static getActivityPromise, so neither a
        // cached activity nor a cached lookup from an earlier test is reused.
        field(SGActivityExecutor.class, "mainActivity").set(field(SGActivityExecutor.class, "instance").get(null), null);
        field(SGActivityExecutor.class, "getActivityPromise").set(null, null);
    }

    /**
     * Looks up a field declared directly on the type, not an inherited one, and opens it for
     * reflective access. NoSuchFieldException propagates when the name is absent.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
