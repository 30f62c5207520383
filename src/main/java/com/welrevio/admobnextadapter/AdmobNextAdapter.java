/*
 * Initializes the next-generation Google Mobile Ads SDK as an ad module and supplies the ad object
 * classes the framework creates from config. Initialization reads the AdMob app id from config and
 * a stored debug flag. When the flag is set, the device's custom unique id is registered as a test
 * device. The module reports success only from the SDK's initialization callback. The module also
 * adds a debugger panel that flips that flag and opens the SDK's ad inspector.
 */
package com.welrevio.admobnextadapter;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGDebuggerExecutor;
import com.welrevio.core.executor.SGStorageExecutor;
import com.welrevio.core.executor.SGSystemExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.SGAdBase;
import com.welrevio.core.module.SGAdObjBase;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmobNextAdapter extends SGAdBase implements SGDebuggerExecutor.Handle {

    private static final String TAG = "AdmobNextAdapter";


    @Override
    protected void initModule(SGModuleBase.Listener listener) {
        SGLog.info(TAG,"initModule");
        Activity activity = SGActivityExecutor.mainActivity();

        // 初始化
        Boolean isTestDevice = SGStorageExecutor.getStorageValue("admob_next_add_TestDeviceId",Boolean.class,false);
        // The application id is read from config with no fallback value.
        String admob_app_id = SGConfigExecutor.getStringValue("admob_application_id");

        InitializationConfig.Builder builder = new InitializationConfig.Builder(admob_app_id);
        // The flag is read only here, so toggling it in the debugger panel takes effect on the
        // next launch.
        if (isTestDevice){
            // The id is upper-cased before it is passed as the only test device id.
            String deviceid = SGSystemExecutor.getCustomUniqueID().toUpperCase();
            SGLog.info(TAG,"addTest "+deviceid);
            List<String> lst = Collections.singletonList(deviceid);
            RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(lst).build();
            builder.setRequestConfiguration(config);
        }

        // The SDK is started from a promise continuation instead of directly in this method. The
        // framework listener is told of success only when the SDK's initialization callback fires.
        SGPromise.resolve(true).thenAsync(val -> {
            MobileAds.initialize(activity, builder.build(), status -> listener.onInitSuccess());
            return val;
        });



        // Registration happens whether or not initialization has finished, so the debugger panel
        // is available right away.
        SGDebuggerExecutor.registerHandle(this);
    }

    @Override
    public String moduleName() {
        return "admobNext";
    }

    @Override
    public void onInitModule() {
        SGLog.info(TAG,"onInitModule");
    }










    @Override
    public Debugger.Block debuggerBlock(Activity activity) {

        return new Debugger.Block("Admob next 广告配置", new Debugger.Item[]{
                Debugger.BuildButton("添加测试设备")
                        .setValue("切换")
                        .setListener(s -> {
                            // Flips the stored flag and shows a toast with the new state and a
                            // note that a restart is needed.
                            boolean isTestDevice = SGStorageExecutor.getStorageValue("admob_next_add_TestDeviceId",Boolean.class,false);
                            SGStorageExecutor.setStorageValue("admob_next_add_TestDeviceId",!isTestDevice);

                            SGKitPop.showToast(activity,(isTestDevice?"已关闭":"已开启")+"\n重启生效");
                        }),
                Debugger.BuildButton("广告检查器")
                        .setValue("打开")
                        .setListener(s -> {
                            // The inspector reports through a callback. A non-null error is logged
                            // and shown as a toast through a resolved promise instead of directly
                            // from the callback.
                            MobileAds.openAdInspector(adInspectorError -> {
                                if (adInspectorError != null) {
                                    SGLog.info(TAG, adInspectorError.getMessage());

                                    SGPromise.resolve(null).whenSuccess(unused -> {
                                        SGKitPop.showToast(activity,adInspectorError.getMessage());
                                    });
                                }
                            });

                        })
        });
    }



    /**
     * Maps each ad object type name to the class the framework instantiates for it, building a new
     * map on every call.
     */
    @Override
    public Map<String, Class<? extends SGAdObjBase>> getAdObjectTypeConfig() {

        Map<String, Class<? extends SGAdObjBase>> rt = new HashMap<>();

        rt.put("AdmobVideo",AdmobVideo.class);
        rt.put("AdmobInter",AdmobInter.class);
        rt.put("AdmobBanner",AdmobBanner.class);

        return rt;
    }

}
