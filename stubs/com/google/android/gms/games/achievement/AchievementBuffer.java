// Stand-in for Google Play Games Services v2's AchievementBuffer (play-services-games-v2 is not
// served).
package com.google.android.gms.games.achievement;

public interface AchievementBuffer extends Iterable<Achievement> {
    void release();
}
