/*
 * Checks the edge rules of the extension's multiplayer calls under Robolectric: how each window's
 * activity result becomes a status event, what match getters return for an unknown id, and which
 * matches the getters can find. It also checks how a turn's results land on the participants and
 * which fields the room JSON carries. Each test drives the extension through the air helper
 * inherited from GamesCase, reading back the dispatched events by code or reading MultiplayerHost
 * directly. The match and waitingRoom helpers create the match or room first and take its new id
 * from the creation event.
 */
package com.zalvolio.gameservices;

import static com.zalvolio.gameservices.ExConsts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The rules the jobs rest on: window results per request code, the match lookup, a turn's results, the room JSON. */
@RunWith(RobolectricTestRunner.class)
public class GamesRulesTest extends GamesCase {
    /**
     * Creates a turn-based match that invites one peer, with zero for every numeric argument, and
     * returns the id from the TURN_BASED_MATCH_AVAILABLE event that the creation dispatched.
     */
    private String match(String peer) throws Exception {
        air.call("turnBasedMatch_createMatch", 0, 0, 0, 0, new Object[]{peer});
        return json(TURN_BASED_MATCH_AVAILABLE).getString("matchId");
    }

    /**
     * Creates a room, takes its id from the room JSON and opens the waiting room for it; the
     * IntentForResult that comes back lets a test answer that window with any result.
     */
    private IntentForResult waitingRoom() throws Exception {
        air.call("realTime_createRoom", 0, 0, 0, 0, new Object[]{"wr_peer"});
        return window("showNativeWaitingRoom", json(REAL_TIME_ROOM_CREATED).getJSONObject("room").getString("roomId"), 0);
    }

    @Test
    public void windowsClosedWithoutAChoiceDispatchTheirOwnDismissal() {
        // Each of the three windows is closed with RESULT_CANCELED, and each is expected to
        // dispatch its own dismissed code with an empty level.
        answer(window("snapshot_showNativeWindow", "Saves", false, false, 1), Activity.RESULT_CANCELED, null);
        answer(window("invitations_showNativeWindow"), Activity.RESULT_CANCELED, null);
        answer(window("turnBasedMatch_showNativeWindowInbox"), Activity.RESULT_CANCELED, null);
        assertEquals("", air.last(SNAPSHOT_WINDOW_DISMISSED));
        assertEquals("", air.last(INVITATION_WINDOW_DISMISSED));
        assertEquals("", air.last(MATCHES_WINDOW_DISMISSED));
    }

