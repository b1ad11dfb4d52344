/*
 * Part of the stand-in for Google Play Games services (not served): an achievement as a player has it —
 * its games-config.json entry, and the player's state and steps. The configuration holds no images.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

import org.json.JSONObject;

import java.text.NumberFormat;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final JSONObject definition;
    private final int state;
    private final int currentSteps;
    private final long lastUpdatedTimestamp;

    public Achievement(JSONObject definition, int state, int currentSteps, long lastUpdatedTimestamp) {
        this.definition = definition;
        this.state = state;
        this.currentSteps = currentSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public String getAchievementId() { return definition.optString("id"); }
    public String getName() { return definition.optString("name"); }
    public String getDescription() { return definition.optString("description"); }
    public int getType() { return definition.optString("type").equals("incremental") ? TYPE_INCREMENTAL : TYPE_STANDARD; }
    public int getState() { return state; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return definition.optInt("totalSteps"); }
    public String getFormattedCurrentSteps() { return NumberFormat.getIntegerInstance().format(currentSteps); }
    public String getFormattedTotalSteps() { return NumberFormat.getIntegerInstance().format(getTotalSteps()); }
    public long getXpValue() { return definition.optLong("xp"); }
    public long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
    /**
     * Both image URIs are null here, while a real achievement gives the URIs of its images.
     */
    public Uri getUnlockedImageUri() { return null; }
    public Uri getRevealedImageUri() { return null; }
}
