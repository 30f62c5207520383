/*
 * Plain settings object the game fills: server, app id, secret, version header and debug flag.
 */
package com.welrevio.core.classs;

/**
 * 初始化设置，由游戏在 initSdk 时传入
 */
public class SettingParam {
    /** 服务器地址，为空时取 welrevioConfig.json 的 server_url */
    public String serverUrl;
    public String appid;
    /** 请求签名密钥 */
    public String appSecret;
    /** 请求头 X-SDK-Version */
    public String sdkServiceVersion;
    public boolean isDebug;
}
