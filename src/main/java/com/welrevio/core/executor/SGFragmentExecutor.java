/*
 * Lets code receive activity results, permission results and destroy events for an activity
 * without subclassing it, by attaching an invisible monitoring fragment to that activity.
 * Listeners are kept per activity in a WeakHashMap of executors. registerListener creates the
 * executor and attaches the fragment, and the fragment's callbacks look up the activity's executor
 * and pass each event to its listeners. An AppCompatActivity gets an androidx fragment and any
 * other activity gets a platform fragment, because each finder returns null for the other kind.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;

import java.util.WeakHashMap;

public class SGFragmentExecutor {
    private static final String TAG = "SGFragmentExecutor";
    private static final SGFragmentExecutor instance = new SGFragmentExecutor();
    /**
     * Weak keys let an activity be garbage-collected without unregistering, and its executor goes
     * with it; removeListener drops the entry once its last listener leaves.
     */
    private final WeakHashMap<Activity, SGBaseExecutor<Listener>> registerMap = new WeakHashMap<>();

    private MonitorFragment getAppFragment(Activity activity) {
        if (activity == null) {
            return null;
        }

        // AppCompat activities are handled by getAppXFragment, so returning null here lets callers
        // tell the two kinds apart.
        if (activity instanceof AppCompatActivity) {
            return null;
        }

        android.app.FragmentManager fm = activity.getFragmentManager();
        // Looking up by TAG first means repeated registrations reuse one fragment per activity.
        MonitorFragment fragment = (MonitorFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new MonitorFragment();
            // commitNow attaches the fragment synchronously, so the next lookup by TAG finds it
            // and no duplicate is added.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }

        return fragment;
    }

    private MonitorXFragment getAppXFragment(Activity activity) {
        if (activity == null) {
            return null;
        }

        if (!(activity instanceof AppCompatActivity)) {
            return null;
        }

        androidx.fragment.app.FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        MonitorXFragment fragment = (MonitorXFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new MonitorXFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }

        return fragment;
    }

    public static Fragment monitorFragment(Activity activity) {
        return instance.getAppFragment(activity);
    }

    public static androidx.fragment.app.Fragment monitorXFragment(Activity activity) {
        return instance.getAppXFragment(activity);
    }

    // 不能私有化
    public static class MonitorFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards the event to the shared instance, with the hosting activity as the lookup
            // key.
            instance.onFragmentResult(getActivity(), requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            instance.onFragmentPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Listeners get onFragmentDestroy, but the map entry stays until the activity is
            // collected or its listeners are removed.
            instance.onFragmentDestroy(getActivity());
        }
    }

    // 不能私有化
    public static class MonitorXFragment extends androidx.fragment.app.Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            instance.onFragmentResult(getActivity(), requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            instance.onFragmentPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            instance.onFragmentDestroy(getActivity());
        }
    }

    private void onFragmentDestroy(final Activity activity) {
        // getActivity() can return null here; no entry is ever stored under null because
        // registerListener rejects it, so the lookup finds nothing and the event is dropped.
        SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
        if (executor == null) return;

        // The event goes to executeConcurrencyAll for this activity's listeners; the other two
        // events follow the same pattern.
        executor.executeConcurrencyAll(listener -> listener.onFragmentDestroy(activity));
    }

    private void onFragmentPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
        if (executor == null) return;

        executor.executeConcurrencyAll(listener -> listener.onFragmentPermissionsResult(activity, requestCode, permissions, grantResults));
    }

    private void onFragmentResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        SGBaseExecutor<Listener> executor = registerMap.getOrDefault(activity, null);
        if (executor == null) return;

        executor.executeConcurrencyAll(listener -> listener.onFragmentResult(activity, requestCode, resultCode, data));
    }

    public static void registerListener(Activity activity, Listener listener) {
        // A null activity or listener is ignored without error.
        if (activity == null || listener == null) return;

        SGFragmentExecutor fragmentExecutor = instance;

        SGBaseExecutor<Listener> executor = fragmentExecutor.registerMap.getOrDefault(activity, null);
        if (executor == null) {
            executor = new SGBaseExecutor<>();
            fragmentExecutor.registerMap.put(activity, executor);
        }

        // 绑定 fragment
        if (monitorXFragment(activity) == null) {
            // Only a non-AppCompat activity reaches this line, since monitorXFragment returned
            // null for it; this attaches the platform fragment instead.
            monitorFragment(activity);
        }

        executor.register(listener);
    }

    public static void removeListener(Activity activity, Listener listener) {
        if (activity == null || listener == null) return;

        SGFragmentExecutor fragmentExecutor = instance;

        SGBaseExecutor<Listener> executor = fragmentExecutor.registerMap.getOrDefault(activity, null);
        if (executor == null) return;

        executor.unRegister(listener);
        // Dropping the empty executor keeps activities with no listeners out of the map; the
        // fragment stays attached, and its later events find no executor and return.
        if (executor.isEmpty()) {
            fragmentExecutor.registerMap.remove(activity);
        }
    }

    /**
     * All callbacks are empty defaults, so a listener overrides only the events it needs.
     */
    public interface Listener extends Priority {
        default void onFragmentResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        default void onFragmentPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        default void onFragmentDestroy(Activity activity) {
        }
    }
}
