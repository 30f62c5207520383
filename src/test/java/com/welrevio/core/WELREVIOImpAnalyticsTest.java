/*
 * Checks what the analytics calls of the shared WELREVIOImp hand to the Firebase, Adjust and
 * TikTok plug-ins. It reads the JSON that the plug-ins print, with printed capturing standard
 * output and json pulling the object off a prefixed line. Every test first runs
 * WELREVIOImpAdTest.startSdk so the SDK and its plug-ins are started. Results that are posted to
 * the main thread are collected by idling the main looper inside the capture.
 */
package com.welrevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrevio.core.classs.AdjustAscribe;
import com.welrevio.core.classs.Statist;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.firebaseadapter.remoteconfig.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The analytics jobs with the packaged plug-ins started as in the app (sandbox shared with
 * WELREVIOImpAdTest, whose startSdk starts them). What Firebase, Adjust and TikTok are handed is
 * read from the lines their stand-ins print.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.admobnextadapter")
public class WELREVIOImpAnalyticsTest {
    /**
     * The same singleton that WELREVIOImpAdTest starts and plays ads with.
     */
    private static final WELREVIOImp imp = WELREVIOImp.instance;

    /**
     * Unlike Runnable, run may throw checked exceptions, such as the InterruptedException from
     * settleUntil.
     */
    private interface Run {
        void run() throws Exception;
    }

    /** What run prints. */
    private static String printed(Run run) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer right away; the finally block
        // restores the real stream even when run throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** The JSON at the end of the first printed line that starts with prefix. */
    private static JsonObject json(String printed, String prefix) {
        // In multiline mode the match has to start at a line start, continue with the prefix and a
        // space, and end with a braced object at the line end; "." does not cross lines, so
        // "[adjust] trackAdRevenue {\"revenue\":0.002}" gives the group {"revenue":0.002}.
        Matcher line = Pattern.compile("(?m)^" + Pattern.quote(prefix) + " (\\{.*\\})$").matcher(printed);
        // On failure the message shows the whole captured output.
        assertTrue(prefix + " in:\n" + printed, line.find());
        return JsonParser.parseString(line.group(1)).getAsJsonObject();
    }

    /**
     * Success and failure both append their argument to the same list, so the test can count
     * answers whatever their outcome.
     */
    private static <T> WELREVIO.SGCallBack1<T> into(List<Object> answers) {
        WELREVIO.SGCallBack1<T> back = new WELREVIO.SGCallBack1<>();
        back.success = new WELREVIO.SGClosure1<>(args -> answers.add(args[0]));
        back.fail = new WELREVIO.SGClosure1<>(args -> answers.add(args[0]));
        return back;
    }

    private static Statist.EventData data(String name, Object value, String type) {
        Statist.EventData data = new Statist.EventData(name, value);
        // The type is set after construction; EventData built with the two-argument constructor
        // alone is used for the untyped cases.
        data.type = type;
        return data;
    }

    @Test
    public void aFirebaseEventCarriesItsParametersConvertedByTheirTypes() throws Exception {
        WELREVIOImpAdTest.startSdk();
        String printed = printed(() -> {
            imp.fireBase_event_custom("converted", new Statist.EventData[]{
                    data("level", "12", "long"),
                    data("stage", "x", "int"),
                    data("mode", 3, "bool"),
                    new Statist.EventData("count", 3),
                    new Statist.EventData("big", 5L),
                    new Statist.EventData("thing", new Object()),
            });
            // Idling the main looper inside the capture lets work posted to it print before
            // capture ends.
            shadowOf(Looper.getMainLooper()).idle();
        });
        JsonObject params = json(printed, "[firebase] logEvent converted");
        // A type names what the string form is parsed as (0 when it doesn't parse); an unknown one keeps the string.
        assertEquals(12, params.get("level").getAsJsonPrimitive().getAsNumber().intValue());
        assertEquals(0, params.get("stage").getAsJsonPrimitive().getAsNumber().intValue());
        assertEquals("3", params.get("mode").getAsJsonPrimitive().getAsString());
        // This checks the JSON kinds as well as the values: level is a number, while mode stays a
        // string.
        assertTrue(params.get("level").getAsJsonPrimitive().isNumber() && params.get("mode").getAsJsonPrimitive().isString());
        // Without a type only Integer, Float and Double stay numbers; a value that isn't Serializable is "unknown".
        assertTrue(params.get("count").getAsJsonPrimitive().isNumber());
        // An untyped Long is sent as a string, so 5L shows up as "5".
        assertEquals("\"5\"", params.get("big").toString());
        assertEquals("\"unknown\"", params.get("thing").toString());
    }

