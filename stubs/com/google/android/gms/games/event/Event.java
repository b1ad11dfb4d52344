/*
 * Part of the stand-in for Google Play Games services (not served): an event — its games-config.json
 * entry and the player's count. The configuration holds no icons.
 */
package com.google.android.gms.games.event;

import android.net.Uri;

import org.json.JSONObject;

import java.text.NumberFormat;

public class Event {
    private final JSONObject definition;
    private final long value;

    public Event(JSONObject definition, long value) {
        this.definition = definition;
        this.value = value;
    }

    public String getEventId() { return definition.optString("id"); }
    public String getName() { return definition.optString("name"); }
    public String getDescription() { return definition.optString("description"); }
    public long getValue() { return value; }
    public String getFormattedValue() { return NumberFormat.getIntegerInstance().format(value); }
    public Uri getIconImageUri() { return null; }
    public boolean isVisible() { return definition.optBoolean("visible", true); }
}
