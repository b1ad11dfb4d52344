/*
 * Part of the stand-in for Google Play Games services (not served): a leaderboard, as its
 * games-config.json entry says ("order": "larger" or "smaller" is better). The configuration holds no icons.
 */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import org.json.JSONObject;

public class Leaderboard {
    public static final int SCORE_ORDER_SMALLER_IS_BETTER = 0;
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final JSONObject definition;

    public Leaderboard(JSONObject definition) { this.definition = definition; }

    public String getLeaderboardId() { return definition.optString("id"); }
    public String getDisplayName() { return definition.optString("name"); }

    public int getScoreOrder() {
        return definition.optString("order").equals("smaller") ? SCORE_ORDER_SMALLER_IS_BETTER : SCORE_ORDER_LARGER_IS_BETTER;
    }

    public Uri getIconImageUri() { return null; }
}
