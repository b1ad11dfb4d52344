/*
 * Part of the stand-in for Google Play Games services (not served): told when a match comes back to
 * this device's player, or is removed from this device.
 */
package com.google.android.gms.games.multiplayer.turnbased;

public abstract class TurnBasedMatchUpdateCallback {
    public abstract void onTurnBasedMatchReceived(TurnBasedMatch match);

    public abstract void onTurnBasedMatchRemoved(String matchId);
}
