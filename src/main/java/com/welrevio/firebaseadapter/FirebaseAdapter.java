/*
 * Bridges the SDK's analytics, ad, purchase, consent and account callbacks to Firebase Analytics.
 * onInitModule creates the FirebaseAnalytics instance, sets the FID and Adjust attribution as user
 * properties, then registers this object with the firebase, ad, CMP, pay and account executors. Ad
 * and purchase callbacks build Statist.EventData arrays and send them through event_custom, where
 * setBundleData turns each entry into a typed Bundle value. Paid-ad callbacks also keep a stored
 * running revenue total shared by the admob and max paths. Every method that touches
 * mFirebaseAnalytics needs onInitModule to have run first, because that field is only assigned
 * there.
 */
package com.welrevio.firebaseadapter;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.classs.AccountInfo;
import com.welrevio.core.classs.Cmp;
import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.Statist;
import com.welrevio.core.executor.SGAccountExecutor;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGAdjustExecutor;
import com.welrevio.core.executor.SGCMPExecutor;
import com.welrevio.core.executor.SGFirebaseExecutor;
import com.welrevio.core.executor.SGPayExecutor;
import com.welrevio.core.executor.SGSettingExecutor;
import com.welrevio.core.executor.SGStorageExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdCycle;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGHttp;
import com.welrevio.core.tools.SGHttpRequest;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the single Firebase handle and listener for several executors, so one instance receives
 * ad lifecycle, purchase, consent and account events once onInitModule has registered it.
 */
public class FirebaseAdapter extends SGModuleBase
        implements SGFirebaseExecutor.Handle, SGAdCycle,
        SGCMPExecutor.Listener,
        SGPayExecutor.Listener , SGAccountExecutor.Listener
{
    private static final String TAG = "FirebaseAdapter";

//*******************************************************************************************
//region- privte func
//*******************************************************************************************

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Handles paid events from the admob channels: logs Ad_Impression_Revenue with the
     * impression's price in USD and the precisionType read from value.content. It then adds the
     * price to the stored total, e.g. stored 0.004 plus price 0.003 gives 0.007, which is below
     * 0.01 and is saved; a later price of 0.005 gives 0.012, which is logged as
     * Total_Ads_Revenue_001 and the store is reset to 0.0.
     */
    private void onAdmobEvent_adRevenue(Ad.RevenueValue value)
    {
        String precisionType = SGTools.getMapString(value.content, "precisionType");

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "admob");
        bundle.putString("ad_source", value.adSource);
        bundle.putDouble("value",value.price);
        bundle.putString("currency","USD");
        bundle.putString("precisionType",precisionType);
        bundle.putString("ads_location", value.adLocation);
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue",bundle);

        // Accumulate revenue until it reaches 0.01, then report it and reset
        Double totalValue = SGStorageExecutor.getStorageValue("Total_Ads_Revenue_001", Double.class, 0.0);
        // Sums the stored remainder with this impression so sub-cent prices are not lost between
        // events.
        double delta = totalValue + value.price;
        if(delta>=0.01){
            bundle = new Bundle();
            bundle.putDouble("value",delta);
            bundle.putString("currency","USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001",bundle);
            // Resetting after the report keeps the same revenue from being reported twice.
            delta = 0.0;
        }

        // Runs in both branches: it saves the reset 0.0 after a report, or the new partial sum
        // otherwise.
        SGStorageExecutor.setStorageValue("Total_Ads_Revenue_001",delta);
    }

    /**
     * Handles paid events from the max channel, adding the format and ad unit id read from
     * value.content. It reads and writes the same Total_Ads_Revenue_001 storage key as the admob
     * path, so revenue from both channels adds up to one shared total.
     */
    private void onMaxEvent_adRevenue(Ad.RevenueValue value)
    {
        String adUnitId = SGTools.getMapString(value.content, "adUnitId");
        String format = SGTools.getMapString(value.content, "format");

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", value.adSource);
        bundle.putString("ad_format", format);
        bundle.putString("ad_unit_name", adUnitId);
        bundle.putDouble("value",value.price);
        bundle.putString("currency","USD");
        bundle.putString("ads_location", value.adLocation);
        mFirebaseAnalytics.logEvent("ad_impression",bundle);

        // The same bundle is logged under a second event name, so both events carry identical
        // parameters.
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue",bundle);

        // Accumulate revenue until it reaches 0.01, then report it and reset
        Double totalValue = SGStorageExecutor.getStorageValue("Total_Ads_Revenue_001", Double.class, 0.0);
        double delta = totalValue + value.price;
        if(delta>=0.01){
            bundle = new Bundle();
            bundle.putDouble("value",delta);
            bundle.putString("currency","USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001",bundle);
            delta = 0.0;
        }

        SGStorageExecutor.setStorageValue("Total_Ads_Revenue_001",delta);
    }

