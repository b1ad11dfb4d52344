/*
 * Runs the multiplayer features end to end as AIR would call them: real-time rooms and their
 * messages, invitations, recently met players and turn-based matches. Each test calls extension
 * functions through the air helper from GamesCase, and it plays the other side through
 * MultiplayerHost's peer methods (joining, sending, taking a turn, delivering invitations). It
 * then checks the status events by code with last, json and events, or through the extension's own
 * getters. Ids are never fixed in advance: the room and match helpers read them from the creation
 * events, and later calls pass them back.
 */
package com.zalvolio.gameservices;

import static com.zalvolio.gameservices.ExConsts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.multiplayer.MultiplayerHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Real-time rooms, invitations, players met and turn-based matches, as AIR calls them (G10-G13). */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerJobsTest extends GamesCase {
    /**
     * Each invited id is passed as one element of the invitee array; the room's id is read from
     * the REAL_TIME_ROOM_CREATED event.
     */
    private String room(Object... invited) throws Exception {
        air.call("realTime_createRoom", 0, 0, 0, 1, invited);
        return json(REAL_TIME_ROOM_CREATED).getJSONObject("room").getString("roomId");
    }

    /**
     * Same as room but for a turn-based match with one invited peer; its id comes from
     * TURN_BASED_MATCH_AVAILABLE.
     */
    private String match(String peer) throws Exception {
        air.call("turnBasedMatch_createMatch", 0, 0, 0, 2, new Object[]{peer});
        return json(TURN_BASED_MATCH_AVAILABLE).getString("matchId");
    }

    /**
     * Unwraps an extension call's text result; num does the same for an int.
     */
    private String str(String command, Object... args) {
        return air.call(command, args).getAsString();
    }

    private int num(String command, Object... args) {
        return air.call(command, args).getAsInt();
    }

    /**
     * Wraps an id in double quotes so it can be searched for in raw event JSON; the id is not
     * escaped, so it must contain no quotes or backslashes.
     */
    private static String quoted(String id) {
        return "\"" + id + "\"";
    }

    @Test
    public void createdRoomInvitesAndBecomesActiveWhenThePeerJoins() throws Exception {
        String roomId = room("rt_alice");
        // No automatch numbers were given, and the room JSON is expected to report
        // max_automatch_players as -1.
        assertEquals(-1, json(REAL_TIME_ROOM_CREATED).getJSONObject("room").getInt("max_automatch_players"));
        // The room's status is expected to be 0 while only the creator is in it and 3 once the
        // peer joins; a room id that is not the current room gives -1000.
        assertEquals(0, num("room_getStatus", roomId));
        // peerJoinsRoom returns the participant id the peer gets, which the connected event then
        // lists after p_1.
        String peer = MultiplayerHost.peerJoinsRoom(roomId, "rt_alice", "Alice");
        assertEquals("[\"p_1\",\"p_2\"]", json(REAL_TIME_ROOM_CONNECTED).getJSONObject("room").getJSONArray("participantIds").toString());
        assertEquals(3, num("room_getStatus", roomId));
        assertEquals(-1000, num("room_getStatus", "room_other"));
        assertEquals(peer, str("room_getParticipantId", "rt_alice"));
        assertEquals("Alice", new JSONObject(str("room_getParticipant", peer)).getString("displayName"));
        assertEquals(2, num("room_getParticipantStatus", peer));
        assertTrue(air.call("room_isParticipantConnectedToRoom", peer).getAsBool());
        // A peer with no result yet is expected to have placing -1.
        assertEquals(-1, new JSONObject(str("room_getParticipantResult", peer)).getInt("placing"));
    }

    @Test
    public void messagesGoToThePeerAndComeFromIt() throws Exception {
        String roomId = room("rt_bob"), peer = MultiplayerHost.peerJoinsRoom(roomId, "rt_bob", "Bob");
        // A reliable send to one peer is expected to give MESSAGE_SENT naming the recipient, with
        // a tokenId equal to the token reported in MESSAGE_SENT_ID.
        air.call("realTime_sendReliableMsg", "move:e4", roomId, peer);
        JSONObject sent = json(MESSAGE_SENT);
        assertEquals(peer, sent.getString("recipientParticipantId"));
        assertEquals(sent.getInt("tokenId"), json(MESSAGE_SENT_ID).getInt("token"));
        air.call("realTime_sendUnreliableMsg", "pos:3", roomId, new Object[]{peer});
        // An empty recipient array is still expected to succeed, so the two unreliable sends give
        // two status-0 events in order.
        air.call("realTime_sendUnreliableMsg", "pos:4", roomId, new Object[]{});
        assertEquals("[{\"status\":0}, {\"status\":0}]", air.events(MESSAGE_UNRELIABLE_SENT).toString());
        // The peer's bytes arrive as text in messageData, with the sender's participant id and the
        // reliable flag passed here.
        MultiplayerHost.peerSendsMessage(roomId, "rt_bob", "move:e5".getBytes(), true);
        assertEquals("{\"messageData\":\"move:e5\",\"senderParticipantId\":\"" + peer + "\",\"isReliable\":true}", air.last(MESSAGE_RECEIVED));
    }

    @Test
    public void waitingRoomWindowStartsTheGameOrIsCanceled() throws Exception {
        String roomId = room("rt_carl");
        IntentForResult waiting = window("showNativeWaitingRoom", roomId, 2);
        // The request code must be RC_WAITING_ROOM for the result to reach the waiting-room
        // handling.
        assertEquals(RC_WAITING_ROOM, waiting.requestCode);
        // Answering OK with the window's own intent is expected to report the room itself in
        // WAITING_ROOM_RESULT.
        answer(waiting, Activity.RESULT_OK, waiting.intent);
        assertEquals(roomId, json(WAITING_ROOM_RESULT).getJSONObject("room").getString("roomId"));
        answer(window("showNativeWaitingRoom", roomId, 2), Activity.RESULT_CANCELED, null);
        assertEquals("{\"status\":-1,\"msg\":\"RESULT_CANCELED\"}", air.last(WAITING_ROOM_RESULT));
    }

    @Test
    public void leftRoomIsNoLongerTheCurrentOne() throws Exception {
        String roomId = room("rt_dan");
        // After leaving, the room is no longer the current one: sending fails with "_currRoom is
        // null" and every room getter returns its default of -1000, "" or false.
        air.call("realTime_leaveRoom", roomId);
        assertEquals("{\"status\":0,\"roomId\":" + quoted(roomId) + "}", air.last(REAL_TIME_ROOM_LEFT));
        air.call("realTime_sendReliableMsg", "late", roomId, "p_2");
        assertEquals("_currRoom is null", json(MESSAGE_SENT_ID).getString("msg"));
        assertEquals(-1000, num("room_getStatus", roomId));
        assertEquals("", str("room_getParticipantId", "rt_dan"));
        assertEquals("", str("room_getParticipant", "p_2"));
        assertEquals(-1000, num("room_getParticipantStatus", "p_2"));
        assertEquals("", str("room_getParticipantResult", "p_2"));
        assertFalse(air.call("room_isParticipantConnectedToRoom", "p_2").getAsBool());
    }

    @Test
    public void joiningAnInvitationsRoomConnectsToTheInviter() throws Exception {
        // Type 0 is the invitation type these tests use for real-time rooms and type 1 for
        // turn-based matches; joining is expected to give both a joined and a connected event for
        // the same room.
        air.call("realTime_joinRoom", MultiplayerHost.deliverInvitation(0, "rt_erin", "Erin", 0));
        JSONObject room = json(REAL_TIME_ROOM_JOINED).getJSONObject("room");
        assertEquals(room.getString("roomId"), json(REAL_TIME_ROOM_CONNECTED).getJSONObject("room").getString("roomId"));
        // An id that no invitation has is expected to fail with REAL_TIME_CONNECTION_FAILED.
        air.call("realTime_joinRoom", "invitation_unknown");
        assertEquals("{\"status\":-1,\"msg\":\"REAL_TIME_CONNECTION_FAILED\"}", air.last(REAL_TIME_ROOM_JOINED));
    }

    @Test
    public void deliveredInvitationIsReceivedAndLoadedFirst() throws Exception {
        String id = MultiplayerHost.deliverInvitation(1, "inv_fay", "Fay", 3);
        JSONObject received = json(INVITATION_RECEIVED);
        assertEquals(id, received.getString("id"));
        assertEquals(1, received.getInt("invitationType"));
        assertEquals(3, received.getInt("variant"));
        assertEquals("Fay", received.getJSONObject("inviter").getString("displayName"));
        // After loading, the invitation just delivered is expected to be the first entry of data.
        air.call("invitations_load", 0);
        assertEquals(id, json(INVITATION_LOAD_RESULT).getJSONArray("data").getJSONObject(0).getString("id"));
    }

    @Test
    public void declinedOrDismissedInvitationsAreRemoved() throws Exception {
        // Four invitations, two of each type, each removed by a different call so that all four
        // removal paths are covered.
        String[] ids = {MultiplayerHost.deliverInvitation(0, "inv_gus", "Gus", 0), MultiplayerHost.deliverInvitation(0, "inv_hal", "Hal", 0),
                MultiplayerHost.deliverInvitation(1, "inv_ida", "Ida", 0), MultiplayerHost.deliverInvitation(1, "inv_jo", "Jo", 0)};
        air.call("realTime_declineInvitation", ids[0]);
        air.call("realTime_dismissInvitation", ids[1]);
        air.call("turnBasedMatch_declineInvitation", ids[2]);
        air.call("turnBasedMatch_dismissInvitation", ids[3]);
        // INVITATION_REMOVED must list the ids in the order the calls were made.
        assertEquals(List.of(ids), air.events(INVITATION_REMOVED));
        assertEquals("0", air.last(DECLINE_INVITATION_RESULT));
        assertEquals("0", air.last(DISMISS_INVITATION_RESULT));
        air.call("invitations_load", 1);
        // A later load of type 1 must list none of the removed ids, checked by searching for each
        // quoted id in the raw event.
        for (String id : ids) assertFalse(air.last(INVITATION_LOAD_RESULT).contains(quoted(id)));
        // Declining an invitation that was already removed answers -1 instead of 0.
        air.call("turnBasedMatch_declineInvitation", ids[2]);
        assertEquals("-1", air.last(DECLINE_INVITATION_RESULT));
    }

    @Test
    public void invitationInboxPickIsDispatchedAsReceived() throws Exception {
        String id = MultiplayerHost.deliverInvitation(0, "inv_kim", "Kim", 0);
        IntentForResult inbox = window("invitations_showNativeWindow");
        assertEquals(RC_INVITATION_INBOX, inbox.requestCode);
        // The picked invitation goes back in the "invitation" extra, and the pick is dispatched as
        // another INVITATION_RECEIVED, so there are at least two: one for the delivery and one for
        // the pick.
        answer(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation", MultiplayerHost.findInvitation(id)));
        assertTrue(air.events(INVITATION_RECEIVED).size() > 1);
        assertEquals(id, json(INVITATION_RECEIVED).getString("id"));
    }

    @Test
    public void recentlyPlayedWithListsThePeersThatJoinedLatestFirst() throws Exception {
        // Max joins before Lee, and the list is expected latest first: with a page size of 1, Lee
        // is on the first page and Max on the "more" page.
        String roomId = room("rp_lee", "rp_max");
        MultiplayerHost.peerJoinsRoom(roomId, "rp_max", "Max");
        MultiplayerHost.peerJoinsRoom(roomId, "rp_lee", "Lee");
        air.call("player_loadRecentlyPlayedWithPlayers", 1, true);
        assertEquals("rp_lee", new JSONArray(air.last(RECENT_PLAYED_WITH_PLAYERS)).getJSONObject(0).getString("id"));
        air.call("player_loadMoreRecentlyPlayedWithPlayers", 1);
        assertEquals("rp_max", new JSONArray(air.last(MORE_RECENT_PLAYED_WITH_PLAYERS)).getJSONObject(0).getString("id"));
    }

    @Test
    public void turnGoesToThePeerAndComesBackWithItsData() throws Exception {
        String id = match("tb_nat"), peer = str("turnBasedMatch_getParticipantId", id, "tb_nat");
        // "[]" sends the turn with no results and hands it to the peer, so the turn status becomes
        // 2.
        air.call("turnBasedMatch_takeTurn", id, "board:1", "[]", peer);
        assertEquals("{\"status\":0,\"matchId\":" + quoted(id) + "}", air.last(TURN_BASED_MATCH_UPDATE));
        assertEquals(2, num("turnBasedMatch_turnStatus", id));
        MultiplayerHost.peerTakesTurn(id, "tb_nat", "Nat", "board:2".getBytes());
        assertEquals(id, json(TURN_BASED_MATCH_RECEIVED).getString("matchId"));
        // The version counts updates: 1 when created, 2 after this player's turn and 3 after the
        // peer's turn, and the turn status is back to 1.
        assertEquals(1, num("turnBasedMatch_turnStatus", id));
        assertEquals("board:2", str("turnBasedMatch_data", id));
        assertEquals("board:1", str("turnBasedMatch_previousMatchData", id));
        assertEquals(3, num("turnBasedMatch_version", id));
        assertEquals(peer, str("turnBasedMatch_lastUpdaterId", id));
        // The peer made the last update, and the pending participant is the creator p_1 again.
        assertEquals("p_1", str("turnBasedMatch_pendingParticipantId", id));
    }

    @Test
    public void finishedMatchKeepsTheResultsAndIsRematched() throws Exception {
        String id = match("tb_oz");
        // Finishing with one result for p_2 is expected to succeed, set the match status to 2 and
        // keep p_2's placing of 2 in MultiplayerHost.
        air.call("turnBasedMatch_finishMatchWithData", id, "end", "[{\"participantId\":\"p_2\",\"result\":1,\"placing\":2}]");
        assertEquals(0, json(TURN_BASED_MATCH_UPDATE).getInt("status"));
        assertEquals(2, num("turnBasedMatch_status", id));
        assertEquals(2, MultiplayerHost.findMatch(id).getParticipant("p_2").getResult().getPlacing());
        assertTrue(air.call("turnBasedMatch_canRematch", id).getAsBool());
        // A rematch dispatches a new match id; loading the old match afterwards shows that id as
        // its rematchId.
        air.call("turnBasedMatch_rematch", id);
        String rematch = json(TURN_BASED_MATCH_AVAILABLE).getString("matchId");
        air.call("turnBasedMatch_loadMatch", id);
        assertEquals(id, json(TURN_BASED_MATCH_LOAD).getString("matchId"));
        assertEquals(rematch, str("turnBasedMatch_rematchId", id));
    }

    @Test
    public void canceledMatchIsCanceledAndDismissedOneNoLongerLoads() throws Exception {
        String id = match("tb_pia");
        // Canceling is expected to give the match status 4; dismissing then answers "0" and
        // dispatches TURN_BASED_MATCH_REMOVED with the id.
        air.call("turnBasedMatch_cancelMatch", id);
        assertEquals(id, json(TURN_BASED_MATCH_CANCEL).getString("matchId"));
        assertEquals(4, num("turnBasedMatch_status", id));
        air.call("turnBasedMatch_dismissMatch", id);
        assertEquals("0", air.last(TURN_BASED_MATCH_DISMISS));
        assertEquals(id, air.last(TURN_BASED_MATCH_REMOVED));
        air.call("turnBasedMatch_loadMatch", id);
        // A dismissed match can no longer be loaded and answers a bare status -1.
        assertEquals("{\"status\":-1}", air.last(TURN_BASED_MATCH_LOAD));
    }

    @Test
    public void matchIsLeftDuringTheTurnToAPeerOrASlotOrOutOfTurn() throws Exception {
        String during = match("tb_quin");
        // Leaving during this player's turn with p_2 named is expected to make p_2 the pending
        // participant.
        air.call("turnBasedMatch_leaveMatchWithParticipant", during, "p_2");
        assertEquals("p_2", MultiplayerHost.findMatch(during).getPendingParticipantId());
        // No peer is invited, and the asserts expect descriptionParticipant to be empty for this
        // match.
        air.call("turnBasedMatch_createMatch", 1, 1, 0, 2, new Object[]{});
        String slot = json(TURN_BASED_MATCH_AVAILABLE).getString("matchId");
        assertEquals("", str("turnBasedMatch_descriptionParticipant", slot));
        air.call("turnBasedMatch_leaveMatchWithNullParticipant", slot);
        String outOfTurn = match("tb_rex");
        // Taking a turn first gives the turn to p_2, so the leave that follows happens out of
        // turn.
        air.call("turnBasedMatch_takeTurn", outOfTurn, "x", "[]", "p_2");
        air.call("turnBasedMatch_leaveMatchWithEmptyParticipant", outOfTurn);
        // All three leaves are expected to succeed, in call order, each with its own match id.
        assertEquals("[" + String.join(", ", "{\"status\":0,\"matchId\":" + quoted(during) + "}",
                "{\"status\":0,\"matchId\":" + quoted(slot) + "}", "{\"status\":0,\"matchId\":" + quoted(outOfTurn) + "}") + "]",
                air.events(TURN_BASED_MATCH_LEAVE).toString());
    }

    @Test
    public void acceptedInvitationGivesThePlayerTheTurn() throws Exception {
        // Accepting a turn-based invitation is expected to dispatch the match with status 1 and
        // give this player the turn (turn status 1).
        air.call("turnBasedMatch_acceptInvitation", MultiplayerHost.deliverInvitation(1, "tb_sam", "Sam", 0));
        JSONObject accepted = json(TURN_BASED_MATCH_AVAILABLE);
        assertEquals(1, accepted.getInt("status"));
        assertEquals(1, num("turnBasedMatch_turnStatus", accepted.getString("matchId")));
    }

    @Test
    public void matchesLoadByTurnStatusAndTheDataSizeIsCapped() throws Exception {
        String mine = match("tb_tom"), theirs = match("tb_uma");
        // After theirs is handed to p_2, loading turn statuses 1 and 2 must put mine under
        // myTurnMatches and theirs under theirTurnMatches, with none completed.
        air.call("turnBasedMatch_takeTurn", theirs, "x", "[]", "p_2");
        air.call("turnBasedMatch_loadMatchesByStatus", 0, new Object[]{1, 2});
        JSONObject data = json(TURN_BASED_MATCHES_LOAD).getJSONObject("data");
        assertTrue(data.getJSONArray("myTurnMatches").toString().contains(quoted(mine)));
        assertTrue(data.getJSONArray("theirTurnMatches").toString().contains(quoted(theirs)));
        assertEquals(0, data.getJSONArray("completedMatches").length());
        air.call("turnBasedMatch_maxMatchDataSize");
        // Signed in, the size answered is 131072 bytes, which is 128 × 1024; signed out it is -1.
        assertEquals("131072", air.last(MAX_MATCH_DATA_SIZE));
        signIn(false);
        air.call("turnBasedMatch_maxMatchDataSize");
        assertEquals("-1", air.last(MAX_MATCH_DATA_SIZE));
    }

    @Test
    public void selectOpponentsWindowAnswersThePickedPlayers() {
        // Bitmask 4 and variant 2 come back from this call's own arguments, while the picked
        // players and the automatch counts come from the result intent, so min and max are
        // reported as 1 and 1, not 1 and 3.
        IntentForResult select = window("showNativeWindowSelectOpponents", 1, 3, 4, 2);
        assertEquals(RC_SELECT_PLAYERS, select.requestCode);
        answer(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<>(List.of("tb_vic")))
                .putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1));
        assertEquals("{\"status\":0,\"minAutoMatchPlayers\":1,\"maxAutoMatchPlayers\":1,\"invitees\":[\"tb_vic\"],\"bitmask\":4,\"variant\":2}",
                air.last(INVITING_PLAYERS_RESULT));
    }

    @Test
    public void matchesInboxPickMakesTheMatchAvailable() throws Exception {
        String id = match("tb_wes");
        IntentForResult inbox = window("turnBasedMatch_showNativeWindowInbox");
        assertEquals(RC_LOOK_AT_MATCHES, inbox.requestCode);
        // The picked match goes back in the "turn_based_match" extra and is expected to be
        // dispatched as available with status 0.
        answer(inbox, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", MultiplayerHost.findMatch(id)));
        assertEquals("{\"status\":0,\"matchId\":" + quoted(id) + "}", air.last(TURN_BASED_MATCH_AVAILABLE));
    }
}
