/*
 * Provides device and app facts: system info filled in by the top Handle, a first-launch flag, and
 * a stable generated device ID. The first-launch flag and the ID both persist through
 * SGStorageExecutor, so they survive restarts.
 */
package com.welrevio.core.executor;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welrevio.core.classs.SystemInfo;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGTools;

import java.util.UUID;

public class SGSystemExecutor extends SGBaseExecutor<SGSystemExecutor.Handle> {
    private final static SGSystemExecutor instance = new SGSystemExecutor();

    private boolean _isFirstLaunch = false;

    /**
     * Runs once per process when the class loads. Only the first run after the flag is stored sees
     * it missing, so later launches report false.
     */
    private SGSystemExecutor() {
        boolean isInstall = "1".equals(SGStorageExecutor.getStorage("welrevio_isInstall"));
        _isFirstLaunch = !isInstall;
        if (!isInstall) {
            SGStorageExecutor.setStorage("welrevio_isInstall", "1");
        }
    }

    public static void registerHandle(SGSystemExecutor.Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(SGSystemExecutor.Handle handle) {
        instance.unRegister(handle);
    }

    public static SystemInfo getSystemInfo() {
        Handle handle = instance.getItem(ExecuteType.ChainFlashback);
        // Without a handle, an empty SystemInfo is created so that the default filling below still
        // runs.
        SystemInfo res = handle != null ? handle.getSystemInfo() : new SystemInfo();
        // Only fields the handle left null are filled: the channel falls back to the handle's
        // module name, or to "unknown" when there is no handle.
        if (res.channelName == null) res.channelName = handle != null ? handle.moduleName() : "unknown";
        if (res.deviceModel == null) res.deviceModel = Build.MODEL;
        if (res.osVersion == null) res.osVersion = "Android " + Build.VERSION.RELEASE;
        if (res.packageName == null) res.packageName = SGTools.packageName();
        if (res.appVersion == null) res.appVersion = SGTools.versionName();
        return res;
    }

    public static boolean isFirstLaunch() {
        return instance._isFirstLaunch;
    }

    public static String getCustomUniqueID() {
        String uniqueID = SGStorageExecutor.getStorage("welrevio_uniqueID");
        // The ID is generated only when nothing is stored yet; later calls return the stored value
        // unchanged.
        if (SGTools.isEmpty(uniqueID)) {
            Context context = SGApplicationExecutor.getApplication();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID, or one equal to this fixed value, is replaced by a random UUID,
            // so the stored ID then stays stable only because it is persisted.
            if (SGTools.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) androidId = UUID.randomUUID().toString();
            // The chosen source string is hashed before storage, so the raw ANDROID_ID is never
            // saved.
            uniqueID = SGTools.stringToMD5(androidId);
            SGStorageExecutor.setStorage("welrevio_uniqueID", uniqueID);
        }
        return uniqueID;
    }

    public interface Handle extends Priority {
        SystemInfo getSystemInfo();
    }

}
