/*
 * Part of the stand-in for Google Play Games services (not served): a list of leaderboards.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class LeaderboardBuffer extends ListBuffer<Leaderboard> {
    public LeaderboardBuffer(List<Leaderboard> leaderboards) { super(leaderboards); }
}