//endregion


    private void setBundleData(Bundle bundle,Statist.EventData data)
    {
        // A null value is not an instance of Serializable either, so both null and
        // non-serializable values are stored as the string "unknown" under the entry's name.
        if(!(data.value instanceof Serializable))
        {
            bundle.putSerializable(data.name,"unknown");
            return;
        }

        // With an explicit type, the value is turned into a string and parsed as JSON of that
        // type, using 0 as the default given to deserializeJson; e.g. type "int" and value "12"
        // puts int 12. Type names other than the four numeric ones keep the raw string.
        if(data.type!=null&&!data.type.isEmpty())
        {
            String s = data.value.toString();
            if(data.type.equals("int"))
            {
                int value = SGTools.deserializeJson(s, int.class, 0);
                bundle.putInt(data.name,value);
            }
            else if(data.type.equals("long"))
            {
                long value = SGTools.deserializeJson(s, long.class, (long)0);
                bundle.putLong(data.name,value);
            }
            else if(data.type.equals("float"))
            {
                float value = SGTools.deserializeJson(s, float.class, (float)0);
                bundle.putFloat(data.name,value);
            }
            else if(data.type.equals("double"))
            {
                double value = SGTools.deserializeJson(s, double.class, 0.0);
                bundle.putDouble(data.name,value);
            }
            else {
                bundle.putString(data.name,s);
            }

            return;
        }

        // Without a type, the Bundle type follows the value's runtime class; only Integer, Float
        // and Double keep a numeric form, so Long, Boolean and others are stored through toString.
        if(data.value instanceof Integer)
        {
            bundle.putInt(data.name,(Integer)data.value);
        }
        else if(data.value instanceof Float){
            bundle.putFloat(data.name,(Float)data.value);
        }
        else if(data.value instanceof Double){
            bundle.putDouble(data.name,(Double)data.value);
        }
        else {
            String s = data.value.toString();
            bundle.putString(data.name,s);
        }
    }

//*******************************************************************************************
//region- SGFirebaseExecutor.Handle
//*******************************************************************************************

    @Override
    public void event_custom(String eventName, Statist.EventData[] datas)
    {
        // A null array still logs the event, just with an empty bundle. Entries that share a name
        // overwrite each other in the Bundle, so the last one wins.
        Bundle bundle = new Bundle();
        if(datas!=null)
            for(Statist.EventData data:datas)
                setBundleData(bundle,data);

        // Every ad and purchase callback below ends here, so the event names and parameter sets
        // they build reach Firebase only through this call.
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }

    @Override
    public SGPromise<String> getAppInstanceId()
    {
        // Turns Firebase's Task callback into an SGPromise: a successful task resolves with its
        // result, and a failed one rejects with an SGException that wraps the task's exception.
        SGPromise<String> ps = new SGPromise<>();
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
            if(task.isSuccessful())
                ps.resolveValue(task.getResult());
            else
                ps.rejectException(new SGException(task.getException()));
        });
        return ps;
    }

    @Override
    public SGPromise<String> getFirebaseInstallId()
    {
        SGPromise<String> ps = new SGPromise<>();

        // Same Task-to-promise pattern as getAppInstanceId, this time for the Firebase
        // installation id.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if(task.isSuccessful())
                ps.resolveValue(task.getResult());
            else
                ps.rejectException(new SGException(task.getException()));
        });

        return ps;
    }

    @Override
    public String moduleName() {
        return "firebase";
    }

    @Override
    public void onAccountDidChange(AccountInfo acc, AccountInfo oldInfo) {
        // With no account there is no token for the request header, so nothing is submitted.
        if(acc==null)
            return;
        // Shared by both promise stages, so the second stage can add its id next to the first one
        // before the map is sent.
        Map<String,Object> map = new HashMap<>();

        // Steps run in order: instance id, then installation id, then the HTTP post. A rejection
        // at any step skips the later steps and reaches whenComplete with a non-null error.
        getAppInstanceId().thenPromise(appInstanceId -> {
            map.put("app_instance_id",appInstanceId);
            return getFirebaseInstallId();
        }).thenPromise(firebaseInstallId -> {
            map.put("firebase_install_id",firebaseInstallId);

            Map<String,Object> params = new HashMap<>();
            params.put("firebase_info",map);

            // Sends both ids nested under firebase_info, authorised with the account's token in
            // the X-User-Token header.
            return SGHttp.post_promise(new SGHttpRequest.Builder()
                    .url(SGSettingExecutor.getServerUrl()+"/iap/v1/firebase_info/submit")
                    .addHeader("X-User-Token",acc.token)
                    .body(SGTools.serializeObject(params),true)
                    .responseText()
                    .build());

        }).whenComplete((s,e)->{
            // The outcome is only logged; a failed submission is not retried.
            if(e!=null)
                SGLog.error(TAG,"submit firebase_info err:" + e);
            else
                SGLog.info(TAG,"submit firebase_info success");

        });
    }

    @Override
    public void onCMPAuthorityDidChange(Cmp.Authority authority) {
        // All four consent types start as GRANTED, so users outside the EEA always end up with
        // full consent.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentList = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consentList.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentList.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentList.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentList.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);

        //firebase默认值设置为true，故判断等于true的情况就行
        if(authority.isEEA)
        {
            // Personalisation counts as allowed only when both the create-profiles and
            // use-profiles flags are set.
            boolean enablePersonalisationCookies = authority.createProfilesForPersonalisedAdvertising && authority.useProfilesToSelectPersonalisedAdvertising;
            boolean enableMeasureAdvertisingPerformance = authority.measureAdvertisingPerformance;

            // Storage consent is denied only when both personalisation and measurement are off.
            // For example, measurement on and personalisation off denies only AD_PERSONALIZATION.
            if(!enablePersonalisationCookies&&!enableMeasureAdvertisingPerformance) {
                consentList.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentList.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }

            if(!enableMeasureAdvertisingPerformance)
                consentList.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);

            if(!enablePersonalisationCookies)
                consentList.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
        }

        // The whole map is sent on each call, so the latest authority update replaces any earlier
        // consent choice.
        mFirebaseAnalytics.setConsent(consentList);
    }

