/*
 * Part of the stand-in for Google Play Games services (not served): a page of ranked scores.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends ListBuffer<LeaderboardScore> {
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) { super(scores); }
}
