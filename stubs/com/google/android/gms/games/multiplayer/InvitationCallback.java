/*
 * Part of the stand-in for Google Play Games services (not served): told when an invitation to this
 * device's player arrives or is removed.
 */
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
    public abstract void onInvitationReceived(Invitation invitation);

    public abstract void onInvitationRemoved(String invitationId);
}
