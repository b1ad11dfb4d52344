/*
 * Part of the stand-in for Google Play Games services (not served): the turn-based multiplayer client —
 * matches, their moves, loads and windows, on the in-memory state of MultiplayerHost.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.function.BiFunction;

public class TurnBasedMultiplayerClient {
    private static final int MAX_MATCH_DATA_SIZE = 128 * 1024;

    private final GoogleSignInAccount account;
    private final Player me;

    public TurnBasedMultiplayerClient(Activity activity, GoogleSignInAccount account) {
        this.account = account;
        me = MultiplayerHost.signIn(account);
    }

    public Task<Void> registerTurnBasedMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
        return GamesClient.call(account, () -> {
            if (!MultiplayerHost.matchCallbacks.contains(callback)) MultiplayerHost.matchCallbacks.add(callback);
            return null;
        });
    }

    public Task<Boolean> unregisterTurnBasedMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
        return GamesClient.call(account, () -> MultiplayerHost.matchCallbacks.remove(callback));
    }

    public Task<TurnBasedMatch> createMatch(TurnBasedMatchConfig config) {
        return GamesClient.call(account, () ->
                new TurnBasedMatch(me, config.getVariant(), config.getAutoMatchCriteria(), config.getInvitedPlayerIds(), 1));
    }

    public Task<TurnBasedMatch> acceptInvitation(String invitationId) {
        return GamesClient.call(account, () ->
                (TurnBasedMatch) MultiplayerHost.settle(invitationId, Invitation.INVITATION_TYPE_TURN_BASED, Participant.STATUS_JOINED));
    }

    public Task<Void> declineInvitation(String invitationId) {
        return InvitationsClient.settle(account, invitationId, Invitation.INVITATION_TYPE_TURN_BASED, Participant.STATUS_DECLINED);
    }

    public Task<Void> dismissInvitation(String invitationId) {
        return InvitationsClient.settle(account, invitationId, Invitation.INVITATION_TYPE_TURN_BASED, Participant.STATUS_INVITED);
    }

    public Task<TurnBasedMatch> takeTurn(String matchId, byte[] matchData, String pendingParticipantId) {
        return takeTurn(matchId, matchData, pendingParticipantId, List.of());
    }

    public Task<TurnBasedMatch> takeTurn(String matchId, byte[] matchData, String pendingParticipantId, List<ParticipantResult> results) {
        return move(matchId, matchData, (match, mine) -> match.takeTurn(mine, matchData, pendingParticipantId, results));
    }

    public Task<TurnBasedMatch> finishMatch(String matchId) {
        return finishMatch(matchId, null, List.of());
    }

    public Task<TurnBasedMatch> finishMatch(String matchId, byte[] matchData, List<ParticipantResult> results) {
        return move(matchId, matchData, (match, mine) -> match.finish(mine, matchData, results));
    }

    /** Answers the match's id. */
    public Task<String> cancelMatch(String matchId) {
        return move(matchId, null, (match, mine) -> match.cancel(mine).getMatchId());
    }

    /** Leaves out of turn. */
    public Task<Void> leaveMatch(String matchId) {
        return move(matchId, null, (match, mine) -> {
            match.leave(mine, false, null);
            return null;
        });
    }

    /** Leaves during this player's turn, handing it to that participant (null: to an auto-match slot). */
    public Task<Void> leaveMatchDuringTurn(String matchId, String pendingParticipantId) {
        return move(matchId, null, (match, mine) -> {
            match.leave(mine, true, pendingParticipantId);
            return null;
        });
    }

    public Task<TurnBasedMatch> rematch(String matchId) {
        return move(matchId, null, TurnBasedMatch::rematch);
    }

    /** Removes the match from this device (onTurnBasedMatchRemoved): it loads no more. */
    public Task<Void> dismissMatch(String matchId) {
        return GamesClient.call(account, () -> {
            MultiplayerHost.known(MultiplayerHost.findMatch(matchId), "match", matchId);
            MultiplayerHost.forget(matchId);
            for (TurnBasedMatchUpdateCallback callback : MultiplayerHost.matchCallbacks) callback.onTurnBasedMatchRemoved(matchId);
            return null;
        });
    }

    public Task<AnnotatedData<TurnBasedMatch>> loadMatch(String matchId) {
        // The data is never marked stale here, while the real client may answer with stale cached
        // data.
        return GamesClient.call(account, () -> new AnnotatedData<>(MultiplayerHost.known(MultiplayerHost.findMatch(matchId), "match", matchId), false));
    }

    /** This player's matches of those turn statuses (TurnBasedMatch.MATCH_TURN_STATUS_*). */
    public Task<AnnotatedData<LoadMatchesResponse>> loadMatchesByStatus(int invitationSortOrder, int[] matchTurnStatuses) {
        // The invitationSortOrder argument is ignored here, while the real client orders the
        // invitations it loads by it.
        return GamesClient.call(account, () -> new AnnotatedData<>(new LoadMatchesResponse(matchTurnStatuses), false));
    }

    public Task<Integer> getMaxMatchDataSize() {
        return GamesClient.call(account, () -> MAX_MATCH_DATA_SIZE);
    }

    /** The matches window: the host answers it with a result code and "turn_based_match" or "invitation". */
    public Task<Intent> getInboxIntent() {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX"));
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return GamesClient.call(account, () ->
                RealTimeMultiplayerClient.selectOpponents(Invitation.INVITATION_TYPE_TURN_BASED, minPlayers, maxPlayers, allowAutomatch));
    }

    /** A move of this player in a known match it is in, with data no larger than the maximum. */
    private <T> Task<T> move(String matchId, byte[] matchData, BiFunction<TurnBasedMatch, Participant, T> action) {
        return GamesClient.call(account, () -> {
            TurnBasedMatch match = MultiplayerHost.known(MultiplayerHost.findMatch(matchId), "match", matchId);
            Participant mine = match.me();
            if (mine == null) throw new IllegalStateException("This player is not in match " + matchId);
            if (matchData != null && matchData.length > MAX_MATCH_DATA_SIZE) {
                throw new IllegalArgumentException("Match data of " + matchData.length + " bytes is more than " + MAX_MATCH_DATA_SIZE);
            }
            return action.apply(match, mine);
        });
    }
}
