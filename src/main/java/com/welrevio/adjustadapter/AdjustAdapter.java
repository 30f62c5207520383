/*
 * Bridges the app's module framework to the Adjust SDK. The constructor initializes Adjust from
 * config values. Once onInitModule registers this object, it serves as the Adjust handle,
 * ad-revenue listener, consent listener and account listener. Custom events, purchase revenue and
 * ad-paid revenue go to Adjust as tracked events, and consent changes become google_dma
 * third-party-sharing options. The Adjust device id is cached in one field that asynchronous
 * callbacks fill and that getAdid and the attribution lookup read. After an account change, the
 * adid and the Google advertising id are fetched one after the other and posted to the app's
 * server.
 */
package com.welrevio.adjustadapter;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.welrevio.core.classs.AccountInfo;
import com.welrevio.core.classs.AdjustAscribe;
import com.welrevio.core.classs.Cmp;
import com.welrevio.core.executor.SGAccountExecutor;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGAdjustExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGCMPExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGSettingExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdCycle;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGHttp;
import com.welrevio.core.tools.SGHttpRequest;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdjustAdapter extends SGModuleBase implements SGAdjustExecutor.Handle , SGAdCycle, SGCMPExecutor.Listener, SGAccountExecutor.Listener {

    private static final String TAG = "AdjustAdapter";

    /**
     * Adjust is initialized here, so it is already running before onInitModule runs on this
     * instance. Missing config keys fall back to an empty token, production and INFO logging.
     */
    public AdjustAdapter(){

        // read config
        String token = SGConfigExecutor.getStringValue("adjust_app_token","");
        String env = SGConfigExecutor.getStringValue("adjust_environment","");
        String loglv = SGConfigExecutor.getStringValue("adjust_log_level","");
        Integer region_type = SGConfigExecutor.getValue("adjust_region_type",Integer.class,0);

        // Only the exact string "sandbox" keeps the sandbox environment. An empty, missing or
        // differently cased value such as "Sandbox" becomes "production".
        if (!env.equals("sandbox")){
            env = "production";
        }

        LogLevel logLevel = LogLevel.INFO;
        // valueOf needs the exact enum constant name. For example, "VERBOSE" works, but "verbose"
        // or an empty string throws, gets logged, and leaves INFO in place.
        try {
            logLevel = LogLevel.valueOf(loglv);
        }catch (Exception e){
            SGLog.info(TAG,"logLevel err:"+loglv);
        }

        Application application = SGApplicationExecutor.getApplication();

        AdjustConfig config = new AdjustConfig(application, token,env);

        config.setLogLevel(logLevel);
        // Region type 1 sends the SDK's traffic through a single domain list. Any other value,
        // including the default 0, keeps the SDK's default endpoints.
        if (region_type.equals(1)){
            config.setUrlStrategy(Collections.singletonList("adjust.cn"), true, false);
        }

        Adjust.initSdk(config);

    }


    @Override
    public void event_custom(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    @Override
    public void event_revenue(String eventToken, float price, String currency,String transactionId) {
        SGLog.info("Adjust","token:"+eventToken+" price:"+price+" currency:"+currency+" transactionId:"+transactionId);
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(price,currency);
        // The transaction id is set as the order id on the event before it is tracked.
        event.setOrderId(transactionId);
        Adjust.trackEvent(event);
    }

    /**
     * Cached Adjust device id, written from the SDK callbacks in onInitModule and getAdidPromise.
     * It is null until one of them has fired.
     */
    private String adid;
    @Override
    public String getAdid() {

        // Returns only the cached value and does not wait, so it can be null right after startup.
        return adid;
    }

    @Override
    public SGPromise<String> getAdidPromise() {
        SGPromise<String> promise = new SGPromise<>();
        // The callback refreshes the cached field before resolving, so later getAdid calls see the
        // same value.
        Adjust.getAdid(adid -> {
            this.adid = adid;
            promise.resolveValue(adid);
        });
        return promise;
    }


    @Override
    public SGPromise<AdjustAscribe> getAdjustAscribe() {
        SGPromise<AdjustAscribe> promise = new SGPromise<>();
        Adjust.getAttribution(adjustAttribution -> {
            AdjustAscribe ascribe = new AdjustAscribe();
            // Uses the cached adid rather than fetching it, so the attribution result can carry a
            // null adid if no adid callback has run yet.
            ascribe.adid = adid;
            ascribe.network = adjustAttribution.network;
            ascribe.campaign = adjustAttribution.campaign;
            ascribe.adgroup = adjustAttribution.adgroup;
            ascribe.creative = adjustAttribution.creative;
            promise.resolveValue(ascribe);
        });
        return promise;
    }


    @Override
    public SGPromise<String> getGoogleAdId() {
        SGPromise<String> promise = new SGPromise<>();
        Activity activity = SGActivityExecutor.mainActivity();

        // The promise is resolved directly by the SDK callback with whatever id it returns.
        Adjust.getGoogleAdId(activity, promise::resolveValue);

        return promise;
    }


    @Override
    public String moduleName() {
        return "adjust";
    }

    @Override
    public void onAccountDidChange(AccountInfo info, AccountInfo other) {

        // A null new account means there is nothing to submit, so no request is made.
        if (info == null){
            return;
        }

        // Same normalization as in the constructor, so the server is told the environment Adjust
        // was started with.
        String env = SGConfigExecutor.getStringValue("adjust_environment","");

        if (!env.equals("sandbox")){
            env = "production";
        }

        // This map is shared by the promise stages below: the stages fill it with environment,
        // then adid, then source_adid, and only then serialize it.
        Map<String,Object> params = new HashMap<>();

        params.put("environment",env);

        // The stages run in order: Adjust adid, then the Google advertising id, then the HTTP
        // POST. The final handler only logs the outcome, with nothing retried.
        getAdidPromise().thenPromise(adid -> {
            params.put("adid",adid);

            return getGoogleAdId();
        }).thenPromise(source_adid -> {

            params.put("source_adid",source_adid);

            String json = SGTools.serializeObject(params);

            // The new account's token goes in a header to authenticate the submit, and the JSON
            // map is the request body.
            SGHttpRequest req = new SGHttpRequest.Builder().
                    url(SGSettingExecutor.getServerUrl() + "/iap/v1/adjust_info/submit").
                    addHeader("X-User-Token", info.token).
                    body(json,true).
                    responseText().build();

            return SGHttp.post_promise(req);
        }).whenComplete((text, err) -> {
            if (err != null){
                SGLog.error(TAG,"submit adjust_info err:"+err);
            }else {
                SGLog.info(TAG,"submit adjust_info success");
            }
        });

    }


    @Override
    public void onCMPAuthorityDidChange(Cmp.Authority authority) {

        // Built with a null enabled flag, so only the three granular google_dma values below are
        // sent.
        AdjustThirdPartySharing ts = new AdjustThirdPartySharing(null);

        String isEEA = authority.isEEA?"1":"0";
        String ad_personalization = "0";
        // Personalization counts as granted only when both profile flags are true. For example,
        // create=true with use=false sends "0".
        if (authority.createProfilesForPersonalisedAdvertising && authority.useProfilesToSelectPersonalisedAdvertising){
            ad_personalization = "1";
        }
        String ad_user_data = (authority.measureAdvertisingPerformance ? "1" : "0");

        ts.addGranularOption("google_dma","eea",isEEA);
        ts.addGranularOption("google_dma","ad_personalization",ad_personalization);
        ts.addGranularOption("google_dma","ad_user_data",ad_user_data);

        Adjust.trackThirdPartySharing(ts);
    }

    @Override
    public void onCMPForgetMe() {
        // Hands the erase request for this device to Adjust with the application context.
        Application application = SGApplicationExecutor.getApplication();
        Adjust.gdprForgetMe(application);
    }

    /**
     * Registers with all four executors so this instance receives Adjust calls, ad revenue,
     * consent changes and account changes. It then warms the adid cache.
     */
    @Override
    public void onInitModule() {
        SGLog.info(TAG,"onInitModule");
        SGAdjustExecutor.registerHandle(this);
        SGAdExecutor.registerAdCycle(this);
        SGCMPExecutor.registerListener(this);
        SGAccountExecutor.registerListener(this);

        Adjust.getAdid(adid -> this.adid = adid);
    }



    @Override
    public void on_adCycle_adPaid(Ad.RevenueValue rev) {


        // The source name and currency handling depend on the ad channel. Channels other than the
        // four matched here are not reported to Adjust.
        if (rev.channel.equals("admob") || rev.channel.equals("admobNext")){

            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            adjustAdRevenue.setRevenue(rev.price,rev.currency);
            adjustAdRevenue.setAdRevenueNetwork(rev.adSource);

            Adjust.trackAdRevenue(adjustAdRevenue);

        }else if (rev.channel.equals("max")){
            // MAX revenue also carries unit and placement, read from the event's content map.
            // Revenue is always tagged USD, whatever rev.currency holds.
            String adUnitId = SGTools.getMapString(rev.content,"adUnitId");
            String placement = SGTools.getMapString(rev.content,"placement");

            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
            adjustAdRevenue.setRevenue(rev.price,"USD");
            adjustAdRevenue.setAdRevenueNetwork(rev.adSource);
            adjustAdRevenue.setAdRevenueUnit(adUnitId);
            adjustAdRevenue.setAdRevenuePlacement(placement);
            Adjust.trackAdRevenue(adjustAdRevenue);

        }else if (rev.channel.equals("tobid")){
            // An empty currency from this channel defaults to CNY. For example, price 0.02 with
            // currency "" is tracked as 0.02 CNY.
            String currency = SGTools.isEmpty(rev.currency)?"CNY":rev.currency;

            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("tobid_sdk");
            adjustAdRevenue.setRevenue(rev.price,currency);
            adjustAdRevenue.setAdRevenueNetwork(rev.adSource);

            Adjust.trackAdRevenue(adjustAdRevenue);
        }

    }

}