    @Test
    public void savedGamesWindowNewButtonDispatchesSnapshotWindowNew() {
        // The SNAPSHOT_NEW extra on an OK result marks the saved-games window's new button, and
        // the test expects SNAPSHOT_WINDOW_NEW for it.
        answer(window("snapshot_showNativeWindow", "Saves", true, false, 1), Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
        assertEquals("", air.last(SNAPSHOT_WINDOW_NEW));
    }

    @Test
    public void waitingRoomLeftOrDestroyedAnswersAFailure() throws Exception {
        IntentForResult waiting = waitingRoom();
        // The asserts expect result code 10005 to be reported as RESULT_LEFT_ROOM, even though the
        // data intent is present.
        answer(waiting, 10005, waiting.intent);
        assertEquals("RESULT_LEFT_ROOM", json(WAITING_ROOM_RESULT).getString("msg"));
        // With a null intent, 10008 is still expected to give a full failure: status -1 and
        // RESULT_INVALID_ROOM.
        answer(waitingRoom(), 10008, null);
        assertEquals("{\"status\":-1,\"msg\":\"RESULT_INVALID_ROOM\"}", air.last(WAITING_ROOM_RESULT));
    }

    @Test
    public void waitingRoomClosedByTheGameIsDismissed() throws Exception {
        IntentForResult waiting = waitingRoom();
        // The game closes the waiting room itself before the window answers, and the
        // RESULT_CANCELED that follows is then expected to give WAITING_ROOM_WINDOW_DISMISSED.
        air.call("dismissNativeWaitingRoom");
        answer(waiting, Activity.RESULT_CANCELED, null);
        assertEquals("", air.last(WAITING_ROOM_WINDOW_DISMISSED));
    }

    @Test
    public void invitePlayersWindowCanceledOrFailedAnswersAFailureWithItsCode() {
        answer(window("showNativeWindowInvitePlayers", 1, 3, 0, -1), Activity.RESULT_CANCELED, null);
        assertEquals("{\"status\":-1,\"msg\":\"RESULT_CANCELED\"}", air.last(INVITING_PLAYERS_RESULT));
        // A result code without a name is expected to be reported as "resultCode: " followed by
        // the number, so 10003 gives "resultCode: 10003".
        answer(window("showNativeWindowInvitePlayers", 1, 3, 0, -1), 10003, null);
        assertEquals("{\"status\":-1,\"msg\":\"resultCode: 10003\"}", air.last(INVITING_PLAYERS_RESULT));
    }

    @Test
    public void gettersOfAnUnknownMatchAnswerDefaults() {
        // No match with this id was ever created, so every getter must fall back to a default: ""
        // for text, 0 for the version, -1 for a participant's status, an empty array and false.
        String id = "match_unknown";
        assertEquals("", air.call("turnBasedMatch_data", id).getAsString());
        assertEquals("", air.call("turnBasedMatch_creatorId", id).getAsString());
        assertEquals(0, air.call("turnBasedMatch_version", id).getAsInt());
        assertEquals(-1, air.call("turnBasedMatch_getParticipantStatus", id, "p_1").getAsInt());
        assertEquals(0, ((FREArray) air.call("turnBasedMatch_getParticipantIds", id)).getLength());
        assertFalse(air.call("turnBasedMatch_canRematch", id).getAsBool());
    }

    @Test
    public void gettersFindAMatchLoadedByStatusBesidesTheCurrentOne() throws Exception {
        String loaded = match("vm_ann");
        match("vm_ben");
        // The vm_ben match was created last, and the asserts expect the earlier id to be unknown
        // to the getters at this point.
        assertEquals("", air.call("turnBasedMatch_creatorId", loaded).getAsString());
        // Loading the matches whose turn status is MY_TURN makes the first match findable, after
        // which its creator p_1 is returned.
        air.call("turnBasedMatch_loadMatchesByStatus", 0, new Object[]{TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN});
        assertEquals("p_1", air.call("turnBasedMatch_creatorId", loaded).getAsString());
    }

    @Test
    public void turnResultsBecomeTheParticipantsResults() throws Exception {
        String id = match("tr_cy");
        // Each results entry names a participant, a result and a placing; the last argument, p_2,
        // is the participant who gets the turn.
        air.call("turnBasedMatch_takeTurn", id, "t1", "[{\"participantId\":\"p_1\",\"result\":3,\"placing\":1},"
                + "{\"participantId\":\"p_2\",\"result\":2,\"placing\":2}]", "p_2");
        // The results are read from MultiplayerHost rather than through the extension's getters,
        // so the check shows what the turn actually sent.
        ParticipantResult mine = MultiplayerHost.findMatch(id).getParticipant("p_1").getResult();
        assertEquals(3, mine.getResult());
        assertEquals(1, mine.getPlacing());
        assertEquals(2, MultiplayerHost.findMatch(id).getParticipant("p_2").getResult().getPlacing());
    }

    @Test
    public void turnResultsNamingAnUnknownParticipantFailTheTurn() throws Exception {
        String id = match("tr_di");
        // p_9 is not in the match, so the turn is expected to fail with a bare status -1 and leave
        // the version at 1.
        air.call("turnBasedMatch_takeTurn", id, "t1", "[{\"participantId\":\"p_9\",\"result\":0,\"placing\":1}]", "p_2");
        assertEquals("{\"status\":-1}", air.last(TURN_BASED_MATCH_UPDATE));
        assertEquals(1, air.call("turnBasedMatch_version", id).getAsInt());
    }

    @Test
    public void roomJsonCarriesTheAutoMatchCriteriaAndTheRoomsFields() throws Exception {
        // By the asserts below, the four numbers become min_automatch_players 1,
        // max_automatch_players 2, exclusive_bit_mask 4 and variant 7.
        air.call("realTime_createRoom", 1, 2, 4, 7, new Object[]{});
        JSONObject room = json(REAL_TIME_ROOM_CREATED).getJSONObject("room");
        assertEquals(2, room.getInt("max_automatch_players"));
        assertEquals(1, room.getInt("min_automatch_players"));
        assertEquals(4, room.getLong("exclusive_bit_mask"));
        // -1 for the wait estimate and "<<default account>>" for the description are the fixed
        // values this test expects.
        assertEquals(-1, room.getInt("autoMatchWaitEstimateSeconds"));
        assertEquals(7, room.getInt("variant"));
        assertEquals("p_1", room.getString("creatorId"));
        assertEquals("[\"p_1\"]", room.getJSONArray("participantIds").toString());
        assertEquals("<<default account>>", room.getString("description"));
        // The creation timestamp is compared with the room that MultiplayerHost holds, so the test
        // never needs to know the time in advance.
        assertEquals(MultiplayerHost.findRoom(room.getString("roomId")).getCreationTimestamp(), room.getLong("creationTimestamp"));
        assertEquals("onRoomAutoMatching", json(ROOM_STATUS_UPDATED).getString("event"));
    }
}
