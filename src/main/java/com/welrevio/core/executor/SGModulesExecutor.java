/*
 * Builds the SDK's module set by reflection and starts every module exactly once. startWork()
 * flips a one-time flag, waits for an activity from SGActivityExecutor, and then loads a fixed
 * list of class names. Classes that extend SGAdBase are handed to SGAdExecutor as types, and other
 * SGModuleBase classes are instantiated and registered with moduleExecutor. The async startWork()
 * pass over those modules then settles loadPromise, which callers observe through
 * getLoadCompletePromise(). The class also registers itself as a debugger handle, whose block
 * reads module config messages, init state and device identifiers on demand.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.executor.base.SyncParam;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose only public entry points are the static startWork() and
 * getLoadCompletePromise(); debuggerBlock and priority are called by SGDebuggerExecutor after
 * createModules registers this instance.
 */
public class SGModulesExecutor implements SGDebuggerExecutor.Handle {
    public static String TAG = "SGModulesExecutor";


    /**
     * Eagerly created instance behind the static methods; its constructor does nothing, so no
     * module is loaded until startWork() is called.
     */
    private static final SGModulesExecutor instance = new SGModulesExecutor();
    /**
     * Holds the instantiated non-ad modules; it stays empty until createModules runs, so
     * getModulesConfigMessage returns an empty array before that.
     */
    private final SGBaseExecutor<SGModuleBase> moduleExecutor = new SGBaseExecutor<>();

    private SGModulesExecutor() {

    }

