/*
 * Serves configuration values from JSON. One source is the local asset welrevioConfig.json, read
 * once when the singleton is built. The other is a merged object set through
 * updateMergeConfigData, which replaces the local one for every lookup once set. Lookups read a
 * top-level key, or a key under "sdk_modules", and convert it with Gson, giving null or the
 * caller's default when it is missing or fails to convert. Listeners are called before and after
 * the merged object changes, but only when its serialized text differs. The asset is read through
 * SGApplicationExecutor.getApplication() during class initialization, so
 * SGApplicationExecutor.startWork must have run before this class is first used.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class SGConfigExecutor extends SGBaseExecutor<SGConfigExecutor.Listener> implements SGDebuggerExecutor.Handle {
    private static String TAG = "SGConfigExecutor";
    /**
     * Building this instance reads the asset, which ties the class's first use to application
     * startup.
     */
    private static final SGConfigExecutor instance = new SGConfigExecutor();

    /**
     * Null until the first updateMergeConfigData. Until then lookups use localConfigJson.
     */
    private JsonObject mergeConfigJson;

    // 本地静态配置 JSON
    private final JsonObject localConfigJson = readJsonFromResources();


    private SGConfigExecutor() {
        SGDebuggerExecutor.registerHandle(this);
    }

    /**
     * Null obj gives null. A missing key gives a null element, which Gson turns into null. A
     * conversion error is logged and also gives null.
     */
    private static <T> T getJsonValue(JsonObject obj, String key, Type type) {
        if (obj == null) return null;

        JsonElement element = obj.get(key);

        try {
            return (new Gson()).fromJson(element, type);
        } catch (Exception e) {
            SGLog.warn(TAG, "Key fromJson err:" + e.getMessage());
        }

        return null;
    }

    private JsonObject getMergeConfigJson() {
        // The merged object wins as a whole, with no per-key fallback. With local {"a":1} and
        // merged {"b":2}, getValue("a") returns null. Never null, because localConfigJson is at
        // least an empty object.
        return mergeConfigJson != null ? mergeConfigJson : localConfigJson;
    }

    /**
     * getIdentifier returns 0 for an unknown name, which gives null here.
     */
    public static String getResourceStringByName(String key) {
        Application application = SGApplicationExecutor.getApplication();
        Resources resources = application.getResources();
        int resourceId = resources.getIdentifier(key, "string", application.getPackageName());
        if (resourceId != 0) {
            return resources.getString(resourceId);
        }
        return null;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------- 静态部分 --------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    public static String getStringValue(String key) {
        return getValue(key, String.class);
    }

    /**
     * The default replaces only null; an empty string is returned as is.
     */
    public static String getStringValue(String key, String defaultVal) {
        String value = getStringValue(key);
        return value == null ? defaultVal : value;
    }

    public static <T> T getValue(String key, Type type) {
        return getJsonValue(instance.getMergeConfigJson(), key, type);
    }

    public static <T> T getValue(String key, Type type, T defaultVal) {
        T res = getValue(key, type);
        return res == null ? defaultVal : res;
    }


    public static <T> T getValueFromSDKModules(String key, Type type) {
        JsonObject mergeConfigJson = instance.getMergeConfigJson();
        // A missing or non-object "sdk_modules" passes null on, so the lookup returns null.
        JsonElement sdkModules = mergeConfigJson.get("sdk_modules");

        return getJsonValue(sdkModules != null && sdkModules.isJsonObject() ? sdkModules.getAsJsonObject() : null, key, type);
    }

    public static <T> T getValueFromSDKModules(String key, Type type, T defaultVal) {
        T res = getValueFromSDKModules(key, type);
        return res == null ? defaultVal : res;
    }


    // 读取本地默认配置
    public static JsonObject localJsonObject() {
        // deepCopy keeps callers from changing the stored local config.
        return instance.localConfigJson.deepCopy();
    }


    /**
     * Returns an empty object when the file is missing, fails to parse, or has a non-object top
     * level such as an array.
     */
    private JsonObject readJsonFromResources() {
        AssetManager am = SGApplicationExecutor.getApplication().getAssets();
        try (InputStream is = am.open("welrevioConfig.json");
             InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(isr)) {

            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line).append("\n");
            }

            JsonElement object = JsonParser.parseString(jsonBuilder.toString());
            if (object.isJsonObject()) {
                return object.getAsJsonObject();
            }
        } catch (Exception e) {
            SGLog.error(TAG, "load welrevioConfig.json err:" + e.getMessage());
        }
        return new JsonObject();
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------ Static Call ----------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    public static void registerListener(Listener handle) {
        instance.register(handle);
    }

    public static void removeListener(Listener handle) {
        instance.unRegister(handle);
    }


    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------- Base Method -------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */

    public static void updateMergeConfigData(JsonObject obj) {
        // Null becomes an empty object. Once stored, lookups see {} and no longer fall back to the
        // local file.
        if (obj == null) obj = new JsonObject();

        String newStr = SGTools.serializeObject(obj);
        String oldStr = SGTools.serializeObject(instance.mergeConfigJson);

        // Compared by serialized text, so pushing identical content fires no events.
        if (!newStr.equals(oldStr)) {
            // Will-change listeners still read the old config; did-change listeners read the new
            // one.
            instance.executeAllSync(Listener::onConfigWillChange);
            instance.mergeConfigJson = obj;
            instance.executeAllSync(Listener::onConfigDidChange);
        }
    }

    @Override
    public Debugger.Block debuggerBlock(final Activity activity) {
        // Buttons show the current setting parameters, the local JSON, and the config that lookups
        // actually use.
        return new Debugger.Block("Android 配置信息", new Debugger.Item[]{
                Debugger.BuildButton("SettingParam").setListener(v -> SGKitPop.showInformationFlow(activity, "SettingParam", SGTools.getObjMessageList(SGSettingExecutor.getCurrentParam()))),
                Debugger.BuildButton("localConfigJson.json").setListener(v -> SGKitPop.showInformationFlow(activity, "localConfigJson.json", SGTools.getObjMessageList(localConfigJson))),
                Debugger.BuildButton("mergeConfigJson.json").setListener(v -> SGKitPop.showInformationFlow(activity, "mergeConfigJson.json", SGTools.getObjMessageList(getMergeConfigJson()))),
        });
    }

    @Override
    public Integer priority() {
        return 98;
    }

    /**
     * Both callbacks are optional defaults, fired in pairs around a real change.
     */
    public interface Listener extends Priority {
        default void onConfigDidChange() {
        }

        default void onConfigWillChange() {
        }
    }
}
