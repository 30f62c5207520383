// Stand-in for Google Play Games Services v2's PlayerStatsClient (play-services-games-v2 is not
// served): the task fails (no signed-in player).
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

public class PlayerStatsClient {
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        return PlayGames.unavailable();
    }
}
