/*
 * Part of the stand-in for Google Play Games services (not served): the invitations client — the
 * invitations to this device's player, their window and callbacks, on the state of MultiplayerHost.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.tasks.Task;

public class InvitationsClient {
    private final GoogleSignInAccount account;

    public InvitationsClient(Activity activity, GoogleSignInAccount account) {
        this.account = account;
        MultiplayerHost.signIn(account);
    }

    /** The open invitations, the latest first in either sort order (there is no social graph here). */
    public Task<AnnotatedData<InvitationBuffer>> loadInvitations(int invitationSortOrder) {
        return GamesClient.call(account, () -> new AnnotatedData<>(new InvitationBuffer(MultiplayerHost.openInvitations()), false));
    }

    /** The invitations window: the host answers it with a result code and the picked one under "invitation". */
    public Task<Intent> getInvitationInboxIntent() {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_INVITATIONS"));
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        return GamesClient.call(account, () -> {
            if (!MultiplayerHost.invitationCallbacks.contains(callback)) MultiplayerHost.invitationCallbacks.add(callback);
            return null;
        });
    }

    public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
        return GamesClient.call(account, () -> MultiplayerHost.invitationCallbacks.remove(callback));
    }

    /** Declines (DECLINED) or dismisses (INVITED) an open invitation of that type. */
    static Task<Void> settle(GoogleSignInAccount account, String invitationId, int invitationType, int inviteeStatus) {
        return GamesClient.call(account, () -> {
            MultiplayerHost.settle(invitationId, invitationType, inviteeStatus);
            return null;
        });
    }
}
