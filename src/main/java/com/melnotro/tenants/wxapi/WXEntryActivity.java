/*
 * Activity that WeChat starts with its replies and requests; it turns them into UnitySendMessage
 * calls on the "wxsdk" object. onCreate and onNewIntent pass the intent to an API instance built
 * from Constants.APP_ID, which SDKMainActivity.regToWx stored. That API then calls onReq or
 * onResp. Every one of these paths ends in finish(), so the activity lasts for a single intent.
 */
package com.melnotro.tenants.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.daltavia.aasdx.Constants;

import java.lang.ref.WeakReference;


public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static WXEntryActivity activity;
    private static String TAG = "登录测试";

    /**
     * Holds the activity only through a weak reference, so a queued message cannot keep it alive.
     * handleMessage has no cases, so every message code is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }

    private MyHandler handler;

    public void Log(String s) {
        Log.i(TAG, s);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXEntryActivity onCreate");
        Log.d(TAG, "正在初始化系统........请稍等");
        Log.d(TAG, "正在填充弹药库........请稍等");
        Log.d(TAG, "正在为驾驶舱注入LCL........请稍等");


        // The false argument turns off signature checking for this instance, unlike the true
        // passed in SDKMainActivity.regToWx.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        handler = new MyHandler(this);

        // An exception while handling the launch intent is only printed. Neither onReq nor onResp
        // runs, and the activity is not finished.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in WeChat. Both handled types close the activity, and the finish()
        // after the switch also closes it for any other type.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = resp.errCode;

        Log(
                "onResp result is " + result +
                        "onResp errStr is " + resp.errStr +
                        "onResp transaction is " + resp.transaction +
                        "onResp openId is " + resp.openId
        );

        // Login replies: on ERR_OK the authorization code goes to ReceiveAuthorizeMsg; otherwise
        // the numeric error code, as text, goes to ReceiveAuthorizeErrorMsg.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = ((SendAuth.Resp) resp);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String authCode = authResp.code;
                UnityPlayer.UnitySendMessage("wxsdk", "ReceiveAuthorizeMsg", authCode);
            } else
                UnityPlayer.UnitySendMessage("wxsdk", "ReceiveAuthorizeErrorMsg", "" + result);
        }

        // Share replies send only "Success" or "Failed"; the error code itself is not passed on.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                UnityPlayer.UnitySendMessage("wxsdk", "ReceiveShareCallBack", "Success");
            } else {
                UnityPlayer.UnitySendMessage("wxsdk", "ReceiveShareCallBack", "Failed");
            }
        }

        Log(
                "resp.getType() == " +
                        resp.getType()
        );
        finish();
    }

    private void goToGetMsg() {
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes an app extend object; any other media type throws ClassCastException
        // here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        String msg = wxMsg.description;
        String info = obj.extInfo;
        String filePath = obj.filePath;
        finish();
    }
}
