/*
 * Part of the stand-in for Google Play Games services (not served): the real-time multiplayer client —
 * rooms, messages and their windows, on the in-memory state of MultiplayerHost.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RealTimeMultiplayerClient {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private static int lastToken;

    private final GoogleSignInAccount account;
    private final Player me;

    public RealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account) {
        this.account = account;
        me = MultiplayerHost.signIn(account);
    }

    public Task<Void> create(RoomConfig config) {
        return GamesClient.call(account, () -> {
            new Room(me, config.getVariant(), config.getAutoMatchCriteria(), config.getInvitedPlayerIds()).created(config);
            return null;
        });
    }

    /** Joins the room of the config's invitation; an unknown one fails the task and onJoinedRoom. */
    public Task<Void> join(RoomConfig config) {
        return GamesClient.call(account, () -> {
            Room room;
            try {
                room = (Room) MultiplayerHost.settle(config.getInvitationId(), Invitation.INVITATION_TYPE_REAL_TIME, Participant.STATUS_JOINED);
            } catch (IllegalArgumentException e) {
                config.getRoomUpdateCallback().onJoinedRoom(GamesClientStatusCodes.REAL_TIME_CONNECTION_FAILED, null);
                throw e;
            }
            room.joined(config);
            return null;
        });
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        return GamesClient.call(account, () -> {
            Room room = MultiplayerHost.findRoom(roomId);
            boolean left = room != null && room.left();
            config.getRoomUpdateCallback().onLeftRoom(left ? GamesCallbackStatusCodes.OK : GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED, roomId);
            return null;
        });
    }

    /** Answers the message's token; the callback tells whether it reached the recipient. */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        // The message bytes are ignored and nothing is delivered to the recipient. The callback
        // also runs at once, inside the call. The real client sends the bytes and reports through
        // the callback once delivery is acknowledged.
        return GamesClient.call(account, () -> {
            int token = ++lastToken;
            Room room = MultiplayerHost.findRoom(roomId);
            int status = room == null ? GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED : room.sendStatus(recipientParticipantId);
            if (callback != null) callback.onRealTimeMessageSent(status, token, recipientParticipantId);
            return token;
        });
    }

    public Task<Void> sendUnreliableMessage(byte[] messageData, String roomId, List<String> recipientParticipantIds) {
        // The message bytes are ignored here too, so no participant receives anything, whereas the
        // real client sends them to each recipient.
        return GamesClient.call(account, () -> {
            Room room = MultiplayerHost.known(MultiplayerHost.findRoom(roomId), "room", roomId);
            for (String recipient : recipientParticipantIds) {
                if (room.sendStatus(recipient) != GamesCallbackStatusCodes.OK) {
                    throw new IllegalStateException("Can't send to " + Objects.requireNonNullElse(recipient, "the peers") + " in room " + roomId);
                }
            }
            return null;
        });
    }

    public Task<Void> sendUnreliableMessageToOthers(byte[] messageData, String roomId) {
        return sendUnreliableMessage(messageData, roomId, Collections.singletonList(null));
    }

    public Task<Void> declineInvitation(String invitationId) {
        return InvitationsClient.settle(account, invitationId, Invitation.INVITATION_TYPE_REAL_TIME, Participant.STATUS_DECLINED);
    }

    public Task<Void> dismissInvitation(String invitationId) {
        return InvitationsClient.settle(account, invitationId, Invitation.INVITATION_TYPE_REAL_TIME, Participant.STATUS_INVITED);
    }

    /** The waiting room window: the host answers it with a result code and the room under "room". */
    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room", room).putExtra("min_participants_to_start", minParticipantsToStart));
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return GamesClient.call(account, () -> selectOpponents(Invitation.INVITATION_TYPE_REAL_TIME, minPlayers, maxPlayers, allowAutomatch));
    }

    /**
     * The window to pick opponents (real-time or turn-based): the host answers it with a result code and
     * "players" (the picked player ids), "min_automatch_players", "max_automatch_players".
     */
    static Intent selectOpponents(int invitationType, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS").putExtra("invitation_type", invitationType)
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers).putExtra("allow_automatch", allowAutomatch);
    }
}
