// Stand-in for Google Play Games Services v2's LeaderboardVariant time spans (play-services-games-v2
// is not served).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_WEEKLY = 1;
    int TIME_SPAN_ALL_TIME = 2;
}
