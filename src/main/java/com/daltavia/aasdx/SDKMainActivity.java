/*
 * Static bridge methods called from Unity for WeChat login and image sharing, for joining a QQ
 * group, and for measuring or clearing two download folders. regToWx, which Init calls, must run
 * first. It stores the app id and secret in Constants and creates the shared api that SharePic and
 * openWechatLogin send through. Size totals go back to Unity through UnitySendMessage to a "wxsdk"
 * object, while login and share replies arrive in WXEntryActivity. The cleanup and size methods
 * use the same two folders: the app's Download files folder and a com_qq_e_download/apk cache
 * folder, each moved to internal storage when external storage can't be used.
 */
package com.daltavia.aasdx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;

public class SDKMainActivity extends UnityPlayerActivity {
    /**
     * Shared WeChat API handle. It is null until regToWx runs, so SharePic and openWechatLogin
     * depend on that call happening first.
     */
    private static IWXAPI api;

    /**
     * Decodes the first length bytes of byteArray as an image and sends it with a 150x150
     * thumbnail. A scene of "0" picks a chat and any other value posts to the timeline. The
     * outcome comes back through WXEntryActivity.onResp.
     */
    public static void SharePic(String scene, byte[]byteArray,int length) {
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray,0,length);
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;


        // The thumbnail is scaled from the full bitmap before that bitmap is recycled; swapping
        // these two steps would scale a recycled bitmap.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, which comes back as
        // resp.transaction in the reply log.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene.equals("0")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    /**
     * Opens the QQ group join page for key through an intent. It returns false when starting the
     * activity throws, such as when no app handles the scheme, and true otherwise.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            UnityPlayer.currentActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Recursively deletes every entry inside the two folders but keeps the folders themselves. The
     * deletion runs as a side effect inside the listFiles filter, so each entry is removed as it
     * is listed.
     */
    public static void deleteDir() {
        Log.d(TAG, "开始清理");
        String filePath = "";

        //下载
        String FILE_DIR = File.separator + "com_qq_e_download" + File.separator + "apk";
        // Reads as (not mounted and removable) or (no external cache dir). For example, a device
        // whose removable card is not mounted uses filesDir/Download instead of the external
        // Download folder.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || getContext().getExternalCacheDir() == null)
            filePath = getContext().getFilesDir() + File.separator + "Download";
        else
            filePath = getContext().getExternalFilesDir("Download").getAbsolutePath();
        File dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file != null) {
                        SDKMainActivity.deleteDir(file);
                        return true;
                    }
                    return false;
                }
            });
        }

        //安装
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || getContext().getExternalCacheDir() == null)
            filePath = getContext().getCacheDir() + File.separator + FILE_DIR;
        else
            filePath = getContext().getExternalCacheDir().getAbsolutePath() + FILE_DIR;

        // Second folder: the internal cache dir or the external cache dir, plus
        // com_qq_e_download/apk, chosen by the same storage test as above.
        dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file != null) {
                        SDKMainActivity.deleteDir(file);
                        return true;
                    }
                    return false;
                }
            });
        }
        Log.d(TAG, "清理结束");
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. It returns false at
     * the first child that fails and leaves the remaining entries in place; a plain file is simply
     * deleted.
     */
    public static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteDir(new File(file, children[i]))) return false;
            }
        }
        if (file.delete()) return true;
        return false;
    }

    /**
     * Application context of Unity's current activity, so it is valid only once Unity has set
     * currentActivity.
     */
    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Sums file lengths recursively without counting a directory's own length. For example, a
     * folder holding files of 300 and 700 bytes returns 1000. It logs every entry's name and size
     * along the way.
     */
    public static long getDirSize(File file) {
        long size;
        //如果是目录则递归计算其内容的总大小
        if (file.isDirectory()) {
            String[] children = file.list();
            size = 0;
            for (int i = 0; i < children.length; i++) {
                size += getDirSize(new File(file, children[i]));
            }
        } else {//如果是文件则直接取其大小
            size = file.length();
        }
        Log.d(TAG, "文件名字是: " + file.getName() + " 文件大小是: " + size);
        return size;
    }

    public static void getDirSize() {
        // A one-element array, because the anonymous filters below cannot assign to a local
        // variable but can change an array slot.
        final long[] size = {0};
        Log.d(TAG, "开始统计");
        String filePath = "";

        //下载
        String FILE_DIR = File.separator + "com_qq_e_download" + File.separator + "apk";
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || getContext().getExternalCacheDir() == null)
            filePath = getContext().getFilesDir() + File.separator + "Download";
        else
            filePath = getContext().getExternalFilesDir("Download").getAbsolutePath();
        File dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file != null) {
                        size[0] = size[0] + SDKMainActivity.getDirSize(file);
                        return true;
                    }
                    return false;
                }
            });
        }

        //安装
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || getContext().getExternalCacheDir() == null)
            filePath = getContext().getCacheDir() + File.separator + FILE_DIR;
        else
            filePath = getContext().getExternalCacheDir().getAbsolutePath() + FILE_DIR;

        dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file != null) {
                        size[0] = size[0] + SDKMainActivity.getDirSize(file);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Integer division by 1,000,000 sends whole megabytes, rounded down. For example,
        // 2,500,000 bytes is sent as "2", and any total under a megabyte as "0".
        UnityPlayer.UnitySendMessage("wxsdk", "ReceiveFileDownSize", "" + size[0] / 1000000);
        Log.d(TAG, "统计结束");
    }


    /**
     * Builds a separate API instance just to ask whether the WeChat app is installed; the shared
     * api field is left alone.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(Constants.APP_ID);
        return msgApi.isWXAppInstalled();
    }


    static String TAG = "登录测试";

    public static Context mContext;

    /**
     * Writes s at info level only while showLog is true, which is its starting value.
     */
    public static void Log(String s) {
        if (!showLog) return;
        Log.i(TAG, s);
    }


    public static boolean showLog = true;

    public static void SetAppID(String appId) {
        Constants.APP_ID = appId;
    }



    public static void SetAppSECRET(String appSecret) {
        Constants.APP_SECRET = appSecret;
    }

    public static void Init(String appId, String appSecret) {
        regToWx(appId, appSecret);
    }

    /**
     * Requests user-info authorization. The code arrives later in WXEntryActivity.onResp, which
     * forwards it to Unity's ReceiveAuthorizeMsg.
     */
    public static void openWechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        api.sendReq(req);
    }


    /**
     * Stores the id and secret in Constants, where WXEntryActivity reads the id, then creates and
     * registers the shared api on Unity's current activity.
     */
    public static void regToWx(String appID, String appSecret) {
        SDKMainActivity.SetAppID(appID);
        SDKMainActivity.SetAppSECRET(appSecret);

        api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, appID, true);
        api.registerApp(appID);
    }




}
