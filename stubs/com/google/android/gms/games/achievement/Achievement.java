// Stand-in for Google Play Games Services v2's Achievement (play-services-games-v2 is not served).
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    /**
     * STATE_HIDDEN is absent here, unlike Play Games' Achievement.
     */
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getState();
}
