// Stand-in for Google Play Games Services v2's AchievementsClient (play-services-games-v2 is not
// served): fire-and-forget calls are dropped, every task fails (no signed-in player).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public void unlock(String id) {
    }

    public Task<Void> unlockImmediate(String id) {
        return PlayGames.unavailable();
    }

    public void reveal(String id) {
    }

    public Task<Void> revealImmediate(String id) {
        return PlayGames.unavailable();
    }

    public void increment(String id, int numSteps) {
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return PlayGames.unavailable();
    }

    public void setSteps(String id, int numSteps) {
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return PlayGames.unavailable();
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.unavailable();
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.unavailable();
    }
}
