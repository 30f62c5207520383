/*
 * Maps each supported language to a language tag and turns it into a Locale.
 */
package com.welrevio.core.classs;

import java.util.Locale;

/**
 * SDK 文案语言，按名称与游戏传递
 */
public enum SGLanguage {
    en("en"),
    zh_Hans("zh-Hans"),
    zh_Hant("zh-Hant"),
    ja("ja"),
    ko("ko");

    private final String languageTag;

    SGLanguage(String languageTag) {
        this.languageTag = languageTag;
    }

    public Locale getLocale() {
        // Example: zh_Hans gives the tag zh-Hans, a Locale with language zh and script Hans.
        return Locale.forLanguageTag(languageTag);
    }
}
