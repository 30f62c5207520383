/*
 * Makes a Robolectric test look, to the app's WeChat OpenSDK code, as if WeChat is installed, and
 * lets a script act as WeChat: receive prints the requests the app sends, and auth and share send
 * WeChat's answers back. install has to run before the app checks for WeChat: it registers
 * WeChat's signed package, its entry activity and the provider that hands out TOKEN. reply routes
 * both answers through the OpenSDK's own sender under WeChat's package name. downloads puts files
 * of known sizes where the game's directory code looks.
 */
package com.melnotro.tenants.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.daltavia.aasdx.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.UUID;

/**
 * The WeChat app's part for the start (examples/wechat.txt), whose script lines call these: WeChat installed (the
 * start hands its activity each request, see receive), WeChat's replies, sent to the app's WXEntryActivity as WeChat sends them,
 * through the OpenSDK's own message channel; and the device's part that the game's getDirSize and deleteDir read,
 * downloaded files of known sizes.
 */
public class WeChatHost {
    /** The token WeChat gives the OpenSDK for the app's requests, made once and kept. */
    private static final String TOKEN = UUID.randomUUID().toString();

    /**
     * WeChat on the device as the OpenSDK checks it: its package signed with the signature the OpenSDK expects (read
     * from the OpenSDK's own constant), the activity it takes requests at and the provider the OpenSDK asks for each
     * request's token.
     */
    public static void install() throws ReflectiveOperationException {
        // WX_APP_SIGNATURE is a static field declared on WXApiImplComm itself, so it is read with
        // getDeclaredField, made accessible, and fetched with get(null).
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        // The package gets a matching applicationInfo so lookups through the package manager see
        // the same package name on both objects.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // Registering the package with Robolectric's shadow package manager lets getPackageInfo
        // find WeChat and its signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // The entry activity is added so an intent aimed at WeChat's message entry class resolves
        // to a component and can be started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(wechat.packageName, ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME));
        // Every query on this authority returns the same one-row cursor, whatever the uri,
        // projection or selection; the other operations do nothing.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The single column is named "token" so a caller reading that column gets TOKEN,
                // which is the same value for the whole test run.
                MatrixCursor cursor = new MatrixCursor(new String[] {"token"});
                cursor.addRow(new Object[] {TOKEN});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * WeChat's activity started with a request (the start hands it each started intent): reads it with the
     * OpenSDK's classes and prints it, a login's scope and state, a share's scene and thumbnail.
     */
    static void receive(Intent intent) {
        // Only intents with an explicit component in WeChat's package are handled; a null
        // component is tested first, so getPackageName is never called on null.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME)) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Any command type other than a login is read as a share request.
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(extras);
            System.out.println("  WeChat got a login request: scope " + req.scope + ", state " + req.state);
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
            byte[] thumb = req.message.thumbData;
            // The thumbnail bytes are decoded so the printed line shows pixel size next to byte
            // count, for example "thumbnail 120x120 (5000 bytes)".
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            System.out.println("  WeChat got a share request: scene " + req.scene + ", thumbnail " + bitmap.getWidth()
                    + "x" + bitmap.getHeight() + " (" + thumb.length + " bytes)");
        }
    }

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
        // toBundle writes the response's fields, errCode and code among them, into the extras that
        // WXEntryActivity will read back.
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content names the sendresp action and the app's APP_ID from Constants.
        args.content = "weixin://sendresp?appid=" + Constants.APP_ID;
        args.bundle = extras;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        // MMessageActV2.send takes the sender's package from the context it is given, so wrapping
        // the application and overriding getPackageName sends the message as coming from
        // "com.tencent.mm" rather than from the app itself.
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
        // mkdirs creates every missing folder on the path, which the nested com_qq_e_download/apk
        // path needs.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sets the file to exactly size bytes without writing any content, so a size
            // of 0 leaves an empty file and an existing larger file is cut down.
            out.setLength(size);
        }
        System.out.println("  wrote " + file + " (" + size + " bytes)");
    }
}
