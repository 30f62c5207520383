/*
 * Keeps one SettingParam in a volatile field. initWithParam replaces it whole and every getter
 * reads it. getServerUrl falls back to SGConfigExecutor when the setting is empty.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.tools.SGTools;

/**
 * Holds the settings the game passes to initSdk and later to onSettingDidChange.
 */
public class SGSettingExecutor {
    private static final SGSettingExecutor instance = new SGSettingExecutor();

    /**
     * Empty until initWithParam runs, so the getters give null (false for isDebug) before that.
     */
    private volatile SettingParam param = new SettingParam();

    private SGSettingExecutor() {
    }

    public static void initWithParam(SettingParam param) {
        // A null param becomes an empty SettingParam, so the getters never dereference null.
        instance.param = param != null ? param : new SettingParam();
    }

    public static SettingParam getCurrentParam() {
        return instance.param;
    }

    /**
     * An empty serverUrl in the settings falls back to "server_url" in welrevioConfig.json.
     */
    public static String getServerUrl() {
        // Each getter reads the field anew. Values from separate calls may therefore come from two
        // different params if initWithParam runs in between; getCurrentParam gives one consistent
        // set.
        String serverUrl = instance.param.serverUrl;
        return SGTools.isEmpty(serverUrl) ? SGConfigExecutor.getStringValue("server_url") : serverUrl;
    }

    public static String getAppid() {
        return instance.param.appid;
    }

    public static String getAppSecret() {
        return instance.param.appSecret;
    }

    public static String getSdkServiceVersion() {
        return instance.param.sdkServiceVersion;
    }

    public static boolean isDebug() {
        return instance.param.isDebug;
    }
}
