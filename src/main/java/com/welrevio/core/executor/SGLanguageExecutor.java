/*
 * Reads the device's first preferred locale from the context's resource configuration and maps it
 * to an SGLanguage. It can also load a string resource under a chosen SGLanguage's locale without
 * changing the caller's context.
 */
package com.welrevio.core.executor;

import android.content.Context;
import android.content.res.Configuration;

import com.welrevio.core.classs.SGLanguage;

import java.util.Locale;

/**
 * System language and strings in a chosen SGLanguage.
 */
public class SGLanguageExecutor {

    private static Locale getSystemLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Chinese is told apart by script, or by region when the locale has no script (TW, HK and MO
     * are traditional). A language without an SGLanguage gives en.
     */
    public static SGLanguage getSystemLanguage(Context context) {
        Locale locale = getSystemLocale(context);
        // Chinese is handled before the loop, because the loop compares languages only and could
        // not tell the two Chinese variants apart.
        if ("zh".equals(locale.getLanguage())) {
            String script = locale.getScript();
            String country = locale.getCountry();
            // Example: zh-TW has no script and region TW, giving zh_Hant. zh-Hans-HK has the
            // script Hans, so the region is ignored and the result is zh_Hans.
            boolean isHant = script.isEmpty() ? "TW".equals(country) || "HK".equals(country) || "MO".equals(country) : "Hant".equals(script);
            return isHant ? SGLanguage.zh_Hant : SGLanguage.zh_Hans;
        }
        // The first SGLanguage in declaration order whose language matches wins. A locale such as
        // fr-CA is compared by fr only, and its region is ignored.
        for (SGLanguage language : SGLanguage.values()) {
            if (language.getLocale().getLanguage().equals(locale.getLanguage())) {
                return language;
            }
        }
        return SGLanguage.en;
    }

    /**
     * The BCP 47 tag of the first system locale, e.g. "en-US".
     */
    public static String getSystemLocaleStr(Context context) {
        return getSystemLocale(context).toLanguageTag();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * A null language gives the string in the system language.
     */
    public static String getString(Context context, int resId, SGLanguage language) {
        if (language == null) {
            return getString(context, resId);
        }
        // Works on a copy of the configuration, so the context's own locale stays unchanged. A new
        // context is built on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(language.getLocale());
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
