/*
 * Part of the stand-in for Google Play Games services (not served): the events client — each player's
 * counts of the events of games-config.json.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsClient {
    /**
     * Counts live only in this static map and start at zero in each new process, unlike Google's
     * service, which keeps them on its servers.
     */
    private static final Map<String, Map<String, Long>> counts = new HashMap<>(); // player id -> event id -> count

    private final GoogleSignInAccount account;

    public EventsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public void increment(String eventId, int incrementAmount) {
        GamesClient.call(account, () -> {
            GamesClient.entry("event", eventId);
            if (incrementAmount < 0) throw new IllegalArgumentException("The increment must not be negative: " + incrementAmount);
            return counts().merge(eventId, (long) incrementAmount, Long::sum);
        });
    }

    /**
     * forceReload is ignored; counts always come from memory.
     */
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return GamesClient.call(account, () -> buffer(GamesClient.entries("event")));
    }

    /** Fails naming the first id that games-config.json doesn't know. */
    public Task<AnnotatedData<EventBuffer>> loadByIds(boolean forceReload, String... eventIds) {
        return GamesClient.call(account, () -> {
            List<JSONObject> definitions = new ArrayList<>();
            for (String id : eventIds) definitions.add(GamesClient.entry("event", id));
            return buffer(definitions);
        });
    }

    private AnnotatedData<EventBuffer> buffer(List<JSONObject> definitions) {
        List<Event> events = new ArrayList<>();
        for (JSONObject d : definitions) events.add(new Event(d, counts().getOrDefault(d.optString("id"), 0L)));
        return new AnnotatedData<>(new EventBuffer(events), false);
    }

    private Map<String, Long> counts() {
        return counts.computeIfAbsent(PlayerEntity.signedIn(account).getPlayerId(), id -> new HashMap<>());
    }
}
