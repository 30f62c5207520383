/*
 * Calls the SDK's Play Games methods as a game would and checks each answer as a string. start
 * wraps a job with a callback that records "ok JSON" or "fail message"; answer waits for the first
 * entry; call does both. plain copies the typed callback into the untyped one that some methods
 * take. startSdk initializes the SDK and its modules once per class and, on later tests, only
 * repoints the stored main activity. startedAction reads the intents the app starts, so calls that
 * open a screen can be checked.
 */
package com.welrevio.core;

import static com.welrevio.core.WELREVIOImpAdTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.welrevio.core.classs.GoogleCloud;
import com.welrevio.core.classs.GoogleGameEvent;
import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.googleadapter.playgames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Play Games jobs as the game calls them, with the Play Games stand-in for one signed-in player
 * and the achievements and leaderboard of its games-definitions.json. The class runs in a sandbox of
 * its own (the instrumented package only keys it), so the SDK's singletons start fresh here; the
 * stand-in's state lives as long as the sandbox, so each test uses its own snapshot.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter.playgames")
public class WELREVIOImpPlayGamesTest {
    // The one SDK instance shared by all tests, whose Play Games state persists across them.
    private static final WELREVIOImp imp = WELREVIOImp.instance;
    private static boolean started = false;

    /**
     * Robolectric gives each test an application of its own, while the SDK keeps the main activity it
     * found first: each test points it at a game activity of its own, so that what is started goes
     * through this test's application.
     */
    @Before
    public void startSdk() throws InterruptedException {
        // Built for every test, before the started check, so each test gets an activity of its
        // own.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        if (started) {
            // Later tests write the new activity into the private mainActivity field of
            // SGActivityExecutor's static instance; otherwise intents would go through the first
            // test's activity.
            ReflectionHelpers.setField(ReflectionHelpers.getStaticField(SGActivityExecutor.class, "instance"), "mainActivity", UnityPlayer.currentActivity);
            return;
        }
        started = true;
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        imp.initSdk(new SettingParam(), null);
        List<String> loaded = new ArrayList<>();
        WELREVIO.SGCallBack back = new WELREVIO.SGCallBack();
        back.success = new WELREVIO.SGClosure(args -> loaded.add("loaded"));
        imp.initModules(back);
        // The first test starts only after the modules' success callback has fired.
        settleUntil(() -> !loaded.isEmpty());
    }

    /** Starts a job with a callback, which adds "ok VALUE-as-JSON" or "fail MESSAGE" to the list returned. */
    private static List<String> start(Consumer<WELREVIO.SGCallBack1> job) {
        List<String> result = new ArrayList<>();
        WELREVIO.SGCallBack1<Object> back = new WELREVIO.SGCallBack1<>();
        // Serializes the first argument with Gson, so a success with no argument and a success
        // with null both read "ok null".
        back.success = new WELREVIO.SGClosure1<>(args -> result.add("ok " + new Gson().toJson(args.length > 0 ? args[0] : null)));
        // fail casts its first argument to SGError and records only its errMsg.
        back.fail = new WELREVIO.SGClosure1<>(args -> result.add("fail " + ((SGError) args[0]).errMsg));
        job.accept(back);
        return result;
    }

    private static String answer(List<String> result) throws InterruptedException {
        settleUntil(() -> !result.isEmpty());
        // If settleUntil returns while the list is still empty, the caller gets "no answer" rather
        // than an index error, and the assertion shows that text.
        return result.isEmpty() ? "no answer" : result.get(0);
    }

    private static String call(Consumer<WELREVIO.SGCallBack1> job) throws InterruptedException {
        return answer(start(job));
    }

    // Both callbacks share the same closures, so answers from untyped-callback methods still land
    // in start's list.
    private static WELREVIO.SGCallBack plain(WELREVIO.SGCallBack1<?> back) {
        WELREVIO.SGCallBack callBack = new WELREVIO.SGCallBack();
        callBack.success = back.success;
        callBack.fail = back.fail;
        return callBack;
    }

    /** The action of the next intent the app starts. */
    private static String startedAction() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it polled. Each poll takes an
        // intent off Robolectric's queue, so every call returns the next activity started after
        // the previous call.
        settleUntil(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0].getAction();
    }

    private static GoogleCloud.Snapshot snapshot(String name, String content, long playedTimeMillis) {
        GoogleCloud.Snapshot snapshot = new GoogleCloud.Snapshot();
        snapshot.name = name;
        snapshot.description = "test";
        snapshot.content = content;
        snapshot.playedTimeMillis = playedTimeMillis;
        return snapshot;
    }

    private static String loadContent(String name, GoogleCloud.ConflictPolicy policy) throws InterruptedException {
        String loaded = call(back -> imp.playGames_cloud_load(name, policy, back));
        // On success, the three-character "ok " prefix is cut off and the rest is parsed as a
        // Snapshot so that only its content is returned; a failure comes back whole as "fail ...".
        return loaded.startsWith("ok ") ? new Gson().fromJson(loaded.substring(3), GoogleCloud.Snapshot.class).content : loaded;
    }

    @Test
    public void playerStatsCountThisSession() throws InterruptedException {
        assertTrue(imp.playGames_isSupport());
        String stats = call(back -> imp.playGames_playerStats_load(true, back));
        // One session, since the SDK was started once in this sandbox, and no purchases.
        assertTrue(stats, stats.startsWith("ok {") && stats.contains("\"numberOfSessions\":1") && stats.contains("\"numberOfPurchases\":0"));
    }

    /** An increment past the total unlocks; setSteps never lowers the steps. */
    @Test
    public void achievementsChangeAsTheGameCallsAndReadBack() throws InterruptedException {
        // Format string for the types of the two achievements, in the order the answer lists them.
        String types = "ok {\"achievement_rent_collector\":\"%s\",\"achievement_first_tenant\":\"%s\"}";
        assertEquals(String.format(types, "Hidden", "Revealed"), call(back -> imp.playGames_achievementTypes(true, back)));
        imp.playGames_achievement_reveal("achievement_rent_collector");
        imp.playGames_achievement_unlock("achievement_first_tenant");
        imp.playGames_achievement_setSteps("achievement_rent_collector", 6);
        // Setting 2 after 6 answers false (not unlocked) and, per the method comment, leaves the
        // steps at 6.
        assertEquals("ok false", call(back -> imp.playGames_achievement_setStepsImmediate("achievement_rent_collector", 2, back)));
        assertEquals(String.format(types, "Revealed", "Unlocked"), call(back -> imp.playGames_achievementTypes(true, back)));
        // From 6 steps, adding 3 gives 9 and is still not unlocked; adding 5 more gives 14 and
        // unlocks, so this achievement's total is above 9 and at most 14.
        assertEquals("ok false", call(back -> imp.playGames_achievement_incrementImmediate("achievement_rent_collector", 3, back)));
        assertEquals("ok true", call(back -> imp.playGames_achievement_incrementImmediate("achievement_rent_collector", 5, back)));
        assertEquals(String.format(types, "Unlocked", "Unlocked"), call(back -> imp.playGames_achievementTypes(true, back)));
    }

    @Test
    public void anAchievementThatIsNotDefinedFails() throws InterruptedException {
        // The expected text carries the error's code, then its message.
        assertEquals("fail 3001: achievement achievement_moon is not defined",
                call(back -> imp.playGames_achievement_unlockImmediate("achievement_moon", plain(back))));
    }

    @Test
    public void theAchievementsScreenOpensAndAnswersWhenClosed() throws InterruptedException {
        List<String> result = new ArrayList<>();
        WELREVIO.SGCallBack back = new WELREVIO.SGCallBack();
        back.success = new WELREVIO.SGClosure(args -> result.add("closed"));
        imp.playGames_achievements_showUI(back);
        // Opening the screen only starts the intent; the callback must not fire until
        // PlayGames.closeScreen below.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedAction());
        assertEquals(List.of(), result);
        PlayGames.closeScreen();
        settleUntil(() -> !result.isEmpty());
        assertEquals(List.of("closed"), result);
    }

    /** Each time span keeps its best: a lower score after a higher one is no new best. */
    @Test
    public void aScoreIsANewBestOnlyAboveTheBestSoFar() throws InterruptedException {
        imp.playGames_leaderboard_submitScore("leaderboard_rent_collected", 1000);
        // %1$s repeats the single argument for all three time spans.
        String best = "ok {\"dailyRankNewBest\":%1$s,\"weeklyRankNewBest\":%1$s,\"allTimeRankNewBest\":%1$s}";
        // After 1000, a score of 900 is no new best in any span; 1100 beats 1000 in all three; a
        // second 1100 only ties, so it is not a new best either.
        assertEquals(String.format(best, false), call(back -> imp.playGames_leaderboard_submitScoreImmediate("leaderboard_rent_collected", 900, back)));
        assertEquals(String.format(best, true), call(back -> imp.playGames_leaderboard_submitScoreImmediate("leaderboard_rent_collected", 1100, back)));
        assertEquals(String.format(best, false), call(back -> imp.playGames_leaderboard_submitScoreImmediate("leaderboard_rent_collected", 1100, back)));
    }

    @Test
    public void aGameEventGoesOverWithItsTypedProperties() throws InterruptedException {
        GoogleGameEvent event = new GoogleGameEvent("rent_collected").addLong("amount", 250).addBool("late", true).addDuration("time", 1.5);
        PrintStream out = System.out;
        // System.out is swapped for an autoflushing buffer because the recorded event is checked
        // through what gets printed; the finally restores it even if the call throws.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        String result;
        try {
            result = call(back -> imp.playGames_gameStats_recordEventImmediate(event, plain(back)));
        } finally {
            System.setOut(out);
        }
        assertEquals("ok null", result);
        // The printed line shows each typed value, including the duration 1.5, and a count of 1
        // for the first event with this name.
        assertTrue(printed.toString(), printed.toString().contains("event rent_collected {amount=250, late=true, time=1.5} (count 1)"));
    }

    @Test
    public void aCloudSaveLoadsBack() throws InterruptedException {
        assertEquals("ok null", call(back -> imp.playGames_cloud_save(snapshot("save", "level 3", 60000), GoogleCloud.ConflictPolicy.MostRecentlyModified, plain(back))));
        assertEquals("ok {\"name\":\"save\",\"description\":\"test\",\"content\":\"level 3\",\"playedTimeMillis\":60000}",
                call(back -> imp.playGames_cloud_load("save", GoogleCloud.ConflictPolicy.MostRecentlyModified, back)));
        // A name that was never saved fails with this code and message.
        assertEquals("fail 26570: snapshot never-saved not found", loadContent("never-saved", GoogleCloud.ConflictPolicy.MostRecentlyModified));
    }

    /**
     * Another device saved earlier but played longer: the newer save wins under MostRecentlyModified,
     * the longer played one under LongestPlayTime, and under Manual the player's choice.
     */
    @Test
    public void aConflictIsResolvedByItsPolicy() throws InterruptedException {
        // One day earlier in milliseconds (24 × 60 × 60 × 1000 = 86400000), so the other device's
        // save is older but, at 120000 ms against 60000, played longer.
        long earlier = System.currentTimeMillis() - 86400000;
        for (GoogleCloud.ConflictPolicy policy : GoogleCloud.ConflictPolicy.values()) {
            // One name per policy keeps the three conflicts apart in saved state that lasts the
            // whole class.
            String name = "conflict-" + policy;
            call(back -> imp.playGames_cloud_save(snapshot(name, "here", 60000), policy, plain(back)));
            SnapshotsClient.playOtherDeviceSave(name, "Tablet", "there", 120000, earlier);
            if (policy == GoogleCloud.ConflictPolicy.Manual) {
                // Under Manual the load waits for the player's choice in a dialog, so the result
                // is gathered with start instead of call, which would block.
                List<String> result = start(back -> imp.playGames_cloud_load(name, policy, back));
                settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                Dialog dialog = ShadowDialog.getLatestDialog();
                View local = dialog.findViewById(R.id.ll_playgames_option_local_welrevio);
                View cloud = dialog.findViewById(R.id.ll_playgames_option_cloud_welrevio);
                // The 60000 ms of local play is shown as 1 min, and the cloud option names the
                // device that made its save.
                assertEquals("Played: 1 min", ((TextView) local.findViewById(R.id.tv_playgames_option_played_welrevio)).getText().toString());
                assertEquals("Device: Tablet", ((TextView) cloud.findViewById(R.id.tv_playgames_option_device_welrevio)).getText().toString());
                assertTrue(result.isEmpty());
                cloud.performClick();
                // Choosing the cloud option answers the pending load with that save's content.
                assertTrue(answer(result), answer(result).contains("\"content\":\"there\""));
            }
            // A plain reload gives "here" only under MostRecentlyModified; LongestPlayTime picks
            // the 120000 ms save, and under Manual the cloud choice was kept, so both of those
            // read "there".
            assertEquals(policy.toString(), policy == GoogleCloud.ConflictPolicy.MostRecentlyModified ? "here" : "there", loadContent(name, policy));
        }
    }

    /** A save chosen is loaded; the add button stores the save the game hands back; closing is a cancel. */
    @Test
    public void theSavedGamesScreenLoadsTheChosenSaveStoresANewOneOrTellsOfTheCancel() throws InterruptedException {
        // Saves "chosen" first so the screen has something to select later.
        call(back -> imp.playGames_cloud_save(snapshot("chosen", "level 7", 60000), GoogleCloud.ConflictPolicy.MostRecentlyModified, plain(back)));
        List<String> result = new ArrayList<>();
        WELREVIO.PlayGamesSavedGamesParam param = new WELREVIO.PlayGamesSavedGamesParam();
        // The add button is answered with a new "added" snapshot, which the SDK then stores.
        param.onCreated = new WELREVIO.SGPromiseClosure<>(args -> SGPromise.resolve(snapshot("added", "level 1", 0)));
        param.onLoad = new WELREVIO.SGClosure1<>(args -> result.add("load " + ((GoogleCloud.Snapshot) args[0]).content));
        param.onCancel = new WELREVIO.SGClosure(args -> result.add("cancel"));
        imp.playGames_cloud_showSavedGamesUI(param);
        // Here startedAction only drains the first screen's intent, so the check further down sees
        // the second one.
        startedAction();
        SnapshotsClient.selectNewSnapshot();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("level 1", loadContent("added", GoogleCloud.ConflictPolicy.MostRecentlyModified));
        imp.playGames_cloud_showSavedGamesUI(param);
        assertEquals("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT", startedAction());
        SnapshotsClient.selectSnapshot("chosen");
        // Waits for onLoad before opening the screen a third time, so "cancel" lands second in the
        // list.
        settleUntil(() -> !result.isEmpty());
        imp.playGames_cloud_showSavedGamesUI(param);
        startedAction();
        PlayGames.closeScreen();
        settleUntil(() -> result.size() > 1);
        assertEquals(List.of("load level 7", "cancel"), result);
    }
}