//endregion


    @Override
    public void onInitModule() {
        SGLog.info(TAG,"onInitModule");

        // Uses the main activity as the context; mFirebaseAnalytics stays null until this line
        // runs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SGActivityExecutor.mainActivity());
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // The FID user property is set asynchronously and only when the lookup succeeds; a failure
        // leaves it unset without any log.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                String fid = task.getResult();
                SGLog.info(TAG,fid);
                mFirebaseAnalytics.setUserProperty("FID",fid);
            }
        });

        //adjust info
        SGAdjustExecutor.getAdjustAscribe().whenSuccess(adjustAscribe -> {
            // Attribution values are copied to user properties only once the Adjust promise
            // succeeds, so events logged before that carry none of them.
            mFirebaseAnalytics.setUserProperty("adid",adjustAscribe.adid);
            mFirebaseAnalytics.setUserProperty("network",adjustAscribe.network);
            mFirebaseAnalytics.setUserProperty("campaign",adjustAscribe.campaign);
            mFirebaseAnalytics.setUserProperty("adgroup",adjustAscribe.adgroup);
            mFirebaseAnalytics.setUserProperty("creative",adjustAscribe.creative);
        });

        // Registration comes last, after mFirebaseAnalytics is assigned, so no executor can call
        // back into this object while the field is still null.
        SGFirebaseExecutor.registerHandle(this);
        SGAdExecutor.registerAdCycle(this);
        SGCMPExecutor.registerListener(this);
        SGPayExecutor.registerListener(this);
        SGAccountExecutor.registerListener(this);
    }



//*******************************************************************************************
//region- SGPayExecutor.Listener
//*******************************************************************************************

    @Override
    public void onOrderPayFail(IAP.OrderEntity order, SGError error) {
        // item_id falls back to an empty string when either the custom data or its productName is
        // null, so the parameter is always present.
        String item_id = "";
        if(order.custom != null)
            item_id = order.custom.productName;
        if(item_id==null)
            item_id = "";
        List<Statist.EventData> eList = new ArrayList<>();
        // A failed payment has no order id, so orderID is sent empty; failed_code carries the
        // error's toString text.
        eList.add(new Statist.EventData("orderID", ""));
        eList.add(new Statist.EventData("productId", order.productId));
        eList.add(new Statist.EventData("currency_code", order.currencyCode));
        eList.add(new Statist.EventData("bundlePrice", order.price));
        eList.add(new Statist.EventData("result", "failed"));
        eList.add(new Statist.EventData("failed_code", error.toString()));
        eList.add(new Statist.EventData("item_id", item_id));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("inapp_Purchase",array);
    }

    @Override
    public void onOrderValidateSuccess(IAP.OrderValidateEntity order) {
        // Uses the same empty-string fallback for item_id as onOrderPayFail.
        String item_id = "";
        if(order.custom != null)
            item_id = order.custom.productName;
        if(item_id==null)
            item_id = "";
        List<Statist.EventData> eList = new ArrayList<>();
        // A validated order reports the channel's order id and result "success" under the same
        // inapp_Purchase event that failures use.
        eList.add(new Statist.EventData("orderID", order.channelOrderId));
        eList.add(new Statist.EventData("productId", order.productId));
        eList.add(new Statist.EventData("currency_code", order.currencyCode));
        eList.add(new Statist.EventData("bundlePrice", order.price));
        eList.add(new Statist.EventData("result", "success"));
        eList.add(new Statist.EventData("item_id", item_id));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("inapp_Purchase",array);

    }

