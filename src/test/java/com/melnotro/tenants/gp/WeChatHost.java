package com.melnotro.tenants.gp;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.daltavia.aasdx.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The WeChat app's part for the start (examples/wechat.txt), whose script lines call these: WeChat's replies, sent
 * to the app's WXEntryActivity as WeChat sends them, through the OpenSDK's own message channel; and the device's
 * part that the game's getDirSize and deleteDir read, downloaded files of known sizes.
 */
public class WeChatHost {
    /** WeChat's answer to a login request: errCode 0 (ok) with the code, or an error such as -4 (denied). */
    public static void auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        reply(resp);
    }

    /** WeChat's answer to a share request: errCode 0 (ok) or an error such as -2 (cancelled). */
    public static void share(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        reply(resp);
    }

    /**
     * Starts the app's &lt;package&gt;.wxapi.WXEntryActivity from WeChat's package with the response's extras and
     * the message's token and checksum, which the OpenSDK's handleIntent checks.
     */
    private static void reply(BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + Constants.APP_ID;
        args.bundle = extras;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }

    /**
     * The device's part: one downloaded file of each size, in the app's Download folder and in the apk folder of
     * its external cache.
     */
    public static void downloads(long download, long apk) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        write(new File(app.getExternalFilesDir("Download"), "update.zip"), download);
        write(new File(app.getExternalCacheDir(), "com_qq_e_download/apk/game.apk"), apk);
    }

    private static void write(File file, long size) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        System.out.println("  wrote " + file + " (" + size + " bytes)");
    }
}
