/*
 * Part of the stand-in for Google Play Games services (not served): the achievements client — each
 * player's progress on the achievements of games-config.json, and the levels that their XP makes.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final long LEVEL_XP = 1000; // each level spans this much XP, from level 1 at 0 XP
    /**
     * Progress lives only in this static map, so it starts again from games-config.json in each
     * new process, whereas Google's service keeps each player's achievement progress on its
     * servers.
     */
    private static final Map<String, Map<String, Progress>> progress = new HashMap<>(); // player id -> id -> progress

    private final GoogleSignInAccount account;

    /**
     * The activity is ignored and only the account is kept; any call made with a null account
     * fails.
     */
    public AchievementsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public Task<Intent> getAchievementsIntent() {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /**
     * forceReload is ignored: the list is always built from the in-memory map, with no cache to
     * skip.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return GamesClient.call(account, () -> {
            List<Achievement> list = new ArrayList<>();
            for (Progress p : progress(PlayerEntity.signedIn(account).getPlayerId()).values()) list.add(p.entity());
            return new AnnotatedData<>(new AchievementBuffer(list), false);
        });
    }

    /**
     * The change is made before these calls return, whereas Google's client sends such changes to
     * its servers later.
     */
    public void unlock(String id) { unlockImmediate(id); }
    public void reveal(String id) { revealImmediate(id); }
    public void increment(String id, int numSteps) { incrementImmediate(id, numSteps); }
    public void setSteps(String id, int numSteps) { setStepsImmediate(id, numSteps); }

    public Task<Void> unlockImmediate(String id) {
        return GamesClient.call(account, () -> {
            Progress p = find(id);
            if (p.state != Achievement.STATE_UNLOCKED) p.set(Achievement.STATE_UNLOCKED, p.entity().getTotalSteps());
            return null;
        });
    }

    public Task<Void> revealImmediate(String id) {
        return GamesClient.call(account, () -> {
            Progress p = find(id);
            if (p.state == Achievement.STATE_HIDDEN) p.set(Achievement.STATE_REVEALED, p.steps);
            return null;
        });
    }

    /** Answers whether the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) { return steps(id, numSteps, true); }

    /** Sets at least these steps (fewer than it has changes nothing); answers whether it is unlocked now. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) { return steps(id, numSteps, false); }

    private Task<Boolean> steps(String id, int numSteps, boolean add) {
        return GamesClient.call(account, () -> {
            Progress p = find(id);
            Achievement a = p.entity();
            if (a.getType() != Achievement.TYPE_INCREMENTAL) throw new IllegalStateException("Achievement " + id + " is not incremental");
            if (numSteps <= 0) throw new IllegalArgumentException("The number of steps must be greater than 0: " + numSteps);
            int steps = (int) Math.min(a.getTotalSteps(), add ? (long) p.steps + numSteps : Math.max(p.steps, numSteps));
            if (steps != p.steps) p.set(steps >= a.getTotalSteps() ? Achievement.STATE_UNLOCKED : p.state, steps);
            return p.state == Achievement.STATE_UNLOCKED;
        });
    }

    private Progress find(String id) {
        Progress p = progress(PlayerEntity.signedIn(account).getPlayerId()).get(id);
        if (p == null) throw new IllegalArgumentException("Unknown achievement id: " + id);
        return p;
    }

    private static Map<String, Progress> progress(String playerId) {
        return progress.computeIfAbsent(playerId, k -> {
            Map<String, Progress> map = new LinkedHashMap<>();
            for (JSONObject definition : GamesClient.entries("achievement")) map.put(definition.optString("id"), new Progress(definition));
            return map;
        });
    }

    /** The player's XP (of its unlocked achievements) and levels; the last level-up is the unlock that crossed it. */
    static PlayerLevelInfo levelInfo(String playerId) {
        synchronized (GamesClient.class) {
            List<Progress> unlocked = new ArrayList<>();
            for (Progress p : progress(playerId).values()) if (p.state == Achievement.STATE_UNLOCKED) unlocked.add(p);
            unlocked.sort(Comparator.comparingLong(p -> p.updated));
            long xp = 0, levelUp = 0;
            for (Progress p : unlocked) {
                long before = xp / LEVEL_XP;
                xp += p.entity().getXpValue();
                if (xp / LEVEL_XP > before) levelUp = p.updated;
            }
            int level = (int) (xp / LEVEL_XP) + 1;
            return new PlayerLevelInfo(xp, levelUp, level(level), level(level + 1));
        }
    }

    private static PlayerLevel level(int number) {
        return new PlayerLevel(number, (number - 1) * LEVEL_XP, number * LEVEL_XP);
    }

    private static final class Progress {
        final JSONObject definition;
        int state;
        int steps;
        long updated;

        Progress(JSONObject definition) {
            this.definition = definition;
            String initial = definition.optString("state");
            state = initial.equals("hidden") ? Achievement.STATE_HIDDEN
                    : initial.equals("unlocked") ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            steps = state == Achievement.STATE_UNLOCKED ? entity().getTotalSteps() : 0;
        }

        void set(int state, int steps) {
            this.state = state;
            this.steps = steps;
            updated = System.currentTimeMillis();
        }

        Achievement entity() { return new Achievement(definition, state, steps, updated); }
    }
}
