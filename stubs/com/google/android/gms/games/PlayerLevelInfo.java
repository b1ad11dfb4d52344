/*
 * Part of the stand-in for Google Play Games services (not served): the signed-in player's experience
 * (XP of the unlocked achievements) and levels.
 */
package com.google.android.gms.games;

public class PlayerLevelInfo {
    private final long currentXpTotal;
    private final long lastLevelUpTimestamp;
    private final PlayerLevel currentLevel;
    private final PlayerLevel nextLevel;

    PlayerLevelInfo(long currentXpTotal, long lastLevelUpTimestamp, PlayerLevel currentLevel, PlayerLevel nextLevel) {
        this.currentXpTotal = currentXpTotal;
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
    }

    public long getCurrentXpTotal() { return currentXpTotal; }
    public long getLastLevelUpTimestamp() { return lastLevelUpTimestamp; }
    public PlayerLevel getCurrentLevel() { return currentLevel; }
    public PlayerLevel getNextLevel() { return nextLevel; }
    public boolean isMaxLevel() { return currentLevel.getLevelNumber() == nextLevel.getLevelNumber(); }
}
