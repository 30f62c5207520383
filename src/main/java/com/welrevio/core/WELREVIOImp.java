/*
 * Exposes the SDK to the game through one eagerly created instance whose methods forward to static
 * executors and adapt the caller's closures to them. The methods follow three patterns. Some
 * answer synchronously from executor state. Some are queued on the module load-complete promise:
 * either chained with thenPromise and whenComplete when the caller wants a result, or attached
 * with whenSuccess when no result is returned. UI helpers wait on
 * SGActivityExecutor.getActivityAsync instead. Caller closures are usually wrapped in null checks,
 * and the one instance field tracks the debugger handle between calls.
 */
package com.welrevio.core;

import android.app.Activity;
import android.app.Application;

import com.welrevio.core.classs.AccountInfo;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.AdjustAscribe;
import com.welrevio.core.classs.AlertParam;
import com.welrevio.core.classs.Cmp;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.classs.FeedbackParam;
import com.welrevio.core.classs.GameDebugger;
import com.welrevio.core.classs.GoogleAchievement;
import com.welrevio.core.classs.GoogleCloud;
import com.welrevio.core.classs.GoogleGameEvent;
import com.welrevio.core.classs.GooglePlayerStats;
import com.welrevio.core.classs.GoogleScoreData;
import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.PrivacyPolicy;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.classs.SGLocalNotification;
import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.classs.Statist;
import com.welrevio.core.classs.SystemInfo;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.executor.SGAccountExecutor;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGAdjustExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGCMPExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGDebuggerExecutor;
import com.welrevio.core.executor.SGFeedbackExecutor;
import com.welrevio.core.executor.SGFirebaseExecutor;
import com.welrevio.core.executor.SGGameAnalyticsExecutor;
import com.welrevio.core.executor.SGInitExecutor;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.executor.SGLocalNotificationExecutor;
import com.welrevio.core.executor.SGLoginExecutor;
import com.welrevio.core.executor.SGModulesExecutor;
import com.welrevio.core.executor.SGOceanEngineExecutor;
import com.welrevio.core.executor.SGPayExecutor;
import com.welrevio.core.executor.SGPlayGamesExecutor;
import com.welrevio.core.executor.SGPrivacyPolicyExecutor;
import com.welrevio.core.executor.SGPurchaseExecutor;
import com.welrevio.core.executor.SGSettingExecutor;
import com.welrevio.core.executor.SGStatisticsExecutor;
import com.welrevio.core.executor.SGSystemExecutor;
import com.welrevio.core.executor.SGTaptapExecutor;
import com.welrevio.core.executor.SGWebExecutor;
import com.welrevio.core.executor.ad.SGAd;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facade behind WELREVIO: each method hands off to an executor. Most calls wait for
 * SGModulesExecutor's load-complete promise, so they may run later than the call. The main
 * activity is read only when they run, not when they are called.
 */
class WELREVIOImp {

    /**
     * Log tag used by every SGLog.info call in this class.
     */
    private static final String TAG = "WELREVIOImp";

    /**
     * Created when the class loads; with the constructor private, this is the only instance the
     * class itself creates.
     */
    public static WELREVIOImp instance = new WELREVIOImp();

    /**
     * Remembers the handle last registered by setDebuggerBlocksFunc so that the next call can
     * unregister it before registering its replacement; null until that method first runs.
     */
    private SGDebuggerExecutor.Handle debuggerHandle = null;
    //region init
    private WELREVIOImp() {
        // Nothing to set up; the private constructor only stops other classes from making further
        // instances.
        super();
    }
//endregion

    //region init
    void initSdk(SettingParam param, WELREVIO.SGCallBack back)
    {
        // Starts SGInitExecutor immediately rather than waiting on the load-complete promise, and
        // back is attached to the promise that startWork returns.
        SGLog.info(TAG,"initSdk");
        SGInitExecutor.startWork(param).whenComplete(back);
    }

    void initModules(WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"initModules");
        // Starts nothing itself: it only attaches back to the same load-complete promise the
        // queued calls wait on, so back hears when module loading finishes, and each call attaches
        // back again.
        SGModulesExecutor.getLoadCompletePromise().whenComplete(back);
    }
