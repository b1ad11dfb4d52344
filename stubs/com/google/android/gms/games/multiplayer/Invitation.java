/*
 * Part of the stand-in for Google Play Games services (not served): an invitation of a player to a
 * real-time room or turn-based match, from the room's or match's creator.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Game;
import com.google.android.gms.games.multiplayer.realtime.Room;

public class Invitation implements Parcelable {
    public static final int INVITATION_TYPE_REAL_TIME = 0;
    public static final int INVITATION_TYPE_TURN_BASED = 1;

    final Participatable target;
    final Participant invitee;
    private final String invitationId;
    private final long creationTimestamp = System.currentTimeMillis();

    Invitation(Participatable target, Participant invitee) {
        this.target = target;
        this.invitee = invitee;
        invitationId = MultiplayerHost.register("invitation", this);
    }

    public String getInvitationId() {
        return invitationId;
    }

    public int getInvitationType() {
        return target instanceof Room ? INVITATION_TYPE_REAL_TIME : INVITATION_TYPE_TURN_BASED;
    }

    public Participant getInviter() {
        return target.getParticipant(target.getCreatorId());
    }

    public int getVariant() {
        return target.getVariant();
    }

    public int getAvailableAutoMatchSlots() {
        return target.autoMatchSlots;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public Game getGame() {
        return new Game();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
    }

    public static final Creator<Invitation> CREATOR = new Creator<>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            // Only the id is parcelled, so this looks the invitation up in memory and gives null
            // once it is settled, while a real invitation carries its data in the parcel.
            return MultiplayerHost.findInvitation(in.readString());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
