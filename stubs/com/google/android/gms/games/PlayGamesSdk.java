// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGamesSdk;
// play-services-games-v2 is not served). Nothing to start: there is no Play Games app here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
