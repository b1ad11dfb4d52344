/*
 * Part of the stand-in for Google Play Games services (not served): the one in-memory state that the
 * multiplayer clients share (rooms, matches, invitations, registered callbacks, this device's player),
 * and the host's steps, which bring what the other players' devices would.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiplayerHost {
    public static final List<InvitationCallback> invitationCallbacks = new CopyOnWriteArrayList<>();
    public static final List<TurnBasedMatchUpdateCallback> matchCallbacks = new CopyOnWriteArrayList<>();

    private static final Map<String, Object> entities = new LinkedHashMap<>(); // rooms, matches, invitations by id
    private static int lastId;
    private static Player player; // this device's player: the one its clients were last made for

    private MultiplayerHost() {
    }

    // ---- the host's lookups and steps

    /** Host's lookup: the room of that id, or null. */
    public static Room findRoom(String roomId) {
        return find(roomId, Room.class);
    }

    /** Host's lookup: the invitation of that id (still open), or null. */
    public static Invitation findInvitation(String invitationId) {
        return find(invitationId, Invitation.class);
    }

    /** Host's lookup: the turn-based match of that id (not dismissed), or null. */
    public static TurnBasedMatch findMatch(String matchId) {
        return find(matchId, TurnBasedMatch.class);
    }

    /**
     * Host's step: another player invites this device's player to a new real-time room or turn-based match
     * (invitationType Invitation.INVITATION_TYPE_*; the inviter's first turn hands a match to this player).
     * Calls the registered InvitationCallbacks; answers the invitation's id.
     */
    public static String deliverInvitation(int invitationType, String fromPlayerId, String fromDisplayName, int variant) {
        Player from = new PlayerEntity(fromPlayerId, fromDisplayName);
        String[] to = {player().getPlayerId()};
        Participatable game = invitationType == Invitation.INVITATION_TYPE_REAL_TIME
                ? new Room(from, variant, null, to) : new TurnBasedMatch(from, variant, null, to, 1);
        Invitation invitation = null;
        for (Invitation i : all(Invitation.class)) if (i.target == game) invitation = i;
        if (game instanceof TurnBasedMatch match) {
            match.takeTurn(match.getParticipant(match.getCreatorId()), null, invitation.invitee.getParticipantId(), List.of());
        }
        for (InvitationCallback callback : invitationCallbacks) callback.onInvitationReceived(invitation);
        return invitation.getInvitationId();
    }

    /**
     * Host's step: another player joins a room (an invited one accepts, or a new one takes an auto-match
     * slot); fires onPeerJoined, onPeersConnected, ... on this device. Answers the peer's participant id.
     */
    public static String peerJoinsRoom(String roomId, String playerId, String displayName) {
        return known(findRoom(roomId), "room", roomId).peerJoined(new PlayerEntity(playerId, displayName));
    }

    /** Host's step: another player leaves a room (or, if only invited, declines); fires onPeerLeft / onPeerDeclined, ... */
    public static void peerLeavesRoom(String roomId, String playerId) {
        known(findRoom(roomId), "room", roomId).peerLeft(playerId);
    }

    /** Host's step: another player in the room sends this device's player a message. */
    public static void peerSendsMessage(String roomId, String playerId, byte[] messageData, boolean reliable) {
        known(findRoom(roomId), "room", roomId).messageFrom(playerId, messageData, reliable);
    }

    /**
     * Host's step: another player (an invited one, or a new one taking an auto-match slot) takes the turn in
     * a match, storing data (null keeps it) and handing the turn to this device's player; calls the
     * registered TurnBasedMatchUpdateCallbacks.
     */
    public static void peerTakesTurn(String matchId, String playerId, String displayName, byte[] matchData) {
        TurnBasedMatch match = known(findMatch(matchId), "match", matchId);
        Participant peer = match.participantOf(playerId), me = match.me();
        if (me == null) throw new IllegalStateException("This player is not in match " + matchId);
        if (peer == null || peer.getStatus() == Participant.STATUS_INVITED) peer = match.arrive(new PlayerEntity(playerId, displayName));
        match.takeTurn(peer, matchData, me.getParticipantId(), List.of());
        for (TurnBasedMatchUpdateCallback callback : matchCallbacks) callback.onTurnBasedMatchReceived(match);
    }

    // ---- for the clients and the entities

    /** Notes the signed-in player of a client being made; answers it (null when signed out). */
    public static Player signIn(GoogleSignInAccount account) {
        if (account == null) return null;
        player = PlayerEntity.signedIn(account);
        return player;
    }

    /** This device's player; fails when no client was ever made for a signed-in player. */
    private static Player player() {
        if (player == null) throw new IllegalStateException("No player has signed in on this device");
        return player;
    }

    public static <T> T known(T entity, String kind, String id) {
        if (entity == null) throw new IllegalArgumentException("Unknown " + kind + " id: " + id);
        return entity;
    }

    public static <T> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object entity : entities.values()) if (type.isInstance(entity)) list.add(type.cast(entity));
        return list;
    }

    /** The invitations to this device's player still open, the latest first. */
    public static List<Invitation> openInvitations() {
        List<Invitation> list = new ArrayList<>();
        for (Invitation i : all(Invitation.class)) if (i.invitee == i.target.me()) list.add(0, i);
        return list;
    }

    /**
     * Settles this player's open invitation of that type: the invitee's status becomes status (JOINED when
     * accepted, DECLINED, INVITED when only dismissed), the invitation is removed (onInvitationRemoved).
     * Answers its room or match.
     */
    public static Participatable settle(String invitationId, int type, int status) {
        Invitation invitation = findInvitation(invitationId);
        if (invitation == null || invitation.getInvitationType() != type || invitation.invitee != invitation.target.me()) {
            throw new IllegalArgumentException("Unknown invitation id: " + invitationId);
        }
        invitation.invitee.setStatus(status);
        forget(invitationId);
        for (InvitationCallback callback : invitationCallbacks) callback.onInvitationRemoved(invitationId);
        if (status == Participant.STATUS_JOINED) invitation.target.recordPeers();
        return invitation.target;
    }

    public static void forget(String id) {
        entities.remove(id);
    }

    static String register(String prefix, Object entity) {
        String id = prefix + "_" + ++lastId;
        entities.put(id, entity);
        return id;
    }

    /** The player of that id: this device's, one met in a room or match, else one known by the id only. */
    static Player playerOf(String playerId) {
        if (playerId.equals(playerId())) return player;
        for (Participatable game : all(Participatable.class)) {
            Participant p = game.participantOf(playerId);
            if (p != null) return p.getPlayer();
        }
        return new PlayerEntity(playerId, playerId);
    }

    static String playerId() {
        return player == null ? null : player.getPlayerId();
    }

    private static <T> T find(String id, Class<T> type) {
        Object entity = entities.get(id);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }
}
