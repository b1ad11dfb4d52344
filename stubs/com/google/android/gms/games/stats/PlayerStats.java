/*
 * Part of the stand-in for Google Play Games services (not served): a player's stats. Sessions aren't
 * timed, nothing is bought and no other players are here to compare with: those are unset (-1) or none.
 */
package com.google.android.gms.games.stats;

public class PlayerStats {
    private static final float UNSET = -1; // what the real API answers for what it doesn't know

    private final int numberOfSessions;
    private final int daysSinceLastPlayed;

    public PlayerStats(int numberOfSessions, int daysSinceLastPlayed) {
        this.numberOfSessions = numberOfSessions;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
    }

    public float getAverageSessionLength() { return UNSET; }
    public int getDaysSinceLastPlayed() { return daysSinceLastPlayed; }
    public int getNumberOfPurchases() { return 0; }
    public int getNumberOfSessions() { return numberOfSessions; }
    public float getSessionPercentile() { return UNSET; }
    public float getSpendPercentile() { return UNSET; }
}
