/*
 * Part of the stand-in for Google Play Games services (not served): a player's place in a real-time
 * room or turn-based match — participant id, status, result.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_DECLINED = 3;
    public static final int STATUS_LEFT = 4;
    public static final int STATUS_FINISHED = 5;

    private final String participantId;
    Player player; // an invited player known by id only gets its own when it arrives
    private int status;
    private ParticipantResult result;

    Participant(String participantId, Player player, int status) {
        this.participantId = participantId;
        this.player = player;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        return player.getDisplayName();
    }

    public Uri getIconImageUri() {
        return player.getIconImageUri();
    }

    public Uri getHiResImageUri() {
        return player.getHiResImageUri();
    }

    public int getStatus() {
        return status;
    }

    // connecting is instant here: a joined participant is connected
    public boolean isConnectedToRoom() {
        return status == STATUS_JOINED;
    }

    /** The result stored for this participant; an uninitialized one while there is none. */
    public ParticipantResult getResult() {
        return result != null ? result
                : new ParticipantResult(participantId, ParticipantResult.MATCH_RESULT_UNINITIALIZED, ParticipantResult.PLACING_UNINITIALIZED);
    }

    // ---- the stand-in's own: set by the rooms and matches

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResult(ParticipantResult result) {
        this.result = result;
    }
}
