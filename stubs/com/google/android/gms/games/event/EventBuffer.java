/*
 * Part of the stand-in for Google Play Games services (not served): a list of events.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class EventBuffer extends ListBuffer<Event> {
    public EventBuffer(List<Event> events) { super(events); }
}
