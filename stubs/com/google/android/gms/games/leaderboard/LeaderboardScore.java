/*
 * Part of the stand-in for Google Play Games services (not served): a ranked score and its holder.
 */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

import java.text.NumberFormat;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final String scoreTag;
    private final long timestampMillis;
    private final Player holder;

    public LeaderboardScore(long rank, long rawScore, String scoreTag, long timestampMillis, Player holder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.timestampMillis = timestampMillis;
        this.holder = holder;
    }

    public long getRank() { return rank; }
    public String getDisplayRank() { return NumberFormat.getIntegerInstance().format(rank); }
    public long getRawScore() { return rawScore; }
    /**
     * Here it is just the grouped integer, while the real score follows the leaderboard's
     * configured format, such as time or currency.
     */
    public String getDisplayScore() { return NumberFormat.getIntegerInstance().format(rawScore); }
    public String getScoreTag() { return scoreTag; }
    public long getTimestampMillis() { return timestampMillis; }
    public String getScoreHolderDisplayName() { return holder.getDisplayName(); }
    public Uri getScoreHolderIconImageUri() { return holder.getIconImageUri(); }
    public Uri getScoreHolderHiResImageUri() { return holder.getHiResImageUri(); }
}
