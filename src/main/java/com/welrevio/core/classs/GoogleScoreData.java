package com.welrevio.core.classs;

/**
 * 分数数据类
 */
public class GoogleScoreData {

    /** 玩家在每日得分排行榜上创造了新的最佳分数。 */
    public boolean dailyRankNewBest;
    /** 玩家在每周得分排行榜上创造了新的最佳分数。 */
    public boolean weeklyRankNewBest;
    /** 玩家在全部时间得分排行榜上创造了新的最佳分数。 */
    public boolean allTimeRankNewBest;

}
