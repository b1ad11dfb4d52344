/*
 * Part of the stand-in for Google Play Games services (not served): the player stats client — the
 * sessions (connects) of each player.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayerStatsClient {
    private static final Map<String, long[]> sessions = new HashMap<>(); // player id -> {count, last start}

    private final GoogleSignInAccount account;

    public PlayerStatsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        return GamesClient.call(account, () -> {
            long[] s = sessions.getOrDefault(PlayerEntity.signedIn(account).getPlayerId(), new long[2]);
            int days = s[0] == 0 ? -1 : (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - s[1]);
            return new AnnotatedData<>(new PlayerStats((int) s[0], days), false);
        });
    }

    static void sessionStarted(String playerId) {
        long[] s = sessions.computeIfAbsent(playerId, id -> new long[2]);
        s[0]++;
        s[1] = System.currentTimeMillis();
    }
}
