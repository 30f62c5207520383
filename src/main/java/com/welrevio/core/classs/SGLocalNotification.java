/*
 * Declares an empty base parameter and four empty subclasses, so only the parameter's class tells
 * monthly, weekly, daily and delayed schedules apart.
 */
package com.welrevio.core.classs;

/**
 * 本地通知，schedule 按参数类型区分每月、每周、每天和延时通知
 */
public class SGLocalNotification {

    public static class Param {
    }

    public static class MonthlyParam extends Param {
    }

    public static class WeeklyParam extends Param {
    }

    public static class DailyParam extends Param {
    }

    public static class DelayParam extends Param {
    }
}
