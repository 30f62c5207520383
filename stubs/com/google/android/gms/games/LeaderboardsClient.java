// Stand-in for Google Play Games Services v2's LeaderboardsClient (play-services-games-v2 is not
// served): the signed-in player's scores on the leaderboards games-definitions.json defines (a larger
// score is better), kept in this process. Each submitted score prints one line with the time spans
// it is a new best in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LeaderboardsClient {
    /** Each leaderboard's submitted scores with their times, by id. */
    private static final Map<String, List<long[]>> scores = new HashMap<>();

    private final Activity activity;

    LeaderboardsClient(Activity activity) {
        this.activity = activity;
    }

    private static boolean defined(String leaderboardId) {
        JSONArray defined = PlayGames.definitions().optJSONArray("leaderboards");
        for (int i = 0; defined != null && i < defined.length(); i++) {
            if (defined.optJSONObject(i).optString("id").equals(leaderboardId)) {
                return true;
            }
        }
        return false;
    }

    private static <T> Task<T> unknown(String leaderboardId) {
        return PlayGames.failure(CommonStatusCodes.DEVELOPER_ERROR, "leaderboard " + leaderboardId + " is not defined");
    }

    public void submitScore(String leaderboardId, long score) {
        Task<ScoreSubmissionData> task = submitScoreImmediate(leaderboardId, score);
        if (!task.isSuccessful()) {
            PlayGames.print("submitScore " + leaderboardId + " failed: " + task.getException().getMessage());
        }
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (!defined(leaderboardId)) {
            return unknown(leaderboardId);
        }
        long now = System.currentTimeMillis();
        Map<Integer, ScoreSubmissionData.Result> results = new HashMap<>();
        synchronized (scores) {
            // Scores stay only in this process's static map and are gone when it ends, unlike Play
            // Games, which keeps them on its servers across devices.
            List<long[]> submitted = scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>());
            for (int timeSpan : new int[]{LeaderboardVariant.TIME_SPAN_DAILY, LeaderboardVariant.TIME_SPAN_WEEKLY, LeaderboardVariant.TIME_SPAN_ALL_TIME}) {
                ScoreSubmissionData.Result result = new ScoreSubmissionData.Result();
                result.newBest = true;
                for (long[] earlier : submitted) {
                    if (earlier[0] >= score && period(timeSpan, earlier[1]) == period(timeSpan, now)) {
                        result.newBest = false;
                    }
                }
                results.put(timeSpan, result);
            }
            submitted.add(new long[]{score, now});
        }
        PlayGames.print("score " + leaderboardId + " " + score + " new best: daily " + results.get(LeaderboardVariant.TIME_SPAN_DAILY).newBest
                + ", weekly " + results.get(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest
                + ", all-time " + results.get(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest);
        return Tasks.forResult(results::get);
    }

    /** The day, the week (from Monday) or the one all-time period a time falls in (UTC). */
    private static long period(int timeSpan, long time) {
        long day = TimeUnit.MILLISECONDS.toDays(time);
        if (timeSpan == LeaderboardVariant.TIME_SPAN_DAILY) {
            return day;
        }
        return timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY ? (day + 3) / 7 : 0;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!defined(leaderboardId)) {
            return unknown(leaderboardId);
        }
        return PlayGames.screen(activity, new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.screen(activity, new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
