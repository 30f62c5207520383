/*
 * Manages ad modules and their ad objects, and routes playback and lifecycle events. Once the CMP
 * promise succeeds, the singleton instantiates, registers and starts every class passed to
 * registerType, and each started module's configured ad ids become ad objects grouped by ad type
 * in adObjTypeMap. createSGAd hands out ads whose readiness and show calls read that map at call
 * time, and playAd tries the objects of a type in list order until one does not error. Lifecycle
 * events from ad objects are fanned out to every registered SGAdCycle listener.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.SGError;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAd;
import com.welrevio.core.executor.ad.SGAdCycle;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdDelegate;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.executor.ad.SGAdObjCycle;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.executor.base.SyncParam;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGAdObjBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SGAdExecutor extends SGBaseExecutor<SGAdBase> implements SGDebuggerExecutor.Handle, SGAdObjCycle {
    private final static String TAG = "SGAdExecutor";
    /**
     * Created when the class loads, so the constructor's CMP callback and debugger registration
     * are in place before any static method returns.
     */
    private final static SGAdExecutor instance = new SGAdExecutor();
    /**
     * Holds the SGAdCycle listeners added by registerAdCycle; every user-play and ad-object event
     * is forwarded to all of them.
     */
    private final SGBaseExecutor<SGAdCycle> listenerExecutor = new SGBaseExecutor<>();
    /**
     * Filled by registerType and read only by initAllAdvBase, so types added after that run are
     * not instantiated by it.
     */
    private final List<Class<? extends SGAdBase>> adBaseTypeList = new ArrayList<>();
    /**
     * Keyed by the type each ad object reports, not by its config key; each list keeps insertion
     * order, which is the order playAd tries the objects.
     */
    private final Map<SGAdEnum.AdType, List<SGAdObjBase>> adObjTypeMap = new HashMap<>();
    /**
     * The ad most recently shown from the debugger panel, kept so the close button can close it.
     */
    private SGAd debugBannerAd = null;

    private SGAdExecutor() {
        addListener();
    }

    private void addListener() {
        SGCMPExecutor.getCMPCompletePromise().whenSuccess(cmpAuthority_i -> initAllAdvBase());
        SGDebuggerExecutor.registerHandle(this);
    }

    public static SGAd createSGAd(SGAdEnum.AdType adType) {
        final SGAdDelegate sgAdDelegate = new SGAdDelegate(new SGAdDelegate.Handle() {
            @Override
            public boolean isReady(SGAdDelegate dele) {
                // Looked up on every call, so an ad created before modules finish starting still
                // sees objects added later; a type with no entry yields false.
                return instance.isReady(instance.adObjTypeMap.get(adType));
            }

            @Override
            public void show(SGAdDelegate dele, Activity currentActivity, SGAdData adData) {
                Ad.PlayValue playValue = new Ad.PlayValue();
                playValue.adLocation = adData.adLocation;
                playValue.adType = adType;
                // Readiness is sampled before playback, so listeners receive it with the user-play
                // event even when playAd then fails.
                playValue.isReady = SGAdExecutor.isReadyForType(adType);
                instance.on_ad_userPlayAd(playValue);
                instance.playAd(dele, currentActivity, adData, instance.adObjTypeMap.get(adType));
            }
        });
        return new SGAd(sgAdDelegate);
    }

    private void debuggerCloseAd() {
        // Clearing the reference makes a second close press do nothing.
        if (debugBannerAd != null) {
            debugBannerAd.close();
            debugBannerAd = null;
        }
    }

    private void debuggerShowAd(Activity activity, SGAdEnum.AdType adType) {
        SGKitPop.InformationFlowhandle informationFlowhandle = SGKitPop.showInformationFlow(activity, "测试广告", new String[]{String.format("正在测试播放 %s 广告", adType.toString())});
        final SGAd ad = createSGAd(adType);
        ad.registerCycle(new SGAd.Cycle() {
            @Override
            public void onShow(SGAdEnum.AdType type) {
                // Stored only once the ad reports it is showing, so an ad that never shows cannot
                // be closed from the panel.
                debugBannerAd = ad;
            }

            @Override
            public void onMessage(String msg) {
                informationFlowhandle.sendMessage(msg);
            }
        });

        SGAdData data = new SGAdData();
        data.adLocation = "Debug";
        ad.show(activity,data);
    }

    private String[] getModulesConfigMessage() {
        // Each module appends one "name : config" line to the shared list, and the list is turned
        // into an array for the popup.
        return executeSync(new SyncParam<SGAdBase, List<String>>(ExecuteType.RegisterSequence).setEndType(EndType.All).setDefaultValue(new ArrayList<>()).setHandle((base, msgList) -> {
            msgList.add(String.format("%s : %s", base.moduleName(), base.getConfigMsg()));
            return msgList;
        }), new ArrayList<String>()).toArray(new String[0]);
    }

    private void initAdObject(String advType, Class<? extends SGAdObjBase> advObjectType, SGAdBase sender) {
        // A module entry with no key, or a key whose config holds no ids, creates no objects.
        if (advType == null || advType.isEmpty()) {
            return;
        }

        String[] idArray = SGConfigExecutor.getValue(advType, String[].class);
        if (idArray == null || idArray.length == 0) {
            return;
        }
        // Duplicate ids are dropped; HashSet iteration order is unspecified, so the order of
        // objects within a type need not follow the config array.
        HashSet<String> adSet = new HashSet<>(Arrays.asList(idArray));
        for (String adId : adSet) {
            try {
                // Each ad object class must declare a constructor taking (config key, ad id,
                // owning module, load type); if construction fails, the error is logged and that
                // id is skipped.
                final Constructor<? extends SGAdObjBase> constructor = advObjectType.getDeclaredConstructor(String.class, String.class, SGAdBase.class, SGAdEnum.LoadType.class);
                constructor.setAccessible(true);
                final SGAdObjBase sgAdObjBase = constructor.newInstance(advType, adId, sender, SGAdEnum.LoadType.preload);
                SGAdEnum.AdType adType = sgAdObjBase.getAdType();
                if (!adObjTypeMap.containsKey(adType)) {
                    adObjTypeMap.put(adType, new ArrayList<>());
                }
                adObjTypeMap.get(adType).add(sgAdObjBase);
                // Registering this executor as the object's cycle is what routes its load, show
                // and revenue events to the listeners below.
                sgAdObjBase.registerAdCycle(this);
            } catch (Exception e) {
                SGLog.warn(TAG, "initAdObject clazz:" + advObjectType.getName() + " err:" + e.getMessage());
            }
        }
    }

    private void initAllAdvBase() {
        for (Class<? extends SGAdBase> adBaseClass : adBaseTypeList) {
            SGAdBase base;
            try {
                final Constructor<? extends SGAdBase> constructor = adBaseClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                // Module classes need a no-argument constructor; a class that fails is logged and
                // left out while the rest still register.
                base = constructor.newInstance();
                register(base);
            } catch (Exception e) {
                SGLog.warn(TAG, "err Type:" + adBaseClass.getName());
            }
        }

        // Ad objects are built only after a module's startWork completes without error; a failed
        // start is logged and that module contributes no objects.
        executeAsync(new AsyncParam<SGAdBase, Void>(ExecuteType.ChainFlashback).setEndType(EndType.All).setHandle((base, lastValue) -> base.startWork().whenComplete((unused, throwable) -> {
            if (throwable != null) {
                SGLog.error(TAG, "onInitFail:module:" + base.moduleName() + " error:" + throwable.toString());
                return;
            }


            for (Map.Entry<String, Class<? extends SGAdObjBase>> advObjType : base.getAdObjectTypeConfig().entrySet()) {
                initAdObject(advObjType.getKey(), advObjType.getValue(), base);
            }
        })));
    }

    private boolean isReady(List<SGAdObjBase> sgAdAllObjBases) {
        // Null means no object was ever created for the type; otherwise any single ready object
        // makes the type ready.
        if (sgAdAllObjBases == null) {
            return false;
        }

        for (SGAdObjBase adObjBase : sgAdAllObjBases) {
            if (adObjBase.isReady()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isReadyForType(SGAdEnum.AdType adType) {
        return instance.isReady(instance.adObjTypeMap.get(adType));
    }

    private void on_ad_userPlayAd(Ad.PlayValue playValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_ad_userPlayAd(playValue));
    }

    private void playAd(SGAdDelegate dele, Activity activity, SGAdData adData, List<SGAdObjBase> sgAdObjectBaseList) {
        // Reached with null when a type has no objects, or with an empty list, and the delegate is
        // failed at once.
        if (sgAdObjectBaseList == null || sgAdObjectBaseList.isEmpty()) {
            dele.setFail(true, new SGError("no adObj"));
            return;
        }
        // Copied so removing the head never alters adObjTypeMap's list; each retry gets its own
        // shorter copy.
        List<SGAdObjBase> remainingList = new ArrayList<>(sgAdObjectBaseList);
        SGAdObjBase firstObj = remainingList.remove(0);
        SGAd ad = firstObj.createSGAd();
        ad.connectLastDele(dele,false);
        ad.registerCycle(new SGAd.Cycle() {
            @Override
            public void onError(SGError[] errors) {
                // 当前广告失败时依次尝试剩余的广告对象
                if (remainingList.isEmpty()) {
                    dele.setFail(true, errors);
                    return;
                }
                // Example: with objects [A, B, C], A erroring calls playAd with [B, C] and B
                // erroring calls it with [C]; if C also errors, the remaining list is empty and
                // only C's errors reach the delegate. Objects are tried whatever their isReady
                // state.
                playAd(dele, activity, adData, remainingList);
            }
        });
        ad.show(activity, adData, dele.getRewardType());
    }

    public static void registerAdCycle(SGAdCycle cycle_i) {
        instance.listenerExecutor.register(cycle_i);
    }

    public static void registerType(Class<? extends SGAdBase> clazz_i) {
        // Classes not assignable to SGAdBase are ignored without a log entry.
        if (!SGAdBase.class.isAssignableFrom(clazz_i)) {
            return;
        }
        instance.adBaseTypeList.add(clazz_i);
    }

    public static void removeAdCycle(SGAdCycle apiCycle_i) {
        instance.listenerExecutor.unRegister(apiCycle_i);
    }

    @Override
    public Debugger.Block debuggerBlock(Activity activity) {
        String[] adTypeNameList = SGTools.getAllEnumNames(SGAdEnum.AdType.class);

        // Starts at 0, so the first enum name is selected until the menu reports another index.
        AtomicInteger adTypeIndexInt = new AtomicInteger();

        Debugger.Item[] debuggerItems = new Debugger.Item[]{Debugger.BuildButton("广告模块初始化信息").setListener(param -> SGKitPop.showInformationFlow(activity, "广告模块初始化信息", getModulesConfigMessage())), Debugger.BuildMenu("广告类型").setValue(adTypeNameList).setListener(index -> adTypeIndexInt.set(index)), Debugger.BuildButton("是否准备好").setListener(param -> {
            // The selected index is turned back into an AdType through adTypeNameList, the same
            // array that supplies the menu's values.
            SGKitPop.showToast(activity, isReadyForType(SGAdEnum.AdType.valueOf(adTypeNameList[adTypeIndexInt.get()])) ? "已准备好" : "未准备好");
        }), Debugger.BuildButton("播放广告").setValue("立即播放").setListener(param -> {
            SGAdEnum.AdType adType = SGAdEnum.AdType.valueOf(adTypeNameList[adTypeIndexInt.get()]);
            debuggerShowAd(activity,adType);
        }), Debugger.BuildButton("关闭广告").setValue("立即关闭").setListener(param -> {
            debuggerCloseAd();
        })};
        return new Debugger.Block("广告模块", debuggerItems);
    }

    @Override
    public void on_adCycle_adPaid(Ad.RevenueValue revenueValue) {
        // This and each callback below forward an ad-object event unchanged to every registered
        // listener through executeConcurrencyAll.
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_adPaid(revenueValue));
    }

    @Override
    public void on_adCycle_didClicked(Ad.ShowValue showValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didClicked(showValue));
    }

    @Override
    public void on_adCycle_didClosed(Ad.CompleteValue completeValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didClosed(completeValue));
    }

    @Override
    public void on_adCycle_didSkip(Ad.ShowValue showValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didSkip(showValue));
    }

    @Override
    public void on_adCycle_loadFailed(Ad.LoadValue loadValue, SGError error) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_loadFailed(loadValue, error));
    }

    @Override
    public void on_adCycle_loadSuccess(Ad.LoadValue loadValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_loadSuccess(loadValue));
    }

    @Override
    public void on_adCycle_showFailed(Ad.ShowValue showValue, SGError error) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_showFailed(showValue, error));
    }

    @Override
    public void on_adCycle_showSuccess(Ad.ShowValue showValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_showSuccess(showValue));
    }

    @Override
    public void on_adCycle_startLoad(Ad.BaseValue baseValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_startLoad(baseValue));
    }

    @Override
    public void on_adCycle_userRequest(Ad.RequestValue requestValue) {
        this.listenerExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_userRequest(requestValue));
    }

    @Override
    public Integer priority() {
        return 96;
    }
}
