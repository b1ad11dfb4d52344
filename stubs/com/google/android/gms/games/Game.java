/*
 * Part of the stand-in for Google Play Games services (not served): the game's metadata, as the
 * "game" entry of games-config.json holds it.
 */
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This is a class built from games-config.json, whereas Google's Game is an interface that the
 * service's own game objects implement.
 */
public class Game implements Parcelable {
    private final JSONObject game = GamesClient.config().optJSONObject("game");

    /** The game of games-config.json (there is only the one). */
    public Game() {}

    public boolean areSnapshotsEnabled() { return game.optBoolean("snapshotsEnabled"); }
    public int getAchievementTotalCount() { return GamesClient.entries("achievement").size(); }
    public String getApplicationId() { return GamesClient.config().optString("appId"); }
    public String getDescription() { return game.optString("description"); }
    public String getDeveloperName() { return game.optString("developerName"); }
    public String getDisplayName() { return game.optString("displayName"); }
    public Uri getFeaturedImageUri() { return uri("featuredImageUri"); }
    public Uri getHiResImageUri() { return uri("hiResImageUri"); }
    public Uri getIconImageUri() { return uri("iconImageUri"); }
    public int getLeaderboardCount() { return GamesClient.entries("leaderboard").size(); }
    public String getPrimaryCategory() { return game.optString("primaryCategory", null); }
    public String getSecondaryCategory() { return game.optString("secondaryCategory", null); }
    public String getThemeColor() { return game.optString("themeColor"); }
    public boolean hasGamepadSupport() { return game.optBoolean("gamepadSupport"); }
    public boolean isRealTimeMultiplayerEnabled() { return game.optBoolean("realTimeMultiplayer"); }
    public boolean isTurnBasedMultiplayerEnabled() { return game.optBoolean("turnBasedMultiplayer"); }

    private Uri uri(String key) { return game.has(key) ? Uri.parse(game.optString(key)) : null; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) {} // nothing to write: the game is the configuration's

    public static final Creator<Game> CREATOR = new Creator<>() {
        @Override public Game createFromParcel(Parcel in) { return new Game(); }
        @Override public Game[] newArray(int size) { return new Game[size]; }
    };
}
