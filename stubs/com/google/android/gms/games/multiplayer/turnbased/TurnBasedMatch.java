/*
 * Part of the stand-in for Google Play Games services (not served): a turn-based match — its data,
 * turns and end — and the moves its participants make, each checked against the match's state.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.Participatable;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMatch extends Participatable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final int matchNumber;
    private int endStatus = -1; // MATCH_STATUS_COMPLETE or _CANCELED once it's over
    private byte[] data;
    private byte[] previousData;
    private int version = 1;
    private String pendingParticipantId; // whose turn it is; null: an auto-match slot's
    private String lastUpdaterId;
    private long lastUpdatedTimestamp;
    private String rematchId;

    /** A match that creator makes, with the first turn (the stand-in's own). */
    public TurnBasedMatch(Player creator, int variant, Bundle autoMatchCriteria, String[] invitedPlayerIds, int matchNumber) {
        super("match", creator, variant, autoMatchCriteria, invitedPlayerIds);
        this.matchNumber = matchNumber;
        pendingParticipantId = lastUpdaterId = getCreatorId();
        lastUpdatedTimestamp = getCreationTimestamp();
    }

    public String getMatchId() {
        return id;
    }

    public int getMatchNumber() {
        return matchNumber;
    }

    public int getStatus() {
        if (endStatus >= 0) return endStatus;
        return autoMatchSlots > 0 ? MATCH_STATUS_AUTO_MATCHING : MATCH_STATUS_ACTIVE;
    }

    /** The turn status for this device's player. */
    public int getTurnStatus() {
        Participant me = me();
        if (me.getStatus() == Participant.STATUS_INVITED) return MATCH_TURN_STATUS_INVITED;
        if (!playing(me)) return MATCH_TURN_STATUS_COMPLETE;
        return turnOf(me) ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPreviousMatchData() {
        return previousData;
    }

    public int getVersion() {
        return version;
    }

    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    public String getLastUpdaterId() {
        return lastUpdaterId;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public String getRematchId() {
        return rematchId;
    }

    public int getAvailableAutoMatchSlots() {
        return autoMatchSlots;
    }

    /** The first other participant than this device's player; null when there is none. */
    public String getDescriptionParticipantId() {
        for (Participant p : getParticipants()) if (p != me()) return p.getParticipantId();
        return null;
    }

    public Participant getDescriptionParticipant() {
        String participantId = getDescriptionParticipantId();
        return participantId == null ? null : getParticipant(participantId);
    }

    // every change is made on the in-memory state at once: nothing waits to be sent
    public boolean isLocallyModified() {
        return false;
    }

    public boolean canRematch() {
        return endStatus == MATCH_STATUS_COMPLETE && rematchId == null;
    }

    // ---- the stand-in's own: a participant's moves; one the match doesn't allow fails, changing nothing

    public TurnBasedMatch takeTurn(Participant by, byte[] matchData, String nextParticipantId, List<ParticipantResult> results) {
        check(playing(by) && turnOf(by), by, "take a turn");
        return update(by, matchData, checkNext(nextParticipantId), results);
    }

    public TurnBasedMatch finish(Participant by, byte[] matchData, List<ParticipantResult> results) {
        check(by.getStatus() == Participant.STATUS_JOINED
                && (endStatus == MATCH_STATUS_COMPLETE || playing(by) && turnOf(by)), by, "finish");
        update(by, matchData, null, results);
        endStatus = MATCH_STATUS_COMPLETE;
        by.setStatus(Participant.STATUS_FINISHED);
        return this;
    }

    public TurnBasedMatch cancel(Participant by) {
        check(playing(by), by, "cancel");
        update(by, null, null, List.of());
        endStatus = MATCH_STATUS_CANCELED;
        return this;
    }

    /** by leaves: during its turn handing the turn to nextParticipantId, else out of turn. */
    public TurnBasedMatch leave(Participant by, boolean duringTurn, String nextParticipantId) {
        check(playing(by) && turnOf(by) == duringTurn, by, duringTurn ? "leave during its turn" : "leave out of turn");
        update(by, null, duringTurn ? checkNext(nextParticipantId) : pendingParticipantId, List.of());
        by.setStatus(Participant.STATUS_LEFT);
        return this;
    }

    /** A new match with the same players, made by by. */
    public TurnBasedMatch rematch(Participant by) {
        check(canRematch(), by, "rematch");
        List<String> others = new ArrayList<>();
        for (Participant p : getParticipants()) if (p != by) others.add(p.getPlayer().getPlayerId());
        TurnBasedMatch match = new TurnBasedMatch(by.getPlayer(), getVariant(), null, others.toArray(new String[0]), matchNumber + 1);
        rematchId = match.getMatchId();
        return match;
    }

    @Override
    public Participant arrive(Player player) {
        Participant p = super.arrive(player);
        if (pendingParticipantId == null) pendingParticipantId = p.getParticipantId(); // the slot's turn is the newcomer's
        return p;
    }

    private boolean playing(Participant p) {
        return endStatus < 0 && p.getStatus() == Participant.STATUS_JOINED;
    }

    private boolean turnOf(Participant p) {
        return p.getParticipantId().equals(pendingParticipantId);
    }

    private void check(boolean allowed, Participant by, String move) {
        if (!allowed) throw new IllegalStateException(by.getDisplayName() + " can't " + move + " in match " + id + " now");
    }

    private String checkNext(String participantId) {
        boolean ok = participantId == null ? autoMatchSlots > 0
                : List.of(Participant.STATUS_INVITED, Participant.STATUS_JOINED).contains(getParticipantStatus(participantId));
        if (!ok) throw new IllegalArgumentException("The turn can't pass to " + participantId + " in match " + id);
        return participantId;
    }

    private TurnBasedMatch update(Participant by, byte[] matchData, String nextParticipantId, List<ParticipantResult> results) {
        for (ParticipantResult r : results) getParticipant(r.getParticipantId()); // an unknown one fails first
        for (ParticipantResult r : results) getParticipant(r.getParticipantId()).setResult(r);
        if (matchData != null) {
            previousData = data;
            data = matchData;
        }
        pendingParticipantId = nextParticipantId;
        lastUpdaterId = by.getParticipantId();
        lastUpdatedTimestamp = System.currentTimeMillis();
        version++;
        return this;
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            // The real class rebuilds a match from the fields written into the parcel, but this
            // stub reads only one string and looks the match up in MultiplayerHost by it.
            return MultiplayerHost.findMatch(in.readString());
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
