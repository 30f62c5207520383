/*
 * Wraps Android runtime permission requests as promises. Input is normalized, and an empty list
 * rejects at once. Each request then runs inside SGPromise.getChainPromise under one shared
 * CHAIN_TAG. When every permission is already granted, the promise resolves without a dialog.
 * Otherwise it registers a fragment listener, sends the request with a unique request code through
 * an androidx or framework monitor fragment, and settles from the matching result or activity
 * destruction.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrevio.core.SGException;
import com.welrevio.core.tools.SGPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android 运行时权限请求的链式 Promise 封装。
 * <p>
 * 请求通过 {@link SGFragmentExecutor#monitorXFragment} 或 {@link SGFragmentExecutor#monitorFragment}
 * 发起（{@code requestPermissions(permissions, requestCode)}），结果通过 {@link SGFragmentExecutor.Listener}
 * 异步回传。
 *
 * <ul>
 *   <li>已授权时 Promise 立即 resolve，不触发系统弹窗</li>
 *   <li>无可用的监听 Fragment 或 activity 销毁时 reject</li>
 * </ul>
 */
public final class SGPermissionExecutor {


    private SGPermissionExecutor() {
    }

    /**
     * 权限请求结果。
     * <p>{@code permissions} 和 {@code grantResults} 长度与顺序严格对应，按 framework 回调原样透传。
     */
    public static final class PermissionResult {
        /**
         * Same length and order as permissions in the normal result path; the constructor stores
         * copies, so later edits to the caller's arrays do not change the result.
         */
        public final String[] permissions;
        public final int[] grantResults;

        public PermissionResult(String[] permissions, int[] grantResults) {
            this.permissions = Arrays.copyOf(permissions, permissions.length);
            this.grantResults = Arrays.copyOf(grantResults, grantResults.length);
        }

        /**
         * Builds a result for the already-granted path, with every entry PERMISSION_GRANTED and in
         * the same order as the request.
         */
        static PermissionResult allGranted(String[] permissions) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            return new PermissionResult(permissions, grantResults);
        }

        /**
         * 当前是否全量授权（逐项判断 {@code grantResults}；为空表示请求被取消，返回 false）。
         */
        public boolean allGranted() {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            // Reached only when no entry was denied, so an empty grantResults (a cancelled
            // request) still returns false.
            return grantResults.length > 0;
        }