    /**
     * Runs only from the activity callback in setStart, so it executes at most once per process.
     * Modules are therefore never created before an activity is available.
     */
    private void createModules() {
        String[] moduleNameList = new String[]{
                "com.welrevio.googlepayadapter.GooglePayAdapter",
                "com.welrevio.googleaccountadapter.GoogleAccountAdapter",
                "com.welrevio.biligameadapter.BiliGameAdapter",
                "com.welrevio.douyinadapter.DouyinAdapter",
                "com.welrevio.douyinadapter.humesdk.Humesdk",
                "com.welrevio.hykbadapter.HykbAdapter",
                "com.welrevio.taptapadapter.TaptapAdapter",
                "com.welrevio.douyinofficialadapter.DouyinOfficialAdapter",
                "com.welrevio.douyinofficialadapter.datalink.Datalink",
                "com.welrevio.douyinofficialadapter.hume.Hume",
                "com.welrevio.oceanengineattribution.OceanEngineAttribution",
                "com.welrevio.adjustadapter.oaid.Oaid",
                "com.welrevio.adjustadapter.AdjustAdapter",
                "com.welrevio.firebaseadapter.FirebaseAdapter",
                "com.welrevio.firebaseadapter.remoteconfig.RemoteConfig",
                "com.welrevio.gameanalyticsadapter.GameAnalyticsAdapter",
                "com.welrevio.gravityadapter.GravityAdapter",
                "com.welrevio.tiktokadapter.TikTokAdapter",
                "com.welrevio.privacypolicyadapter.PrivacyPolicyAdapter",
                "com.welrevio.googleumpadapter.GoogleUmpAdapter",
                "com.welrevio.googleadapter.GoogleAdapter",
                "com.welrevio.googleadapter.playgames.PlayGamesAdapter",
                "com.welrevio.facebookadapter.FacebookAdapter",
                "com.welrevio.alipayadapter.AliPayAdapter",
                "com.welrevio.wechatadapter.WechatAdapter",
                "com.welrevio.aihelpadapter.AiHelpAdapter",
                "com.welrevio.antiaddictionadapter.AntiAddictionAdapter",
                "com.welrevio.localnotificationadapter.LocalNotificationAdapter",
                "com.welrevio.sandboxadapter.SandBoxAdapter",
                "com.welrevio.phoneloginadapter.PhoneLoginAdapter",
                "com.welrevio.usernameloginadapter.UserNameLoginAdapter",


                "com.welrevio.admobadapter.AdmobAdapter",
                "com.welrevio.admobadapter.lormetix.LormeTix",
                "com.welrevio.admobadapter.applovin.Applovin",
                "com.welrevio.admobadapter.bidmachine.BidMachine",
                "com.welrevio.admobadapter.bigoads.BigoAds",
                "com.welrevio.admobadapter.facebook.Facebook",
                "com.welrevio.admobadapter.inmobi.InMobi",
                "com.welrevio.admobadapter.ironsource.IronSource",
                "com.welrevio.admobadapter.mintegral.Mintegral",
                "com.welrevio.admobadapter.moloco.Moloco",
                "com.welrevio.admobadapter.pangle.Pangle",
                "com.welrevio.admobadapter.unity.Unity",
                "com.welrevio.admobadapter.vungle.Vungle",


                "com.welrevio.admobnextadapter.AdmobNextAdapter",
                "com.welrevio.admobnextadapter.lormetix.LormeTix",
                "com.welrevio.admobnextadapter.applovin.Applovin",
                "com.welrevio.admobnextadapter.bidmachine.BidMachine",
                "com.welrevio.admobnextadapter.bigoads.BigoAds",
                "com.welrevio.admobnextadapter.facebook.Facebook",
                "com.welrevio.admobnextadapter.inmobi.InMobi",
                "com.welrevio.admobnextadapter.ironsource.IronSource",
                "com.welrevio.admobnextadapter.mintegral.Mintegral",
                "com.welrevio.admobnextadapter.moloco.Moloco",
                "com.welrevio.admobnextadapter.pangle.Pangle",
                "com.welrevio.admobnextadapter.soltalin.SoltaLin",
                "com.welrevio.admobnextadapter.unity.Unity",
                "com.welrevio.admobnextadapter.vungle.Vungle",

                "com.welrevio.maxadapter.MaxAdapter",
                "com.welrevio.maxadapter.bidmachine.BidMachine",
                "com.welrevio.maxadapter.bigoads.BigoAds",
                "com.welrevio.maxadapter.facebook.Facebook",
                "com.welrevio.maxadapter.google.Google",
                "com.welrevio.maxadapter.googleadmanager.GoogleAdManager",
                "com.welrevio.maxadapter.inmobi.Inmobi",
                "com.welrevio.maxadapter.ironsource.IronSource",
                "com.welrevio.maxadapter.mintegral.Mintegral",
                "com.welrevio.maxadapter.moloco.Moloco",
                "com.welrevio.maxadapter.pangle.Pangle",
                "com.welrevio.maxadapter.unity.Unity",
                "com.welrevio.maxadapter.vungle.Vungle",
                "com.welrevio.maxadapter.yandex.Yandex",
                "com.welrevio.maxadapter.lormetix.LormeTix",

                "com.welrevio.tobidadapter.ToBidAdapter",
                "com.welrevio.tobidadapter.csj.Csj",
                "com.welrevio.tobidadapter.gdt.Gdt",
                "com.welrevio.tobidadapter.gromore.Gromore",
                "com.welrevio.tobidadapter.ks.Ks",
        };
        // Each name is tried in array order, and that order is the registration order
        // moduleExecutor later uses for RegisterSequence passes.
        for (String moduleName : moduleNameList) {
            // Names whose class is not on the classpath yield null and are skipped. That lets the
            // same list work whatever subset of adapter libraries is packaged.
            Class moduleClass = getClassFromModuleName(moduleName);
            if (moduleClass == null) continue;
            // The SGAdBase test comes before the SGModuleBase test. A class matching both is
            // registered with SGAdExecutor as a class, not instantiated here, and never enters
            // moduleExecutor.
            if (SGAdBase.class.isAssignableFrom(moduleClass)) {
                SGAdExecutor.registerType(moduleClass);
            } else if (SGModuleBase.class.isAssignableFrom(moduleClass)) {
                // Non-ad modules are instantiated immediately through their no-argument
                // constructor and registered in list order.
                moduleExecutor.register(createObjFromModuleClass(moduleClass));
            }
        }

        // Registration happens after all modules are created, so the debugger block can list every
        // loaded module from the first time it is shown.
        SGDebuggerExecutor.registerHandle(this);
    }

