/*
 * Plain device and app description; every field is a string that starts null.
 */
package com.welrevio.core.classs;

/**
 * 系统信息，空字段由 SGSystemExecutor 补全
 */
public class SystemInfo {
    public String channelName;
    public String deviceModel;
    public String osVersion;
    public String packageName;
    public String appVersion;
}
