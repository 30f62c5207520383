/*
 * Checks how the system locale, set through Robolectric's resource qualifiers, maps to an
 * SGLanguage value and to a locale string.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welrevio.core.classs.SGLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SGLanguageExecutorTest {

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseRegionPicksTheScript() {
        Context context = RuntimeEnvironment.getApplication();
        // The Taiwan region selects zh_Hant rather than a plain Chinese value, and the locale
        // string joins language and region with a hyphen, without the qualifier's r prefix.
        assertEquals(SGLanguage.zh_Hant, SGLanguageExecutor.getSystemLanguage(context));
        assertEquals("zh-TW", SGLanguageExecutor.getSystemLocaleStr(context));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void unknownLanguageGivesEnglish() {
        assertEquals(SGLanguage.en, SGLanguageExecutor.getSystemLanguage(RuntimeEnvironment.getApplication()));
    }
}
