// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGames;
// play-services-games-v2 is not served): hands out the clients, which answer as Play Games does for
// one signed-in local player, from this process's own state. The game's achievements and leaderboards
// are those its Play Console defines, read from games-definitions.json beside this class. Play
// Games' own screens are not rebuilt: a client hands back the screen's intent (the start prints it),
// and a script line closes the screen (closeScreen, or SnapshotsClient's selectSnapshot and
// selectNewSnapshot).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class PlayGames {
    private static JSONObject definitions;
    /** The Play Games screen that is open and the activity that started it. */
    private static Activity screenActivity;
    private static Intent screenIntent;

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity);
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity) {
        // The activity is ignored here, and every client reads the same static state in this
        // process.
        return new PlayerStatsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity);
    }

    /** The game's definitions (games-definitions.json), read once. */
    static synchronized JSONObject definitions() {
        if (definitions == null) {
            // The ids come from this resource beside the class, not from the Play Console, so an
            // id the JSON lacks fails with DEVELOPER_ERROR in the clients.
            try (InputStream in = PlayGames.class.getResourceAsStream("games-definitions.json")) {
                definitions = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("games-definitions.json", e);
            }
        }
        return definitions;
    }

    static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    static void print(String line) {
        System.out.println("  PlayGames " + line);
    }

    /** Hands out the intent of one of Play Games' screens; it is the open one once started. */
    static Task<Intent> screen(Activity activity, Intent intent) {
        screenActivity = activity;
        screenIntent = intent;
        return Tasks.forResult(intent);
    }

    /** The player leaves the open Play Games screen (back): it finishes with RESULT_CANCELED. */
    public static void closeScreen() {
        finishScreen(Activity.RESULT_CANCELED, null);
    }

    /**
     * The open screen finishes with a result, which Android hands to the activity that started it for
     * one. Here the start (Robolectric) plays Android, so its shadow of that activity takes the result.
     */
    static void finishScreen(int resultCode, Intent data) {
        if (screenIntent == null) {
            throw new IllegalStateException("no Play Games screen is open");
        }
        Intent request = screenIntent;
        screenIntent = null;
        try {
            // Robolectric is reached by reflection, so without it on the classpath closing a
            // screen throws IllegalStateException; on Android, Play Games' own activity hands back
            // its result.
            Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Activity.class).invoke(null, screenActivity);
            shadow.getClass().getMethod("receiveResult", Intent.class, int.class, Intent.class).invoke(shadow, request, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
