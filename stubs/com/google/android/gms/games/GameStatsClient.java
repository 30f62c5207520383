// Stand-in for Google Play Games Services v2's GameStatsClient (play-services-games-v2 is not
// served): recorded events are dropped, as buffered events are that never get uploaded.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.List;

public class GameStatsClient {
    public void recordEvent(PlayerGameEvent event) {
    }

    public void recordEvents(List<PlayerGameEvent> events) {
    }

    public void requestEventsUpload() {
    }
}
