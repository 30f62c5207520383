package com.welrevio.core.classs;

/**
 * 游戏登录的账号
 */
public class AccountInfo {
    /** 请求头 X-User-Token */
    public String token;
}