    @Test
    public void aPaidAdReachesFirebaseAdjustAndTikTokWithItsValue() throws Exception {
        WELREVIOImpAdTest.startSdk();
        List<String> events = new ArrayList<>();
        String printed = printed(() -> {
            imp.playAd(WELREVIOImpAdTest.playParam(SGAdEnum.AdType.Video, events));
            // The video's close and its reload both happen inside the capture, so every revenue
            // line is printed there.
            WELREVIOImpAdTest.settleUntil(() -> events.contains("close") && imp.isReadyAd(SGAdEnum.AdType.Video));
        });
        // The ads stand-in pays 2000 micros of USD.
        assertEquals(0.002, json(printed, "[firebase] logEvent Ad_Impression_Revenue").get("value").getAsDouble(), 0);
        JsonObject adjust = json(printed, "[adjust] trackAdRevenue");
        // Adjust gets the amount in currency units: 2000 micros / 1,000,000 = 0.002 USD.
        assertEquals(0.002, adjust.get("revenue").getAsDouble(), 0);
        assertEquals("USD", adjust.get("currency").getAsString());
        // TikTok gets the value in micros, 2000, without conversion.
        assertEquals(2000, json(printed, "[tiktok] trackTTEvent ad revenue").get("value").getAsLong());
    }

    @Test
    public void adjustAnswersTheInstallsAdidOnEachCallAndInItsAttribution() throws Exception {
        WELREVIOImpAdTest.startSdk();
        List<Object> answers = new ArrayList<>();
        imp.adjust_adid(into(answers));
        imp.adjust_adid(into(answers));
        imp.adjust_ascribe(into(answers));
        // The answers are delivered on the main thread, so the looper is idled before counting
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, answers.size());
        assertNotNull(answers.get(0));
        // Two adid calls give the same, non-null adid, and the attribution carries that same adid.
        assertEquals(answers.get(0), answers.get(1));
        assertEquals(answers.get(0), ((AdjustAscribe) answers.get(2)).adid);
    }

    @Test
    public void remoteConfigAnswersTheDefaultsFileAndTheTypesOwnDefaultForOtherKeys() throws Exception {
        WELREVIOImpAdTest.startSdk();
        // src/main/res/xml/remote_config_defaults.xml, named in welrevioConfig.json
        assertTrue(imp.fireBase_getRemoteConfigsBooleanValue("sample_boolean"));
        assertEquals(0.5, imp.fireBase_getRemoteConfigsDoubleValue("sample_double"), 0);
        assertEquals(10, imp.fireBase_getRemoteConfigsLongValue("sample_long"));
        assertEquals("hello", imp.fireBase_getRemoteConfigsStringValue("sample_string"));
        // A key that is not in the defaults gives the type's default: false, 0 or "".
        assertFalse(imp.fireBase_getRemoteConfigsBooleanValue("no_such_key"));
        assertEquals(0, imp.fireBase_getRemoteConfigsLongValue("no_such_key"));
        assertEquals("", imp.fireBase_getRemoteConfigsStringValue("no_such_key"));
    }

    @Test
    public void remoteConfigIsReadyOnlyOnceItsFetchHasCompletedOnTheMainThread() throws Exception {
        WELREVIOImpAdTest.startSdk();
        // A separate RemoteConfig, created and started here, so its readiness is seen from the
        // start of its fetch.
        RemoteConfig config = new RemoteConfig();
        config.onInitModule();
        assertFalse(config.isRemoteConfigsReady());

        // The fetch completes through tasks queued on the main looper, so the config is ready only
        // after they have run.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(config.isRemoteConfigsReady());
    }
}
