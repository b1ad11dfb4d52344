/*
 * Part of the stand-in for Google Play Games services (not served): the games client (app id, account,
 * settings window, popups) and what every client of the stand-in shares (the call helper, the configuration).
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GamesClient {
    private static JSONObject config;
    private static int popupGravity;
    private static WeakReference<View> popupView;

    private final GoogleSignInAccount account;

    public GamesClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public Task<String> getAppId() { return call(account, () -> config().getString("appId")); }
    public Task<String> getCurrentAccountName() { return call(account, () -> account.getEmail()); }

    public Task<Intent> getSettingsIntent() {
        return call(account, () -> new Intent("com.google.android.gms.games.SHOW_SETTINGS"));
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return call(account, () -> {
            popupGravity = gravity;
            return null;
        });
    }

    public Task<Void> setViewForPopups(View view) {
        return call(account, () -> {
            popupView = new WeakReference<>(view);
            return null;
        });
    }

    // the game is never started from a notification here: no hint, as the real API answers then
    public Task<Bundle> getActivationHint() { return call(account, () -> null); }

    /** A call of the stand-in: fails when signed out or when the body throws, else answers what it returns. */
    static <T> Task<T> call(GoogleSignInAccount account, Callable<T> body) {
        if (account == null) return Tasks.forException(new IllegalStateException("The player is not signed in"));
        synchronized (GamesClient.class) {
            try {
                return Tasks.forResult(body.call());
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** The game's configuration (what the Play Console holds): games-config.json, read once. */
    static synchronized JSONObject config() {
        if (config == null) {
            try (InputStream in = Games.class.getResourceAsStream("games-config.json")) {
                if (in == null) throw new IllegalStateException("games-config.json is not on the class path");
                config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("games-config.json can't be read: " + e.getMessage(), e);
            }
        }
        return config;
    }

    /** The configuration's entries of a kind, e.g. "achievement" for its "achievements". */
    static List<JSONObject> entries(String kind) {
        JSONArray array = config().optJSONArray(kind + "s");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** The configuration's entry of that kind with this id; fails naming the id when there's none. */
    static JSONObject entry(String kind, String id) {
        for (JSONObject entry : entries(kind)) if (entry.optString("id").equals(id)) return entry;
        throw new IllegalArgumentException("Unknown " + kind + " id: " + id);
    }
}
