/*
 * Part of the stand-in for Google Play Games services (not served): the players client — the signed-in
 * player, and the players it recently played with (that the multiplayer side adds).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient {
    private static final List<Player> recentlyPlayedWith = new ArrayList<>(); // the latest first
    private static int loaded; // how far the pages answered so far reach

    private final GoogleSignInAccount account;

    public PlayersClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    // the caller's connect step: it starts a session (see PlayerStatsClient)
    public Task<Player> getCurrentPlayer() {
        return GamesClient.call(account, () -> {
            PlayerEntity player = PlayerEntity.signedIn(account);
            PlayerStatsClient.sessionStarted(player.getPlayerId());
            return player;
        });
    }

    public Task<String> getCurrentPlayerId() {
        return GamesClient.call(account, () -> PlayerEntity.signedIn(account).getPlayerId());
    }

    public Task<AnnotatedData<PlayerBuffer>> loadRecentlyPlayedWithPlayers(int pageSize, boolean forceReload) {
        return GamesClient.call(account, () -> page(0, pageSize));
    }

    public Task<AnnotatedData<PlayerBuffer>> loadMoreRecentlyPlayedWithPlayers(int pageSize) {
        return GamesClient.call(account, () -> page(loaded, pageSize));
    }

    private AnnotatedData<PlayerBuffer> page(int from, int pageSize) {
        String me = PlayerEntity.signedIn(account).getPlayerId();
        List<Player> others = new ArrayList<>();
        for (Player p : recentlyPlayedWith) if (!p.getPlayerId().equals(me)) others.add(p);
        List<Player> page = others.subList(Math.min(from, others.size()), Math.min(from + Math.max(pageSize, 0), others.size()));
        loaded = from + page.size();
        return new AnnotatedData<>(new PlayerBuffer(page), false);
    }

    /** The multiplayer side's (or the host's) step: the signed-in player has just played with this one. */
    public static void addRecentlyPlayedWith(Player p) {
        synchronized (GamesClient.class) {
            recentlyPlayedWith.removeIf(q -> q.getPlayerId().equals(p.getPlayerId()));
            recentlyPlayedWith.add(0, new PlayerEntity(p.getPlayerId(), p.getDisplayName(), p.getIconImageUri(), System.currentTimeMillis(), false));
        }
    }

    static boolean playedWith(String playerId) {
        for (Player p : recentlyPlayedWith) if (p.getPlayerId().equals(playerId)) return true;
        return false;
    }
}
