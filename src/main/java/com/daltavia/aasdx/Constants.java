/*
 * Two mutable static strings shared across the process; both stay null until assigned.
 */
package com.daltavia.aasdx;

/**
 * The WeChat app id and secret, set from Unity by SDKMainActivity.Init.
 */
public class Constants {
    public static String APP_ID;
    public static String APP_SECRET;
}
