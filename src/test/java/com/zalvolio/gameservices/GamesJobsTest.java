/*
 * Drives the game services extension through an AirHost, as AIR would call it, across connection,
 * player, achievements, leaderboards, saved games, events, invitations and native windows.
 * GamesCase signs a default account in and runs init before each test, so every test starts
 * connected, with one CONNECT_SUCCESS already dispatched. The helpers wrap the calls the tests
 * repeat: save fixes the description, progress and played time of a snapshot; achievement and
 * eventValue reload a list and pick out one entry; invite delivers an invitation and returns what
 * was dispatched. Because an invitation reaches AIR only while connected, a null from invite
 * serves as the sign of a disconnect.
 */
package com.zalvolio.gameservices;

import static com.zalvolio.gameservices.ExConsts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;

import com.adobe.fre.FREBitmapData;
import com.google.android.gms.common.images.LoadImageReceiver;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.zalvolio.AirHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The game services extension as AIR calls it: connection, player, achievements, leaderboards, saved games, events (G1-G9, G12, G14, G15). */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest extends GamesCase {
    /**
     * Leaderboard and achievement ids used by the tests; HIGH rewards larger scores, and FASTEST
     * keeps the smallest.
     */
    private static final String HIGH = "leaderboard_high_score", FASTEST = "leaderboard_fastest_escape", KEYS = "achievement_key_collector";

    private static FREBitmapData bitmap(int width, int height) {
        return FREBitmapData.newBitmapData(width, height, true, new Byte[]{-1, 51, 102, -52});
    }

    /**
     * The fixed progress value of 40 and played time of 9000 are what
     * snapshotSavedWithACoverIsListedAndLoadsBack reads back from the metadata.
     */
    private void save(String name, String content, FREBitmapData cover, int policy) {
        air.call("snapshot_save", name, content, "desc " + name, cover, 40.0, 9000.0, policy);
    }

    /**
     * Reloads with a forced refresh and scans the dispatched list for the id, returning null when
     * it is absent; callers may read the same ACHIEVEMENT_LOAD_RESULT again afterwards.
     */
    private JSONObject achievement(String id) throws Exception {
        air.call("achievements_load", true);
        JSONArray data = json(ACHIEVEMENT_LOAD_RESULT).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("id").equals(id)) return data.getJSONObject(i);
        return null;
    }

    /**
     * Loads only this id and reads the first entry of the result, so it relies on a one-id request
     * giving exactly that event back.
     */
    private long eventValue(String id) throws Exception {
        air.call("events_loadByIds", false, new Object[]{id});
        return json(EVENTS_LOAD_RESULT).getJSONArray("data").getJSONObject(0).getLong("value");
    }

    /**
     * Returns null when nothing was dispatched, which the tests use to show the extension is
     * disconnected.
     */
    private String invite(String from) {
        MultiplayerHost.deliverInvitation(0, from, from, 0);
        return air.last(INVITATION_RECEIVED);
    }

    @Test
    public void extensionLoadsItsContextAndIsTestVersionShowsTheDemoNotice() {
        // The host's context must be the one the extension stored in its static field.
        assertSame(air.context, MyExtension.AS3_CONTEXT);
        air.call("isTestVersion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void initConnectsTheSignedInPlayer() throws Exception {
        // CONNECT_SUCCESS was dispatched by the init call in GamesCase, so this test reads it
        // without connecting again.
        JSONObject player = json(CONNECT_SUCCESS);
        assertEquals("<<default account>>", player.getString("id"));
        assertEquals("<<default account>>", player.getString("displayName"));
        assertTrue(player.getJSONObject("levelInfo").has("nextLevel"));
    }

    @Test
    public void initWhileSignedOutFailsToConnect() {
        // The setup connection is dismissed first, so the second init runs signed out and fails
        // with the message that names GOOGLE_ACCOUNT.
        air.call("dismiss");
        signIn(false);
        air.call("init");
        assertEquals("GOOGLE_ACCOUNT is missing, use GoogleSignIn ANE and login the user first", air.last(CONNECT_FAILURE));
    }

    @Test
    public void dismissDisconnectsAndInitConnectsAgain() {
        air.call("dismiss");
        // Once dismissed, a delivered invitation is no longer dispatched. A fresh init adds a
        // second CONNECT_SUCCESS to the one from setup, and invitations arrive again.
        assertNull(invite("dismissed_inviter"));
        air.call("init");
        assertEquals(2, air.events(CONNECT_SUCCESS).size());
        assertTrue(invite("welcome_inviter").contains("welcome_inviter"));
    }

    @Test
    public void appStoppedLeavesTheRoomAndDisconnectsAndResumedConnectsAgain() throws Exception {
        air.call("realTime_createRoom", 0, 0, 0, 1, new Object[]{"stop_peer"});
        String roomId = json(REAL_TIME_ROOM_CREATED).getJSONObject("room").getString("roomId");
        // Stopping the app leaves the open room and dispatches its id with status 0, then
        // disconnects. Restarting and resuming reconnects, and idle lets that reconnect finish
        // before the events are counted.
        air.app.pause().stop();
        assertEquals("{\"status\":0,\"roomId\":\"" + roomId + "\"}", air.last(REAL_TIME_ROOM_LEFT));
        assertNull(invite("stop_inviter"));
        air.app.restart().resume();
        AirHost.idle();
        assertEquals(2, air.events(CONNECT_SUCCESS).size());
    }

    @Test
    public void imageOfAFileUriIsWrittenToTheDestination() throws Exception {
        // The receiver is registered, and a 4 by 4 PNG is written, before the call. The load
        // finishes later, so the test waits up to 5000 ms for the success event, which carries the
        // "playerIcon" tag.
        LoadImageReceiver.register(air.app.get());
        File png = new File(air.app.get().getFilesDir(), "icon.png"), loaded = new File(png.getParent(), "loaded.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        air.call("loadImgFromUri", loaded.getPath(), "playerIcon", "file", "", png.getPath());
        assertEquals("playerIcon", air.await(IMAGE_LOAD_SUCCESS, 5000));
        assertTrue(loaded.length() > 0);
    }

    @Test
    public void appIdAndAccountNameAreAnswered() throws Exception {
        air.call("Games_getAppId");
        assertEquals("730412659218", json(APP_ID).getString("appId"));
        air.call("Games_getCurrentAccountName");
        assertEquals("<<default account>>", json(ACC_NAME).getString("accountName"));
    }

    @Test
    public void accountNameFailsWithStatusMinusOneWhenSignedOut() throws Exception {
        // Signing out after the connection is made is enough for the account name request to fail
        // with status -1.
        signIn(false);
        air.call("Games_getCurrentAccountName");
        JSONObject failure = json(ACC_NAME);
        assertEquals(-1, failure.getInt("status"));
        assertEquals("The player is not signed in", failure.getString("msg"));
    }

    @Test
    public void settingsWindowOpensAndItsDismissalIsDispatched() {
        IntentForResult settings = window("Games_getSettingsIntent");
        // The settings window is started for a result under RC_SETTINGS; a cancelled answer
        // dispatches an empty dismissal string.
        assertEquals(ExConsts.RC_SETTINGS, settings.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_SETTINGS", settings.intent.getAction());
        answer(settings, Activity.RESULT_CANCELED, null);
        assertEquals("", air.last(SETTING_WINDOW_DISMISSED));
    }

    @Test
    public void gravityForPopupsIsSetAndKeptForTheNextConnect() throws Exception {
        // popupGravity is a private static field, so the test reads and writes it through
        // reflection.
        Field gravity = GamesClient.class.getDeclaredField("popupGravity");
        gravity.setAccessible(true);
        air.call("Games_setGravityForPopups", 2);
        // The value 2 from AIR is stored as BOTTOM | CENTER_HORIZONTAL. After the field is zeroed,
        // a reconnect restores it, which shows the extension applies its kept setting again on
        // every connect.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity.getInt(null));
        gravity.setInt(null, 0);
        air.call("dismiss");
        air.call("init");
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity.getInt(null));
    }

    @Test
    public void currentGameIsTheConfiguredOne() throws Exception {
        air.call("GamesMetadata_getCurrentGame");
        JSONObject game = json(GAME_METADATA_RESULT).getJSONObject("gameMetadata");
        assertEquals("Escape the Cage", game.getString("displayName"));
        assertEquals("730412659218", game.getString("applicationId"));
        // These counts agree with the 3 achievements and 2 leaderboards that the load tests below
        // list.
        assertEquals(3, game.getInt("achievementTotalCount"));
        assertEquals(2, game.getInt("leaderboardCount"));
        assertEquals("/game/icon.png", game.getJSONObject("iconImageUri").getString("path"));
    }

    @Test
    public void notificationsAreClearedOneTypeOrAll() {
        air.call("notification_clear", 1);
        air.call("notification_clearAll");
        // Each clear call dispatches its own result, so two calls give two status 0 events, in
        // call order.
        assertEquals("[{\"status\":0}, {\"status\":0}]", air.events(NOTIFICATION_CLEAR_RESULT).toString());
    }

    @Test
    public void achievementsLoadTheConfiguredOnes() throws Exception {
        JSONObject keys = achievement(KEYS);
        assertEquals(1, keys.getInt("type"));
        // The incremental key achievement has 25 total steps, while the other one reports -1 for
        // totalSteps.
        assertEquals(25, keys.getInt("totalSteps"));
        assertEquals(-1, achievement("achievement_first_escape").getInt("totalSteps"));
        assertEquals(3, json(ACHIEVEMENT_LOAD_RESULT).getJSONArray("data").length());
    }

    @Test
    public void unlockedAchievementIsUnlocked() throws Exception {
        air.call("achievements_unlock", "achievement_first_escape", true);
        assertEquals("{\"status\":0,\"id\":\"achievement_first_escape\",\"isUnlocked\":true}", air.last(ACHIEVEMENT_UPDATE_RESULT));
        // An unlocked achievement reports state 0 when reloaded.
        assertEquals(0, achievement("achievement_first_escape").getInt("state"));
    }

    @Test
    public void incrementalAchievementUnlocksWhenItsStepsReachTheTotal() throws Exception {
        // Setting 20 of 25 steps leaves the achievement locked; adding 5 makes 20 + 5 = 25, which
        // reaches totalSteps, so the increment unlocks it and the reload shows 25 steps and state
        // 0.
        air.call("achievements_setSteps", KEYS, 20, true);
        assertFalse(json(ACHIEVEMENT_UPDATE_RESULT).getBoolean("isUnlocked"));
        air.call("achievements_increment", KEYS, 5, true);
        assertTrue(json(ACHIEVEMENT_UPDATE_RESULT).getBoolean("isUnlocked"));
        JSONObject keys = achievement(KEYS);
        assertEquals(25, keys.getInt("currentSteps"));
        assertEquals(0, keys.getInt("state"));
    }

    @Test
    public void revealedHiddenAchievementIsRevealed() throws Exception {
        // The hidden achievement starts in state 2, and revealing it moves it to state 1 without
        // unlocking it.
        assertEquals(2, achievement("achievement_secret_cage").getInt("state"));
        air.call("achievements_reveal", "achievement_secret_cage", true);
        assertFalse(json(ACHIEVEMENT_UPDATE_RESULT).getBoolean("isUnlocked"));
        assertEquals(1, achievement("achievement_secret_cage").getInt("state"));
    }

    @Test
    public void unknownAchievementFailsNamingIt() throws Exception {
        // An unknown id fails with status -1 and a message naming the id.
        air.call("achievements_unlock", "achievement_unknown", true);
        JSONObject failure = json(ACHIEVEMENT_UPDATE_RESULT);
        assertEquals(-1, failure.getInt("status"));
        assertEquals("Unknown achievement id: achievement_unknown", failure.getString("msg"));
    }

    @Test
    public void achievementsWindowOpensAndItsDismissalIsDispatched() {
        IntentForResult achievements = window("achievements_showNativeWindow");
        assertEquals(ExConsts.RC_achievements_Intent, achievements.requestCode);
        answer(achievements, Activity.RESULT_CANCELED, null);
        assertEquals("", air.last(ACHIEVEMENTS_WINDOW_DISMISSED));
    }

    @Test
    public void achievementsWindowWhileSignedOutFails() {
        signIn(false);
        // While signed out no window is started, so window returns null and the failure message is
        // dispatched instead.
        assertNull(window("achievements_showNativeWindow"));
        assertEquals("The player is not signed in", air.last(ACHIEVEMENTS_WINDOW_FAILURE));
    }

    @Test
    public void submittedScoreIsThePlayersBestAndItsPagesLoad() throws Exception {
        // loadMoreScores answers false before any page has been loaded, and true once
        // loadTopScores has given it a page to continue from.
        assertFalse(air.call("leaderboards_loadMoreScores", 0).getAsBool());
        air.call("leaderboards_submitScore", HIGH, 4200, "cage3", true);
        JSONObject allTime = json(LEADERBOARDS_SUBMIT_SCORE_RESULT).getJSONObject("scoreAllTime");
        // The first score on the board is a new best and ranks 1, and its tag is kept with it.
        assertTrue(allTime.getBoolean("newBest"));
        assertEquals(4200, allTime.getLong("rawScore"));
        air.call("leaderboards_loadCurrentPlayerScore", HIGH, 2, 0);
        JSONObject mine = json(LEADERBOARDS_LOAD_PLAYER_SCORE_RESULT).getJSONObject("score");
        assertEquals(1, mine.getLong("rank"));
        assertEquals("cage3", mine.getString("scoreTag"));
        air.call("leaderboards_loadTopScores", HIGH, 2, 0, 10, true);
        assertEquals(4200, json(LEADERBOARDS_LOAD_SCORES_RESULT).getJSONArray("data").getJSONObject(0).getLong("rawScore"));
        assertTrue(air.call("leaderboards_loadMoreScores", 0).getAsBool());
        assertEquals(1, json(LEADERBOARDS_LOAD_SCORES_RESULT).getJSONArray("data").length());
    }

    @Test
    public void smallerIsBetterBoardKeepsTheSmallestScore() throws Exception {
        // On the smaller-is-better board, 1200 is worse than 900, so the all-time score stays 900
        // and newBest is false; 700 beats 900 and is a new best.
        air.call("leaderboards_submitScore", FASTEST, 900, "", true);
        air.call("leaderboards_submitScore", FASTEST, 1200, "", true);
        JSONObject allTime = json(LEADERBOARDS_SUBMIT_SCORE_RESULT).getJSONObject("scoreAllTime");
        assertFalse(allTime.getBoolean("newBest"));
        assertEquals(900, allTime.getLong("rawScore"));
        air.call("leaderboards_submitScore", FASTEST, 700, "", true);
        assertTrue(json(LEADERBOARDS_SUBMIT_SCORE_RESULT).getJSONObject("scoreAllTime").getBoolean("newBest"));
    }

    @Test
    public void leaderboardMetadataListsAllBoardsOrOne() throws Exception {
        // An empty id lists both boards, while a given id lists only that board.
        air.call("leaderboards_loadMetadata", "", false);
        assertEquals(2, json(LEADERBOARDS_LOAD_META_DATA_RESULT).getJSONArray("data").length());
        air.call("leaderboards_loadMetadata", FASTEST, false);
        JSONObject board = json(LEADERBOARDS_LOAD_META_DATA_RESULT).getJSONArray("data").getJSONObject(0);
        assertEquals("Fastest escape (ms)", board.getString("displayName"));
        assertEquals(0, board.getInt("scoreOrder"));
    }

    @Test
    public void leaderboardWindowsOpenAndTheirDismissalIsDispatched() {
        IntentForResult board = window("leaderboards_showNativeWindow", HIGH, 2, 0);
        assertEquals(ExConsts.RC_leaderboard_Intent, board.requestCode);
        // The board id travels as an intent extra, and the show-all window uses the same request
        // code.
        assertEquals(HIGH, board.intent.getStringExtra("leaderboardId"));
        answer(board, Activity.RESULT_CANCELED, null);
        assertEquals("", air.last(LEADERBOARDS_WINDOW_DISMISSED));
        assertEquals(ExConsts.RC_leaderboard_Intent, window("leaderboards_showNativeWindowAll").requestCode);
    }

    @Test
    public void snapshotSavedWithACoverIsListedAndLoadsBack() throws Exception {
        // A 4 by 2 cover gives an aspect ratio of 4 / 2 = 2.0 in the loaded metadata. The save
        // dispatches a started event with the name, then an ended event with status 0.
        save("slot_cover", "level=3", bitmap(4, 2), 3);
        assertEquals("slot_cover", air.last(SNAPSHOT_SAVE_STARTED));
        assertEquals(0, json(SNAPSHOT_SAVE_ENDED).getInt("status"));
        air.call("snapshot_getList", true);
        assertTrue(json(SNAPSHOT_GET_LIST).getJSONArray("list").toString().contains("\"slot_cover\""));
        air.call("snapshot_load", "slot_cover");
        JSONObject snapshot = json(SNAPSHOT_LOAD_ENDED).getJSONObject("snapshot"), metadata = snapshot.getJSONObject("metadata");
        assertEquals("level=3", snapshot.getString("content"));
        assertEquals("desc slot_cover", metadata.getString("description"));
        assertEquals(40, metadata.getLong("progressValue"));
        assertEquals(9000, metadata.getLong("playedTime"));
        assertEquals(2.0, metadata.getDouble("coverImageAspectRatio"), 0.001);
    }

    @Test
    public void snapshotSavedOnAnotherDeviceConflictsAndIsResolved() throws Exception {
        save("slot_conflict", "mine", bitmap(1, 1), -1);
        // The other device's save lands between the two local saves. The conflict pairs the server
        // copy, "theirs", with the first local save, "mine", not with the data of the save that
        // hit the conflict.
        SnapshotsClient.saveFromAnotherDevice("slot_conflict", "theirs".getBytes(), "other device");
        save("slot_conflict", "mine again", bitmap(1, 1), -1);
        JSONObject conflict = json(SNAPSHOT_SAVE_CONFLICTED);
        assertEquals("theirs", conflict.getJSONObject("serverSnapshot").getString("content"));
        assertEquals("mine", conflict.getJSONObject("conflictingSnapshot").getString("content"));
        // Resolving with "merged" dispatches started and ended events, and a later load returns
        // the merged content.
        air.call("snapshot_resolveConflict", conflict.getString("conflictId"), "merged");
        assertEquals(conflict.getString("conflictId"), air.last(SNAPSHOT_CONFLICT_RESOLVING_STARTED));
        assertEquals(0, json(SNAPSHOT_CONFLICT_RESOLVING_ENDED).getInt("status"));
        air.call("snapshot_load", "slot_conflict");
        assertEquals("merged", json(SNAPSHOT_LOAD_ENDED).getJSONObject("snapshot").getString("content"));
    }

    @Test
    public void deletedSnapshotLeavesTheList() throws Exception {
        save("slot_delete", "gone", bitmap(1, 1), 3);
        air.call("snapshot_delete", "slot_delete");
        assertEquals("slot_delete", air.last(SNAPSHOT_DELETE_STARTED));
        assertEquals("{\"status\":0,\"name\":\"slot_delete\"}", air.last(SNAPSHOT_DELETE_ENDED));
        air.call("snapshot_getList", false);
        assertFalse(json(SNAPSHOT_GET_LIST).getJSONArray("list").toString().contains("\"slot_delete\""));
        // Deleting a name that is already gone ends with status -1.
        air.call("snapshot_delete", "slot_delete");
        assertEquals(-1, json(SNAPSHOT_DELETE_ENDED).getInt("status"));
    }

    @Test
    public void snapshotMaxSizesAreAnswered() throws Exception {
        air.call("snapshot_maxCoverImageSize");
        air.call("snapshot_maxDataSize");
        // The cover limit is 800 KiB, or 819200 bytes, and the data limit is 3 MiB, or 3145728
        // bytes.
        assertEquals(800 * 1024, json(SNAPSHOT_MAX_COVER_SIZE).getInt("size"));
        assertEquals(3 * 1024 * 1024, json(SNAPSHOT_MAX_DATA_SIZE).getInt("size"));
    }

    @Test
    public void savedGamesWindowPickDispatchesThePickedSnapshot() throws Exception {
        save("slot_pick", "picked", bitmap(1, 1), 3);
        IntentForResult saves = window("snapshot_showNativeWindow", "Saved games", true, true, 5);
        // The maximum of 5 passed from AIR reaches the window as the maxSnapshots extra.
        assertEquals(5, saves.intent.getIntExtra("maxSnapshots", 0));
        // An OK answer carrying the saved slot's metadata under the SNAPSHOT_METADATA extra is
        // dispatched as a pick with that slot's unique name.
        answer(saves, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", SnapshotsClient.findMetadata("slot_pick")));
        assertEquals("slot_pick", json(SNAPSHOT_WINDOW_PICK).getString("uniqueName"));
    }

    @Test
    public void playerIsTheConnectedOneAndItsStatsCountItsSessions() throws Exception {
        // player_get answers directly with the player's JSON, and after dismiss it answers with an
        // empty string.
        assertEquals("<<default account>>", new JSONObject(air.call("player_get").getAsString()).getString("id"));
        air.call("playerStats_load", false);
        JSONObject stats = json(PLAYER_STATS_RESULT).getJSONObject("stats");
        // Reconnecting counts as one more session, so the forced reload reports one session more
        // than the first load.
        air.call("dismiss");
        air.call("init");
        air.call("playerStats_load", true);
        assertEquals(stats.getInt("numberOfSessions") + 1, json(PLAYER_STATS_RESULT).getJSONObject("stats").getInt("numberOfSessions"));
        assertEquals(0, stats.getInt("daysSinceLastPlayed"));
        air.call("dismiss");
        assertEquals("", air.call("player_get").getAsString());
    }

    @Test
    public void eventIncrementsAddToItsCount() throws Exception {
        long before = eventValue("event_key_found");
        // Incrementing by 3 raises the loaded value by exactly 3; loading all events lists both
        // configured ones.
        air.call("events_increment", "event_key_found", 3);
        assertEquals(before + 3, eventValue("event_key_found"));
        air.call("events_load", false);
        assertEquals(2, json(EVENTS_LOAD_RESULT).getJSONArray("data").length());
    }

    @Test
    public void unknownEventIdFailsTheLoad() throws Exception {
        // An unknown event id fails the whole load with status -1 and a message naming the id.
        air.call("events_loadByIds", false, new Object[]{"event_unknown"});
        JSONObject failure = json(EVENTS_LOAD_RESULT);
        assertEquals(-1, failure.getInt("status"));
        assertEquals("Unknown event id: event_unknown", failure.getString("msg"));
    }

    @Test
    public void windowAnsweredWithTheSignOutCodeDisconnects() {
        // Result code 10001 is dispatched as text and also disconnects, so a later invitation is
        // not dispatched.
        answer(window("Games_getSettingsIntent"), 10001, null);
        assertEquals("10001", air.last(ACTIVITY_RESULT_CODES));
        assertNull(invite("signed_out_inviter"));
    }

    @Test
    public void otherWindowResultCodesAreDispatchedAsTheyAre() {
        // Codes 10002 and 10004 are dispatched as text in the same way, whichever window returned
        // them.
        answer(window("leaderboards_showNativeWindowAll"), 10002, null);
        assertEquals("10002", air.last(ACTIVITY_RESULT_CODES));
        answer(window("achievements_showNativeWindow"), 10004, null);
        assertEquals("10004", air.last(ACTIVITY_RESULT_CODES));
    }
}
