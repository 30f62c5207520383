// Stand-in for Google Play Games Services v2's ScoreSubmissionData (play-services-games-v2 is not
// served).
package com.google.android.gms.games.leaderboard;

public interface ScoreSubmissionData {

    /**
     * Holds only newBest, unlike Play Games' Result, which also has rawScore, formattedScore and
     * scoreTag.
     */
    class Result {
        public boolean newBest;
    }

    /** Null when there is no result for that time span. */
    Result getScoreResult(int timeSpan);
}
