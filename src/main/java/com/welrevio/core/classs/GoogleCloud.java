/*
 * Holds cloud-save types: Snapshot, a plain record of one save with a Base64 image and play time
 * in milliseconds, and ConflictPolicy, three ways to settle conflicting saves.
 */
package com.welrevio.core.classs;

/**
 * 云存储
 */
public class GoogleCloud {


    /**
     * 存档结构
     */
    public static class Snapshot {

        /** 存档名 */
        public String name;
        /** 说明 */
        public String description;
        /** 内容 */
        public String content;
        /** Base64 编码的图片 */
        public String base64Img;
        /** 游戏玩耍时间 */
        public long playedTimeMillis;
    }

    /**
     * 冲突策略
     */
    public enum ConflictPolicy {

        LongestPlayTime,
        MostRecentlyModified,
        Manual;
    }
}
