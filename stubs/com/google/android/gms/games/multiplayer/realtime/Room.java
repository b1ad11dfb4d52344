/*
 * Part of the stand-in for Google Play Games services (not served): a real-time room, its status
 * computed from its participants, and the callbacks it fires on this device while its player is in it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.Participatable;

import java.util.List;
import java.util.function.Consumer;

public class Room extends Participatable {
    public static final int ROOM_VARIANT_DEFAULT = -1;
    public static final int ROOM_STATUS_INVITING = 0;
    public static final int ROOM_STATUS_AUTO_MATCHING = 1;
    public static final int ROOM_STATUS_ACTIVE = 3;

    private RoomConfig config; // this device's, while its player is in the room
    private boolean connected; // onConnectedToRoom came
    private boolean roomConnected; // onRoomConnected came

    /** A room that creator makes (the stand-in's own). */
    public Room(Player creator, int variant, Bundle autoMatchCriteria, String[] invitedPlayerIds) {
        super("room", creator, variant, autoMatchCriteria, invitedPlayerIds);
    }

    public String getRoomId() {
        return id;
    }

    /** Inviting while invited players haven't answered, then auto-matching while slots are open, then active. */
    public int getStatus() {
        if (!idsWithStatus(Participant.STATUS_INVITED).isEmpty()) return ROOM_STATUS_INVITING;
        return autoMatchSlots > 0 ? ROOM_STATUS_AUTO_MATCHING : ROOM_STATUS_ACTIVE;
    }

    // no wait when no slot is open; else unknown: the host fills the slots
    public int getAutoMatchWaitEstimateSeconds() {
        return autoMatchSlots == 0 ? 0 : -1;
    }

    // ---- the stand-in's own: what this device's client and the host's steps do

    /** This device's player made the room with that config. */
    public void created(RoomConfig config) {
        this.config = config;
        config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, this);
        List<String> invited = idsWithStatus(Participant.STATUS_INVITED);
        if (!invited.isEmpty()) status(c -> c.onPeerInvitedToRoom(this, invited));
        if (autoMatchSlots > 0) status(c -> c.onRoomAutoMatching(this));
    }

    /** This device's player has joined (accepting its invitation) with that config. */
    public void joined(RoomConfig config) {
        this.config = config;
        config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, this);
        status(c -> c.onRoomConnecting(this));
        List<String> peers = idsWithStatus(Participant.STATUS_JOINED);
        peers.remove(me().getParticipantId());
        connect(peers);
    }

    /** This device's player leaves; false when it isn't in the room. */
    public boolean left() {
        if (config == null) return false;
        config = null;
        me().setStatus(Participant.STATUS_LEFT);
        return true;
    }

    /** The status code of sending a message from this device to that participant (null: to every peer). */
    public int sendStatus(String recipientParticipantId) {
        if (config == null) return GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED;
        if (recipientParticipantId == null) return GamesCallbackStatusCodes.OK;
        if (!getParticipantIds().contains(recipientParticipantId) || recipientParticipantId.equals(me().getParticipantId())) {
            return GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED;
        }
        return getParticipant(recipientParticipantId).isConnectedToRoom()
                ? GamesCallbackStatusCodes.OK : GamesClientStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED;
    }

    public String peerJoined(Player player) {
        List<String> ids = List.of(arrive(player).getParticipantId());
        status(c -> c.onPeerJoined(this, ids));
        connect(ids);
        return ids.get(0);
    }

    public void peerLeft(String playerId) {
        Participant peer = participantOf(playerId);
        int was = peer == null || peer == me() ? -1 : peer.getStatus();
        if (was != Participant.STATUS_INVITED && was != Participant.STATUS_JOINED) {
            throw new IllegalStateException("Player " + playerId + " is not in room " + id);
        }
        List<String> ids = List.of(peer.getParticipantId());
        if (was == Participant.STATUS_INVITED) {
            peer.setStatus(Participant.STATUS_DECLINED);
            status(c -> c.onPeerDeclined(this, ids));
        } else {
            peer.setStatus(Participant.STATUS_LEFT);
            status(c -> c.onP2PDisconnected(ids.get(0)));
            status(c -> c.onPeersDisconnected(this, ids));
            status(c -> c.onPeerLeft(this, ids));
        }
        connect(List.of());
    }

    public void messageFrom(String playerId, byte[] messageData, boolean reliable) {
        Participant peer = participantOf(playerId);
        if (config == null || peer == null || !peer.isConnectedToRoom()) {
            throw new IllegalStateException(playerId + " is not connected to this player in room " + id);
        }
        OnRealTimeMessageReceivedListener listener = config.getOnMessageReceivedListener();
        if (listener != null) listener.onRealTimeMessageReceived(new RealTimeMessage(peer.getParticipantId(), messageData, reliable));
    }

    /** Peers got connected to this device (none: only the room's status may have changed). */
    private void connect(List<String> participantIds) {
        if (config == null) return;
        if (!participantIds.isEmpty()) {
            status(c -> c.onPeersConnected(this, participantIds));
            for (String participantId : participantIds) status(c -> c.onP2PConnected(participantId));
            if (!connected) status(c -> c.onConnectedToRoom(this));
            connected = true;
        }
        if (connected && !roomConnected && getStatus() == ROOM_STATUS_ACTIVE) {
            roomConnected = true;
            config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, this);
        }
    }

    private void status(Consumer<RoomStatusUpdateCallback> event) {
        if (config != null && config.getRoomStatusUpdateCallback() != null) event.accept(config.getRoomStatusUpdateCallback());
    }

    public static final Creator<Room> CREATOR = new Creator<>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return MultiplayerHost.findRoom(in.readString());
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
