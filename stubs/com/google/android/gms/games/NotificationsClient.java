/*
 * Part of the stand-in for Google Play Games services (not served): the notifications client. The
 * stand-in shows no notifications, so clearing them has nothing to do.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class NotificationsClient {
    private final GoogleSignInAccount account;

    public NotificationsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public Task<Void> clear(int notificationTypes) { return GamesClient.call(account, () -> null); }
    public Task<Void> clearAll() { return GamesClient.call(account, () -> null); }
}
