/*
 * Part of the stand-in for Google Play Games services (not served): this device's player's matches,
 * by turn status, the latest updated first; a turn status not asked for has no buffer (null).
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.MultiplayerHost;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

public final class LoadMatchesResponse {
    private final TurnBasedMatchBuffer myTurnMatches;
    private final TurnBasedMatchBuffer theirTurnMatches;
    private final TurnBasedMatchBuffer completedMatches;

    public LoadMatchesResponse(int[] matchTurnStatuses) {
        myTurnMatches = load(matchTurnStatuses, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        theirTurnMatches = load(matchTurnStatuses, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN);
        completedMatches = load(matchTurnStatuses, TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE);
    }

    public TurnBasedMatchBuffer getMyTurnMatches() {
        return myTurnMatches;
    }

    public TurnBasedMatchBuffer getTheirTurnMatches() {
        return theirTurnMatches;
    }

    public TurnBasedMatchBuffer getCompletedMatches() {
        return completedMatches;
    }

    private static TurnBasedMatchBuffer load(int[] asked, int turnStatus) {
        if (IntStream.of(asked).noneMatch(s -> s == turnStatus)) return null;
        List<TurnBasedMatch> matches = new ArrayList<>();
        for (TurnBasedMatch m : MultiplayerHost.all(TurnBasedMatch.class)) {
            if (m.me() != null && m.getTurnStatus() == turnStatus) matches.add(0, m);
        }
        matches.sort(Comparator.comparingLong(TurnBasedMatch::getLastUpdatedTimestamp).reversed());
        return new TurnBasedMatchBuffer(matches);
    }
}
