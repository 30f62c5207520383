// Stand-in for Google Play Games Services v2's LeaderboardsClient (play-services-games-v2 is not
// served): fire-and-forget calls are dropped, every task fails (no signed-in player).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public void submitScore(String leaderboardId, long score) {
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return PlayGames.unavailable();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.unavailable();
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.unavailable();
    }
}
