/*
 * Part of the stand-in for Google Play Games services (not served): a page of players.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class PlayerBuffer extends ListBuffer<Player> {
    PlayerBuffer(List<Player> players) {
        super(players);
    }
}