//endregion

    //region logic
    boolean openSystemWebView(String url, WELREVIO.SGClosure callback) {
        SGLog.info(TAG,"openSystemWebView");
        // The executor gets a wrapper rather than the caller's closure, so a null callback is
        // tolerated when the page is dismissed.
        SGWebExecutor.showSystemWeb(url, () -> {
            if(callback != null){
                callback.performClosure();
            }
        });
        // Always true; whether the page actually opened is not reflected in this value.
        return true;
    }

    boolean openWebView(String url, WELREVIO.SGClosure callback) {
        SGLog.info(TAG,"openWebView");
        // Same shape as openSystemWebView but through showWebView; the wrapper again absorbs a
        // null callback and the result is always true.
        SGWebExecutor.showWebView(url, () -> {
            if(callback != null){
                callback.performClosure();
            }
        });
        return true;
    }

    //endregion

    // region Config
    /*获取渠道SDK配置文件*/
    JsonObject getLocalConfigData() {
        // Read straight from SGConfigExecutor without the load-complete wait.
        return SGConfigExecutor.localJsonObject();
    }

    void updateMergeConfigData(JsonObject jsonObject) {
        // Passed through synchronously; how the object is merged into the stored configuration is
        // decided by SGConfigExecutor.
        SGConfigExecutor.updateMergeConfigData(jsonObject);
    }

    //endregion

    //region Tools
    SGLanguage getSystemLangage() {
        // Unlike the neighbouring helpers, this passes the application on without a null check, so
        // a missing application is left to SGLanguageExecutor to handle.
        return SGLanguageExecutor.getSystemLanguage(SGApplicationExecutor.getApplication());
    }

    String getSystemLocaleStr() {
        Application application = SGApplicationExecutor.getApplication();
        // Yields null instead of calling the executor when no application has been registered yet.
        return application != null ? SGLanguageExecutor.getSystemLocaleStr(application) : null;
    }

    void setClipboardData(String data) {
        Application application = SGApplicationExecutor.getApplication();
        // With no application available the text is dropped silently and the caller is not told.
        if (application == null) {
            return;
        }
        SGTools.copyText(application, data, "");
    }

    String getClipboardData() {
        Application application = SGApplicationExecutor.getApplication();
        // Returns null when no application is available, so null can mean either that condition or
        // whatever SGTools.getText returns for an empty clipboard.
        return application == null ? null : SGTools.getText(application);
    }

    String getCustomUniqueID() {
        // Forwarded synchronously; the identifier comes from SGSystemExecutor.
        return SGSystemExecutor.getCustomUniqueID();
    }

    SystemInfo getSystemMessage() {
        return SGSystemExecutor.getSystemInfo();
    }
  //endregion

    //region account
    /*调起登录功能*/
    void login(WELREVIO.LoginParam param) {
        SGLog.info(TAG,"login");
        // param.channel is read inside the lambda, so the channel used is the value param holds
        // when loading finishes. The main activity is also taken at that moment. param itself is
        // passed to whenComplete, so LoginParam doubles as the completion callback for the chained
        // login promise.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(success -> {
            return SGLoginExecutor.login(SGActivityExecutor.mainActivity(), param.channel);
        }).whenComplete(param);
    }

    /*调起登出功能*/
    void logout(WELREVIO.LogoutParam param) {
        SGLog.info(TAG,"logout");
        // Mirrors login: channel and activity are read when loading finishes, and param receives
        // the outcome of the chained logout promise.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(success -> {
            return SGLoginExecutor.logout(SGActivityExecutor.mainActivity(), param.channel);
        }).whenComplete(param);
    }

    /* 获取渠道登录通道列表，列表元素为账号登录渠道*/
    String[] getLoginChannels() {
        SGLog.info(TAG,"getLoginChannels");
        // Answered synchronously from SGLoginExecutor; it does not wait for the load-complete
        // promise.
        return SGLoginExecutor.getLoginChannel();
    }

    /**
     * Only the new setting np is forwarded to SGSettingExecutor.initWithParam.
     */
    void onSettingDidChange(SettingParam op, SettingParam np) {
        //设置回调
        SGSettingExecutor.initWithParam(np);
    }

    void onAccountDidLogin(AccountInfo accountInfo, WELREVIO.SGCallBack callBack) {
        //登录成功后回调
        SGLog.info(TAG,"onAccountDidLogin");
        // Sent at once rather than queued behind module loading, and callBack is attached to the
        // promise returned by sendAccountDidLogin.
        SGAccountExecutor.sendAccountDidLogin(accountInfo).whenComplete(callBack);
    }

    void onAccountDidChange(AccountInfo oaccountInfo, AccountInfo naccountInfo) {
        //账号信息更改
        SGLog.info(TAG,"onAccountDidChange");
        // Both the old and the new account info go to the executor; nothing is returned, and the
        // call is not queued behind module loading.
        SGAccountExecutor.sendAccountDidChange(oaccountInfo, naccountInfo);
    }
    //endregion

    //region iap
    /*调起充值功能*/
    void buyProduct(WELREVIO.IAPPayParam param) {
        // The request fields are copied from param at call time, so later changes to channel,
        // productId, custom, token or extras do not reach this purchase. The listener, by
        // contrast, reads each param closure when that stage fires.
        IAP.BuyRequest request = new IAP.BuyRequest();
        request.channel = param.channel;
        request.productId = param.productId;
        request.custom = param.custom;
        request.token = param.token;
        request.extras = param.extras;
        // Each of the six listener methods forwards to the matching optional closure on param and
        // does nothing when that closure is null, so callers set only the stages they care about.
        SGPayExecutor.Listener listener = new SGPayExecutor.Listener() {
            @Override
            public void onCreateOrderFail(IAP.OrderFailEntity orderFailEntity) {
                if (param.onCreateOrderFail != null) {
                    param.onCreateOrderFail.performClosure(orderFailEntity);
                }
            }

            @Override
            public void onCreateOrderSuccess(IAP.OrderEntity orderEntity) {
                if (param.onCreateOrderSuccess != null) {
                    param.onCreateOrderSuccess.performClosure(orderEntity);
                }
            }

            @Override
            public void onOrderValidateFail(IAP.OrderValidateEntity validateEntity, SGError error) {
                if (param.onOrderValidateFail != null) {
                    param.onOrderValidateFail.performClosure(validateEntity, error);
                }
            }

            @Override
            public void onOrderValidateSuccess(IAP.OrderValidateEntity validateEntity) {
                if (param.onOrderValidateSuccess != null) {
                    param.onOrderValidateSuccess.performClosure(validateEntity);
                }
            }

            @Override
            public void onOrderPayFail(IAP.OrderEntity orderEntity, SGError error) {
                if (param.onOrderPayFail != null) {
                    param.onOrderPayFail.performClosure(orderEntity, error);
                }
            }

            @Override
            public void onOrderPaySuccess(IAP.OrderValidateEntity validateEntity) {
                if (param.onOrderPaySuccess != null) {
                    param.onOrderPaySuccess.performClosure(validateEntity);
                }
            }
        };
        // Payment starts only inside the success handler of the load-complete promise, and this
        // method returns nothing, so every result reaches the caller through the listener. The
        // activity used is whichever is the main one when loading finishes.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            SGPayExecutor.startPay(SGActivityExecutor.mainActivity(), request, listener);
        });
    }

    /*刷新商品信息*/
    void updateProducts(WELREVIO.IAPUpdateParam param) {
        // Only the channel is copied into the request; the executor decides which product ids to
        // verify.
        IAP.ValidateRequest request = new IAP.ValidateRequest();
        request.channel = param.channel;
        SGModulesExecutor.getLoadCompletePromise().thenPromise(success -> {
            return SGPurchaseExecutor.verifyProductIds(request);
        }).whenComplete((result, error) -> {
            if (error != null && param.onUpdateProductsFail != null) {
                param.onUpdateProductsFail.performClosure(error.getError());
            } else if (error == null && param.onUpdateProductsSuccess != null) {
                param.onUpdateProductsSuccess.performClosure(result.effectiveProducts, result.invalidProductIds);
            }
        });
    }

    /*检查待验证订单*/
    void checkVerifingOrders(WELREVIO.IAPVerifyParam param) {
        // Unlike buyProduct's listener, this one overrides only the validate and pay stages, each
        // guarded against a null closure on param.
        SGPayExecutor.Listener listener = new SGPayExecutor.Listener() {
            @Override
            public void onOrderValidateFail(IAP.OrderValidateEntity validateEntity, SGError error) {
                if (param.onOrderValidateFail != null) {
                    param.onOrderValidateFail.performClosure(validateEntity, error);
                }
            }

            @Override
            public void onOrderValidateSuccess(IAP.OrderValidateEntity validateEntity) {
                if (param.onOrderValidateSuccess != null) {
                    param.onOrderValidateSuccess.performClosure(validateEntity);
                }
            }

            @Override
            public void onOrderPayFail(IAP.OrderEntity orderEntity, SGError error) {
                if (param.onOrderPayFail != null) {
                    param.onOrderPayFail.performClosure(orderEntity, error);
                }
            }

            @Override
            public void onOrderPaySuccess(IAP.OrderValidateEntity validateEntity) {
                if (param.onOrderPaySuccess != null) {
                    param.onOrderPaySuccess.performClosure(validateEntity);
                }
            }
        };
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // param.token and param.entities are read when loading finishes, not at call time, and
            // the listener is the only channel for results.
            SGPayExecutor.checkVerifingOrders(SGActivityExecutor.mainActivity(), param.token, param.entities, listener);
        });
    }

    /*恢复非消耗品*/
    boolean isSupportRestoreProducts() {
        // Synchronous check of SGPayExecutor; it does not wait for module loading.
        return SGPayExecutor.isSupportRestoreProducts();
    }

    void restoreNonConsumeProducts(WELREVIO.SGCallBack1<IAP.Product[]> back) {
        // Not queued behind module loading; back is attached directly to the executor's restore
        // promise.
        SGPayExecutor.restoreNonConsumeProducts().whenComplete(back);
    }
    //endregion

    //region statistic
    /*事件、数据、内购、广告等上报*/
    void event_Log(int type, String data) {
        SGLog.info(TAG,"event_Log");
        // Queued with whenSuccess and no callback, so the caller cannot tell whether or when the
        // event was sent. type and data are captured when the call is made.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGStatisticsExecutor.event_log(type, data));
    }

    /*角色事件上报*/
    void event_Role(Statist.EventRole role) {
        SGLog.info(TAG,"event_Role");
        // Same queue-and-forget shape as event_Log. role is captured by reference, so changes made
        // to it before loading finishes are seen by the executor.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGStatisticsExecutor.event_role(role));
    }
    //endregion

    //region FireBase
    boolean firebase_isSupport() {
        // Synchronous check of SGFirebaseExecutor, answered without any load wait.
        return SGFirebaseExecutor.isSupport();
    }

    /*firebase event自定义上报*/
    void fireBase_event_custom(String eventName, Statist.EventData[] eventData) {
        SGLog.info(TAG,"fireBase_event_custom");
        // eventName and the eventData array are captured now and reported once loading succeeds;
        // changes to the array's contents in the meantime are still visible to the executor.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGFirebaseExecutor.event_custom(eventName, eventData));
    }

    /*firebase event默认值*/
    void fireBase_default_eventDatas(Statist.EventData[] eventDatas) {
        SGLog.info(TAG,"fireBase_default_eventDatas");
        // Queued the same way as custom events, so defaults set before loading finishes are
        // applied only once it does.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGFirebaseExecutor.setDefaultEventDatas(eventDatas));
    }

    /*firebase UserId数据*/
    void firebase_setUserId(String id) {
        // Unlike the event calls, the user id and the user property are forwarded at once, without
        // waiting for module loading.
        SGFirebaseExecutor.setUserId(id);
    }

    void firebase_setUserProperty(String name, String value) {
        SGFirebaseExecutor.setUserProperty(name, value);
    }

    void fireBase_getAppInstanceId(WELREVIO.SGCallBack1<String> back) {
        // Both id getters attach back directly to executor promises, with no load wait in front of
        // them.
        SGFirebaseExecutor.getAppInstanceId().whenComplete(back);
    }

    void fireBase_getInstallId(WELREVIO.SGCallBack1<String> back) {
        SGFirebaseExecutor.getFirebaseInstallId().whenComplete(back);
    }

    boolean fireBase_getRemoteConfigsBooleanValue(String key) {
        // These four remote-config getters and the readiness check below call the executor
        // synchronously; the readiness check is the only means offered here to tell whether the
        // values are ready.
        return SGFirebaseExecutor.getRemoteConfigsBooleanValue(key);
    }

    double fireBase_getRemoteConfigsDoubleValue(String key) {
        return SGFirebaseExecutor.getRemoteConfigsDoubleValue(key);
    }

    long fireBase_getRemoteConfigsLongValue(String key) {
        return SGFirebaseExecutor.getRemoteConfigsLongValue(key);
    }

    String fireBase_getRemoteConfigsStringValue(String key) {
        return SGFirebaseExecutor.getRemoteConfigsStringValue(key);
    }

    boolean fireBase_isRemoteConfigsReady() {
        return SGFirebaseExecutor.isRemoteConfigsReady();
    }
    //endregion

    // region GameAnalytics
    boolean gameAnalytics_isSupport() {
        // Synchronous check, answered without waiting for module loading.
        return SGGameAnalyticsExecutor.isSupport();
    }

    void gameAnalytics_event_custom(String eventId, String[] args, String extra) {
        SGLog.info(TAG,"gameAnalytics_event_custom");
        // Arguments are captured at call time and sent once loading succeeds. Every add...Event
        // method below uses the same whenSuccess shape and gives the caller no result.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            SGGameAnalyticsExecutor.event_custom(eventId, args, extra);
        });
    }

    void gameAnalytics_setGlobalCustomEventFields(Map<String,Object> fields) {
        SGLog.info(TAG,"gameAnalytics_setGlobalCustomEventFields");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // fields is captured by reference, so a map changed after this call but before loading
            // finishes is sent in its changed state.
            SGGameAnalyticsExecutor.setGlobalCustomEventFields(fields);
        });
    }

    void gameAnalytics_addBusinessEvent(
            String currency,
            int amount,
            String itemType,
            String itemId,
            String cartType,
            String receiptInfo,
            String receipt,
            String signature,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addBusinessEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // mergeFields is passed through unchanged; how fields combine with the global fields
            // is left to the executor.
            SGGameAnalyticsExecutor.addBusinessEvent(currency, amount, itemType, itemId, cartType, receiptInfo, receipt, signature, fields, mergeFields);
        });
    }

    void gameAnalytics_addResourceEvent(
            int flowType,
            String currency,
            float amount,
            String itemType,
            String itemId,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addResourceEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // flowType is handed over as a raw int with no range check here.
            SGGameAnalyticsExecutor.addResourceEvent(flowType, currency, amount, itemType, itemId, fields, mergeFields);
        });
    }

    void gameAnalytics_addProgressionEvent(
            int status,
            String progression01,
            String progression02,
            String progression03,
            double score,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addProgressionEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // status is a raw int, and the three progression strings are forwarded in order
            // without checks.
            SGGameAnalyticsExecutor.addProgressionEvent(status, progression01, progression02, progression03, score, fields, mergeFields);
        });
    }

    void gameAnalytics_addDesignEvent(
            String eventId,
            double value,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addDesignEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            SGGameAnalyticsExecutor.addDesignEvent(eventId, value, fields, mergeFields);
        });
    }

    void gameAnalytics_addAdEvent(
            int adAction,
            int adType,
            String adSdkName,
            String adPlacement,
            int noAdReason,
            long duration,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addAdEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // adAction, adType and noAdReason are passed as raw ints with no range check here;
            // duration is forwarded as given.
            SGGameAnalyticsExecutor.addAdEvent(adAction, adType, adSdkName, adPlacement, noAdReason, duration, fields, mergeFields);
        });
    }

    void gameAnalytics_addImpressionEvent(
            String id,
            String acquisitionCost,
            JSONObject data,
            Map<String,Object> fields,
            boolean mergeFields
    ){
        SGLog.info(TAG,"gameAnalytics_addImpressionEvent");
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> {
            // data is an org.json object, unlike the Gson JsonObject used by the config methods;
            // it is captured by reference until loading finishes.
            SGGameAnalyticsExecutor.addImpressionEvent(id, acquisitionCost, data, fields, mergeFields);
        });
    }

    boolean gameAnalytics_isRemoteConfigsReady(){
        SGLog.info(TAG,"gameAnalytics_isRemoteConfigsReady");
        // Logged and answered synchronously, with no load wait.
        return SGGameAnalyticsExecutor.isRemoteConfigsReady();
    }

    String gameAnalytics_getRemoteConfigsValueAsString(String key){
        SGLog.info(TAG,"gameAnalytics_getRemoteConfigsValueAsString");
        // Synchronous lookup by key, performed without waiting for module loading.
        return SGGameAnalyticsExecutor.getRemoteConfigsValueAsString(key);
    }
    //endregion

    // region AD
    /*广告相关接口*/
    boolean isReadyAd(SGAdEnum.AdType type) {
        // Synchronous readiness query for the given ad type; it does not load an ad.
        return SGAdExecutor.isReadyForType(type);
    }

    WELREVIO.PlayAdResult playAd(WELREVIO.PlayAdParam param) {
        SGLog.info(TAG,"playAd");
        // The ad object is created at call time, so the returned close closure refers to this
        // exact ad even before it is shown.
        SGAd ad = SGAdExecutor.createSGAd(param.adType);
        // Built once, and the same instance is passed to each lifecycle closure for this play.
        WELREVIO.AdData adData = new WELREVIO.AdData();
        adData.adType = param.adType;
        adData.adLocation = param.adLocation;
        SGAd.Cycle cycle = new SGAd.Cycle() {
            @Override
            public void onShow(SGAdEnum.AdType type) {
                if (param.onShow == null) {
                    return;
                }
                // The type reported by the ad is ignored; callers see param.adType through adData
                // instead.
                param.onShow.performClosure(adData);
            }

            @Override
            public void onReward() {
                if (param.onReward == null) {
                    return;
                }
                param.onReward.performClosure(adData);
            }

            @Override
            public void onClose() {
                if (param.onClose == null) {
                    return;
                }
                param.onClose.performClosure(adData);
            }

            @Override
            public void onClick() {
                if (param.onClick == null) {
                    return;
                }
                param.onClick.performClosure(adData);
            }

            @Override
            public void onError(SGError[] errors) {
                if (param.onError == null) {
                    return;
                }
                // Errors are joined one per line into a single SGError. For two errors whose
                // toString values are A and B, the message is A, then a newline, then B. An empty
                // array produces an SGError built from an empty builder.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < errors.length; i++) {
                    if (i > 0) {
                        builder.append("\n");
                    }
                    builder.append(errors[i].toString());
                }
                param.onError.performClosure(adData, new SGError(builder.toString()));
            }
        };
        // The cycle is registered before show is requested, so events raised during show reach it.
        ad.registerCycle(cycle);
        SGAdData data = new SGAdData();
        data.adLocation = param.adLocation;
        // The ad waits only for an activity, not for module loading. If getting the activity
        // fails, onError receives a fixed message and nothing is shown.
        SGActivityExecutor.getActivityAsync().whenComplete((activity, e) -> {
            if (e != null) {
                if (param.onError != null) {
                    param.onError.performClosure(adData, new SGError("activity == nil"));
                }
                return;
            }
            // Video ads are shown with the closeNotSkip reward type; every other type uses the
            // two-argument show.
            if (param.adType == SGAdEnum.AdType.Video) {
                ad.show(activity, data, SGAdEnum.RewardType.closeNotSkip);
            } else {
                ad.show(activity, data);
            }
        });
        // The result is returned before the activity is available, so close can run before show;
        // what ad.close does in that case is up to SGAd.
        WELREVIO.PlayAdResult result = new WELREVIO.PlayAdResult();
        result.close = new WELREVIO.SGClosure(args -> ad.close());
        return result;
    }

    void setAdCycleListener(WELREVIO.AdCycleListener listener) {
        SGLog.info(TAG,"setAdCycleListener");
        // Registered synchronously with SGAdExecutor, independent of any single playAd call.
        SGAdExecutor.registerAdCycle(listener);
    }

    public boolean privacyPolicy_isSupport() {
        // Synchronous support check for the privacy policy executor.
        return SGPrivacyPolicyExecutor.isSupport();
    }

    public void showPrivacyPolicySetting(SGLanguage language) {
        // Queued behind loading; the main activity and the language are passed to the executor
        // once loading succeeds.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGPrivacyPolicyExecutor.showPrivacyPolicySetting(SGActivityExecutor.mainActivity(), language));
    }

    public void showPrivacyPolicyItem(PrivacyPolicy.Item item, SGLanguage language) {
        // Same as the settings view, but it opens a single item; item is captured by reference
        // until then.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGPrivacyPolicyExecutor.showPrivacyPolicyItem(SGActivityExecutor.mainActivity(), item, language));
    }

    public PrivacyPolicy.Item[] getPrivacyPolicyItems() {
        // Returned synchronously from the executor without a load wait.
        return SGPrivacyPolicyExecutor.getPrivacyPolicyItems();
    }

    void oceanEngine_event_custom(String eventName, Statist.EventData[] data) {
        SGLog.info(TAG,"oceanEngine_event_custom with data");
        // Queued with whenSuccess and no callback, like the other event reporters.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGOceanEngineExecutor.reportCustomEvent(eventName, data));
    }

    boolean oceanEngine_isSupport() {
        // Synchronous support check.
        return SGOceanEngineExecutor.isSupport();
    }

    boolean adjust_isSupport() {
        return SGAdjustExecutor.isSupport();
    }

    void adjust_event_custom(String eventToken) {
        SGLog.info(TAG,"adjust_event_custom");
        // Event tokens are queued until loading succeeds; the caller gets no result.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGAdjustExecutor.event_custom(eventToken));
    }

    void adjust_adid(WELREVIO.SGCallBack1<String> callBack1) {
        SGLog.info(TAG,"adjust_adid");
        // The adid, Google ad id and attribution getters attach the callback directly to executor
        // promises, without the load wait used by the adjust event calls.
        SGAdjustExecutor.getAdidPromise().whenComplete(callBack1);
    }

    void adjust_googleAdId(WELREVIO.SGCallBack1<String> callBack1) {
        SGLog.info(TAG,"adjust_googleAdId");
        SGAdjustExecutor.getGoogleAdId().whenComplete(callBack1);
    }

    void adjust_event_revenue(String eventToken, float amount, String currency, String reference) {
        SGLog.info(TAG,"adjust_event_revenue");
        // amount is a float and currency and reference are passed through unchecked; queued like
        // the other adjust events.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGAdjustExecutor.event_revenue(eventToken, amount, currency, reference));
    }

    void adjust_ascribe(WELREVIO.SGCallBack1<AdjustAscribe> callBack1) {
        SGLog.info(TAG,"adjust_ascribe");
        SGAdjustExecutor.getAdjustAscribe().whenComplete(callBack1);
    }

    void localNotification_schedule_monthly(String identifier, SGLocalNotification.MonthlyParam param, WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_schedule_monthly");
        // back is attached to the schedule promise inside the success handler of the load-complete
        // promise, so it hears the scheduling result. With whenSuccess, this method has no path
        // that hands a load failure to back.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.schedule(identifier, param).whenComplete(back));
    }

    void localNotification_schedule_weekly(String identifier, SGLocalNotification.WeeklyParam param, WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_schedule_weekly");
        // Same as the monthly form; the schedule overload is chosen by the static type of param.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.schedule(identifier, param).whenComplete(back));
    }

    void localNotification_schedule_daily(String identifier, SGLocalNotification.DailyParam param, WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_schedule_daily");
        // Daily scheduling follows the same pattern, with back attached inside the success
        // handler.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.schedule(identifier, param).whenComplete(back));
    }

    void localNotification_schedule_delay(String identifier, SGLocalNotification.DelayParam param, WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_schedule_delay");
        // Delay scheduling follows the same pattern; identifier is passed through unchecked.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.schedule(identifier, param).whenComplete(back));
    }

    boolean localNotification_isSupport() {
        // Synchronous support check.
        return SGLocalNotificationExecutor.isSupport();
    }
    void localNotification_cancelAll(WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_cancel");
        // Queued behind module loading like scheduling, and back receives the cancel-all result.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.cancelAll().whenComplete(back));
    }

    void localNotification_cancel(String identifier, WELREVIO.SGCallBack back) {
        SGLog.info(TAG,"localNotification_cancel");
        // Cancels by identifier only; back is attached to the cancel promise inside the success
        // handler.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGLocalNotificationExecutor.cancel(identifier).whenComplete(back));
    }
    // endregion

    //region feedback
    public void feedback_showFeedbackView(SGLanguage language, FeedbackParam param, WELREVIO.SGCallBack callBack) {
        // The view is opened with the main activity current when loading finishes. callBack is
        // attached to the view's promise inside the success handler.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGFeedbackExecutor.showFeedbackView(SGActivityExecutor.mainActivity(), language, param).whenComplete(callBack));
    }

    public int feedback_unReadNum() {
        // Synchronous count from the executor, taken without waiting for module loading.
        return SGFeedbackExecutor.unReadNum();
    }

    public boolean feedback_isSupport() {
        return SGFeedbackExecutor.isSupport();
    }
    // endregion

    //region taptap
    public void taptap_setMomentCallback(WELREVIO.SGClosure2<Integer, String> callback) {
        // Stored in the executor at once, not queued behind module loading.
        SGTaptapExecutor.setTapMomentCallBack(callback);
    }

    public void taptap_openMoment() {
        // Opens immediately, with no activity argument and no load wait.
        SGTaptapExecutor.openTapMoment();
    }

    public boolean taptap_isSupport() {
        return SGTaptapExecutor.isSupport();
    }

    public void taptap_update(WELREVIO.SGClosure closure) {
        // Waits for loading, then passes the main activity and a wrapper that tolerates a null
        // closure.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGTaptapExecutor.taptapUpdate(SGActivityExecutor.mainActivity(), () -> {
            if (closure != null) {
                closure.performClosure();
            }
        }));
    }
    //endregion

    //region CMP
    void cmp_resetSetting() {
        // Queued behind loading because it needs the main activity at the time it runs.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGCMPExecutor.resetCMPSetting(SGActivityExecutor.mainActivity()));
    }

    Cmp.Authority cmp_authority() {
        // Synchronous read of the current consent authority.
        return SGCMPExecutor.getAuthority();
    }

    void cmp_forgetMe() {
        // Queued behind loading; unlike the reset, it takes no activity.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(success -> SGCMPExecutor.forgetMe());
    }
    //endregion

    //region debugger
    public void showDebugger(WELREVIO.SGClosure callBack) {
        // Shown only after loading succeeds; the wrapper lets callBack be null.
        SGModulesExecutor.getLoadCompletePromise()
            .whenSuccess(success ->
                SGDebuggerExecutor.showDebugger(
                        SGActivityExecutor.mainActivity(),
                        () -> {
                            if(callBack != null){
                                callBack.performClosure();
                            }
                        }
                )
            );
    }

    public void setDebuggerBlocksFunc(WELREVIO.SGPromiseClosure<GameDebugger.Block[]> blocksCallback) {
        // Removing the previous handle first keeps at most one handle from this facade registered,
        // so calling this again replaces the blocks source instead of adding a second one.
        if(debuggerHandle != null){
            SGDebuggerExecutor.removeHandle(debuggerHandle);
        }
        debuggerHandle = new SGDebuggerExecutor.Handle() {
            @Override
            public Integer priority() {
                // Fixed priority of 100; its meaning relative to other handles is decided by
                // SGDebuggerExecutor.
                return 100;
            }
            @Override
            public SGPromise<Debugger.Block[]> debuggerBlocks(Activity activity) {
                // blocksCallback is invoked anew each time the debugger asks for blocks, and it is
                // dereferenced at that point with no null check. The activity argument is not
                // used.
                return blocksCallback.performClosure().then(blocks -> {
                    List<Debugger.Block> list = new ArrayList<>();
                    // A null result from the game becomes an empty array rather than an error; the
                    // game blocks are converted with ConversionBlock in their original order.
                    if (blocks != null) {
                        for (GameDebugger.Block block : blocks) {
                            list.add(block.ConversionBlock());
                        }
                    }
                    return list.toArray(new Debugger.Block[]{});
                });
            }
        };
        SGDebuggerExecutor.registerHandle(debuggerHandle);
    }
    //endregion

    //region alert
    public WELREVIO.SGClosure1<String> showInformationFlow(String language, String[] args, boolean disableScale) {
        // Bridges the asynchronous activity lookup and the closure returned below: it holds the
        // flow's handle once the flow exists.
        SGPromise<SGKitPop.InformationFlowhandle> promise = new SGPromise<>();
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> {
            // Resolved only when an activity is available and the flow has been shown.
            promise.resolveValue(SGKitPop.showInformationFlow(activity, language, args, disableScale));
        });
        WELREVIO.SGClosure1<String> sgClosure = new WELREVIO.SGClosure1<>(closureObjects -> {
            // Exactly one argument is required; calls with none or with more than one, such as two
            // strings, are ignored.
            if(closureObjects == null || closureObjects.length != 1){
                return;
            }
            // Each message waits on the handle promise, so messages sent before the flow appears
            // are attached to that promise rather than sent to a missing handle.
            promise.whenSuccess(handle -> handle.sendMessage((String)closureObjects[0]));

        });
        // Records String as the single argument type this closure takes.
        sgClosure.argumentTypes = new Type[]{String.class};
        return sgClosure;
    }

    public void showToast(String tips, int duration, SGKitPop.Type type) {
        // Waits only for an activity, not for module loading; tips, duration and type are captured
        // at call time.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> SGKitPop.showToast(activity, tips, duration, type));
    }

    public void startLoading(String message) {
        // startLoading and stopLoading each look up the activity on their own.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> SGKitPop.showLoading(activity, message));
    }

    public void stopLoading() {
        // The hide request waits for an activity just as the show request does.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> SGKitPop.hideLoading(activity));
    }


    public void showAlert(AlertParam param) {
        // param is captured by reference until an activity is available.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> SGKitPop.showAlert(activity, param));
    }

    public void showSelectMenu(
            String title,
            String[] items,
            int initializeSelectedIndex,
            WELREVIO.SGClosure1<Integer> onSelected,
            boolean disableScale
    ) {
        // The index chosen in the menu is forwarded only when onSelected is not null.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity ->
                SGKitPop.showSelectMenu(activity, title, items, initializeSelectedIndex, disableScale, index -> {
                    if (onSelected != null) {
                        onSelected.performClosure(index);
                    }
                })
        );
    }

    public void showModal(
            String title,
            String content,
            String[] items,
            WELREVIO.SGClosure1<Integer> onSelected
    ) {
        // items is read at call time with no null check, so a null array throws here. For items OK
        // and Cancel, tapping Cancel calls onSelected with 1.
        Tuple<String,Action>[] tuples = new Tuple[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            // The copy is needed because the lambda can capture only an effectively final
            // variable, and i changes on each loop pass.
            int index = i;
            tuples[i] = new Tuple<>(item, () -> {
                if (onSelected != null) {
                    onSelected.performClosure(index);
                }
            });
        }
        // The buttons are built before the activity is known; only showing the modal waits for it.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity ->
                SGKitPop.showModal(activity, title, content, tuples)
        );
    }
    //endregion

    //region play_games
    boolean playGames_isSupport() {
        // Synchronous support check, made without waiting for module loading.
        return SGPlayGamesExecutor.isSupport();
    }

    void playGames_playerStats_load(boolean forceReload, WELREVIO.SGCallBack1<GooglePlayerStats> callBack) {
        SGLog.info(TAG,"playGames_playerStats_load");
        // thenPromise chains the executor's promise after loading, and callBack is attached to the
        // resulting chain so it receives the player stats or the chain's error.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.fetchPlayerStats(forceReload)
        ).whenComplete(callBack);
    }

    void playGames_achievementTypes(boolean fetchAllPages, WELREVIO.SGCallBack1<Dictionary<String, GoogleAchievement.State>> callback) {
        SGLog.info(TAG,"playGames_achievementTypes");
        // fetchAllPages is passed straight through, and the callback gets the map keyed by
        // achievement id.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.getAchievementTypes(fetchAllPages)
        ).whenComplete(callback);
    }

    void playGames_achievements_showUI(WELREVIO.SGCallBack callback) {
        SGLog.info(TAG,"playGames_achievements_showUI");
        // The main activity is read when loading finishes, and callback hears when the UI promise
        // completes.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.showAchievementsUI(SGActivityExecutor.mainActivity())
        ).whenComplete(callback);
    }

    void playGames_achievement_unlock(String id) {
        SGLog.info(TAG,"playGames_achievement_unlock");
        // Non-Immediate variants such as this one queue the call and give the caller no result;
        // each Immediate variant takes a callback attached through the chained promise.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.unlock(id)
        );
    }

    void playGames_achievement_unlockImmediate(String id, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG,"playGames_achievement_unlockImmediate");
        // Same unlock, chained so that callback receives the outcome.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.unlockImmediate(id)
        ).whenComplete(callback);
    }

    void playGames_achievement_reveal(String id) {
        SGLog.info(TAG,"playGames_achievement_reveal");
        // Queue-and-forget like unlock; id is not checked here.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.reveal(id)
        );
    }

    void playGames_achievement_revealImmediate(String id, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG,"playGames_achievement_revealImmediate");
        // Chained variant of reveal, reporting through callback.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.revealImmediate(id)
        ).whenComplete(callback);
    }

    void playGames_achievement_increment(String id, int num) {
        SGLog.info(TAG,"playGames_achievement_increment");
        // num is passed unchecked, including zero or negative values.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.increment(id, num)
        );
    }

    void playGames_achievement_incrementImmediate(String id, int num, WELREVIO.SGCallBack1<Boolean> callBack) {
        SGLog.info(TAG,"playGames_achievement_incrementImmediate");
        // The Boolean result comes from the executor's promise.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.incrementImmediate(id, num)
        ).whenComplete(callBack);
    }

    void playGames_achievement_setSteps(String id, int steps) {
        SGLog.info(TAG,"playGames_achievement_setSteps");
        // steps is passed unchecked, in the same queue-and-forget form as increment.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.setSteps(id, steps)
        );
    }

    void playGames_achievement_setStepsImmediate(String id, int steps, WELREVIO.SGCallBack1<Boolean> callBack) {
        SGLog.info(TAG,"playGames_achievement_setStepsImmediate");
        // Chained variant that reports a Boolean through callBack.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.setStepsImmediate(id, steps)
        ).whenComplete(callBack);
    }

    void playGames_leaderboard_showUI(String id, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG,"playGames_leaderboard_showUI");
        // Shows one leaderboard by id with the main activity current when loading finishes.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.showLeaderboardUI(SGActivityExecutor.mainActivity(), id)
        ).whenComplete(callback);
    }

    void playGames_leaderboard_showAllUI(WELREVIO.SGCallBack callback) {
        SGLog.info(TAG,"playGames_leaderboard_showAllUI");
        // Shows all leaderboards, with the same activity timing.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.showAllLeaderboardUI(SGActivityExecutor.mainActivity())
        ).whenComplete(callback);
    }

    void playGames_leaderboard_submitScore(String id, long score) {
        SGLog.info(TAG,"playGames_leaderboard_submitScore");
        // score is a long forwarded as given; no result is returned.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.submitScore(id, score)
        );
    }

    void playGames_leaderboard_submitScoreImmediate(String id, long score, WELREVIO.SGCallBack1<GoogleScoreData> callBack) {
        SGLog.info(TAG,"playGames_leaderboard_submitScoreImmediate");
        // callBack receives the score data produced by the executor's promise.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.submitScoreImmediate(id, score)
        ).whenComplete(callBack);
    }

    void playGames_gameStats_recordEvent(GoogleGameEvent event) {
        // The log shows the event name, or the word null when event is null; a null event is still
        // queued and passed on.
        SGLog.info(TAG, "playGames_gameStats_recordEvent:" + (event == null ? "null" : event.eventName));
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.recordGameEvent(event)
        );
    }

    void playGames_gameStats_recordEventImmediate(GoogleGameEvent event, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG, "playGames_gameStats_recordEventImmediate:" + (event == null ? "null" : event.eventName));
        // Same logging as recordEvent; callback is attached through the chained promise.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.recordGameEventImmediate(event)
        ).whenComplete(callback);
    }

    void playGames_gameStats_recordEvents(GoogleGameEvent[] events) {
        // The log shows the array length, or 0 for a null array; a null array is still forwarded.
        SGLog.info(TAG, "playGames_gameStats_recordEvents:" + String.valueOf(events == null ? 0 : events.length));
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.recordGameEvents(events)
        );
    }

    void playGames_gameStats_recordEventsImmediate(GoogleGameEvent[] events, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG, "playGames_gameStats_recordEventsImmediate:" + String.valueOf(events == null ? 0 : events.length));
        // Chained form of recordEvents that reports completion through callback.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.recordGameEventsImmediate(events)
        ).whenComplete(callback);
    }

    void playGames_gameStats_requestEventsUpload() {
        SGLog.info(TAG, "playGames_gameStats_requestEventsUpload");
        // Queued behind loading with no result for the caller.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.requestEventsUpload()
        );
    }

    void playGames_reward_checkDelivery(WELREVIO.SGCallBack1<String[]> callback) {
        SGLog.info(TAG, "playGames_reward_checkDelivery");
        // callback receives the String array produced by the executor's reward check.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.checkRewardDelivery()
        ).whenComplete(callback);
    }

    void playGames_cloud_load(String saveName, GoogleCloud.ConflictPolicy policy, WELREVIO.SGCallBack1<GoogleCloud.Snapshot> callback) {
        SGLog.info(TAG, "playGames_cloud_load");
        // saveName and policy are passed through; the activity is read when loading finishes.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.loadGameFromCloud(SGActivityExecutor.mainActivity(), saveName, policy)
        ).whenComplete(callback);
    }

    void playGames_cloud_save(GoogleCloud.Snapshot snapshot, GoogleCloud.ConflictPolicy policy, WELREVIO.SGCallBack callback) {
        SGLog.info(TAG, "playGames_cloud_save");
        // A null snapshot fails at once without waiting for loading. The fail closure is checked
        // for null, so with no callback or no fail closure the call just ends.
        if(snapshot == null){
            if(callback != null && callback.fail != null){
                callback.fail.performClosure(new SGError("snapshot is null"));
            }
            return;
        }
        // A non-null snapshot is saved through the same chained form as load.
        SGModulesExecutor.getLoadCompletePromise().thenPromise(ignore ->
                SGPlayGamesExecutor.saveGameToCloud(SGActivityExecutor.mainActivity(), snapshot, policy)
        ).whenComplete(callback);
    }

    void playGames_cloud_showSavedGamesUI(WELREVIO.PlayGamesSavedGamesParam param) {
        SGLog.info(TAG, "playGames_cloud_showSavedGamesUI");
        // A null param is dropped silently, since its closures are the only way this method
        // reports anything.
        if(param == null){
            return;
        }
        // The four closures are read from param when loading finishes and handed to the executor.
        SGModulesExecutor.getLoadCompletePromise().whenSuccess(ignore ->
                SGPlayGamesExecutor.showSavedGamesUI(SGActivityExecutor.mainActivity(), param.onCreated, param.onLoad, param.onCancel, param.onFail)
        );
    }
    //endregion
}