//endregion


//*******************************************************************************************
//region- SGAdCycle
//*******************************************************************************************

    @Override public void on_adCycle_startLoad(Ad.BaseValue v)
    {
        // The location is the fixed value "ads_request" here, because no display location exists
        // yet at the request stage.
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("arg",  v.arg));
        eList.add(new Statist.EventData("adName",  v.adName));
        eList.add(new Statist.EventData("channel",  v.channel));
        eList.add(new Statist.EventData("location", "ads_request"));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("Ads_Request",array);
    }

    @Override public  void on_adCycle_didClosed(Ad.CompleteValue v)
    {
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("arg",  v.arg));
        eList.add(new Statist.EventData("adName",  v.adName));
        eList.add(new Statist.EventData("channel",  v.channel));
        // Closing and showing an ad report the actual adLocation and adSource, unlike the load
        // events, which use the fixed "ads_request".
        eList.add(new Statist.EventData("location",  v.adLocation));
        eList.add(new Statist.EventData("network",  v.adSource));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("Ads_Complete",array);
    }

    @Override public  void on_adCycle_loadFailed(Ad.LoadValue v,SGError err)
    {
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("arg",  v.arg));
        eList.add(new Statist.EventData("adName",  v.adName));
        eList.add(new Statist.EventData("channel",   v.channel));
        // loadTime is converted by setBundleData according to its runtime type.
        eList.add(new Statist.EventData("loadTime",  v.loadTime));
        eList.add(new Statist.EventData("result",  "fail"));
        eList.add(new Statist.EventData("location", "ads_request"));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        // Load failures and successes share the Ads_Loaded event name and are told apart only by
        // the result parameter.
        event_custom("Ads_Loaded",array);
    }

    @Override public  void on_adCycle_loadSuccess(Ad.LoadValue v)
    {
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("arg",  v.arg));
        eList.add(new Statist.EventData("adName",  v.adName));
        eList.add(new Statist.EventData("channel",   v.channel));
        eList.add(new Statist.EventData("loadTime",  v.loadTime));
        eList.add(new Statist.EventData("result",  "success"));
        eList.add(new Statist.EventData("location", "ads_request"));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("Ads_Loaded",array);
    }

    @Override public  void on_adCycle_showSuccess(Ad.ShowValue v)
    {
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("arg",  v.arg));
        eList.add(new Statist.EventData("adName",  v.adName));
        eList.add(new Statist.EventData("channel",   v.channel));
        eList.add(new Statist.EventData("location",  v.adLocation));
        eList.add(new Statist.EventData("network",  v.adSource));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("Ads_Show",array);
    }

    @Override public  void on_adCycle_adPaid(Ad.RevenueValue v)
    {
        // "admob" and "admobNext" both take the admob path. Any other channel produces no revenue
        // event and leaves the stored total unchanged.
        if(v.channel.equals("admob")||v.channel.equals("admobNext"))
            onAdmobEvent_adRevenue(v);
        else if(v.channel.equals("max"))
            onMaxEvent_adRevenue(v);
    }

//endregion

    @Override
    public void on_ad_userPlayAd(Ad.PlayValue v)
    {
        List<Statist.EventData> eList = new ArrayList<>();
        eList.add(new Statist.EventData("adType",  v.adType.toString()));
        eList.add(new Statist.EventData("location",  v.adLocation));
        // isReady is sent as isLoaded. Unless the EventData carries a type, a Boolean value falls
        // to the toString branch of setBundleData and is stored as text.
        eList.add(new Statist.EventData("isLoaded",  v.isReady));
        Statist.EventData[] array = eList.toArray(new Statist.EventData[0]);
        event_custom("Ads_Click",array);
    }


    @Override
    public void setDefaultEventDatas(Statist.EventData[] datas)
    {
        // Uses the same conversion as event_custom, but sets the result as Firebase's default
        // parameters, which are attached to events logged after this call.
        Bundle bundle = new Bundle();
        if(datas!=null)
            for(Statist.EventData data:datas)
                setBundleData(bundle,data);

        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    @Override
    public void setUserId(String userId) {
        SGLog.info(TAG,"setUserId:"+userId);
        // Logs the id before forwarding it, so the value sent to Firebase can be found in the SDK
        // log.
        mFirebaseAnalytics.setUserId(userId);
    }

    @Override
    public void setUserProperty(String name, String value) {
        SGLog.info(TAG,"setUserProperty.name:" + name + "  value:" + value);
        // Logs the name and value before forwarding them, the same way setUserId does.
        mFirebaseAnalytics.setUserProperty(name,value);
    }

}
