/*
 * Enumerates policy document types and popup company marks, and pairs a document type with its
 * address string.
 */
package com.welrevio.core.classs;

/**
 * 隐私政策
 */
public class PrivacyPolicy {

    public enum Type {
        PrivacyPolicy,
        UserAgreement
    }

    /**
     * 隐私政策弹窗的公司标识
     */
    public enum Company {
        ShimmerGame,
        ShimmerJoy
    }

    public static class Item {
        public Type type;
        public String url;
    }
}
