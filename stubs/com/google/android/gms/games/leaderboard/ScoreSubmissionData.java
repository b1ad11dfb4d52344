/*
 * Part of the stand-in for Google Play Games services (not served): what submitting a score answers —
 * per time span, the player's best score and whether the submitted one became it.
 */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String leaderboardId;
    private final String playerId;
    private final Result[] results; // by time span

    public ScoreSubmissionData(String leaderboardId, String playerId, Result[] results) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
        this.results = results;
    }

    public String getLeaderboardId() { return leaderboardId; }
    public String getPlayerId() { return playerId; }
    public Result getScoreResult(int timeSpan) { return results[timeSpan]; }

    public static final class Result {
        public final long rawScore;
        public final String formattedScore;
        public final String scoreTag;
        public final boolean newBest;

        public Result(long rawScore, String formattedScore, String scoreTag, boolean newBest) {
            this.rawScore = rawScore;
            this.formattedScore = formattedScore;
            this.scoreTag = scoreTag;
            this.newBest = newBest;
        }
    }
}
