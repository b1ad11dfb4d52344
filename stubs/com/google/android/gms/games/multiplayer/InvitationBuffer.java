/*
 * Part of the stand-in for Google Play Games services (not served): a loaded list of invitations.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class InvitationBuffer extends ListBuffer<Invitation> {
    public InvitationBuffer(List<Invitation> invitations) {
        super(invitations);
    }
}
