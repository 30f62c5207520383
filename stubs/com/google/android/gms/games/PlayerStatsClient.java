// Stand-in for Google Play Games Services v2's PlayerStatsClient (play-services-games-v2 is not
// served): the signed-in player's stats as this device has seen them: the sessions PlayGamesSdk
// started, the current one's length as the average, played today, no purchases (nothing is paid
// here), and no percentiles (the service computes them from all players; -1 is unset).
package com.google.android.gms.games;

import android.os.SystemClock;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient {
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        int sessions;
        float minutes;
        synchronized (PlayGamesSdk.class) {
            sessions = PlayGamesSdk.sessions;
            // Only the current session's length since the last initialize is used, for example 90
            // s gives 1.5 minutes, while Play Games averages over the player's sessions.
            minutes = (SystemClock.elapsedRealtime() - PlayGamesSdk.sessionStart) / 60000f;
        }
        PlayerStats stats = new PlayerStats() {
            @Override
            public float getAverageSessionLength() {
                return minutes;
            }

            @Override
            public int getDaysSinceLastPlayed() {
                return 0;
            }

            @Override
            public int getNumberOfPurchases() {
                return 0;
            }

            @Override
            public int getNumberOfSessions() {
                return sessions;
            }

            @Override
            public float getSessionPercentile() {
                return -1;
            }

            @Override
            public float getSpendPercentile() {
                return -1;
            }
        };
        return Tasks.forResult(new AnnotatedData<>(stats));
    }
}
