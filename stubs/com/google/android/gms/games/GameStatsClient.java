// Stand-in for Google Play Games Services v2's GameStatsClient (play-services-games-v2 is not
// served): recorded events are counted by name and buffered until an upload is asked for; each event
// and each upload prints one line.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStatsClient {
    private static final Map<String, Integer> counts = new HashMap<>();
    private static int buffered;

    public void recordEvent(PlayerGameEvent event) {
        synchronized (counts) {
            int count = counts.merge(event.getEventName(), 1, Integer::sum);
            buffered++;
            PlayGames.print("event " + event + " (count " + count + ")");
        }
    }

    public void recordEvents(List<PlayerGameEvent> events) {
        for (PlayerGameEvent event : events) {
            recordEvent(event);
        }
    }

    public void requestEventsUpload() {
        synchronized (counts) {
            PlayGames.print("events uploaded: " + buffered + ", counts " + counts);
            buffered = 0;
        }
    }
}