    /**
     * Uses the declared no-argument constructor made accessible, so modules with a private or
     * package-private constructor can still be created. On any Throwable it logs the class name
     * and stack trace and returns null.
     */
    private SGModuleBase createObjFromModuleClass(Class<? extends SGModuleBase> moduleClass) {
        try {
            Constructor<? extends SGModuleBase> constructor = moduleClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable error) {
            SGLog.error(TAG, "module:" + moduleClass.getName() + " error:");
            error.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Class getClassFromModuleName(String moduleName) {
        Class moduleClass = null;
        try {
            moduleClass = Class.forName(moduleName);
            SGLog.info(TAG, "load module:" + moduleName);
        } catch (Throwable ignored) {

        }
        return moduleClass;
    }


    /**
     * Settled from setStart: resolved with null when all modules started, rejected with the
     * modules' errors otherwise.
     */
    private final SGPromise<String> loadPromise = new SGPromise<>();

    /**
     * Hands out loadPromise.copy() instead of the field itself. Callers can attach handlers but
     * are given no direct reference to the promise that setStart settles.
     */
    public static SGPromise<String> getLoadCompletePromise() {
        return instance.loadPromise.copy();
    }

    /**
     * Collects one "moduleName : configMsg" line per registered module. The SyncParam starts from
     * an empty list, each handle appends to it and returns it, and the accumulated list becomes
     * the array shown by the debugger button.
     */
    private String[] getModulesConfigMessage() {
        SyncParam<SGModuleBase, List<String>> syncParam = new SyncParam<SGModuleBase, List<String>>(ExecuteType.RegisterSequence)
                .setEndType(EndType.All)
                .setDefaultValue(new ArrayList<>())
                .setHandle((handle, value) -> {
                    value.add(String.format("%s : %s", handle.moduleName(), handle.getConfigMsg()));
                    return value;
                });
        return moduleExecutor.executeSync(syncParam, new ArrayList<>()).toArray(new String[0]);
    }

    /**
     * Lock object used only to make the check-and-set of isStart atomic.
     */
    private final Object startLock = new Object();
    /**
     * Volatile so the flag written inside startLock is visible to any thread that later calls
     * startWork().
     */
    private volatile boolean isStart = false;

    private void setStart() {
        // 原子检查并置 true，确保 startWork() 只执行一次
        synchronized (startLock) {
            // A second call returns here, so modules are created once and loadPromise is settled
            // once. For example, two threads calling startWork() together produce one module pass.
            if (isStart) {
                return;
            }
            isStart = true;
        }
        // Each module's startWork() promise has catchError attached that logs the module name. The
        // whole pass uses EndType.All over all registered modules in registration order.
        AsyncParam<SGModuleBase, Void> asyncParam = new AsyncParam<SGModuleBase, Void>(ExecuteType.RegisterSequence)
                .setEndType(EndType.All)
                .setHandle((handle, value) -> handle.startWork().catchError(error -> {
                    SGLog.error(TAG, "startWork.module:" + handle.moduleName() + " error:" + error.toString());
                }));
        // Module creation is deferred until an activity is obtained, and the async module pass is
        // chained on that. Both steps therefore run after the activity is known, in that order.
        SGActivityExecutor.getActivityAsync()
                .thenPromise(activity -> {
                    createModules();
                    return moduleExecutor.executeAsync(asyncParam);
                })
                .whenComplete((value, error) -> {
                    if (error == null) {
                        loadPromise.resolveValue(null);
                    } else {
                        loadPromise.rejectException(error);
                    }
                });
    }

    /**
     * Public trigger for loading and starting all modules; repeat calls only log, and setStart
     * ignores them.
     */
    public static void startWork() {
        SGLog.info(TAG, "startWork");
        instance.setStart();
    }


    @Override
    public Debugger.Block debuggerBlock(final Activity activity) {
        return new Debugger.Block("Android 模块",
                new Debugger.Item[]{
                        Debugger.BuildSwitch("是否初始化").setValue(SGInitExecutor.isStart()),
                        Debugger.BuildButton("渠道加载信息")
                                .setListener(v -> SGKitPop.showInformationFlow(activity, "渠道加载信息", getModulesConfigMessage())),
                        Debugger.BuildButton("初始化信息")
                                .setListener(v ->
                                        SGInitExecutor.getCompletePromise().whenSuccess(msg ->
                                                SGKitPop.showInformationFlow(activity, "渠道加载信息", new String[]{
                                                        msg == null ? "初始化成功" : msg
                                                })
                                        )
                                ),
                        Debugger.BuildButton("系统信息").setListener(v -> {
                            SGKitPop.showInformationFlow(activity, "系统信息", SGTools.getObjMessageList(SGSystemExecutor.getSystemInfo()));
                        }),
                        Debugger.BuildButton("androidId").setListener(v -> {
                            // Both identifier buttons do nothing when no Application is available
                            // from SGApplicationExecutor.
                            Application application = SGApplicationExecutor.getApplication();
                            if (application == null) return;
                            // The Android ID comes from Settings.Secure via the application's
                            // ContentResolver. It is passed to SGTools.copyText and then shown in
                            // a popup.
                            String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                            SGTools.copyText(application, androidId, "");
                            SGKitPop.showInformationFlow(activity, "androidId", new String[]{androidId});
                        }),
                        Debugger.BuildButton("customUniqueID").setListener(v -> {
                            Application application = SGApplicationExecutor.getApplication();
                            if (application == null) return;
                            String customUniqueID = SGSystemExecutor.getCustomUniqueID();
                            SGTools.copyText(application, customUniqueID, "");
                            SGKitPop.showInformationFlow(activity, "customUniqueID", new String[]{customUniqueID});
                        }),
                        Debugger.BuildButton("崩溃测试").setValue("测试").setListener(v -> {
                            // Deliberately throws an uncaught RuntimeException on click, for
                            // testing crash reporting.
                            throw new RuntimeException("Test Crash");
                        })
                }
        );
    }

    @Override
    public Integer priority() {
        return 99;
    }
}
