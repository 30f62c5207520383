/*
 * Routes login and logout requests to a handler registered under a channel name, then tells
 * registered listeners about the outcome. One eager private instance holds two registries:
 * handles, kept by the inherited base executor, and listeners, kept in a separate base executor.
 * login looks the handle up asynchronously, calls its userLogin, sets the returned info's channel
 * to the handle's module name, and on success notifies listeners. logout follows the same route
 * through userLogout. The class also offers a debugger panel for trying both flows by hand, and a
 * request that posts a channel and parameter pair to the server's verify endpoint.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.view.View;

import com.welrevio.core.classs.Login;
import com.welrevio.core.classs.RequestOpenIdRes;
import com.welrevio.core.executor.base.GetItemParam;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGHttp;
import com.welrevio.core.tools.SGHttpRequest;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;
import com.welrevio.core.view.SGDebuggerStackView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** 处理用户登录相关 */
public class SGLoinExecutor extends SGBaseExecutor<SGLoinExecutor.Handle> implements SGDebuggerExecutor.Handle {

    private static final String TAG = "SGLoinExecutor";
    /**
     * Listeners live in their own executor, so registering a listener never adds a login channel
     * to getLoginChannel.
     */
    private final SGBaseExecutor<Listener> listenerExecutor = new SGBaseExecutor<>();
    /**
     * The instance is built when the class loads, and its constructor adds it to the debugger
     * executor at that point.
     */
    private static final SGLoinExecutor instance = new SGLoinExecutor();

    private SGLoinExecutor() {
        SGDebuggerExecutor.registerHandle(this);
    }
    /**
     * Sends a map with keys "channel" and "param", serialized through SGTools, to the configured
     * server URL plus "/auth/user/verify", and parses the reply as RequestOpenIdRes.
     */
    public static SGPromise<RequestOpenIdRes> RequestOpenId(String thirdpartyChannel, String value){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("channel", thirdpartyChannel);
        map.put("param", value);
        return SGHttp.post_promise(new SGHttpRequest.Builder()
                .url(SGConfigExecutor.getServerUrl() + "/auth/user/verify")
                .body(SGTools.serializeObject(map),true)
                .response(RequestOpenIdRes.class).build());
    }
    /** 获取已注册的登录渠道 */
    public static String[] getLoginChannel() {
        // The channel names are the module names of the handles registered through registerHandle.
        return instance.getAllRegisterModuleName();
    }

    /**
     * 用户登录
     * @param channel 登陆渠道
     * @return 用户信息
     */
    public static SGPromise<Login.UserInfo> login(Activity activity, String channel) {
        // Listeners get the channel string the caller passed in, while info.channel is overwritten
        // with the module name of the handle that was found.
        return instance.getItemAsync(new GetItemParam(channel)).thenPromise(handle ->
                handle.userLogin(activity).then(info -> {
                    info.channel = handle.moduleName();
                    return info;
                })
        ).whenSuccess(info -> instance.onUserLogin(channel, info));
    }


    /** 用户登出 */
    public static SGPromise<Void> logout(Activity activity,String channel) {
        // The value from userLogout is dropped and replaced by the handle's module name, and
        // listeners receive that name rather than the caller's channel argument.
        return instance.getItemAsync(new GetItemParam(channel)).thenPromise(handle ->
                handle.userLogout(activity).then(success -> handle.moduleName())
        ).then(s -> {
            instance.onUserLogout(s);
            return null;
        });
    }


    /**
     * Handles registered here become the selectable channels used by login and logout.
     */
    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }
    public static void registerListener(Listener listener) {
        instance.listenerExecutor.register(listener);
    }
    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }
    public static void removeListener(Listener listener) {
        instance.listenerExecutor.unRegister(listener);
    }

    @Override
    public View debuggerItemView(Activity activity) {
        return new SGDebuggerStackView(activity, "第三方登录", view -> {
            String[] channels = getAllRegisterModuleName();
            // Preselects the first registered channel, or null when none are registered. The menu
            // listener below replaces this value when a different entry is picked.
            AtomicReference<String> channel = new AtomicReference<>(channels.length > 0 ? channels[0] : null);
            view.addStackItems(new SGDebuggerStackView.TypeItem[]{
                    new SGDebuggerStackView.MenuItem("请选择渠道")
                            .setValue(channels)
                            .setListener(index -> channel.set(channels[index])),
                    new SGDebuggerStackView.ButtonItem("用户登录").setValue("开始登录")
                            .setListener(v -> {
                                // Opens a popup showing the chosen channel, then appends either
                                // the error text or the user info once the login promise settles.
                                SGKitPop.InformationFlowhandle handle = SGKitPop.showInformationFlow(activity,
                                        "登录测试", new String[]{String.format("渠道：%s", channel.get())});
                                login(activity, channel.get()).whenComplete((info, err) -> {
                                    if(err != null){
                                        handle.sendMessage("登录失败\n"+err.toString());
                                    } else {
                                        SGLog.info("SGLoinExecutor", SGTools.getObjMessage(info));
                                        handle.sendMessage(SGTools.getObjMessage(info));
                                    }
                                });
                            }),
                    new SGDebuggerStackView.ButtonItem("用户登出").setValue("开始登出")
                            .setListener(v -> logout(activity, channel.get()))
            });
        });
    }


    /* ***************** 监听执行器 ******************************************/

    public interface Listener extends Priority {
        /**
         * 用户登录
         * @param channel 登录渠道
         * @param info 用户信息
         */
        void onUserLogin(String channel, Login.UserInfo info);

        /**
         * 用户登出
         * @param channel 登出渠道
         */
        void onUserLogout(String channel);
    }

    void onUserLogin(String channel, Login.UserInfo info) {
        // onUserLogin returns nothing, so a failing listener is only logged here and never reaches
        // the promise returned by login.
        listenerExecutor.executeConcurrencyAll(listener ->
                listener.onUserLogin(channel, info)
        ).catchError(err -> {
            SGLog.error(TAG, "onUserLogin err:");
            err.printStackTrace();
        });
    }

    void onUserLogout(String channel) {
        // Same handling as for login: listener errors are logged, not passed back to the logout
        // caller.
        listenerExecutor.executeConcurrencyAll(listener ->
                listener.onUserLogout(channel)
        ).catchError(err -> {
            SGLog.error(TAG, "onUserLogout err:");
            err.printStackTrace();
        });
    }


    /* ***************** 执行器 ******************************************/

    /** 执行器处理器 */
    public interface Handle extends Priority  {
        /*** 登录 */
        SGPromise<Login.UserInfo> userLogin(Activity activity);
        /** 登出 */
        SGPromise<Void> userLogout(Activity activity);
    }

}
