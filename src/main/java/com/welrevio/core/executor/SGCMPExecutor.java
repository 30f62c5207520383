/*
 * Gathers a consent authority (Cmp.Authority) from registered Handle providers and broadcasts it
 * to Listener objects held in a separate executor. Building the singleton registers it as a
 * debugger handle and as an init handle. Init runs initCmpBase once, and the init promise
 * completes when the authority first becomes known. initCmpBase asks the handles through
 * executeAsync, stores the result or a default Authority(false), then notifies listeners.
 * resetCMPSetting asks the handles again with an activity and notifies only when the authority's
 * string form changes. Stored values are handed out through mutableCopy.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.classs.Cmp;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SGCMPExecutor extends SGBaseExecutor<SGCMPExecutor.Handle> implements SGDebuggerExecutor.Handle {
    private static final String TAG = "SGCMPExecutor";
    /**
     * Built on class load, so the constructor's registrations happen as soon as the class is first
     * used.
     */
    private static final SGCMPExecutor instance = new SGCMPExecutor();
    /**
     * Listeners live here, apart from the Handle providers kept by the base executor.
     */
    private final SGBaseExecutor<Listener> listenerExecutor = new SGBaseExecutor<>();
    /**
     * Null until the first init completes. After that it is replaced but never set back to null.
     */
    private Cmp.Authority authority = null;
    /**
     * Guards initCmpBase so the handles are asked only once.
     */
    private boolean isStart = false;

    private SGCMPExecutor() {
        SGDebuggerExecutor.registerHandle(this);

        SGInitExecutor.registerHandle(new SGInitExecutor.Handle() {
            @Override
            public SGPromise<Void> onStartInit() {
                initCmpBase();
                // Maps the authority result to null so the init handle's promise has type Void.
                return getCMPCompletePromise().then(cmp -> null);
            }

            @Override
            public Integer priority() {
                return 99;
            }
        });
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ---------------------------------------- Getter ------------------------------------------ */
    /* ---------------------------------------------------------------------------------------- */
    public static Cmp.Authority getAuthority() {
        // Returns null while init has not finished.
        return instance.authority != null ? instance.authority.mutableCopy() : null;
    }

    /**
     * Resolves at once if the authority is known, otherwise on the first change. If the authority
     * arrives between the check and registration, registerListener calls the listener right away,
     * and it removes itself and still resolves.
     */
    public static SGPromise<Cmp.Authority> getCMPCompletePromise() {
        SGPromise<Cmp.Authority> promise = new SGPromise<>();

        if (instance.authority != null) {
            promise.resolveValue(instance.authority.mutableCopy());
        } else {
            registerListener(new Listener() {
                @Override
                public void onCMPAuthorityDidChange(Cmp.Authority authority) {
                    removeListener(this);
                    promise.resolveValue(authority);
                }
            });
        }
        return promise;
    }


    /* ---------------------------------------------------------------------------------------- */
    /* --------------------------------------- WELREVIO -------------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    private void initCmpBase() {
        if (isStart) return;
        isStart = true;

        executeAsync(new AsyncParam<Handle, Cmp.Authority>(EndType.One).setHandle((handle, lastValue) -> handle.initCMPAuthority()))
                .whenComplete((auth, e) -> {
                    // The error e is not read here: whenever auth is null, whether from an error
                    // or an empty result, the default Authority(false) is stored.
                    if (auth != null) {
                        authority = auth.mutableCopy();
                    } else {
                        authority = new Cmp.Authority(false);
                    }
                    SGLog.info(TAG, "authority:" + authority.toString());
                    listenerExecutor.executeConcurrencyAll(listen -> listen.onCMPAuthorityDidChange(authority.mutableCopy()));
                });
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------ Static Call ----------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    /**
     * A listener registered after the authority is known is called once immediately, so late
     * listeners do not miss the value.
     */
    public static void registerListener(Listener listener) {
        instance.listenerExecutor.register(listener);
        if (instance.authority != null) {
            listener.onCMPAuthorityDidChange(instance.authority.mutableCopy());
        }
    }

    public static void removeListener(Listener listener) {
        instance.listenerExecutor.unRegister(listener);
    }

    public static void resetCMPSetting(Activity activity) {
        instance.reviseCMPAuthority(activity);
    }

    /**
     * Only notifies listeners; the stored authority is left as it is.
     */
    public static void forgetMe() {
        instance.listenerExecutor.executeConcurrencyAll(Listener::onCMPForgetMe);
    }

    private void reviseCMPAuthority(Activity activity) {
        // No revision is possible before init has produced an authority.
        if (authority == null) return;

        executeAsync(new AsyncParam<Handle, Cmp.Authority>(EndType.One).setHandle((handle, lastValue) -> handle.reviseCMPAuthority(activity)))
                .whenComplete((auth, e) -> {
                    // On error or a null result the current authority is kept and listeners are
                    // not told.
                    if (e != null) {
                        SGLog.warn(TAG, "revise.authority err:" + e.getMessage());
                    } else if (auth != null) {
                        SGLog.info(TAG, "revise.authority:" + auth.toString());
                        // Change is judged by toString text. A result with the same text causes no
                        // store and no notification.
                        if (!auth.toString().equals(authority.toString())) {
                            authority = auth.mutableCopy();
                            listenerExecutor.executeConcurrencyAll(listen -> listen.onCMPAuthorityDidChange(authority.mutableCopy()));
                        }
                    }
                });
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------- Base Method -------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */

    @Override
    public Debugger.Block debuggerBlock(Activity activity) {
        // The handle may be null, in which case the label shows a placeholder instead of a module
        // name.
        SGCMPExecutor.Handle handle = getItem(ExecuteType.ChainFlashback);
        List<Debugger.Item> items = new ArrayList<>();
        items.addAll(Arrays.asList(
                Debugger.BuildSwitch("是否初始化").setValue(isStart),
                Debugger.BuildLabel("cmp 渠道").setValue(handle == null ? "无" : handle.moduleName()),
                Debugger.BuildButton("获取 Authority").setListener(v -> {
                    // Reads the authority when the button is tapped, not when the block is built.
                    Cmp.Authority current = authority;
                    if (current == null) {
                       SGKitPop.showToast(activity, "cmp 配置还未生成");
                    } else {
                        SGKitPop.showInformationFlow(activity, "CMP Authority", SGTools.getObjMessageList(current));
                    }
                }),
                Debugger.BuildButton("重置 Authority").setValue("开始重置").setListener(v -> resetCMPSetting(activity))
        ));
        return new Debugger.Block("CMP 模块", items.toArray(new Debugger.Item[0]));
    }

    @Override
    public Integer priority() {
        return 90;
    }

    public interface Listener extends Priority {
        /**
         * Called after init, after each revision that changes the authority, and once on
         * registration when a value exists.
         */
        void onCMPAuthorityDidChange(Cmp.Authority authority);

        default void onCMPForgetMe() {
        }
    }


    public interface Handle extends Priority {
        /**
         * initCMPAuthority serves init; reviseCMPAuthority serves resetCMPSetting and gets the
         * activity to work with.
         */
        SGPromise<Cmp.Authority> initCMPAuthority();

        SGPromise<Cmp.Authority> reviseCMPAuthority(Activity activity);
    }
}
