/*
 * Part of the stand-in for Google Play Games services (not served): the leaderboards client — the
 * leaderboards of games-config.json and each player's best score on them per time span.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LeaderboardsClient {
    private static final int PAGE_NEXT = 0, PAGE_PREV = 1; // the real PageDirection values
    // leaderboard id -> player id -> the player's best score per time span (daily, weekly, all time)
    private static final Map<String, Map<String, Score[]>> scores = new HashMap<>();
    // what each score buffer answered so far shows, for loadMoreScores
    private static final Map<LeaderboardScoreBuffer, Page> pages = new WeakHashMap<>();

    private final GoogleSignInAccount account;

    /**
     * The activity is ignored, and scores are kept only in static maps for this process, whereas
     * Google's service stores them on its servers.
     */
    public LeaderboardsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) { this.scores = scores; }

        public LeaderboardScoreBuffer getScores() { return scores; }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return GamesClient.call(account, () -> {
            board(leaderboardId);
            spanStart(timeSpan);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboardId", leaderboardId).putExtra("timeSpan", timeSpan);
        });
    }

    /**
     * forceReload is ignored here, as in every load of this client; the data always comes from
     * memory and games-config.json.
     */
    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        return GamesClient.call(account, () -> {
            List<Leaderboard> list = new ArrayList<>();
            for (JSONObject definition : GamesClient.entries("leaderboard")) list.add(new Leaderboard(definition));
            return new AnnotatedData<>(new LeaderboardBuffer(list), false);
        });
    }

    public Task<AnnotatedData<Leaderboard>> loadLeaderboardMetadata(String leaderboardId, boolean forceReload) {
        return GamesClient.call(account, () -> new AnnotatedData<>(board(leaderboardId), false));
    }

    /**
     * The score is recorded before this returns, unlike Google's client, which sends it to its
     * servers later.
     */
    public void submitScore(String leaderboardId, long score, String scoreTag) { submitScoreImmediate(leaderboardId, score, scoreTag); }

    /** Keeps the score where it is the player's best of a span; answers the player's best per span. */
    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score, String scoreTag) {
        // The tag is stored as given with no check, whereas Google's service accepts a tag of at
        // most 64 URI-safe characters.
        return GamesClient.call(account, () -> {
            Leaderboard board = board(leaderboardId);
            Player me = PlayerEntity.signedIn(account);
            Score[] best = scores.computeIfAbsent(leaderboardId, k -> new HashMap<>()).computeIfAbsent(me.getPlayerId(), k -> new Score[3]);
            long now = System.currentTimeMillis();
            ScoreSubmissionData.Result[] results = new ScoreSubmissionData.Result[3];
            for (int span = 0; span < 3; span++) {
                Score b = best[span];
                boolean newBest = b == null || b.time < spanStart(span) || order(board).compare(score, b.raw) < 0;
                if (newBest) best[span] = b = new Score(me, score, scoreTag, now);
                results[span] = new ScoreSubmissionData.Result(b.raw, NumberFormat.getIntegerInstance().format(b.raw), b.tag, newBest);
            }
            return new ScoreSubmissionData(leaderboardId, me.getPlayerId(), results);
        });
    }

    /** Answers no score (null) when the player has none in the span and collection. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        return GamesClient.call(account, () -> {
            List<Score> ranked = ranked(leaderboardId, span, leaderboardCollection);
            int mine = rankOfMine(ranked);
            return new AnnotatedData<>(mine < 0 ? null : ranked.get(mine).entity(mine + 1), false);
        });
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection,
                                                                 int maxResults, boolean forceReload) {
        return GamesClient.call(account, () -> page(new Page(leaderboardId, span, leaderboardCollection, 0, checked(maxResults))));
    }

    /** The page around the player's score, or the top page when it has none. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection,
                                                                           int maxResults, boolean forceReload) {
        return GamesClient.call(account, () -> {
            List<Score> ranked = ranked(leaderboardId, span, leaderboardCollection);
            int mine = rankOfMine(ranked), n = checked(maxResults);
            int from = mine < 0 ? 0 : Math.max(0, Math.min(mine - n / 2, ranked.size() - n));
            return page(new Page(leaderboardId, span, leaderboardCollection, from, from + n));
        });
    }

    /** Answers the buffer's scores and a page more before or after them. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return GamesClient.call(account, () -> {
            Page p = pages.get(buffer);
            if (p == null) throw new IllegalArgumentException("Unknown score buffer");
            int n = checked(maxResults);
            if (pageDirection == PAGE_NEXT) return page(p.at(p.from, p.to + n));
            if (pageDirection == PAGE_PREV) return page(p.at(Math.max(0, p.from - n), p.to));
            throw new IllegalArgumentException("Unknown page direction: " + pageDirection);
        });
    }

    private AnnotatedData<LeaderboardScores> page(Page p) {
        List<Score> ranked = ranked(p.leaderboardId, p.span, p.collection);
        Page shown = p.at(Math.min(p.from, ranked.size()), Math.min(p.to, ranked.size()));
        List<LeaderboardScore> list = new ArrayList<>();
        for (int i = shown.from; i < shown.to; i++) list.add(ranked.get(i).entity(i + 1));
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(list);
        pages.put(buffer, shown);
        return new AnnotatedData<>(new LeaderboardScores(buffer), false);
    }

    /** The scores of the span and collection (social: the player and those it played with), best first. */
    private List<Score> ranked(String leaderboardId, int span, int collection) {
        Leaderboard board = board(leaderboardId);
        long start = spanStart(span);
        if (collection != LeaderboardVariant.COLLECTION_PUBLIC && collection != LeaderboardVariant.COLLECTION_SOCIAL)
            throw new IllegalArgumentException("Unknown leaderboard collection: " + collection);
        String me = PlayerEntity.signedIn(account).getPlayerId();
        List<Score> list = new ArrayList<>();
        for (Score[] best : scores.getOrDefault(leaderboardId, Map.of()).values()) {
            Score s = best[span];
            String holder = s == null ? null : s.holder.getPlayerId();
            if (s != null && s.time >= start && (collection == LeaderboardVariant.COLLECTION_PUBLIC
                    || holder.equals(me) || PlayersClient.playedWith(holder))) list.add(s);
        }
        list.sort(Comparator.comparing((Score s) -> s.raw, order(board)).thenComparingLong(s -> s.time));
        return list;
    }

    private int rankOfMine(List<Score> ranked) {
        String me = PlayerEntity.signedIn(account).getPlayerId();
        for (int i = 0; i < ranked.size(); i++) if (ranked.get(i).holder.getPlayerId().equals(me)) return i;
        return -1;
    }

    private static Leaderboard board(String leaderboardId) {
        return new Leaderboard(GamesClient.entry("leaderboard", leaderboardId));
    }

    /** The better score first. */
    private static Comparator<Long> order(Leaderboard board) {
        return board.getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER ? Comparator.reverseOrder() : Comparator.naturalOrder();
    }

    /** When the span began: the real boards reset at midnight Pacific time, the weekly ones on Sundays. */
    private static long spanStart(int span) {
        if (span == LeaderboardVariant.TIME_SPAN_ALL_TIME) return Long.MIN_VALUE;
        if (span != LeaderboardVariant.TIME_SPAN_DAILY && span != LeaderboardVariant.TIME_SPAN_WEEKLY)
            throw new IllegalArgumentException("Unknown time span: " + span);
        ZonedDateTime day = ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).truncatedTo(ChronoUnit.DAYS);
        if (span == LeaderboardVariant.TIME_SPAN_WEEKLY) day = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        return day.toInstant().toEpochMilli();
    }

    private static int checked(int maxResults) {
        if (maxResults < 1 || maxResults > 25) throw new IllegalArgumentException("maxResults must be between 1 and 25: " + maxResults);
        return maxResults;
    }

    private record Score(Player holder, long raw, String tag, long time) {
        LeaderboardScore entity(long rank) { return new LeaderboardScore(rank, raw, tag, time, holder); }
    }

    private record Page(String leaderboardId, int span, int collection, int from, int to) {
        Page at(int from, int to) { return new Page(leaderboardId, span, collection, from, to); }
    }
}
