// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGamesSdk;
// play-services-games-v2 is not served). Starting the SDK starts the player's session, which the
// player stats count (PlayerStatsClient).
package com.google.android.gms.games;

import android.content.Context;
import android.os.SystemClock;

public final class PlayGamesSdk {
    static int sessions;
    static long sessionStart;

    public static synchronized void initialize(Context context) {
        sessions++;
        sessionStart = SystemClock.elapsedRealtime();
    }
}
