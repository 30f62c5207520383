package com.welrevio.core.classs;

/**
 * 玩家统计数据
 */
public class GooglePlayerStats {


    /** 每次会话的平均时长 */
    public float avgSessionLength;

    /** 玩家最后一次玩耍游戏到现在已经过去的天数 */
    public int daysSinceLastPlayed;

    /** 在游戏中进行的购买次数 */
    public int numberOfPurchases;

    /** 玩耍游戏的会话数 */
    public int numberOfSessions;

    /** 会话百分等级 */
    public float sessionPercentile;

    /** 消费百分等级 */
    public float spendPercentile;
}
