/*
 * Exposes the base bridge to Unity as static methods that all forward to one singleton, and sends
 * native results back by messaging a GameObject. Game calls come in through executeNativeFunc and
 * executeNativeClosure; native callbacks go out through the two overridden send methods.
 */
package com.welrevio.core;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity side of WELREVIOBridge. The game calls the static methods through AndroidJavaClass;
 * game closures go back to the "WELREVIO" GameObject through UnitySendMessage.
 */
public class WELREVIOUnityBridge extends WELREVIOBridge {
    /**
     * Built when the class loads, before the first static call uses it.
     */
    private static final WELREVIOUnityBridge instance = new WELREVIOUnityBridge();

    public static String executeNativeFunc(String name, String paramJson) throws Throwable {
        return instance.executeNativeFuncImp(name, paramJson);
    }

    public static String executeNativeClosure(String key, String json) throws Throwable {
        return instance.executeNativeClosureImp(key, json);
    }

    public static void executeClearNativeClosure(String json) throws Throwable {
        instance.executeClearNativeClosureImp(json);
    }

    @Override
    protected void executeGameClosure(String json) {
        // The GameObject name and the method names must match the game's receiving script exactly.
        UnityPlayer.UnitySendMessage("WELREVIO", "ExecuteGameClosure", json);
    }

    @Override
    protected void executeClearGameClosure(String json) {
        UnityPlayer.UnitySendMessage("WELREVIO", "ExecuteClearGameClosure", json);
    }
}
