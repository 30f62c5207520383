// Stand-in for Google Play Games Services v2's PlayerStats (play-services-games-v2 is not served).
package com.google.android.gms.games.stats;

public interface PlayerStats {
    float getAverageSessionLength();

    int getDaysSinceLastPlayed();

    int getNumberOfPurchases();

    int getNumberOfSessions();

    float getSessionPercentile();

    float getSpendPercentile();
}
