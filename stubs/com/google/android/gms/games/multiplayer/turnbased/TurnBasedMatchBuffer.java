/*
 * Part of the stand-in for Google Play Games services (not served): a loaded list of turn-based matches.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class TurnBasedMatchBuffer extends ListBuffer<TurnBasedMatch> {
    public TurnBasedMatchBuffer(List<TurnBasedMatch> matches) {
        super(matches);
    }
}
