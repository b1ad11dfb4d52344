/*
 * Part of the stand-in for Google Play Games services (not served): what a real-time room and a
 * turn-based match share — id, creator, variant, auto-match slots and participants.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import java.util.ArrayList;
import java.util.List;

public abstract class Participatable implements Parcelable {
    protected final String id;
    protected int autoMatchSlots; // open: max_automatch_players of the criteria, less those taken
    private final String creatorId;
    private final long creationTimestamp = System.currentTimeMillis();
    private final int variant;
    private final Bundle autoMatchCriteria;
    private final ArrayList<Participant> participants = new ArrayList<>();

    /** Made by creator (joined), inviting those players; fails when it invites none and doesn't auto-match. */
    protected Participatable(String idPrefix, Player creator, int variant, Bundle autoMatchCriteria, String[] invitedPlayerIds) {
        if (invitedPlayerIds.length == 0 && autoMatchCriteria == null) {
            throw new IllegalArgumentException("Invite players or give auto-match criteria");
        }
        id = MultiplayerHost.register(idPrefix, this);
        this.variant = variant;
        this.autoMatchCriteria = autoMatchCriteria;
        autoMatchSlots = autoMatchCriteria == null ? 0 : autoMatchCriteria.getInt("max_automatch_players");
        creatorId = add(creator, Participant.STATUS_JOINED).getParticipantId();
        for (String playerId : invitedPlayerIds) {
            new Invitation(this, add(MultiplayerHost.playerOf(playerId), Participant.STATUS_INVITED));
        }
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) ids.add(p.getParticipantId());
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants) if (p.getParticipantId().equals(participantId)) return p;
        throw new IllegalStateException("Participant " + participantId + " is not in " + id);
    }

    public int getParticipantStatus(String participantId) {
        return getParticipant(participantId).getStatus();
    }

    /** The participant id of the player of that id, or null. */
    public String getParticipantId(String playerId) {
        Participant p = participantOf(playerId);
        return p == null ? null : p.getParticipantId();
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public int getVariant() {
        return variant;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    /** The participants' names. */
    public String getDescription() {
        List<String> names = new ArrayList<>();
        for (Participant p : participants) names.add(p.getDisplayName());
        return String.join(", ", names);
    }

    // ---- the stand-in's own

    public Participant participantOf(String playerId) {
        for (Participant p : participants) if (p.getPlayer().getPlayerId().equals(playerId)) return p;
        return null;
    }

    /** This device's player's participant, or null. */
    public Participant me() {
        String playerId = MultiplayerHost.playerId();
        return playerId == null ? null : participantOf(playerId);
    }

    /** A player arrives: an invited participant joins, or a new one takes an auto-match slot. */
    public Participant arrive(Player player) {
        Participant p = participantOf(player.getPlayerId());
        if (p == null && autoMatchSlots > 0) {
            autoMatchSlots--;
            p = add(player, Participant.STATUS_INVITED);
        }
        if (p == null || p.getStatus() != Participant.STATUS_INVITED) {
            throw new IllegalStateException(player.getDisplayName() + " can't join " + id);
        }
        p.player = player;
        p.setStatus(Participant.STATUS_JOINED);
        PlayersClient.addRecentlyPlayedWith(p.getPlayer());
        return p;
    }

    /** Records the joined players besides this device's as played with (when this device's player joins). */
    void recordPeers() {
        for (Participant p : participants) {
            if (p != me() && p.getStatus() == Participant.STATUS_JOINED) PlayersClient.addRecentlyPlayedWith(p.getPlayer());
        }
    }

    protected List<String> idsWithStatus(int status) {
        List<String> ids = new ArrayList<>();
        for (Participant p : participants) if (p.getStatus() == status) ids.add(p.getParticipantId());
        return ids;
    }

    private Participant add(Player player, int status) {
        Participant p = new Participant("p_" + (participants.size() + 1), player, status);
        participants.add(p);
        return p;
    }

    // parcelled as the id only: the CREATOR of each kind finds it again in the in-memory state

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
    }
}
