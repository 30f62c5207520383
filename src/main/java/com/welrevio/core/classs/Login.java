package com.welrevio.core.classs;

/**
 * 第三方登录
 */
public class Login {

    /**
     * 登录结果
     */
    public static class UserInfo {
        /** 登录渠道，由 SGLoginExecutor 写入模块名 */
        public String channel;
    }
}
