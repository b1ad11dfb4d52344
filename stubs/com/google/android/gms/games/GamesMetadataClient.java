/*
 * Part of the stand-in for Google Play Games services (not served): the client that answers the
 * game's metadata (from games-config.json).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class GamesMetadataClient {
    private final GoogleSignInAccount account;

    public GamesMetadataClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public Task<Game> getCurrentGame() { return GamesClient.call(account, Game::new); }
}
