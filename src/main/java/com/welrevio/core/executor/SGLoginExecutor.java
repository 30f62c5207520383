/*
 * Routes third-party login and logout to handles registered per channel, then reports the outcome
 * to registered listeners. login and logout look a handle up by channel name through the inherited
 * async lookup, run its promise, and pass the result to every listener through
 * executeConcurrencyAll. Listener errors are logged and never reach the caller's promise. One
 * eager private instance owns both the handle registry and a separate listener registry. It
 * registers with the debugger executor on construction, so a debug panel can drive each channel.
 * RequestOpenId is independent of the handles: it posts a channel token to the server's verify
 * endpoint.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.classs.Debugger;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SGLoginExecutor extends SGBaseExecutor<SGLoginExecutor.Handle> implements SGDebuggerExecutor.Handle {

    private static final String TAG = "SGLoginExecutor";
    /**
     * Created when the class initialises, so the debugger registration in the constructor happens
     * the first time any static member is touched.
     */
    private static final SGLoginExecutor instance = new SGLoginExecutor();

    /**
     * Listeners live in their own registry so they never appear among the login handles that
     * getLoginChannel and the channel lookup see.
     */
    private final SGBaseExecutor<Listener> listenerExecutor = new SGBaseExecutor<>();

    private SGLoginExecutor() {
        SGDebuggerExecutor.registerHandle(this);
    }

    /**
     * The auth token travels under the "param" key beside the channel and package name. The
     * serialized map is posted and the reply is parsed into RequestOpenIdRes.
     */
    public static SGPromise<RequestOpenIdRes> RequestOpenId(String channel, String authtoken) {
        Map body = new HashMap();
        body.put("channel", channel);
        body.put("param", authtoken);
        body.put("package_name", SGSystemExecutor.getSystemInfo().packageName);
        return SGHttp.post_promise(new SGHttpRequest.Builder()
                .url(SGSettingExecutor.getServerUrl() + "/auth/user/verify")
                .body(SGTools.serializeObject(body), true)
                .response(RequestOpenIdRes.class)
                .build());
    }

    public static String[] getLoginChannel() {
        return instance.getAllRegisterModuleName();
    }

    /**
     * The returned UserInfo has its channel overwritten with the handle's moduleName(). Listeners,
     * however, receive the channel argument as passed. whenSuccess runs only on success, so a
     * failed login notifies no listener.
     */
    public static SGPromise<Login.UserInfo> login(Activity activity, String channel) {
        return instance.getItemAsync(new GetItemParam<>(channel))
                .thenPromise(handle -> handle.userLogin(activity)
                        .then(obj -> {
                            obj.channel = handle.moduleName();
                            return obj;
                        })
                ).whenSuccess(obj -> {
                    instance.onUserLogin(channel, obj);
                });
    }

    /**
     * Unlike login, listeners here are told the handle's moduleName() instead of the channel
     * argument. The promise resolves to null once notification has been started.
     */
    public static SGPromise<Void> logout(Activity activity, String channel) {
        return instance.getItemAsync(new GetItemParam<>(channel))
                .thenPromise(handle -> handle.userLogout(activity).then(obj -> handle.moduleName()))
                .then(channelName -> {
                    instance.onUserLogout(channelName);
                    return null;
                });
    }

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
    public Debugger.Block debuggerBlock(Activity activity) {
        String[] channels = getAllRegisterModuleName();
        // The first registered channel is preselected so the buttons work before the menu is
        // touched. With no handles the value is null and login looks up a null channel.
        AtomicReference<String> channel = new AtomicReference<>(channels.length > 0 ? channels[0] : null);
        return new Debugger.Block(
                "第三方登录",
                new Debugger.Item[]{
                        Debugger.BuildMenu("请选择渠道").setValue(channels).setListener((index) -> {
                            // index is the menu index into channels.
                            channel.set(channels[index]);
                        }),
                        Debugger.BuildButton("用户登录").setValue("登录&复制").setListener((value) -> {

                            // The popup opens before the request, and the result or error text is
                            // appended to it when the promise completes.
                            SGKitPop.InformationFlowhandle flowhandle = SGKitPop.showInformationFlow(activity, "登录测试", new String[]{String.format("渠道：%s", channel.get())});

                            login(activity, channel.get()).whenComplete((res, throwable) -> {
                                if (throwable != null) {
                                    flowhandle.sendMessage("登录失败\n" + throwable.toString());
                                    return;
                                }
                                // The formatted result is logged, copied to the clipboard and
                                // shown, so a tester can paste the returned user info.
                                String obj = SGTools.getObjMessage(res);
                                SGLog.info(TAG, obj);
                                SGTools.copyText(activity, obj, "");
                                flowhandle.sendMessage(obj);
                            });
                        }),
                        Debugger.BuildButton("用户登出").setValue("开始登出").setListener((value) -> {
                            // The logout promise is discarded, so this button shows no outcome.
                            logout(activity, channel.get());
                        }),
                });
    }


    @Override
    public Integer priority() {
        return 95;
    }

    /**
     * Returns immediately. A failure in any listener only logs a message and prints the stack
     * trace.
     */
    void onUserLogin(String channel, Login.UserInfo userInfo) {
        listenerExecutor.executeConcurrencyAll(listener -> listener.onUserLogin(channel, userInfo))
                .catchError((e) -> {
                    SGLog.error(TAG, "onUserLogin err:");
                    e.printStackTrace();
                });

    }

    void onUserLogout(String channel) {
        listenerExecutor.executeConcurrencyAll(listener -> listener.onUserLogout(channel))
                .catchError((e) -> {
                    SGLog.error(TAG, "onUserLogout err:");
                    e.printStackTrace();
                });
    }


    /**
     * Implemented once per login channel. Each handle is registered under its module name, which
     * is the channel string callers pass to login and logout.
     */
    public interface Handle extends Priority {

        SGPromise<Login.UserInfo> userLogin(Activity activity);

        SGPromise<Void> userLogout(Activity activity);
    }

    public interface Listener extends Priority {
        void onUserLogin(String channel, Login.UserInfo userInfo);

        void onUserLogout(String channelStr);
    }


}
