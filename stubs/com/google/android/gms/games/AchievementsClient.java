// Stand-in for Google Play Games Services v2's AchievementsClient (play-services-games-v2 is not
// served): the signed-in player's achievements, as games-definitions.json defines them, with their
// state and steps kept in this process. The steps after each change, and the failure of a
// fire-and-forget call, print one line (nothing else shows them).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    // GamesClientStatusCodes
    private static final int ACHIEVEMENT_UNLOCK_FAILURE = 3000;
    private static final int ACHIEVEMENT_UNKNOWN = 3001;
    private static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    private static final int STATE_HIDDEN = 2;

    /** By id, in the definitions' order. */
    private static Map<String, Entry> achievements;

    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    private static final class Entry implements Achievement {
        final String id;
        /** 0 for an achievement that is not incremental. */
        final int totalSteps;
        int state;
        int steps;

        Entry(String id, int totalSteps, int state, int steps) {
            this.id = id;
            this.totalSteps = totalSteps;
            this.state = state;
            this.steps = steps;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            return state;
        }
    }

    /**
     * The map is built once per process from the definitions, with every achievement at 0 steps,
     * and nothing is saved. Play Games keeps this state on its server, where it survives a restart
     * and is shared across devices.
     */
    private static synchronized Map<String, Entry> achievements() {
        if (achievements == null) {
            achievements = new LinkedHashMap<>();
            JSONArray defined = PlayGames.definitions().optJSONArray("achievements");
            for (int i = 0; defined != null && i < defined.length(); i++) {
                JSONObject a = defined.optJSONObject(i);
                String state = a.optString("state", "REVEALED");
                achievements.put(a.optString("id"), new Entry(a.optString("id"), a.optInt("totalSteps"),
                        state.equals("HIDDEN") ? STATE_HIDDEN : state.equals("UNLOCKED") ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, 0));
            }
        }
        return achievements;
    }

    private static <T> Task<T> unknown(String id) {
        return PlayGames.failure(ACHIEVEMENT_UNKNOWN, "achievement " + id + " is not defined");
    }

    /** Runs a fire-and-forget call, printing a failure. */
    private static void dropped(String call, Task<?> task) {
        if (!task.isSuccessful()) {
            PlayGames.print(call + " failed: " + task.getException().getMessage());
        }
    }

    public void unlock(String id) {
        dropped("unlock " + id, unlockImmediate(id));
    }

    /** An incremental achievement is unlocked by its steps. */
    public Task<Void> unlockImmediate(String id) {
        Entry entry = achievements().get(id);
        synchronized (AchievementsClient.class) {
            if (entry == null) {
                return unknown(id);
            }
            if (entry.totalSteps > 0) {
                return PlayGames.failure(ACHIEVEMENT_UNLOCK_FAILURE, "achievement " + id + " is incremental");
            }
            entry.state = Achievement.STATE_UNLOCKED;
        }
        return Tasks.forResult(null);
    }

    public void reveal(String id) {
        dropped("reveal " + id, revealImmediate(id));
    }

    /** Only a hidden achievement changes. */
    public Task<Void> revealImmediate(String id) {
        Entry entry = achievements().get(id);
        synchronized (AchievementsClient.class) {
            if (entry == null) {
                return unknown(id);
            }
            if (entry.state == STATE_HIDDEN) {
                entry.state = Achievement.STATE_REVEALED;
            }
        }
        return Tasks.forResult(null);
    }

    public void increment(String id, int numSteps) {
        dropped("increment " + id, incrementImmediate(id, numSteps));
    }

    /** Answers whether the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return steps(id, numSteps, true);
    }

    public void setSteps(String id, int numSteps) {
        dropped("setSteps " + id, setStepsImmediate(id, numSteps));
    }

    /** Steps never go down; answers whether the achievement is unlocked now. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return steps(id, numSteps, false);
    }

    private static Task<Boolean> steps(String id, int numSteps, boolean increment) {
        Entry entry = achievements().get(id);
        synchronized (AchievementsClient.class) {
            if (entry == null) {
                return unknown(id);
            }
            if (entry.totalSteps == 0) {
                return PlayGames.failure(ACHIEVEMENT_NOT_INCREMENTAL, "achievement " + id + " is not incremental");
            }
            int steps = increment ? entry.steps + numSteps : Math.max(entry.steps, numSteps);
            entry.steps = Math.min(entry.totalSteps, steps);
            if (entry.steps == entry.totalSteps) {
                entry.state = Achievement.STATE_UNLOCKED;
            }
            PlayGames.print("achievement " + id + " steps " + entry.steps + "/" + entry.totalSteps);
            return Tasks.forResult(entry.state == Achievement.STATE_UNLOCKED);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.screen(activity, new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /** A copy of each achievement as it stands. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> copy = new ArrayList<>();
        synchronized (AchievementsClient.class) {
            for (Entry entry : achievements().values()) {
                copy.add(new Entry(entry.id, entry.totalSteps, entry.state, entry.steps));
            }
        }
        AchievementBuffer buffer = new AchievementBuffer() {
            @Override
            public void release() {
            }

            @Override
            public Iterator<Achievement> iterator() {
                return copy.iterator();
            }
        };
        return Tasks.forResult(new AnnotatedData<>(buffer));
    }
}
