/*
 * Routes game-service requests (achievements, leaderboards, events, cloud saves, player stats,
 * reward checks) to whichever registered Handle the base executor supplies. Every static entry
 * point first calls pick() for a handle and then forwards its arguments unchanged. There are two
 * kinds of call: fire-and-forget forms run only when a handle is obtained, and "Immediate" forms
 * return a promise chained onto the handle's own promise. Handles are added and removed at runtime
 * through registerHandle and removeHandle on one shared instance.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.SGError;
import com.welrevio.core.WELREVIO;
import com.welrevio.core.classs.GoogleAchievement;
import com.welrevio.core.classs.GoogleCloud;
import com.welrevio.core.classs.GoogleGameEvent;
import com.welrevio.core.classs.GooglePlayerStats;
import com.welrevio.core.classs.GoogleScoreData;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

import java.util.Dictionary;

public class SGPlayGamesExecutor extends SGBaseExecutor<SGPlayGamesExecutor.Handle> {

    private static final String TAG = "SGPlayGamesExecutor";
    /**
     * The single instance holding every registered Handle; all static methods read from it, so
     * registration affects every caller at once.
     */
    private final static SGPlayGamesExecutor instance = new SGPlayGamesExecutor();

    /**
     * Asks for a handle anew on each call using the ChainFlashback rule, so a handle registered or
     * removed between calls is reflected on the next request.
     */
    private static SGPromise<SGPlayGamesExecutor.Handle> pick() {
        return instance.getItemAsync(ExecuteType.ChainFlashback);
    }

    private SGPlayGamesExecutor() {
    }

    public static void registerHandle(SGPlayGamesExecutor.Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(SGPlayGamesExecutor.Handle handle) {
        instance.unRegister(handle);
    }

    /**
     * Methods mostly come in pairs: a void form whose outcome the caller never sees, and an
     * Immediate form returning an SGPromise that carries the result or the failure.
     */
    public interface Handle extends Priority {
        SGPromise<String[]> checkRewardDelivery();
        void increment(String id, int step);
        SGPromise<Boolean> incrementImmediate(String id, int step);
        SGPromise<GooglePlayerStats> fetchPlayerStats(boolean offline);
        SGPromise<Dictionary<String,GoogleAchievement.State>> getAchievementTypes(boolean offline);
        SGPromise<GoogleCloud.Snapshot> loadGameFromCloud(Activity activity, String name, GoogleCloud.ConflictPolicy policy);
        SGPromise<Void> saveGameToCloud(Activity activity, GoogleCloud.Snapshot snapshot, GoogleCloud.ConflictPolicy policy);
        void recordGameEvent(GoogleGameEvent value);
        SGPromise<Void> recordGameEventImmediate(GoogleGameEvent value);
        void recordGameEvents(GoogleGameEvent[] values);
        SGPromise<Void> recordGameEventsImmediate(GoogleGameEvent[] value);
        void requestEventsUpload();
        void reveal(String id);
        SGPromise<Void> revealImmediate(String id);
        void setSteps(String id, int step);
        SGPromise<Boolean> setStepsImmediate(String id, int step);
        SGPromise<Void> showAchievementsUI(Activity activity);
        SGPromise<Void> showAllLeaderboardUI(Activity activity);
        SGPromise<Void> showLeaderboardUI(Activity activity, String id);
        void showSavedGamesUI(Activity activity, WELREVIO.SGPromiseClosure<GoogleCloud.Snapshot> getSnapshotName,
                              WELREVIO.SGClosure1<GoogleCloud.Snapshot> onSnapshotSelect,
                              WELREVIO.SGClosure onSnapshotSaverNotFind,
                              WELREVIO.SGClosure1<SGError> onSnapshotFetchFailed);
        void submitScore(String leaderboardType, long score);
        SGPromise<GoogleScoreData> submitScoreImmediate(String leaderboardType, long score);
        void unlock(String achievementId);
        SGPromise<Void> unlockImmediate(String achievementId);
    }

    /**
     * Uses whenSuccess, so if no handle is obtained the increment is silently skipped and the
     * caller gets no signal.
     */
    public static void increment(String id, int value) {
        pick().whenSuccess((it) -> it.increment(id, value));
    }

    /**
     * thenPromise passes the handle's promise back to the caller, so both a failed pick and a
     * failed increment show up in the returned promise.
     */
    public static SGPromise<Boolean> incrementImmediate(String id, int value) {
        return pick().thenPromise((it) -> it.incrementImmediate(id, value));
    }

    public static SGPromise<GooglePlayerStats> fetchPlayerStats(boolean offline) {
        return pick().thenPromise((it) -> it.fetchPlayerStats(offline));
    }

    public static SGPromise<Dictionary<String, GoogleAchievement.State>> getAchievementTypes(boolean offline) {
        return pick().thenPromise((it) -> it.getAchievementTypes(offline));
    }

    public static SGPromise<GoogleCloud.Snapshot> loadGameFromCloud(Activity activity, String name, GoogleCloud.ConflictPolicy policy) {
        return pick().thenPromise((it) -> it.loadGameFromCloud(activity, name, policy));
    }

    public static SGPromise<Void> saveGameToCloud(Activity activity, GoogleCloud.Snapshot snapshot, GoogleCloud.ConflictPolicy policy) {
        return pick().thenPromise((it) -> it.saveGameToCloud(activity, snapshot, policy));
    }

    public static void recordGameEvent(GoogleGameEvent value) {
        pick().whenSuccess((it) -> it.recordGameEvent(value));
    }

    public static SGPromise<Void> recordGameEventImmediate(GoogleGameEvent value) {
        return pick().thenPromise((it) -> it.recordGameEventImmediate(value));
    }

    public static void recordGameEvents(GoogleGameEvent[] values) {
        pick().whenSuccess((it) -> it.recordGameEvents(values));
    }

    public static SGPromise<Void> recordGameEventsImmediate(GoogleGameEvent[] values) {
        return pick().thenPromise((it) -> it.recordGameEventsImmediate(values));
    }

    public static SGPromise<String[]> checkRewardDelivery() {
        // A method reference fits here because checkRewardDelivery takes no arguments; the
        // handle's String[] result is passed through unchanged.
        return pick().thenPromise(Handle::checkRewardDelivery);
    }

    public static void requestEventsUpload() {
        // Like the other void forms, the upload request is dropped without notice when pick does
        // not succeed.
        pick().whenSuccess(Handle::requestEventsUpload);
    }

    public static void reveal(String id) {
        pick().whenSuccess((it) -> it.reveal(id));
    }

    public static SGPromise<Void> revealImmediate(String id) {
        return pick().thenPromise((it) -> it.revealImmediate(id));
    }

    public static void setSteps(String id, int value) {
        pick().whenSuccess((it) -> it.setSteps(id, value));
    }

    public static SGPromise<Boolean> setStepsImmediate(String id, int value) {
        return pick().thenPromise((it) -> it.setStepsImmediate(id, value));
    }

    public static SGPromise<Void> showAchievementsUI(Activity activity) {
        return pick().thenPromise((it) -> it.showAchievementsUI(activity));
    }

    public static SGPromise<Void> showAllLeaderboardUI(Activity activity) {
        return pick().thenPromise((it) -> it.showAllLeaderboardUI(activity));
    }

    public static SGPromise<Void> showLeaderboardUI(Activity activity, String id) {
        return pick().thenPromise((it) -> it.showLeaderboardUI(activity, id));
    }

    public static void showSavedGamesUI(Activity activity, WELREVIO.SGPromiseClosure<GoogleCloud.Snapshot> getSnapshotName,
                                        WELREVIO.SGClosure1<GoogleCloud.Snapshot> onSnapshotSelect,
                                        WELREVIO.SGClosure onSnapshotSaverNotFind,
                                        WELREVIO.SGClosure1<SGError> onSnapshotFetchFailed) {
        // whenComplete is used instead of whenSuccess because the failure branch must still reach
        // the caller's own callback.
        pick().whenComplete((it, err) -> {
            if (err == null) {
                it.showSavedGamesUI(activity, getSnapshotName, onSnapshotSelect, onSnapshotSaverNotFind, onSnapshotFetchFailed);
            } else {
                // When no handle is obtained, the pick error is unwrapped into an SGError and sent
                // to onSnapshotFetchFailed, so one callback covers both a failed pick and a failed
                // fetch.
                onSnapshotFetchFailed.performClosure(err.getError());
            }
        });
    }

    public static void submitScore(String type, long score) {
        // The leaderboard type and score reach the handle unchanged; no validation happens at this
        // layer.
        pick().whenSuccess((it) -> it.submitScore(type, score));
    }

    public static SGPromise<GoogleScoreData> submitScoreImmediate(String type, long score) {
        return pick().thenPromise((it) -> it.submitScoreImmediate(type, score));
    }

    public static void unlock(String id) {
        pick().whenSuccess((it) -> it.unlock(id));
    }

    public static SGPromise<Void> unlockImmediate(String id) {
        return pick().thenPromise((it) -> it.unlockImmediate(id));
    }

    /**
     * Lets callers check whether the base executor considers any handle usable before relying on
     * these calls.
     */
    public static boolean isSupport() {
        return instance.isEffective();
    }

    public static String[] getRegisterModuleName() {
        return instance.getAllRegisterModuleName();
    }

}