        /**
         * 给定权限是否在本次请求中被授权。
         */
        public boolean isGranted(String permission) {
            for (int i = 0; i < permissions.length; i++) {
                if (permission.equals(permissions[i])) {
                    // Only the first matching entry is checked, and the index bound guards against
                    // a grantResults array shorter than permissions.
                    return i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
    }

    // 静态入口

    /**
     * 显式指定 activity 的权限请求入口。已全部授权时 Promise 立即 resolve，不触发系统弹窗。
     *
     * @param activity    宿主 activity
     * @param permissions 权限列表
     */
    public static SGPromise<PermissionResult> requestPermissionsAsync(Activity activity, String... permissions) {
        String[] safePermissions = normalizePermissions(permissions);
        if (safePermissions.length == 0) {
            return SGPromise.reject(new SGException("permissions is empty"));
        }
        // Both overloads pass the work as a supplier under the same CHAIN_TAG, so
        // explicit-activity and auto-activity requests go through the same chain.
        return SGPromise.getChainPromise(CHAIN_TAG, () -> requestPermissionsInternal(activity, safePermissions));
    }

    /**
     * 由 {@link SGActivityExecutor} 自动获取 activity 的权限请求入口。
     *
     * @param permissions 权限列表
     */
    public static SGPromise<PermissionResult> requestPermissionsAsync(String... permissions) {
        String[] safePermissions = normalizePermissions(permissions);
        if (safePermissions.length == 0) {
            return SGPromise.reject(new SGException("permissions is empty"));
        }
        // The activity lookup happens inside the supplier, so it runs when the chain invokes this
        // request, not when the method is called.
        return SGPromise.getChainPromise(CHAIN_TAG, () ->
                SGActivityExecutor.getActivityAsync()
                        .thenPromise(activity -> requestPermissionsInternal(activity, safePermissions))
        );
    }

    /**
     * Shared counter for request codes. incrementAndGet makes the first request 0x5301 and gives
     * each later one a distinct value, which lets listeners pick out their own result.
     */
    private static final AtomicInteger NEXT_REQUEST_CODE = new AtomicInteger(0x5300);

    private static SGPromise<PermissionResult> requestPermissionsInternal(Activity activity, String[] permissions) {
        // 全部已授权：直接 resolve
        if (areAllGranted(activity, permissions)) {
            return SGPromise.resolve(PermissionResult.allGranted(permissions));
        }

        return new SGPromise<>((resolve, reject) -> {
            int requestCode = NEXT_REQUEST_CODE.incrementAndGet();
            SGFragmentExecutor.Listener listener = new SGFragmentExecutor.Listener() {
                @Override
                public void onFragmentPermissionsResult(Activity resultActivity, int code, String[] result, int[] grantResults) {
                    // Listeners on the same activity can receive results for other requests, so a
                    // mismatched code is ignored and the listener stays registered.
                    if (code != requestCode) return;
                    // Removed before resolving, so a listener settles at most one result.
                    SGFragmentExecutor.removeListener(resultActivity, this);
                    resolve.accept(new PermissionResult(result, grantResults));
                }

                @Override
                public void onFragmentDestroy(Activity destroyedActivity) {
                    // Destruction rejects the pending request and unregisters the listener, so no
                    // result can arrive for it afterwards.
                    SGFragmentExecutor.removeListener(destroyedActivity, this);
                    reject.accept(new SGException("permission request aborted: activity destroyed"));
                }
            };
            // Registered before requestPermissions is posted, so the result cannot come back
            // before a listener exists to receive it.
            SGFragmentExecutor.registerListener(activity, listener);
            // Fragment lookup and requestPermissions run on the UI thread. The androidx fragment
            // is tried first, then the framework fragment.
            activity.runOnUiThread(() -> {
                Fragment xFragment = SGFragmentExecutor.monitorXFragment(activity);
                if (xFragment != null) {
                    xFragment.requestPermissions(permissions, requestCode);
                    return;
                }
                android.app.Fragment fragment = SGFragmentExecutor.monitorFragment(activity);
                if (fragment != null) {
                    fragment.requestPermissions(permissions, requestCode);
                    return;
                }
                // With neither fragment available, the listener is removed first so it does not
                // linger, and then the promise is rejected.
                SGFragmentExecutor.removeListener(activity, listener);
                reject.accept(new SGException("no monitor fragment for permission request"));
            });
        });
    }

    /**
     * 辅助查询：是否应向用户展示该权限的申请说明。
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 单项查询：权限当前是否已授权。
     */
    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    private static final String CHAIN_TAG = "SGPermissionExecutor.request";

    /**
     * 权限列表是否全部已被授权（忽略 null / 空串）。
     */
    public static boolean areAllGranted(Context context, String[] permissions) {
        // Null or empty entries are skipped, so an array with only such entries, or an empty
        // array, counts as all granted.
        for (String perm : permissions) {
            if (perm == null || perm.isEmpty()) continue;
            if (!isGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按入参顺序返回权限列表，过滤 null / 空串，避免 framework 拒绝空值。
     */
    private static String[] normalizePermissions(String... permissions) {
        // Filters on the trimmed value but keeps the original string, and preserves order. For
        // example {null, " ", "A"} becomes {"A"}, and an all-blank input becomes an empty array
        // that callers reject.
        List<String> out = new ArrayList<>(permissions.length);
        for (String p : permissions) {
            if (p != null && !p.trim().isEmpty()) {
                out.add(p);
            }
        }
        return out.toArray(new String[0]);
    }
}
