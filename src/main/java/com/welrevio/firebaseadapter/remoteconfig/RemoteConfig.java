/*
 * Wraps Firebase Remote Config as a module. onInitModule sets a one-hour minimum fetch interval
 * and may load default values from an XML resource named by the config key
 * firebase_remote_config_defaults. It then starts an asynchronous fetch-and-activate and registers
 * this object with SGFirebaseExecutor, so other code can read typed values through the
 * ConfigHandle getters. The getters read the FirebaseRemoteConfig instance that onInitModule
 * assigns, so that method must run first. isRemoteConfigsReady stays false until the
 * fetch-and-activate task completes successfully.
 */
package com.welrevio.firebaseadapter.remoteconfig;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGFirebaseExecutor;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;

public class RemoteConfig extends SGModuleBase implements SGFirebaseExecutor.ConfigHandle {
    private static final String TAG = "FirebaseAdapter.RemoteConfig";

    /**
     * Assigned only in onInitModule and read by every typed getter.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /** RemoteConfig 的 fetch + activate 是否成功 */
    private boolean remoteConfigsReady = false;

    //region SGFirebaseExecutor.ConfigHandle implementation

    @Override
    public boolean getRemoteConfigsBooleanValue(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    @Override
    public double getRemoteConfigsDoubleValue(String key) {
        return mFirebaseRemoteConfig.getDouble(key);
    }

    @Override
    public long getRemoteConfigsLongValue(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    @Override
    public String getRemoteConfigsStringValue(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    @Override
    public boolean isRemoteConfigsReady() {
        return remoteConfigsReady;
    }

    //endregion SGFirebaseExecutor.ConfigHandle implementation

    //region SGModuleBase implement

    @Override
    public String moduleName() {
        return "firebase.remoteConfig";
    }

    @Override
    public void onInitModule() {
        SGLog.info(TAG, "onInitModule");
        final Activity activity = SGActivityExecutor.mainActivity();

        // 3600 seconds is one hour; a fetch made within this interval of the last one is served
        // from the cache, not the network.
        FirebaseRemoteConfigSettings remoteConfigSettings =new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();  //一小时更新一次

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The settings are applied asynchronously, and the code does not wait for them before the
        // fetch below.
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // 设置默认参数值：读配置项 firebase_remote_config_defaults 指定的 res/xml/<name>.xml
        String defaultsName = SGConfigExecutor.getStringValue("firebase_remote_config_defaults");
        if (!SGTools.isEmpty(defaultsName)) {
            // The configured name goes through removeExtension before the lookup, and the resource
            // is looked up under the xml resource type.
            int xmlResId = SGTools.getResId(SGTools.removeExtension(defaultsName), "xml");
            // Only a positive id is used; any other lookup result means no XML defaults are set.
            if (xmlResId > 0) {
                SGLog.info(TAG, "setDefaultsAsync res:" + xmlResId);
                mFirebaseRemoteConfig.setDefaultsAsync(xmlResId);
            }
        }

        // The Task listener is scoped to the activity, so it is removed if the activity stops
        // before the task finishes, and the flag then stays false. Registration below runs right
        // away, before the fetch completes, so callers need isRemoteConfigsReady.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity,
            task -> remoteConfigsReady = task.isSuccessful()
        );

        //Register class with SGFirebaseExecutor for get remote configs.
        SGFirebaseExecutor.registerConfigHandle(this);
    }

    //endregion SGModuleBase implement
}
