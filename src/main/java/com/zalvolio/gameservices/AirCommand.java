/*
 * Connects Adobe AIR ActionScript calls to Google Play Games Services on Android. call() takes a
 * command name from args[0] and looks it up in the commands enum. It converts the remaining
 * arguments with Conversions and runs one handler; most handlers start an asynchronous Task and
 * later send a JSON status event through MyExtension.AS3_CONTEXT, while the synchronous getters
 * return a value directly. The instance also listens for activity results, lifecycle changes and
 * real-time messages, so native windows opened with request codes report back through
 * onActivityResult, and resume or stop reconnects or disconnects. Across calls it keeps the
 * current player, room, room config, turn-based match and match list, leaderboard paging state and
 * the pending snapshot conflict, and connecting does nothing until the init command has run.
 */
package com.zalvolio.gameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.GamesMetadataClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.NotificationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.zalvolio.Conversions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every command and is also the target for activity results, state changes and
 * incoming real-time messages; the room builders below pass this same object as the message
 * listener.
 */
public class AirCommand implements FREFunction, ActivityResultCallback, StateChangeCallback, OnRealTimeMessageReceivedListener {

    // request codes used with startActivityForResult
    private static final int RC_SETTING_WINDOW = 4900;
    private static final int RC_ACHIEVEMENT_UI = 100001;
    private static final int RC_LEADERBOARD_UI = 100002;
    private static final int RC_SAVED_GAMES = 9002;
    private static final int RC_WAITING_ROOM = 50002;
    /**
     * Both the real-time invite window and the turn-based select-opponents window use this code,
     * so their results go through the same branch and the same INVITING_PLAYERS_RESULT event.
     */
    private static final int RC_INVITING_PLAYERS = 50000;
    private static final int RC_INVITATION_INBOX = 50001;
    private static final int RC_MATCH_INBOX = 55001;

    /**
     * Gates toConnect and toDisconnect. The init command sets it and dismiss clears it, so
     * lifecycle events before init make no client calls.
     */
    private boolean isInitCalled = false;
    /**
     * Set right after the demo dialog is shown.
     */
    private boolean isDialogCalled = false;
    /**
     * Set only when the OK button of the demo dialog is pressed.
     */
    private boolean isDialogClicked = false;
    /**
     * The dismissNativeWaitingRoom command sets this before it finishes the waiting-room activity,
     * and showNativeWaitingRoom clears it. While it is true, a waiting-room result only dispatches
     * WAITING_ROOM_WINDOW_DISMISSED and the result code is not examined.
     */
    private boolean _waitingRoomFinishedFromCode = false;
    /**
     * Filled by a successful connect and cleared by toDisconnect. While it is null, toConnect
     * fetches the player again and player_get returns an empty string.
     */
    private Player _currPlayer;
    /**
     * Refreshed from the FREContext on every call(). All client getters and every
     * startActivityForResult use it, so it is null until the first command arrives.
     */
    private Activity _activity;
    /**
     * Starts at -1, which tells the loadMoreScores command that nothing has been loaded yet. A
     * top-scores or player-centered load sets it to that load's maxResults, and later paging
     * requests reuse that value.
     */
    private int scoreLoadCount = -1;
    /**
     * Holds the score buffer from the most recent score load or page, for the next loadMoreScores
     * request.
     */
    private LeaderboardScoreBuffer scoresBuffer;
    /**
     * Always equal to this; lambdas reach members through it.
     */
    private AirCommand _holder;
    private AndroidActivityWrapper _aaw;
    /**
     * The room that the callbacks and the waiting-room result last reported. null means no room,
     * and the room_* lookups then return their fallback values (-1000, "", false).
     */
    private Room _currRoom = null;
    /**
     * The config of the last room created or joined. It is kept because leaving a room passes it
     * back to the client.
     */
    private RoomConfig _joinedRoomConfig = null;
    /**
     * The turn-based match most recently received, loaded, created or updated. verifyMatch checks
     * it before the loaded list.
     */
    private TurnBasedMatch _currMatch = null;
    /**
     * Every match from the last successful loadMatchesByStatus, across all three buckets, so the
     * synchronous getters can find any of them by id.
     */
    private List<TurnBasedMatch> _matches = new ArrayList<>();
    /**
     * The vertical popup gravity, stored so toConnect can apply it again after a reconnect.
     */
    private int _gravity = Gravity.TOP;
    /**
     * Set when the app stops while in a room, and cleared again when onLeftRoom arrives.
     */
    private boolean _isForceLeave = false;
    /**
     * Stored when an invite or select-opponents window opens and echoed back in
     * INVITING_PLAYERS_RESULT, so the AIR side gets the auto-match options it passed in together
     * with the chosen players.
     */
    private int _invitePlayersBitmask = 0;
    private int _invitePlayersVariant = -1;
    /**
     * The unresolved conflict from the last open or resolve. snapshot_resolveConflict accepts only
     * its conflict id, and snapshot_save and snapshot_load clear it.
     */
    private SnapshotsClient.SnapshotConflict conflictedResult;

    /**
     * Each room callback sends ROOM_STATUS_UPDATED with an "event" key naming the callback.
     * Methods given a Room store it in _currRoom first; the two P2P callbacks receive only a
     * participant id and leave _currRoom as it is.
     */
    private RoomStatusUpdateCallback _roomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        //implementation for void methods will just send a event:status back to air side

        @Override
        public void onRoomConnecting(@Nullable Room room) {
            try {
                // Storing the room before dispatch means that room_* getters called from the AIR
                // side in response to this event read this room.
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onRoomConnecting");
                // Serializes _currRoom, which at this point is the room just received.
                status.put("room", convertRoomToJsonObject(_currRoom));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onRoomAutoMatching(@Nullable Room room) {
            try {
                // The same pattern repeats in every callback below: replace _currRoom, then
                // serialize the room that was passed in.
                _currRoom = room;
                JSONObject status = new JSONObject();
                status.put("event", "onRoomAutoMatching");
                status.put("room", convertRoomToJsonObject(room));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
            try {
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeerInvitedToRoom");
                status.put("room", convertRoomToJsonObject(room));
                // The participants this notification is about, sent as a JSON array of participant
                // id strings.
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
            try {
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeerDeclined");
                status.put("room", convertRoomToJsonObject(room));
                // Carries the ids of the participants who declined, next to the room snapshot that
                // now reflects them.
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
            try {
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeerJoined");
                status.put("room", convertRoomToJsonObject(room));
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
            try {
                // After a peer leaves, the stored room is the updated one, so later participant
                // lookups reflect the departure.
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeerLeft");
                status.put("room", convertRoomToJsonObject(room));
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onConnectedToRoom(@Nullable Room room) {
            try {
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onConnectedToRoom");
                status.put("room", convertRoomToJsonObject(_currRoom));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onDisconnectedFromRoom(@Nullable Room room) {
            try {
                // Clears nothing itself; the room passed in replaces _currRoom, and onLeftRoom
                // sets _currRoom to null afterwards.
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onDisconnectedFromRoom");
                status.put("room", convertRoomToJsonObject(_currRoom));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
            try {
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeersConnected");
                status.put("room", convertRoomToJsonObject(room));
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
            try {
                // Peers-disconnected updates are stored the same way as connects, so
                // room_isParticipantConnectedToRoom answers from the newest room object.
                _currRoom = room;

                JSONObject status = new JSONObject();
                status.put("event", "onPeersDisconnected");
                status.put("room", convertRoomToJsonObject(room));
                status.put("participantIds", new JSONArray(list));
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        // Only the participant id is sent here. No Room is supplied, so _currRoom is not touched.
        @Override
        public void onP2PConnected(@NonNull String participantId) {
            try {
                JSONObject status = new JSONObject();
                status.put("event", "onP2PConnected");
                status.put("participantId", participantId);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onP2PDisconnected(@NonNull String participantId) {
            try {
                JSONObject status = new JSONObject();
                status.put("event", "onP2PDisconnected");
                status.put("participantId", participantId);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ROOM_STATUS_UPDATED, status.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }
    };

    /**
     * The create, join and connect results all have the same shape: status 0 with the serialized
     * room, or status -1 with a msg. Only a success replaces _currRoom.
     */
    private RoomUpdateCallback _roomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, @Nullable Room room) {
            JSONObject obj = new JSONObject();
            try {
                // Any code other than OK is a failure. Three known codes get their constant's name
                // as msg, and any other code is sent as text; for example, a code of 7 gives
                // "resultCode: 7".
                if (statusCode != GamesCallbackStatusCodes.OK) {
                    obj.put("status", -1);

                    if (statusCode == GamesClientStatusCodes.REAL_TIME_CONNECTION_FAILED) {
                        obj.put("msg", "REAL_TIME_CONNECTION_FAILED");
                    } else if (statusCode == GamesClientStatusCodes.MULTIPLAYER_DISABLED) {
                        obj.put("msg", "MULTIPLAYER_DISABLED");
                    } else if (statusCode == GamesCallbackStatusCodes.INTERNAL_ERROR) {
                        obj.put("msg", "INTERNAL_ERROR");
                    } else obj.put("msg", "resultCode: " + statusCode);

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_CREATED, obj.toString());
                } else {
                    obj.put("status", 0);
                    obj.put("room", convertRoomToJsonObject(room));
                    // Only a successful creation replaces the stored room, so a failed create
                    // leaves the previous room in place.
                    _currRoom = room;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_CREATED, obj.toString());
                }
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        @Override
        public void onJoinedRoom(int statusCode, @Nullable Room room) {
            JSONObject obj = new JSONObject();
            try {
                // Same mapping as onRoomCreated, but the result goes to REAL_TIME_ROOM_JOINED.
                if (statusCode != GamesCallbackStatusCodes.OK) {
                    obj.put("status", -1);

                    if (statusCode == GamesClientStatusCodes.REAL_TIME_CONNECTION_FAILED) {
                        obj.put("msg", "REAL_TIME_CONNECTION_FAILED");
                    } else if (statusCode == GamesClientStatusCodes.MULTIPLAYER_DISABLED) {
                        obj.put("msg", "MULTIPLAYER_DISABLED");
                    } else if (statusCode == GamesCallbackStatusCodes.INTERNAL_ERROR) {
                        obj.put("msg", "INTERNAL_ERROR");
                    } else obj.put("msg", "resultCode: " + statusCode);

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_JOINED, obj.toString());
                } else {
                    obj.put("status", 0);
                    obj.put("room", convertRoomToJsonObject(room));
                    _currRoom = room;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_JOINED, obj.toString());
                }
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }

        // Every non-OK status is reported as INTERNAL_ERROR, and the roomId is always included so
        // the AIR side knows which room the result is for.
        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            JSONObject obj = new JSONObject();
            try {
                if (statusCode == GamesCallbackStatusCodes.OK) {
                    obj.put("status", 0);
                } else {
                    obj.put("status", -1);
                    obj.put("msg", "INTERNAL_ERROR");
                }
                obj.put("roomId", roomId);
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
            // The dispatch sits outside the try, so the event is sent even if a put fails, with
            // whatever fields were written before the failure.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_LEFT, obj.toString());


            //was leaving the room forced by the code?
            if (_isForceLeave) {
                _isForceLeave = false;
            }

            // Reuses the status callback so the AIR side also gets an onDisconnectedFromRoom
            // status event. It must run before the next line, because that callback stores its
            // argument back into _currRoom.
            _roomStatusUpdateCallback.onDisconnectedFromRoom(_currRoom);
            // Clearing the room last means it stays null after leaving, so room lookups return
            // their fallback values.
            _currRoom = null;
        }

        // Non-OK is always reported as INTERNAL_ERROR. On success the room is stored and
        // serialized.
        @Override
        public void onRoomConnected(int statusCode, @Nullable Room room) {
            JSONObject obj = new JSONObject();
            try {
                if (statusCode == GamesCallbackStatusCodes.OK) {
                    obj.put("status", 0);
                    obj.put("room", convertRoomToJsonObject(room));
                    _currRoom = room;
                } else {
                    obj.put("status", -1);
                    obj.put("msg", "INTERNAL_ERROR");
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_CONNECTED, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }
    };

    /**
     * Fires when a reliable message is confirmed or fails, after the send was accepted. It uses
     * MESSAGE_SENT, while sendReliableMsg reports the send token earlier on MESSAGE_SENT_ID, so
     * one reliable send can produce two events.
     */
    private RealTimeMultiplayerClient.ReliableMessageSentCallback _reliableMsgSentCallback = (statusCode, tokenId, recipientParticipantId) -> {
        JSONObject obj = new JSONObject();
        try {
            // On success the token matches the one sendReliableMsg returned, and the recipient id
            // tells the AIR side which message was confirmed.
            if (statusCode == GamesCallbackStatusCodes.OK) {
                obj.put("status", 0);
                obj.put("tokenId", tokenId);
                obj.put("recipientParticipantId", recipientParticipantId);
            } else {
                obj.put("status", -1);

                // Two known failure codes are named; anything else is sent as text, for example
                // "statusCode: 9".
                if (statusCode == GamesClientStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED) {
                    obj.put("msg", "REAL_TIME_MESSAGE_SEND_FAILED");
                } else if (statusCode == GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED) {
                    obj.put("msg", "REAL_TIME_ROOM_NOT_JOINED");
                } else {
                    obj.put("msg", "statusCode: " + statusCode);
                }
            }

            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_SENT, obj.toString());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
    };

    /**
     * Registered in toConnect and unregistered in toDisconnect, so invitations arrive only between
     * those calls.
     */
    private InvitationCallback _invitationCallback = new InvitationCallback() {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            JSONObject obj = convertInvitationToJson(invitation);
            // Sent on the same INVITATION_RECEIVED event as invitations from the inbox window and
            // from the activation hint, so the AIR side handles one format.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_RECEIVED, obj.toString());
        }

        @Override
        public void onInvitationRemoved(@NonNull String s) {
            // A removed invitation is sent as the bare invitation id string, not as JSON.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_REMOVED, s);
        }
    };

    /**
     * Registered and unregistered together with the invitation callback.
     */
    private TurnBasedMatchUpdateCallback _turnBasedMatchUpdateCallback = new TurnBasedMatchUpdateCallback() {
        @Override
        public void onTurnBasedMatchReceived(@NonNull TurnBasedMatch turnBasedMatch) {
            // Storing the match makes the turnBasedMatch_* getters answer for its id immediately.
            _currMatch = turnBasedMatch;
            // The payload is only the match id and the constant MATCH_STATUS_AUTO_MATCHING; the
            // AIR side reads the details through the turnBasedMatch_* getters.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_RECEIVED, matchToJsonObject(_currMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
        }

        @Override
        public void onTurnBasedMatchRemoved(@NonNull String s) {
            // A removed match is sent as the bare match id string.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_REMOVED, s);
        }
    };

    /**
     * Registers with the AIR activity wrapper so this instance receives the results of activities
     * started from _activity and the activity's lifecycle changes.
     */
    public AirCommand() {
        _holder = this;

        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener(this);
        _aaw.addActivityStateChangeListner(this);
    }

    /**
     * First handles the result by request code, then, unless a branch returned early, checks
     * resultCode against a fixed set of codes and forwards any match as ACTIVITY_RESULT_CODES
     * whatever window produced it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        toTrace("onActivityResult: " + requestCode + " | " + resultCode);
        // Both OK and CANCELED count as closing the settings window; any other code gets no
        // settings event.
        if (requestCode == RC_SETTING_WINDOW) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SETTING_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == RC_ACHIEVEMENT_UI) {
            // Only CANCELED is reported for the achievements window; other codes can still reach
            // the shared checks at the end.
            if (resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENTS_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == RC_LEADERBOARD_UI) {
            if (resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == RC_SAVED_GAMES) {
            // OK means the user chose a save or asked for a new one; the extras tell which.
            if (resultCode == Activity.RESULT_OK) {
                // An existing save comes with the metadata extra, and a request for a new save
                // comes with the SNAPSHOT_NEW extra. The metadata check comes first, so it wins if
                // both are present.
                if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_WINDOW_PICK, convertSnapshotMetadataToJson(snapshotMetadata).toString());
                } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_WINDOW_NEW, "");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User has cancelled the snapshot window
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == RC_WAITING_ROOM) {
            // The room comes from the "room" extra when there is one, and it also replaces
            // _currRoom so later lookups use the state the waiting room ended with.
            Room room = null;
            if (intent != null && intent.hasExtra("room")) {
                room = intent.getParcelableExtra("room");
                _currRoom = room;
            }

            // When the code itself closed the window, the result code is not examined, and the
            // return also skips the shared result-code forwarding at the end.
            if (_waitingRoomFinishedFromCode) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_WINDOW_DISMISSED, "");
                return;
            }

            // OK starts the game: status 0 with the room from the intent.
            if (resultCode == Activity.RESULT_OK) {
                // (start game)
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", 0);
                    obj.put("room", convertRoomToJsonObject(room));
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_RESULT, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            } else if (resultCode == 10005) {
                // (leave room)

                try {
                    // The leave-room case is reported as status -1 with RESULT_LEFT_ROOM, so the
                    // AIR side treats leaving like a failed start.
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "RESULT_LEFT_ROOM");
                    // The room is included only when the intent carried one.
                    if (room != null) {
                        obj.put("room", convertRoomToJsonObject(room));
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_RESULT, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // (cancel)
                try {
                    // Cancel is reported with the same status -1 shape as leaving, told apart only
                    // by msg.
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "RESULT_CANCELED");
                    if (room != null) {
                        obj.put("room", convertRoomToJsonObject(room));
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_RESULT, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            } else if (resultCode == 10008) {
                // (room was destroyed)
                try {
                    // The invalid-room case includes no room.
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "RESULT_INVALID_ROOM");
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_RESULT, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }
            // Every waiting-room result returns here, so the shared forwarding below never runs
            // for this request code, even for 10008.
            return;

        } else if (requestCode == RC_INVITING_PLAYERS) {
            // Any code other than OK ends here with status -1, and the return skips the shared
            // forwarding; for example, 10001 becomes msg "resultCode: 10001" and does not
            // disconnect.
            if (resultCode != Activity.RESULT_OK) {
                // Canceled or some other error.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);

                    if (resultCode == Activity.RESULT_CANCELED) {
                        obj.put("msg", "RESULT_CANCELED");
                    } else {
                        obj.put("msg", "resultCode: " + resultCode);
                    }

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITING_PLAYERS_RESULT, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
                return;
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("status", 0);
                // The auto-match limits fall back to 0 when the window supplied no such extra.
                obj.put("minAutoMatchPlayers", intent.getIntExtra("min_automatch_players", 0));
                obj.put("maxAutoMatchPlayers", intent.getIntExtra("max_automatch_players", 0));
                // The chosen players' ids from the "players" extra, which may be empty when only
                // auto-match was picked.
                obj.put("invitees", new JSONArray(intent.getStringArrayListExtra("players")));
                // The bitmask and variant come from the fields saved when the window opened,
                // because the window result is handled separately from the call that opened it.
                obj.put("bitmask", _invitePlayersBitmask);
                obj.put("variant", _invitePlayersVariant);

                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITING_PLAYERS_RESULT, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }

        } else if (requestCode == RC_INVITATION_INBOX) {
            // Any code other than OK, including cancel, only sends a dismissed event.
            if (resultCode != Activity.RESULT_OK) {
                // Canceled or some other error.
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_WINDOW_DISMISSED, "");
                return;
            }

            // An accepted invitation arrives as the "invitation" parcelable in the extras; if it
            // is missing, nothing is dispatched.
            Bundle bundle = intent.getExtras();
            Invitation invitation = bundle.getParcelable("invitation");

            if (invitation != null) {
                // Sent on the same event as callback invitations, so the AIR side accepts or
                // declines it the same way.
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_RECEIVED, convertInvitationToJson(invitation).toString());
            }
        } else if (requestCode == RC_MATCH_INBOX) {
            // Any code other than OK only sends a dismissed event.
            if (resultCode != Activity.RESULT_OK) {
                // Canceled or some other error.
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MATCHES_WINDOW_DISMISSED, "");
                return;
            }

            // A chosen match becomes _currMatch and is announced with the same id-only payload as
            // other match events.
            TurnBasedMatch match = intent.getParcelableExtra("turn_based_match");
            if (match != null) {
                _currMatch = match;
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, matchToJsonObject(_currMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
            } else {
                // With no match in the result, an invitation picked from the match inbox is only
                // written to the trace; no event is sent.
                Bundle bundle = intent.getExtras();
                Invitation invitation = bundle.getParcelable("invitation");
                if (invitation != null) {
                    if (invitation.getInvitationType() == Invitation.INVITATION_TYPE_REAL_TIME) {
                        toTrace("INVITATION_TYPE_REAL_TIME");
                    } else if (invitation.getInvitationType() == Invitation.INVITATION_TYPE_TURN_BASED) {
                        toTrace("INVITATION_TYPE_TURN_BASED");
                    }
                }
            }
        }


        // This shared tail runs for settings, achievements, leaderboard, saved-games, invite and
        // inbox results. For example, an achievements window returning 10001 produces nothing in
        // its own branch (which only reports CANCELED), and then disconnects here and sends
        // "10001".
        if (resultCode == 10004) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10004");
        } else if (resultCode == 10001) {
            // 10001 also disconnects: callbacks are unregistered and _currPlayer is cleared, so
            // the next connect fetches the player again and sends CONNECT_SUCCESS.
            toDisconnect();
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10001");
        } else if (resultCode == 10002) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10002");
        } else if (resultCode == 10003) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10003");
        } else if (resultCode == 10006) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10006");
        } else if (resultCode == 10008) {
            // Reached only for request codes other than the waiting room, because that branch
            // always returns.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACTIVITY_RESULT_CODES, "10008");
        }
    }

    /**
     * Only RESUMED and STOPPED are handled; any other state does nothing.
     */
    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState) {

        switch (activityState) {
            case RESUMED:
                toTrace("app RESUMED");
                // Registers the callbacks again. Because the STOPPED branch cleared _currPlayer, a
                // resume after a stop fetches the player again and sends CONNECT_SUCCESS.
                toConnect();
                break;

            case STOPPED:
                toTrace("app STOPPED");
                // An open room is left when the app stops. The flag is set after the leave call,
                // and onLeftRoom, which arrives asynchronously, resets it.
                if (_currRoom != null) {
                    getRealTimeClient().leave(_joinedRoomConfig, _currRoom.getRoomId());
                    _isForceLeave = true;
                }
                // Runs after the leave request, so the leave still uses the current client and
                // account.
                toDisconnect();
                break;
        }
    }

    /**
     * The body is empty, so configuration changes produce no event.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Each getter asks Games for a client bound to the current _activity and to GOOLE_ACCOUNT from
     * the sign-in extension; nothing is cached, so a changed activity or account takes effect on
     * the next call.
     */
    private GamesClient getGamesClient() {
        return Games.getGamesClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private GamesMetadataClient getGamesMetadataClient() {
        return Games.getGamesMetadataClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private NotificationsClient getNotificationsClient() {
        return Games.getNotificationsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private PlayersClient getPlayersClient() {
        return Games.getPlayersClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private PlayerStatsClient getPlayerStatsClient() {
        return Games.getPlayerStatsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private TurnBasedMultiplayerClient getTurnBasedClient() {
        return Games.getTurnBasedMultiplayerClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private InvitationsClient getInvitationsClient() {
        return Games.getInvitationsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private EventsClient getEventsClient() {
        return Games.getEventsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    /**
     * Both room creation and leaving go through this getter, so they run under the same activity
     * and account at the time of each call.
     */
    private RealTimeMultiplayerClient getRealTimeClient() {
        return Games.getRealTimeMultiplayerClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private SnapshotsClient getSnapshotsClient() {
        return Games.getSnapshotsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private LeaderboardsClient getLeaderboardsClient() {
        return Games.getLeaderboardsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    private AchievementsClient getAchievementsClient() {
        return Games.getAchievementsClient(_activity, com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT);
    }

    /**
     * Message bytes are decoded as UTF-8, matching how the send methods encode text; bytes that
     * are not valid UTF-8 are replaced during decoding rather than sent as raw bytes.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("messageData", new String(message.getMessageData(), StandardCharsets.UTF_8));
            msgObj.put("senderParticipantId", message.getSenderParticipantId());
            // Tells the AIR side whether the message came over the reliable or the unreliable
            // channel.
            msgObj.put("isReliable", message.isReliable());

            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_RECEIVED, msgObj.toString());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * Shows a blocking notice unless one of the two checks below returns early.
     */
    private void showTestVersionDialog() {
        // Returns early without a dialog when hasAnyDemoAne reports true.
        if (com.zalvolio.dependency.overrideAir.MyExtension.hasAnyDemoAne())
            return;

        // Returns early when this library's name is registered.
        if (com.zalvolio.dependency.overrideAir.MyExtension.isAneRegistered(ExConsts.ANE_NAME))
            return;


        AlertDialog.Builder alert = new AlertDialog.Builder(_activity);

        alert.setTitle("DEMO ANE!");
        alert.setMessage("The library '" + ExConsts.ANE_NAME + "' is not registered!");
        // The dialog cannot be cancelled, so only the OK button closes it and sets
        // isDialogClicked.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            isDialogClicked = true;
        });
        AlertDialog myAlert = alert.create();
        myAlert.show();

        // Set right after show(), before the user has pressed anything.
        isDialogCalled = true;
    }


    /**
     * The command names must match the strings sent as args[0] exactly, because call() resolves
     * them with valueOf; a renamed constant breaks the AIR side that sends the old name.
     */
    private enum commands {
        isTestVersion,
        init,
        dismiss,
        loadImgFromUri,
        Games_getAppId,
        Games_getCurrentAccountName,
        Games_getSettingsIntent,
        Games_setGravityForPopups,
        GamesMetadata_getCurrentGame,
        notification_clear,
        notification_clearAll,
        achievements_showNativeWindow,
        achievements_load,
        achievements_increment,
        achievements_reveal,
        achievements_setSteps,
        achievements_unlock,
        leaderboards_showNativeWindow,
        leaderboards_showNativeWindowAll,
        leaderboards_submitScore,
        leaderboards_loadCurrentPlayerScore,
        leaderboards_loadMetadata,
        leaderboards_loadPlayerCenteredScores,
        leaderboards_loadMoreScores,
        leaderboards_loadTopScores,
        snapshot_showNativeWindow,
        snapshot_save,
        snapshot_load,
        snapshot_getList,
        snapshot_resolveConflict,
        snapshot_delete,
        snapshot_maxCoverImageSize,
        snapshot_maxDataSize,
        realTime_createRoom,
        realTime_joinRoom,
        showNativeWaitingRoom,
        dismissNativeWaitingRoom,
        room_getStatus,
        room_getParticipantId,
        room_getParticipant,
        room_getParticipantStatus,
        room_getParticipantResult,
        room_isParticipantConnectedToRoom,
        realTime_leaveRoom,
        showNativeWindowInvitePlayers,
        realTime_declineInvitation,
        realTime_dismissInvitation,
        realTime_sendReliableMsg,
        realTime_sendUnreliableMsg,
        invitations_showNativeWindow,
        invitations_load,
        player_get,
        player_loadRecentlyPlayedWithPlayers,
        player_loadMoreRecentlyPlayedWithPlayers,
        playerStats_load,
        turnBasedMatch_canRematch,
        turnBasedMatch_getParticipant,
        turnBasedMatch_getParticipantId,
        turnBasedMatch_getParticipantIds,
        turnBasedMatch_getParticipantStatus,
        turnBasedMatch_availableAutoMatchSlots,
        turnBasedMatch_creationTimestamp,
        turnBasedMatch_creatorId,
        turnBasedMatch_data,
        turnBasedMatch_description,
        turnBasedMatch_descriptionParticipant,
        turnBasedMatch_descriptionParticipantId,
        turnBasedMatch_lastUpdatedTimestamp,
        turnBasedMatch_lastUpdaterId,
        turnBasedMatch_matchNumber,
        turnBasedMatch_pendingParticipantId,
        turnBasedMatch_previousMatchData,
        turnBasedMatch_rematchId,
        turnBasedMatch_status,
        turnBasedMatch_turnStatus,
        turnBasedMatch_variant,
        turnBasedMatch_version,
        turnBasedMatch_isLocallyModified,
        showNativeWindowSelectOpponents,
        turnBasedMatch_createMatch,
        turnBasedMatch_maxMatchDataSize,
        turnBasedMatch_acceptInvitation,
        turnBasedMatch_declineInvitation,
        turnBasedMatch_dismissInvitation,
        turnBasedMatch_cancelMatch,
        turnBasedMatch_dismissMatch,
        turnBasedMatch_finishMatch,
        turnBasedMatch_finishMatchWithData,
        turnBasedMatch_leaveMatchWithNullParticipant,
        turnBasedMatch_leaveMatchWithEmptyParticipant,
        turnBasedMatch_leaveMatchWithParticipant,
        turnBasedMatch_showNativeWindowInbox,
        turnBasedMatch_loadMatch,
        turnBasedMatch_loadMatchesByStatus,
        turnBasedMatch_rematch,
        turnBasedMatch_takeTurn,
        events_increment,
        events_load,
        events_loadByIds,
    }

    /**
     * args[0] is always the command name; the positions of the other arguments depend on the
     * command, as read below. Commands that report through events leave returnValue null.
     */
    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        FREObject returnValue = null;
        String command = Conversions.AirToJava_String(args[0]);
        // Taking the activity on every call keeps the client getters and window launches on the
        // context AIR supplies now.
        _activity = freContext.getActivity();

        toTrace("command = " + command);

        // valueOf throws IllegalArgumentException for an unknown name, and that exception leaves
        // call() without a return value.
        switch (commands.valueOf(command)) {
            case isTestVersion:
                showTestVersionDialog();
                break;

            case init:
                // The flag must be set before toConnect, which returns at once without it.
                isInitCalled = true;
                toConnect();
                break;

            case dismiss:
                // Disconnecting comes before clearing the flag, because toDisconnect also does
                // nothing without it.
                toDisconnect();
                isInitCalled = false;
                break;

            case loadImgFromUri:
                loadImg(new Uri.Builder()
                                .scheme(Conversions.AirToJava_String(args[3]))
                                .authority(Conversions.AirToJava_String(args[4]))
                                .path(Conversions.AirToJava_String(args[5])).
                                build(),

                        Conversions.AirToJava_String(args[1]),

                        Conversions.AirToJava_String(args[2])
                );
                break;

            case Games_getAppId:
                Games_getAppId();
                break;

            case Games_getCurrentAccountName:
                Games_getCurrentAccountName();
                break;

            case Games_getSettingsIntent:
                Games_getSettingsIntent();
                break;

            case Games_setGravityForPopups:
                // A gravity code of 1 means center, 2 means bottom, and anything else means top.
                Games_setGravityForPopups(Conversions.AirToJava_Integer(args[1]));
                break;

            case GamesMetadata_getCurrentGame:
                GamesMetadata_getCurrentGame();
                break;

            case notification_clear:
                notification_clear(Conversions.AirToJava_Integer(args[1]));
                break;

            case notification_clearAll:
                notification_clearAll();
                break;

            case achievements_showNativeWindow:
                achievements_showNativeWindow();
                break;

            case achievements_load:
                achievements_load(Conversions.AirToJava_Boolean(args[1]));
                break;

            case achievements_increment:
                // The boolean flag is args[3], but it is passed first; args[1] is the id and
                // args[2] the amount.
                achievements_increment(
                        Conversions.AirToJava_Boolean(args[3]),
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2])
                );
                break;

            case achievements_reveal:
                // Here the boolean is args[2] and the id is args[1].
                achievements_reveal(Conversions.AirToJava_Boolean(args[2]), Conversions.AirToJava_String(args[1]));
                break;

            case achievements_setSteps:
                achievements_setSteps(
                        Conversions.AirToJava_Boolean(args[3]),
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2])
                );
                break;

            case achievements_unlock:
                achievements_unlock(Conversions.AirToJava_Boolean(args[2]), Conversions.AirToJava_String(args[1]));
                break;

            case leaderboards_showNativeWindow:
                leaderboards_showNativeWindow(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3])
                );
                break;

            case leaderboards_showNativeWindowAll:
                leaderboards_showNativeWindowAll();
                break;

            case leaderboards_submitScore:
                // args[4] is the immediate flag, args[1] the leaderboard id, args[2] the score and
                // args[3] the score tag.
                leaderboards_submitScore(
                        Conversions.AirToJava_Boolean(args[4]),
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_String(args[3])
                );
                break;

            case leaderboards_loadCurrentPlayerScore:
                leaderboards_loadCurrentPlayerScore(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3])
                );
                break;

            case leaderboards_loadMetadata:
                leaderboards_loadMetadata(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Boolean(args[2])
                );
                break;

            case leaderboards_loadPlayerCenteredScores:
                leaderboards_loadPlayerCenteredScores(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_Boolean(args[5])
                );
                break;

            case leaderboards_loadMoreScores:
                // Returns false without any request when no earlier top-scores or player-centered
                // load has set the count and buffer.
                if (scoreLoadCount <= -1 || scoresBuffer == null) {
                    returnValue = Conversions.JavaToAir_Boolean(false);
                    break;
                }

                // true only means the request was started; the scores arrive later on
                // LEADERBOARDS_LOAD_SCORES_RESULT.
                returnValue = Conversions.JavaToAir_Boolean(true);
                leaderboards_loadMoreScores(
                        Conversions.AirToJava_Integer(args[1])
                );
                break;

            case leaderboards_loadTopScores:
                leaderboards_loadTopScores(
                        Conversions.AirToJava_String(args[1]), Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]), Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_Boolean(args[5])
                );
                break;

            case snapshot_showNativeWindow:
                snapshot_showNativeWindow(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Boolean(args[2]),
                        Conversions.AirToJava_Boolean(args[3]),
                        Conversions.AirToJava_Integer(args[4])
                );
                break;

            case snapshot_save:
                // args[4] is the cover bitmap; the save arguments that follow are read in a
                // different order.
                Bitmap cover = Conversions.AirToJava_Bitmap(args[4]);
                // A cover with width 0 or 1 becomes null, so snapshot_save does not call
                // setCoverImage.
                cover = cover.getWidth() < 2 ? null : cover;

                // Progress and played time arrive as doubles and are cut to long, so 1234.9
                // becomes 1234. Values of -1 or less leave those fields unset.
                snapshot_save(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2]),
                        cover,
                        Conversions.AirToJava_String(args[3]),
                        (long) Conversions.AirToJava_Double(args[5]),
                        (long) Conversions.AirToJava_Double(args[6]),
                        Conversions.AirToJava_Integer(args[7])
                );
                break;

            case snapshot_load:
                snapshot_load(Conversions.AirToJava_String(args[1]));
                break;

            case snapshot_getList:
                snapshot_getList(Conversions.AirToJava_Boolean(args[1]));
                break;

            case snapshot_resolveConflict:
                snapshot_resolveConflict(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2])
                );
                break;

            case snapshot_delete:
                snapshot_delete(Conversions.AirToJava_String(args[1]));
                break;

            case snapshot_maxCoverImageSize:
                snapshot_maxCoverImageSize();
                break;

            case snapshot_maxDataSize:
                snapshot_maxDataSize();
                break;

            case realTime_createRoom:

                // args[1] to args[4] are min players, max players, exclusive bitmask and variant;
                // args[5] is the list of player ids to invite.
                realTime_createRoom(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_Array_Type_String(args[5])

                );
                break;

            case realTime_joinRoom:
                realTime_joinRoom(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case showNativeWaitingRoom:
                showNativeWaitingRoom(
                        Conversions.AirToJava_String(args[1]), Conversions.AirToJava_Integer(args[2])
                );
                break;

            case dismissNativeWaitingRoom:
                // The flag must be set before finishActivity, so the resulting onActivityResult
                // sees it and sends only the dismissed event.
                _waitingRoomFinishedFromCode = true;
                _activity.finishActivity(RC_WAITING_ROOM);
                break;

            case room_getStatus:
                String id = Conversions.AirToJava_String(args[1]);
                // The room status is returned only when the id matches the stored room; no room or
                // a different id returns -1000.
                if (_currRoom != null && id.equals(_currRoom.getRoomId()))
                    returnValue = Conversions.JavaToAir_Integer(_currRoom.getStatus());
                else
                    returnValue = Conversions.JavaToAir_Integer(-1000);
                break;

            case room_getParticipantId:
                returnValue = Conversions.JavaToAir_String(
                        room_getParticipantId(
                                Conversions.AirToJava_String(args[1])
                        )
                );
                break;

            case room_getParticipant:
                returnValue = Conversions.JavaToAir_String(
                        room_getParticipant(
                                Conversions.AirToJava_String(args[1])
                        )
                );
                break;

            case room_getParticipantStatus:
                returnValue = Conversions.JavaToAir_Integer(
                        room_getParticipantStatus(
                                Conversions.AirToJava_String(args[1])
                        )
                );
                break;

            case room_getParticipantResult:
                returnValue = Conversions.JavaToAir_String(
                        room_getParticipantResult(
                                Conversions.AirToJava_String(args[1])
                        )
                );
                break;

            case room_isParticipantConnectedToRoom:
                returnValue = Conversions.JavaToAir_Boolean(
                        room_isParticipantConnectedToRoom(
                                Conversions.AirToJava_String(args[1])
                        )
                );
                break;

            case realTime_leaveRoom:
                realTime_leaveRoom(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case showNativeWindowInvitePlayers:
                // Auto-match is always allowed from this command. args[3] and args[4] are the
                // bitmask and variant stored for the result.
                showNativeWindowInvitePlayers(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        true,
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4])
                );
                break;

            case realTime_declineInvitation:
                realTime_declineInvitation(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case realTime_dismissInvitation:
                realTime_dismissInvitation(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case realTime_sendReliableMsg:
                sendReliableMsg(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2]),
                        Conversions.AirToJava_String(args[3])
                );
                break;

            case realTime_sendUnreliableMsg:
                sendUnreliableMsg(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2]),
                        Conversions.AirToJava_Array_Type_String(args[3])
                );
                break;

            case invitations_showNativeWindow:
                invitations_showNativeWindow();
                break;

            case invitations_load:
                invitations_load(Conversions.AirToJava_Integer(args[1]));
                break;

            case player_get:
                // Synchronous: returns an empty string until a connect has stored a player.
                returnValue = Conversions.JavaToAir_String(_currPlayer == null ? "" : convertPlayerToJson(_currPlayer).toString());
                break;

            case player_loadRecentlyPlayedWithPlayers:
                player_loadRecentlyPlayedWithPlayers(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;

            case player_loadMoreRecentlyPlayedWithPlayers:
                player_loadMoreRecentlyPlayedWithPlayers(Conversions.AirToJava_Integer(args[1]));
                break;

            case playerStats_load:
                playerStats_load(Conversions.AirToJava_Boolean(args[1]));
                break;

            case turnBasedMatch_canRematch:
                // This and the following turnBasedMatch_* getters answer synchronously from
                // matches already held here; an id that was never received or loaded returns the
                // fallback value.
                returnValue = Conversions.JavaToAir_Boolean(turnBasedMatch_canRematch(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_getParticipant:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_getParticipant(
                                Conversions.AirToJava_String(args[1]),
                                Conversions.AirToJava_String(args[2])
                        )
                );
                break;

            case turnBasedMatch_getParticipantId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_getParticipantId(
                                Conversions.AirToJava_String(args[1]),
                                Conversions.AirToJava_String(args[2])
                        )
                );
                break;

            case turnBasedMatch_getParticipantIds:
                returnValue = Conversions.JavaToAir_Array_Type_String(turnBasedMatch_getParticipantIds(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_getParticipantStatus:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_getParticipantStatus(
                                Conversions.AirToJava_String(args[1]),
                                Conversions.AirToJava_String(args[2])
                        )
                );
                break;

            case turnBasedMatch_availableAutoMatchSlots:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_availableAutoMatchSlots(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_creationTimestamp:
                returnValue = Conversions.JavaToAir_Long(turnBasedMatch_creationTimestamp(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_creatorId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_creatorId(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_data:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_data(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_description:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_description(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_descriptionParticipant:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_descriptionParticipant(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_descriptionParticipantId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_descriptionParticipantId(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_lastUpdatedTimestamp:
                returnValue = Conversions.JavaToAir_Long(turnBasedMatch_lastUpdatedTimestamp(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_lastUpdaterId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_lastUpdaterId(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_matchNumber:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_matchNumber(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_pendingParticipantId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_pendingParticipantId(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_previousMatchData:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_previousMatchData(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_rematchId:
                returnValue = Conversions.JavaToAir_String(turnBasedMatch_rematchId(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_status:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_status(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_turnStatus:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_turnStatus(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_variant:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_variant(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_version:
                returnValue = Conversions.JavaToAir_Integer(turnBasedMatch_version(Conversions.AirToJava_String(args[1])));
                break;

            case turnBasedMatch_isLocallyModified:
                returnValue = Conversions.JavaToAir_Boolean(turnBasedMatch_isLocallyModified(Conversions.AirToJava_String(args[1])));
                break;

            case showNativeWindowSelectOpponents:
                // Like the real-time invite window, auto-match is always allowed here.
                showNativeWindowSelectOpponents(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        true,
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4])
                );
                break;

            case turnBasedMatch_createMatch:
                turnBasedMatch_createMatch(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_Array_Type_String(args[5])
                );
                break;

            case turnBasedMatch_maxMatchDataSize:
                turnBasedMatch_maxMatchDataSize();
                break;

            case turnBasedMatch_acceptInvitation:
                turnBasedMatch_acceptInvitation(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_declineInvitation:
                turnBasedMatch_declineInvitation(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_dismissInvitation:
                turnBasedMatch_dismissInvitation(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_cancelMatch:
                turnBasedMatch_cancelMatch(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_dismissMatch:
                turnBasedMatch_dismissMatch(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_finishMatch:
                turnBasedMatch_finishMatch(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_finishMatchWithData:
                turnBasedMatch_finishMatchWithData(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2]),
                        Conversions.AirToJava_String(args[3])
                );
                break;

            case turnBasedMatch_leaveMatchWithNullParticipant:
                turnBasedMatch_leaveMatchWithNullParticipant(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_leaveMatchWithEmptyParticipant:
                turnBasedMatch_leaveMatchWithEmptyParticipant(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_leaveMatchWithParticipant:
                turnBasedMatch_leaveMatchWithParticipant(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2])
                );
                break;

            case turnBasedMatch_showNativeWindowInbox:
                turnBasedMatch_showNativeWindowInbox();
                break;

            case turnBasedMatch_loadMatch:
                turnBasedMatch_loadMatch(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_loadMatchesByStatus:
                // args[1] is the invitation sort order and args[2] the turn statuses to load,
                // converted to an int array before the request.
                turnBasedMatch_loadMatchesByStatus(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Array_Type_Integer(args[2])
                );
                break;

            case turnBasedMatch_rematch:
                turnBasedMatch_rematch(
                        Conversions.AirToJava_String(args[1])
                );
                break;

            case turnBasedMatch_takeTurn:
                // args[1] is the match id, args[2] the match data, args[3] a JSON array of
                // participant results and args[4] the pending participant id.
                turnBasedMatch_takeTurn(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_String(args[2]),
                        Conversions.AirToJava_String(args[3]),
                        Conversions.AirToJava_String(args[4])
                );
                break;

            case events_increment:
                events_increment(
                        Conversions.AirToJava_String(args[1]),
                        Conversions.AirToJava_Integer(args[2])
                );
                break;

            case events_load:
                events_load(
                        Conversions.AirToJava_Boolean(args[1])
                );
                break;

            case events_loadByIds:
                events_loadByIds(
                        Conversions.AirToJava_Boolean(args[1]),
                        Conversions.AirToJava_Array_Type_String(args[2])
                );
                break;
        }

        // null for every command that reports through events.
        return returnValue;
    }

    /**
     * Returns false when there is no room, or when the room throws IllegalStateException for the
     * id.
     */
    private Boolean room_isParticipantConnectedToRoom(String id) {
        if (_currRoom == null) return false;
        Participant p;
        try {
            // The exception is caught so that an id the room does not contain gives false instead
            // of leaving call().
            p = _currRoom.getParticipant(id);
        } catch (IllegalStateException e) {
            toTrace(e.getMessage());
            return false;
        }

        return p.isConnectedToRoom();
    }

    /**
     * Returns an empty string when there is no room or the id lookup throws; otherwise the
     * participant's result as JSON.
     */
    private String room_getParticipantResult(String id) {
        if (_currRoom == null) return "";
        Participant p;
        try {
            p = _currRoom.getParticipant(id);
        } catch (IllegalStateException e) {
            toTrace(e.getMessage());
            return "";
        }
        ParticipantResult myResult = p.getResult();

        return convertParticipantResultToJson(myResult).toString();
    }

    /**
     * Serializes result, placing and participant id; takeTurn and finishMatchWithData read these
     * same three keys back from the AIR side.
     */
    private JSONObject convertParticipantResultToJson(ParticipantResult res) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("result", res.getResult());
            obj.put("placing", res.getPlacing());
            obj.put("participantId", res.getParticipantId());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * Uses the same -1000 fallback as the room_getStatus command for no room or an unknown id.
     */
    private int room_getParticipantStatus(String id) {
        if (_currRoom == null) return -1000;
        try {
            return _currRoom.getParticipantStatus(id);
        } catch (IllegalStateException e) {
            toTrace(e.getMessage());
            return -1000;
        }
    }

    /**
     * Returns an empty string for no room or an unknown id; otherwise participant JSON that
     * includes the player when there is one.
     */
    private String room_getParticipant(String id) {

        if (_currRoom == null) return "";
        Participant p;
        try {
            p = _currRoom.getParticipant(id);
        } catch (IllegalStateException e) {
            toTrace(e.getMessage());
            return "";
        }

        return convertParticipantToJson(p).toString();
    }

    /**
     * Maps a player id to this room's participant id; no room or no mapping gives an empty string.
     */
    private String room_getParticipantId(String playerId) {
        String participantId = _currRoom == null ? null : _currRoom.getParticipantId(playerId);

        if (participantId == null) {
            return "";
        } else {
            return participantId;
        }
    }

    /**
     * Both clear commands report on NOTIFICATION_CLEAR_RESULT with status 0 or -1, so the AIR side
     * cannot tell from the payload which command it answers.
     */
    private void notification_clearAll() {
        Task<Void> task = getNotificationsClient().clearAll();
        task.addOnSuccessListener(aVoid -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.NOTIFICATION_CLEAR_RESULT, result.toString());
        }).addOnFailureListener(e -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", -1);
                result.put("msg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.NOTIFICATION_CLEAR_RESULT, result.toString());
        });
    }

    private void notification_clear(Integer notificationId) {

        // The integer from args[1] is passed to clear() unchanged.
        Task<Void> task = getNotificationsClient().clear(notificationId);
        task.addOnSuccessListener(aVoid -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", 0);
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.NOTIFICATION_CLEAR_RESULT, result.toString());
        }).addOnFailureListener(e -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", -1);
                result.put("msg", e.getMessage());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.NOTIFICATION_CLEAR_RESULT, result.toString());
        });
    }

    /**
     * A successful task can still return a null game; that case is reported as status -1 with a
     * fixed msg, the same shape as a task failure.
     */
    private void GamesMetadata_getCurrentGame() {
        Task<Game> task = getGamesMetadataClient().getCurrentGame();
        task.addOnSuccessListener(game -> {
            JSONObject result = new JSONObject();
            if (game != null) {
                try {
                    result.put("status", 0);
                    result.put("gameMetadata", convertGameMetadataToJson(game));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GAME_METADATA_RESULT, result.toString());
            } else {
                try {
                    result.put("status", -1);
                    result.put("msg", "GameMetadata is not available locally");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GAME_METADATA_RESULT, result.toString());
            }
        }).addOnFailureListener(e -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", -1);
                result.put("msg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GAME_METADATA_RESULT, result.toString());
        });
    }

    /**
     * The optional image URIs and categories are left out when null rather than written as null,
     * so the AIR side must check whether each key exists.
     */
    private JSONObject convertGameMetadataToJson(Game metadata) {
        JSONObject result = new JSONObject();
        try {
            result.put("snapshotsEnabled", metadata.areSnapshotsEnabled());
            result.put("achievementTotalCount", metadata.getAchievementTotalCount());
            result.put("applicationId", metadata.getApplicationId());
            result.put("description", metadata.getDescription());
            result.put("developerName", metadata.getDeveloperName());
            result.put("displayName", metadata.getDisplayName());
            if (metadata.getFeaturedImageUri() != null)
                result.put("featuredImageUri", convertUriToJson(metadata.getFeaturedImageUri()));
            if (metadata.getHiResImageUri() != null)
                result.put("hiResImageUri", convertUriToJson(metadata.getHiResImageUri()));
            if (metadata.getIconImageUri() != null)
                result.put("iconImageUri", convertUriToJson(metadata.getIconImageUri()));
            result.put("leaderboardCount", metadata.getLeaderboardCount());
            if (metadata.getPrimaryCategory() != null)
                result.put("primaryCategory", metadata.getPrimaryCategory());
            if (metadata.getSecondaryCategory() != null)
                result.put("secondaryCategory", metadata.getSecondaryCategory());
            result.put("themeColor", metadata.getThemeColor());
            result.put("hasGamepadSupport", metadata.hasGamepadSupport());
            result.put("isRealTimeMultiplayerEnabled", metadata.isRealTimeMultiplayerEnabled());
            result.put("isTurnBasedMultiplayerEnabled", metadata.isTurnBasedMultiplayerEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * forceReload is passed to the stats load; the result has status 0 with "stats", or status -1
     * with msg.
     */
    private void playerStats_load(Boolean forceReload) {
        Task<AnnotatedData<PlayerStats>> task = getPlayerStatsClient().loadPlayerStats(forceReload);
        task.addOnSuccessListener(playerStatsAnnotatedData -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", 0);
                result.put("stats", convertPlayerStatsToJson(playerStatsAnnotatedData.get()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PLAYER_STATS_RESULT, result.toString());
        }).addOnFailureListener(e -> {
            JSONObject result = new JSONObject();
            try {
                result.put("status", -1);
                result.put("msg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PLAYER_STATS_RESULT, result.toString());
        });
    }

    /**
     * Serializes the six stats values; this object is placed under "stats" in the result.
     */
    private JSONObject convertPlayerStatsToJson(PlayerStats stats) {
        JSONObject result = new JSONObject();
        try {
            result.put("averageSessionLength", stats.getAverageSessionLength());
            result.put("daysSinceLastPlayed", stats.getDaysSinceLastPlayed());
            result.put("numberOfPurchases", stats.getNumberOfPurchases());
            result.put("numberOfSessions", stats.getNumberOfSessions());
            result.put("sessionPercentile", stats.getSessionPercentile());
            result.put("spendPercentile", stats.getSpendPercentile());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Continues the list from a previous loadRecentlyPlayedWithPlayers. A failure also sends an
     * empty array, so on the AIR side it looks like "no more players"; only the trace shows the
     * error.
     */
    private void player_loadMoreRecentlyPlayedWithPlayers(Integer pageSize) {
        Task<AnnotatedData<PlayerBuffer>> task = getPlayersClient().loadMoreRecentlyPlayedWithPlayers(pageSize);
        task.addOnSuccessListener(playerBufferAnnotatedData -> {
            PlayerBuffer pb = playerBufferAnnotatedData.get();

            Iterator<Player> players = pb.iterator();
            JSONArray players_arr = new JSONArray();

            while (players.hasNext()) {
                players_arr.put(convertPlayerToJson(players.next()));
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MORE_RECENT_PLAYED_WITH_PLAYERS, players_arr.toString());
            // The buffer is released only after every player is serialized, because the Player
            // objects it hands out are valid only until release.
            pb.release();
        }).addOnFailureListener(e -> {
            toTrace("player_loadMoreRecentlyPlayedWithPlayers: " + e.getMessage());
            JSONArray players_arr = new JSONArray();
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MORE_RECENT_PLAYED_WITH_PLAYERS, players_arr.toString());
        });
    }

    /**
     * Loads the first page of recently met players; it uses a different event from the "more"
     * variant so the AIR side can tell a fresh page from an added one.
     */
    private void player_loadRecentlyPlayedWithPlayers(Integer pageSize, Boolean forceReload) {
        Task<AnnotatedData<PlayerBuffer>> task = getPlayersClient().loadRecentlyPlayedWithPlayers(pageSize, forceReload);
        task.addOnSuccessListener(playerBufferAnnotatedData -> {
            PlayerBuffer pb = playerBufferAnnotatedData.get();

            Iterator<Player> players = pb.iterator();
            JSONArray players_arr = new JSONArray();

            while (players.hasNext()) {
                players_arr.put(convertPlayerToJson(players.next()));
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.RECENT_PLAYED_WITH_PLAYERS, players_arr.toString());
            pb.release();
        }).addOnFailureListener(e -> {
            toTrace("player_loadRecentlyPlayedWithPlayers: " + e.getMessage());
            JSONArray players_arr = new JSONArray();
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.RECENT_PLAYED_WITH_PLAYERS, players_arr.toString());
        });
    }

    /**
     * Precondition: the init command has run and the sign-in extension holds an account. Callbacks
     * are registered on every call, and the player is fetched only when none is stored.
     */
    private void toConnect() {

        if (!isInitCalled) {
            return;
        }

        // Without an account, CONNECT_FAILURE is sent with guidance text and no client is created.
        if (com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT == null) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CONNECT_FAILURE, "GOOGLE_ACCOUNT is missing, use GoogleSignIn ANE and login the user first");
            return;
        }

        getInvitationsClient().registerInvitationCallback(_invitationCallback);
        getTurnBasedClient().registerTurnBasedMatchUpdateCallback(_turnBasedMatchUpdateCallback);

        // Calling init again while connected registers the callbacks but sends no second
        // CONNECT_SUCCESS, because the player is already stored.
        if (_currPlayer == null) {
            getPlayersClient().getCurrentPlayer().addOnSuccessListener(player -> {
                _currPlayer = player;
                // The stored vertical gravity is combined with horizontal centering; for example,
                // BOTTOM gives BOTTOM|CENTER_HORIZONTAL.
                getGamesClient().setGravityForPopups(_gravity | Gravity.CENTER_HORIZONTAL);
                // Popups are attached to the activity's decor view so they can show over the AIR
                // content.
                getGamesClient().setViewForPopups(_activity.getWindow().getDecorView());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CONNECT_SUCCESS, convertPlayerToJson(_currPlayer).toString());
                // The activation hint is checked only after the player is known, so any invitation
                // or match it holds arrives after CONNECT_SUCCESS.
                getActivationHint();
            }).addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CONNECT_FAILURE, e.getMessage()));
        }
    }

    /**
     * Does nothing unless init has run and an account exists, matching the preconditions of
     * toConnect.
     */
    private void toDisconnect() {
        if (!isInitCalled) {
            return;
        }

        if (com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT == null) {
            return;
        }

        getInvitationsClient().unregisterInvitationCallback(_invitationCallback);
        getTurnBasedClient().unregisterTurnBasedMatchUpdateCallback(_turnBasedMatchUpdateCallback);
        // Clearing the player makes the next toConnect fetch it again and send CONNECT_SUCCESS.
        _currPlayer = null;
    }

    /**
     * Only authority, path and scheme are kept; the query and fragment are not included.
     * loadImgFromUri rebuilds the URI from exactly these three parts.
     */
    private JSONObject convertUriToJson(Uri uri) {
        JSONObject result = new JSONObject();
        try {
            result.put("authority", uri.getAuthority());
            result.put("path", uri.getPath());
            result.put("scheme", uri.getScheme());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        toTrace("convertUriToJson: " + result.toString());
        return result;
    }

    /**
     * Sends the level number and its XP range; convertPlayerLevelInfoToJson uses it for both the
     * current and the next level.
     */
    private JSONObject convertPlayerLevelToJson(PlayerLevel level) {
        JSONObject result = new JSONObject();

        try {
            result.put("levelNumber", level.getLevelNumber());
            result.put("maxXp", level.getMaxXp());
            result.put("minXp", level.getMinXp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private JSONObject convertPlayerLevelInfoToJson(PlayerLevelInfo levelInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("currentXpTotal", levelInfo.getCurrentXpTotal());
            result.put("lastLevelUpTimestamp", levelInfo.getLastLevelUpTimestamp());
            result.put("isMaxLevel", levelInfo.isMaxLevel());
            result.put("currentLevel", convertPlayerLevelToJson(levelInfo.getCurrentLevel()));
            // The next level is sent even when isMaxLevel is true.
            result.put("nextLevel", convertPlayerLevelToJson(levelInfo.getNextLevel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Image URIs and title are included only when not null; the player id is sent under "id".
     */
    private JSONObject convertPlayerToJson(Player player) {

        JSONObject result = new JSONObject();
        try {
            if (player.getBannerImageLandscapeUri() != null)
                result.put("bannerLandscapeUri", convertUriToJson(player.getBannerImageLandscapeUri()));
            if (player.getBannerImagePortraitUri() != null)
                result.put("bannerPortraitUri", convertUriToJson(player.getBannerImagePortraitUri()));
            if (player.getHiResImageUri() != null)
                result.put("hiResImgUri", convertUriToJson(player.getHiResImageUri()));
            if (player.getIconImageUri() != null)
                result.put("iconImgUri", convertUriToJson(player.getIconImageUri()));
            result.put("displayName", player.getDisplayName());
            // The key "lastPlayedTimestamp" holds the last-played-with timestamp.
            result.put("lastPlayedTimestamp", player.getLastPlayedWithTimestamp());
            if (player.getLevelInfo() != null)
                result.put("levelInfo", convertPlayerLevelInfoToJson(player.getLevelInfo()));
            result.put("id", player.getPlayerId());
            result.put("retrievedTimestamp", player.getRetrievedTimestamp());
            if (player.getTitle() != null)
                result.put("title", player.getTitle());
            result.put("hasHiResImage", player.hasHiResImage());
            result.put("hasIconImage", player.hasIconImage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The hint bundle can hold an invitation, a turn-based match and snapshot metadata. Each is
     * checked on its own, so one bundle can send up to three events.
     */
    private void getActivationHint() {
        Task<Bundle> task = getGamesClient().getActivationHint();
        task.addOnSuccessListener(bundle -> {
            if (bundle != null) {
                Invitation invitation = bundle.getParcelable("invitation");

                if (invitation != null) MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_RECEIVED, convertInvitationToJson(invitation).toString());

                TurnBasedMatch match = bundle.getParcelable("turn_based_match");
                if (match != null) {
                    // A match from the hint becomes _currMatch so the getters can read it right
                    // away.
                    _currMatch = match;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, matchToJsonObject(_currMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                }

                SnapshotMetadata metadata = bundle.getParcelable("com.google.android.gms.games.SNAPSHOT_METADATA");
                if (metadata != null) {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_RECEIVED, convertSnapshotMetadataToJson(metadata).toString());
                }
            }
        }).addOnFailureListener(e -> {
            toTrace("getActivationHint onFailure: " + e.getMessage());
        });
    }

    private void events_loadByIds(Boolean forceReload, ArrayList<String> ids) {
        // The id list is copied into an array, because loadByIds takes the ids as separate
        // arguments.
        Task<AnnotatedData<EventBuffer>> task = getEventsClient().loadByIds(forceReload, ids.toArray(new String[0]));
        task.addOnSuccessListener(eventBufferAnnotatedData -> {
            EventBuffer eventBuffer = eventBufferAnnotatedData.get();
            Iterator<Event> events = eventBuffer.iterator();

            try {
                JSONObject result = new JSONObject();
                JSONArray data = new JSONArray();

                while (events.hasNext()) {
                    Event event = events.next();
                    // Each event becomes an object with its description, id, value, formatted
                    // value, name, icon URI and visibility.
                    data.put(_holder.convertEventToJson(event));
                }

                result.put("data", data);
                result.put("status", 0);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EVENTS_LOAD_RESULT, result.toString());
            } catch (JSONException e) {
                _holder.toTrace(e.getMessage());
            }
            // Released outside the try, so the buffer is freed even when building the JSON fails.
            eventBuffer.release();
        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EVENTS_LOAD_RESULT, result.toString());
            } catch (JSONException e1) {
                _holder.toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Same result shape as events_loadByIds, on the same EVENTS_LOAD_RESULT event, so the AIR side
     * cannot tell the two loads apart by payload.
     */
    private void events_load(Boolean forceReload) {
        Task<AnnotatedData<EventBuffer>> task = getEventsClient().load(forceReload);
        task.addOnSuccessListener(eventBufferAnnotatedData -> {
            EventBuffer eventBuffer = eventBufferAnnotatedData.get();
            Iterator<Event> events = eventBuffer.iterator();

            try {
                JSONObject result = new JSONObject();
                JSONArray data = new JSONArray();

                while (events.hasNext()) {
                    Event event = events.next();
                    data.put(_holder.convertEventToJson(event));
                }

                result.put("status", 0);
                result.put("data", data);

                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EVENTS_LOAD_RESULT, result.toString());
            } catch (JSONException e) {
                _holder.toTrace(e.getMessage());
            }
            eventBuffer.release();
        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EVENTS_LOAD_RESULT, result.toString());
            } catch (JSONException e1) {
                _holder.toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Fire and forget: no event is sent back to the AIR side.
     */
    private void events_increment(String eventId, Integer incrementAmount) {
        getEventsClient().increment(eventId, incrementAmount);
    }

    /**
     * Match data is encoded as UTF-8. results must be a JSON array of objects with participantId,
     * result and placing; for example, [{"participantId":"p1","result":0,"placing":1}] gives one
     * ParticipantResult.
     */
    private void turnBasedMatch_takeTurn(String matchId, String data, String results, String pendingParticipantId) {
        List<ParticipantResult> participantResults = new ArrayList<>();
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);

        // A parse error stops the loop but keeps the results already added, so a bad second
        // element still sends the first.
        try {
            JSONArray array = new JSONArray(results);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ParticipantResult res = new ParticipantResult(
                        obj.getString("participantId"),
                        obj.getInt("result"),
                        obj.getInt("placing"));

                participantResults.add(res);
            }
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        // With no parsed results, the overload without results is used.
        if (participantResults.size() > 0) {
            getTurnBasedClient().takeTurn(matchId, bytes, pendingParticipantId, participantResults)
                    .addOnSuccessListener(turnBasedMatch -> {
                        // The updated match replaces _currMatch so the getters read the new turn
                        // data.
                        _holder._currMatch = turnBasedMatch;
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                    })
                    .addOnFailureListener(e -> {
                        // A failure sends only status -1, with no matchId.
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(null, -1).toString());
                    });
        } else {
            getTurnBasedClient().takeTurn(matchId, bytes, pendingParticipantId)
                    .addOnSuccessListener(turnBasedMatch -> {
                        _holder._currMatch = turnBasedMatch;
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                    })
                    .addOnFailureListener(e -> {
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(null, -1).toString());
                    });
        }
    }

    /**
     * Unlike most match events, a rematch sends the new match's real status.
     */
    private void turnBasedMatch_rematch(String matchId) {
        getTurnBasedClient().rematch(matchId)
                .addOnSuccessListener(turnBasedMatch -> {
                    _holder._currMatch = turnBasedMatch;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), turnBasedMatch.getStatus()).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * On success, _matches is rebuilt from the completed, my-turn and their-turn buckets, and only
     * the match ids go into the event, grouped by bucket.
     */
    private void turnBasedMatch_loadMatchesByStatus(Integer invitationSortOrder, ArrayList<Integer> matchTurnStatus) {
        getTurnBasedClient().loadMatchesByStatus(invitationSortOrder, convertArrayToPrimitiveIntegers(matchTurnStatus))
                .addOnSuccessListener(turnBasedMatchBufferAnnotatedData -> {
            // Cleared only on success, so a failed load keeps the previous list for verifyMatch.
            _matches.clear();

            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray completed = new JSONArray();
            JSONArray myTurn = new JSONArray();
            JSONArray theirTurn = new JSONArray();

            try {
                result.put("status", 0);
                // data is attached before the arrays are filled. This works because JSONObject
                // keeps references, so ids added later appear in the output.
                result.put("data", data);

                data.put("completedMatches", completed);
                data.put("myTurnMatches", myTurn);
                data.put("theirTurnMatches", theirTurn);
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }

            // Each bucket may be null and is checked separately before it is read.
            TurnBasedMatchBuffer cmpBuff = turnBasedMatchBufferAnnotatedData.get().getCompletedMatches();
            TurnBasedMatchBuffer myBuff = turnBasedMatchBufferAnnotatedData.get().getMyTurnMatches();
            TurnBasedMatchBuffer theirBuff = turnBasedMatchBufferAnnotatedData.get().getTheirTurnMatches();
            Iterator<TurnBasedMatch> it;

            if (cmpBuff != null) {
                it = cmpBuff.iterator();

                while (it.hasNext()) {
                    TurnBasedMatch m = it.next();
                    // Adding each match to _matches lets verifyMatch find it by id later.
                    _matches.add(m);
                    completed.put(m.getMatchId());
                }

                cmpBuff.release();
            }

            if (myBuff != null) {
                it = myBuff.iterator();

                while (it.hasNext()) {
                    TurnBasedMatch m = it.next();
                    _matches.add(m);
                    myTurn.put(m.getMatchId());
                }

                myBuff.release();
            }

            if (theirBuff != null) {
                it = theirBuff.iterator();

                while (it.hasNext()) {
                    TurnBasedMatch m = it.next();
                    _matches.add(m);
                    theirTurn.put(m.getMatchId());
                }

                theirBuff.release();
            }

            // The full result is written to the trace before it is dispatched.
            toTrace("TURN_BASED_MATCHES_LOAD: " + result.toString());
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCHES_LOAD, result.toString());
        }).addOnFailureListener(e -> {
            JSONObject result = new JSONObject();

            try {
                // A failure sends only status -1, with no msg.
                result.put("status", -1);
            } catch (JSONException ex) {
                toTrace(ex.getMessage());
            }

            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCHES_LOAD, result.toString());
        });
    }

    /**
     * The loaded match becomes _currMatch, and the event sends only its id and the fixed status
     * constant.
     */
    private void turnBasedMatch_loadMatch(String matchId) {
        getTurnBasedClient().loadMatch(matchId)
                .addOnSuccessListener(turnBasedMatchAnnotatedData -> {
                    _holder._currMatch = turnBasedMatchAnnotatedData.get();
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LOAD, _holder.matchToJsonObject(turnBasedMatchAnnotatedData.get().getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LOAD, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * Opens the match inbox; the choice comes back through the RC_MATCH_INBOX branch of
     * onActivityResult.
     */
    private void turnBasedMatch_showNativeWindowInbox() {

        Task<Intent> task = getTurnBasedClient().getInboxIntent();

        task.addOnSuccessListener(intent -> {
            _activity.startActivityForResult(intent, RC_MATCH_INBOX);
        }).addOnFailureListener(e -> {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURNBASED_WINDOW_INBOX_INTENT_FAILURE, e.getMessage());
        });
    }

    /**
     * On success the event echoes the requested matchId with status 0, because the task returns no
     * match.
     */
    private void turnBasedMatch_leaveMatchWithParticipant(String matchId, String participantId) {
        getTurnBasedClient().leaveMatchDuringTurn(matchId, participantId)
                .addOnSuccessListener(v -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(matchId, 0).toString()))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(null, -1).toString()));
    }

    /**
     * Same event and payload as the other leave variants; this one calls leaveMatch with no
     * participant argument.
     */
    private void turnBasedMatch_leaveMatchWithEmptyParticipant(String matchId) {
        getTurnBasedClient().leaveMatch(matchId)
                .addOnSuccessListener(v -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(matchId, 0).toString()))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(null, -1).toString()));
    }

    /**
     * Passes null as the pending participant to leaveMatchDuringTurn.
     */
    private void turnBasedMatch_leaveMatchWithNullParticipant(String matchId) {
        getTurnBasedClient().leaveMatchDuringTurn(matchId, null)
                .addOnSuccessListener(v -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(matchId, 0).toString()))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_LEAVE, _holder.matchToJsonObject(null, -1).toString()));
    }

    /**
     * Parses results the same way as takeTurn, but always calls the overload that takes results,
     * even with an empty list.
     */
    private void turnBasedMatch_finishMatchWithData(String matchId, String data, String results) {

        List<ParticipantResult> participantResults = new ArrayList<>();
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);

        try {
            JSONArray array = new JSONArray(results);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ParticipantResult res = new ParticipantResult(
                        obj.getString("participantId"),
                        obj.getInt("result"),
                        obj.getInt("placing"));

                participantResults.add(res);
            }
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        getTurnBasedClient().finishMatch(matchId, bytes, participantResults)
                .addOnSuccessListener(turnBasedMatch -> {
                    _holder._currMatch = turnBasedMatch;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * Finishes without new data or results; the event is the same as for a finish with data.
     */
    private void turnBasedMatch_finishMatch(String matchId) {
        getTurnBasedClient().finishMatch(matchId)
                .addOnSuccessListener(turnBasedMatch -> {
                    _holder._currMatch = turnBasedMatch;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_UPDATE, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * Sends the plain string "0" or "-1", not JSON.
     */
    private void turnBasedMatch_dismissMatch(String matchId) {
        getTurnBasedClient().dismissMatch(matchId)
                .addOnSuccessListener(aVoid -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_DISMISS, 0 + ""))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_DISMISS, -1 + ""));
    }

    /**
     * The cancel task returns an id string, which is sent as the matchId with status 0.
     */
    private void turnBasedMatch_cancelMatch(String matchId) {
        getTurnBasedClient().cancelMatch(matchId)
                .addOnSuccessListener(string -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_CANCEL, _holder.matchToJsonObject(string, 0).toString()))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_CANCEL, _holder.matchToJsonObject(null, -1).toString()));
    }

    /**
     * Like the decline below, this sends "0" or "-1" as plain text.
     */
    private void turnBasedMatch_dismissInvitation(String invitationId) {
        getTurnBasedClient().dismissInvitation(invitationId)
                .addOnSuccessListener(aVoid -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DISMISS_INVITATION_RESULT, 0 + ""))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DISMISS_INVITATION_RESULT, -1 + ""));
    }

    private void turnBasedMatch_declineInvitation(String invitationId) {
        getTurnBasedClient().declineInvitation(invitationId)
                .addOnSuccessListener(aVoid -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DECLINE_INVITATION_RESULT, 0 + ""))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DECLINE_INVITATION_RESULT, -1 + ""));
    }

    /**
     * An accepted invitation's match becomes _currMatch and is announced with its real status.
     */
    private void turnBasedMatch_acceptInvitation(String invitationId) {
        getTurnBasedClient().acceptInvitation(invitationId)
                .addOnSuccessListener(turnBasedMatch -> {
                    _holder._currMatch = turnBasedMatch;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), turnBasedMatch.getStatus()).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * Sends the size as plain text on completion, or "-1" if the task failed; for example, a
     * result of 4096 is sent as "4096".
     */
    private void turnBasedMatch_maxMatchDataSize() {
        getTurnBasedClient().getMaxMatchDataSize()
                .addOnCompleteListener(task -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MAX_MATCH_DATA_SIZE, (task.isSuccessful() ? task.getResult() : -1) + ""));
    }

    /**
     * Auto-match criteria are added only when both player counts are positive. For example, min 1
     * and max 1 with bitmask 0 requests one auto-matched opponent, while min 0 makes the match
     * invite-only.
     */
    private void turnBasedMatch_createMatch(Integer minPlayers, Integer maxPlayers, Integer exBitMask, Integer variant, ArrayList<String> invitedPlayersIds) {

        TurnBasedMatchConfig.Builder tbmc = TurnBasedMatchConfig.builder();

        Bundle autoMatchCriteria = null;
        // These traces show the raw arguments before the config is built.
        toTrace("$minPlayers: " + minPlayers);
        toTrace("$maxPlayers: " + maxPlayers);
        toTrace("$bitmask: " + exBitMask);
        toTrace("$variant: " + variant);
        if (minPlayers > 0 && maxPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, exBitMask);
            tbmc.setAutoMatchCriteria(autoMatchCriteria);
        }

        tbmc.setVariant(variant);

        // Invited players are added only when the list is not empty.
        if (invitedPlayersIds.size() > 0) {
            tbmc.addInvitedPlayers(invitedPlayersIds);
        }

        TurnBasedMatchConfig tbmConfig = tbmc.build();

        getTurnBasedClient().createMatch(tbmConfig)
                .addOnSuccessListener(turnBasedMatch -> {
                    _holder._currMatch = turnBasedMatch;
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(turnBasedMatch.getMatchId(), turnBasedMatch.getStatus()).toString());
                })
                .addOnFailureListener(e -> {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURN_BASED_MATCH_AVAILABLE, _holder.matchToJsonObject(null, -1).toString());
                });
    }

    /**
     * The bitmask and variant are stored only after the window intent is obtained; the players
     * chosen come back through the RC_INVITING_PLAYERS branch.
     */
    private void showNativeWindowSelectOpponents(Integer minPlayers, Integer maxPlayers, boolean allowAutoMatch, Integer bitmask, Integer variant) {

        Task<Intent> task = getTurnBasedClient().getSelectOpponentsIntent(minPlayers, maxPlayers, allowAutoMatch);

        task.addOnSuccessListener(intent -> {
            _invitePlayersBitmask = bitmask;
            _invitePlayersVariant = variant;
            _activity.startActivityForResult(intent, RC_INVITING_PLAYERS);
        }).addOnFailureListener(e -> {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TURNBASED_WINDOW_SELECT_OPPONENTS_INTENT_FAILURE, e.getMessage());
        });
    }

    /**
     * Like the getters that follow, it looks the match up with verifyMatch and falls back to a
     * default (false, 0 or "") for an unknown id.
     */
    private Boolean turnBasedMatch_isLocallyModified(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.isLocallyModified();
        }
        return false;
    }

    private int turnBasedMatch_version(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getVersion();
        }
        return 0;
    }

    private int turnBasedMatch_variant(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getVariant();
        }
        return 0;
    }

    private int turnBasedMatch_turnStatus(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getTurnStatus();
        }
        return 0;
    }

    private int turnBasedMatch_status(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getStatus();
        }
        return 0;
    }

    private String turnBasedMatch_rematchId(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getRematchId();
        }
        return "";
    }

    /**
     * The previous match's bytes are decoded with the platform default charset, which on Android
     * is UTF-8, so text stored by takeTurn decodes back correctly.
     */
    private String turnBasedMatch_previousMatchData(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            if (m.getPreviousMatchData() != null)
                return new String(m.getPreviousMatchData());
        }
        return "";
    }

    private String turnBasedMatch_pendingParticipantId(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getPendingParticipantId();
        }
        return "";
    }

    private int turnBasedMatch_matchNumber(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getMatchNumber();
        }
        return 0;
    }

    private String turnBasedMatch_lastUpdaterId(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getLastUpdaterId();
        }
        return "";
    }

    private Long turnBasedMatch_lastUpdatedTimestamp(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getLastUpdatedTimestamp();
        }
        return 0L;
    }

    private String turnBasedMatch_descriptionParticipantId(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getDescriptionParticipantId();
        }
        return "";
    }

    /**
     * Returns an empty string when the match is unknown or has no description participant.
     */
    private String turnBasedMatch_descriptionParticipant(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            Participant participant = m.getDescriptionParticipant();
            return participant == null ? "" : convertParticipantToJson(participant).toString();
        }
        return "";
    }

    private String turnBasedMatch_description(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getDescription();
        }
        return "";
    }

    /**
     * Decodes the match data the same way as previousMatchData; a null data array gives an empty
     * string.
     */
    private String turnBasedMatch_data(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            if (m.getData() != null)
                return new String(m.getData());
        }
        return "";
    }

    private String turnBasedMatch_creatorId(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getCreatorId();
        }
        return "";
    }

    private Long turnBasedMatch_creationTimestamp(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getCreationTimestamp();
        }
        return 0L;
    }

    private int turnBasedMatch_availableAutoMatchSlots(String matchId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getAvailableAutoMatchSlots();
        }
        return 0;
    }

    /**
     * Returns -1 for an unknown match, unlike the other int getters, which return 0.
     */
    private int turnBasedMatch_getParticipantStatus(String matchId, String participantId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null)
            return m.getParticipantStatus(participantId);
        return -1;
    }

    /**
     * Returns an empty list for an unknown match, so the AIR side always receives an array.
     */
    private ArrayList<String> turnBasedMatch_getParticipantIds(String matchId) {

        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getParticipantIds();
        }

        return new ArrayList<>();
    }

    private String turnBasedMatch_getParticipantId(String matchId, String externalParticipantId) {
        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return m.getParticipantId(externalParticipantId);
        }
        return "";
    }

    private String turnBasedMatch_getParticipant(String matchId, String participantId) {

        TurnBasedMatch m = verifyMatch(matchId);
        if (m != null) {
            return convertParticipantToJson(m.getParticipant(participantId)).toString();
        }

        return "";
    }

    private Boolean turnBasedMatch_canRematch(String matchId) {

        TurnBasedMatch m = verifyMatch(matchId);

        if (m != null) {
            return m.canRematch();
        }

        return false;
    }

    /**
     * Every pending invitation is serialized like callback invitations and sent as "data" with
     * status 0.
     */
    private void invitations_load(Integer invitationSortOrder) {
        Task<AnnotatedData<InvitationBuffer>> task = getInvitationsClient().loadInvitations(invitationSortOrder);
        task.addOnSuccessListener(annotatedData -> {

            InvitationBuffer ib = annotatedData.get();
            Iterator<Invitation> it = ib.iterator();

            try {
                JSONObject result = new JSONObject();
                JSONArray data = new JSONArray();
                while (it.hasNext()) {
                    Invitation inv = it.next();
                    data.put(_holder.convertInvitationToJson(inv));
                }
                result.put("status", 0);
                result.put("data", data);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_LOAD_RESULT, result.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
            // Released after the loop and outside the try, so the buffer is freed even if building
            // the JSON fails.
            ib.release();
        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_LOAD_RESULT, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Opens the invitation inbox; an accepted invitation comes back through the
     * RC_INVITATION_INBOX branch.
     */
    private void invitations_showNativeWindow() {

        Task<Intent> task = getInvitationsClient().getInvitationInboxIntent();

        task.addOnSuccessListener(intent -> {
            _activity.startActivityForResult(intent, RC_INVITATION_INBOX);
        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITATION_INBOX_WINDOW_FAILURE, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * The result is only written to the trace; no event reaches the AIR side for a real-time
     * dismiss or decline.
     */
    private void realTime_dismissInvitation(String invitationId) {
        getRealTimeClient().dismissInvitation(invitationId)
                .addOnSuccessListener(v -> toTrace("realTime_dismissInvitation onSuccess"))
                .addOnFailureListener(e -> toTrace("realTime_dismissInvitation onFailure: " + e.getMessage()));
    }

    private void realTime_declineInvitation(String invitationId) {
        getRealTimeClient().declineInvitation(invitationId)
                .addOnSuccessListener(v -> toTrace("realTime_declineInvitation onSuccess"))
                .addOnFailureListener(e -> toTrace("realTime_declineInvitation onFailure: " + e.getMessage()));
    }

    /**
     * Same flow as the turn-based select-opponents window, but a failure is sent as JSON on
     * INVITE_PLAYERS_WINDOW_FAILURE.
     */
    private void showNativeWindowInvitePlayers(Integer minPlayers, Integer maxPlayers, boolean allowAutoMatch, Integer bitmask, Integer variant) {

        Task<Intent> task = getRealTimeClient().getSelectOpponentsIntent(minPlayers, maxPlayers, allowAutoMatch);

        task.addOnSuccessListener(intent -> {
            _invitePlayersBitmask = bitmask;
            _invitePlayersVariant = variant;
            _activity.startActivityForResult(intent, RC_INVITING_PLAYERS);
        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.INVITE_PLAYERS_WINDOW_FAILURE, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Keep-screen-on is cleared first whether or not a room exists. A successful leave is only
     * traced here; REAL_TIME_ROOM_LEFT for it comes later from onLeftRoom.
     */
    private void realTime_leaveRoom(String roomId) {
        _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaves using the stored config and the roomId the caller passed.
        if (_currRoom != null)
            getRealTimeClient().leave(_joinedRoomConfig, roomId)
                    .addOnSuccessListener(v -> toTrace("realTime_leaveRoom onSuccess"))
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("status", -1);
                            obj.put("roomId", roomId);
                            obj.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_LEFT, obj.toString());
                        } catch (JSONException ee) {
                            toTrace(ee.getMessage());
                        }
                    });
        else {
            // With no room, REAL_TIME_ROOM_LEFT is sent at once with status -1, and no onLeftRoom
            // follows.
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("roomId", roomId);
                obj.put("msg", "_currRoom is null");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAL_TIME_ROOM_LEFT, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }
    }

    /**
     * Clears the code-dismissal flag so a later user dismissal is reported with its real result.
     */
    private void showNativeWaitingRoom(String roomId, Integer minParticipantsToStart) {
        _waitingRoomFinishedFromCode = false;

        // A negative minimum is raised to 0; for example, -3 becomes 0.
        if (minParticipantsToStart < 0)
            minParticipantsToStart = 0;

        if (_currRoom == null) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", "_currRoom is null");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_WINDOW_FAILURE, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        } else {
            // The window opens only for the room stored here; a different id is reported as a
            // failure.
            if (_currRoom.getRoomId().equals(roomId)) {
                getRealTimeClient().getWaitingRoomIntent(_currRoom, minParticipantsToStart)
                        .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_WAITING_ROOM))
                        .addOnFailureListener(e -> {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("status", -1);
                                obj.put("msg", e.getMessage());
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_WINDOW_FAILURE, obj.toString());
                            } catch (JSONException ee) {
                                toTrace(ee.getMessage());
                            }
                        });

            } else {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "$roomId does not match");
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.WAITING_ROOM_WINDOW_FAILURE, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a config with this object as message listener, the room status callback, the default
     * variant and the invitation to accept. It is stored for the later leave, and the join result
     * arrives through onJoinedRoom.
     */
    private void realTime_joinRoom(String invitationId) {
        RoomConfig.Builder rcb = RoomConfig.builder(_roomUpdateCallback);
        rcb.setOnMessageReceivedListener(this);
        rcb.setRoomStatusUpdateCallback(_roomStatusUpdateCallback);
        rcb.setVariant(Room.ROOM_VARIANT_DEFAULT);
        rcb.setInvitationIdToAccept(invitationId);
        _joinedRoomConfig = rcb.build();

        // Success and failure of the join request are only traced; the AIR side learns the outcome
        // from REAL_TIME_ROOM_JOINED.
        getRealTimeClient().join(_joinedRoomConfig)
                .addOnSuccessListener(v -> toTrace("Games.getRealTimeMultiplayerClient.join > onSuccess"))
                .addOnFailureListener(e -> {
                    toTrace("Games.getRealTimeMultiplayerClient.join > onFailure: " + e.getMessage());
                });

        // Keeps the screen on while in the room; realTime_leaveRoom clears the flag.
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Same config as joining, but with auto-match criteria, a variant and invitees. The creation
     * outcome arrives through onRoomCreated.
     */
    private void realTime_createRoom(Integer minPlayers, Integer maxPlayers, Integer exBitMask, Integer variant, ArrayList<String> invitedPlayersIds) {

        RoomConfig.Builder rcb = RoomConfig.builder(_roomUpdateCallback);
        rcb.setOnMessageReceivedListener(this);
        rcb.setRoomStatusUpdateCallback(_roomStatusUpdateCallback);

        Bundle autoMatchCriteria = null;
        toTrace("minP: " + minPlayers + "maxP: " + maxPlayers + "bitMask: " + exBitMask);
        toTrace("variant: " + variant);

        // Both counts must be positive to add auto-match; for example, min 0 and max 3 adds no
        // criteria and creates the room for invitees only.
        if (minPlayers > 0 && maxPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, exBitMask);
            rcb.setAutoMatchCriteria(autoMatchCriteria);
        }

        rcb.setVariant(variant);
        // Invitees are added only when the list is not empty.
        if (invitedPlayersIds.size() > 0)
            rcb.addPlayersToInvite(invitedPlayersIds);

        _joinedRoomConfig = rcb.build();

        getRealTimeClient().create(_joinedRoomConfig)
                .addOnSuccessListener(v -> toTrace("Games.getRealTimeMultiplayerClient.create > OnSuccess"))
                .addOnFailureListener(e -> toTrace("Games.getRealTimeMultiplayerClient.create > OnFailure: " + e.getMessage()));

        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sends the limit as "size" with status 0, or status -1 with msg.
     */
    private void snapshot_maxDataSize() {
        getSnapshotsClient().getMaxDataSize()
                .addOnSuccessListener(aLong -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", 0);
                        result.put("size", aLong);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_MAX_DATA_SIZE, result.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }


                }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_MAX_DATA_SIZE, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Same shape as the data-size query, on its own event.
     */
    private void snapshot_maxCoverImageSize() {
        getSnapshotsClient().getMaxCoverImageSize().addOnSuccessListener(aLong -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", 0);
                result.put("size", aLong);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_MAX_COVER_SIZE, result.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }


        }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_MAX_COVER_SIZE, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * The chosen save comes back through the RC_SAVED_GAMES branch; a failure to get the window is
     * sent as a plain message string.
     */
    private void snapshot_showNativeWindow(String title, Boolean allowAdd, Boolean allowDelete, Integer maxSnapshots) {
        getSnapshotsClient().getSelectSnapshotIntent(title, allowAdd, allowDelete, maxSnapshots)
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_SAVED_GAMES))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_WINDOW_FAILURE, e.getMessage()));
    }

    /**
     * maxResults is stored before the request so later pages reuse it as the page size argument.
     */
    private void leaderboards_loadTopScores(String leaderboardId, Integer span, Integer collection, Integer maxResults, Boolean forceReload) {
        scoreLoadCount = maxResults;
        getLeaderboardsClient().loadTopScores(leaderboardId, span, collection, scoreLoadCount, forceReload)
                .addOnSuccessListener(annotatedData -> {
                    // The score buffer is stored on the instance so loadMoreScores can pass it
                    // back.
                    _holder.scoresBuffer = annotatedData.get().getScores();
                    Iterator<LeaderboardScore> scores = _holder.scoresBuffer.iterator();
                    try {
                        JSONObject result = new JSONObject();
                        JSONArray data = new JSONArray();

                        while (scores.hasNext()) {
                            data.put(convertScoreToJson(scores.next()));
                        }
                        result.put("status", 0);
                        result.put("data", data);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                    // Released after every score is serialized, because buffer entries are valid
                    // only until release.
                    _holder.scoresBuffer.release();
                }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Passes the stored buffer and scoreLoadCount, followed by the command's integer, as the three
     * arguments of loadMoreScores.
     */
    private void leaderboards_loadMoreScores(Integer maxResults) {
        getLeaderboardsClient().loadMoreScores(scoresBuffer, scoreLoadCount, maxResults)
                .addOnSuccessListener(annotatedData -> {
                    // The new page's buffer replaces the stored one, so the next call continues
                    // from this page.
                    _holder.scoresBuffer = annotatedData.get().getScores();
                    Iterator<LeaderboardScore> scores = _holder.scoresBuffer.iterator();
                    try {
                        JSONObject result = new JSONObject();
                        JSONArray data = new JSONArray();
                        result.put("status", 0);

                        while (scores.hasNext()) {
                            data.put(convertScoreToJson(scores.next()));
                        }

                        result.put("data", data);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                    _holder.scoresBuffer.release();
                }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Same flow and event as loadTopScores, but the window is centered on the current player.
     */
    private void leaderboards_loadPlayerCenteredScores(String leaderboardId, Integer span, Integer collection, Integer maxResults, Boolean forceReload) {
        scoreLoadCount = maxResults;

        getLeaderboardsClient().loadPlayerCenteredScores(leaderboardId, span, collection, scoreLoadCount, forceReload)
                .addOnSuccessListener(annotatedData -> {
                    _holder.scoresBuffer = annotatedData.get().getScores();
                    Iterator<LeaderboardScore> scores = _holder.scoresBuffer.iterator();
                    try {
                        JSONObject result = new JSONObject();
                        JSONArray data = new JSONArray();
                        result.put("status", 0);

                        while (scores.hasNext()) {
                            data.put(convertScoreToJson(scores.next()));
                        }

                        result.put("data", data);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                    _holder.scoresBuffer.release();
                }).addOnFailureListener(e -> {
            try {
                JSONObject result = new JSONObject();
                result.put("status", -1);
                result.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_SCORES_RESULT, result.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * An empty id loads every leaderboard; any other id loads that one. Both answer with a "data"
     * array, so the AIR side parses one shape; for example, "" gives one entry per leaderboard.
     */
    private void leaderboards_loadMetadata(String leaderboardId, Boolean forceReload) {
        if (leaderboardId.length() > 0) {
            getLeaderboardsClient().loadLeaderboardMetadata(leaderboardId, forceReload)
                    .addOnSuccessListener(leaderboardAnnotatedData -> {

                        try {
                            JSONObject result = new JSONObject();
                            JSONArray data = new JSONArray();

                            data.put(convertLeaderboardToJson(leaderboardAnnotatedData.get()));

                            result.put("status", 0);
                            result.put("data", data);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_META_DATA_RESULT, result.toString());

                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    }).addOnFailureListener(e -> {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", -1);
                    result.put("msg", e.getMessage());
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_META_DATA_RESULT, result.toString());
                } catch (JSONException e1) {
                    toTrace(e1.getMessage());
                }
            });
        } else {
            getLeaderboardsClient().loadLeaderboardMetadata(forceReload)
                    .addOnSuccessListener(annotatedData -> {
                        LeaderboardBuffer leaderboards = annotatedData.get();
                        Iterator<Leaderboard> ite = leaderboards.iterator();

                        try {
                            JSONObject result = new JSONObject();
                            JSONArray data = new JSONArray();

                            while (ite.hasNext()) {
                                data.put(convertLeaderboardToJson(ite.next()));
                            }

                            result.put("status", 0);
                            result.put("data", data);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_META_DATA_RESULT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                        leaderboards.release();
                    }).addOnFailureListener(e -> {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", -1);
                    result.put("msg", e.getMessage());
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_META_DATA_RESULT, result.toString());
                } catch (JSONException e1) {
                    toTrace(e1.getMessage());
                }
            });
        }
    }

    /**
     * Sends display name, id, score order and, when present, the icon URI.
     */
    private JSONObject convertLeaderboardToJson(Leaderboard ld) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("displayName", ld.getDisplayName());
            obj.put("leaderboardId", ld.getLeaderboardId());
            obj.put("scoreOrder", ld.getScoreOrder());
            if (ld.getIconImageUri() != null)
                obj.put("iconImageUri", convertUriToJson(ld.getIconImageUri()));
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        return obj;
    }

    /**
     * A successful task with a null score is reported as status -1 with a fixed msg; a success
     * includes the requested leaderboardId.
     */
    private void leaderboards_loadCurrentPlayerScore(String leaderboardId, Integer span, Integer collection) {
        getLeaderboardsClient().loadCurrentPlayerLeaderboardScore(leaderboardId, span, collection)
                .addOnSuccessListener(leaderboardScoreAnnotatedData -> {

                    try {
                        JSONObject result = new JSONObject();
                        LeaderboardScore ls = leaderboardScoreAnnotatedData.get();
                        if (ls != null) {
                            result.put("status", 0);
                            result.put("leaderboardId", leaderboardId);
                            result.put("score", convertScoreToJson(ls));
                        } else {
                            result.put("status", -1);
                            result.put("msg", "LeaderboardScore is null");
                        }
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_PLAYER_SCORE_RESULT, result.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                })
                .addOnFailureListener(e -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", -1);
                        result.put("leaderboardId", leaderboardId);
                        result.put("msg", e.getMessage());
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_LOAD_PLAYER_SCORE_RESULT, result.toString());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }
                });
    }

    /**
     * The optional images and tag are left out when null; "timestamp" holds the score time in
     * milliseconds.
     */
    private JSONObject convertScoreToJson(LeaderboardScore score) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("displayRank", score.getDisplayRank());
            obj.put("displayScore", score.getDisplayScore());
            obj.put("rank", score.getRank());
            obj.put("rawScore", score.getRawScore());
            obj.put("scoreHolderDisplayName", score.getScoreHolderDisplayName());
            if (score.getScoreHolderHiResImageUri() != null)
                obj.put("scoreHolderHiResImageUri", convertUriToJson(score.getScoreHolderHiResImageUri()));
            if (score.getScoreHolderIconImageUri() != null)
                obj.put("scoreHolderIconImageUri", convertUriToJson(score.getScoreHolderIconImageUri()));
            if (score.getScoreTag() != null)
                obj.put("scoreTag", score.getScoreTag());
            obj.put("timestamp", score.getTimestampMillis());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        return obj;
    }

    /**
     * Only the immediate path sends an event, with the daily, weekly and all-time results; the
     * other path submits and reports nothing.
     */
    private void leaderboards_submitScore(Boolean immediate, String leaderboardId, Integer score, String scoreTag) {

        if (immediate) {
            getLeaderboardsClient().submitScoreImmediate(leaderboardId, score, scoreTag)
                    .addOnSuccessListener(scoreResult -> {

                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            result.put("leaderboardId", scoreResult.getLeaderboardId());
                            result.put("playerId", scoreResult.getPlayerId());
                            // Each span is converted separately, and a null result for a span
                            // becomes an empty object.
                            result.put("scoreToday", convertScoreResultToJson(scoreResult.getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY)));
                            result.put("scoreThisWeek", convertScoreResultToJson(scoreResult.getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY)));
                            result.put("scoreAllTime", convertScoreResultToJson(scoreResult.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME)));
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_SUBMIT_SCORE_RESULT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("leaderboardId", leaderboardId);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_SUBMIT_SCORE_RESULT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        } else {
            getLeaderboardsClient().submitScore(leaderboardId, score, scoreTag);
        }
    }


    /**
     * Returns an empty object for null, so every span key is always present in the submit result.
     */
    private JSONObject convertScoreResultToJson(ScoreSubmissionData.Result result) {
        JSONObject obj = new JSONObject();
        if (result != null) {
            try {
                obj.put("formattedScore", result.formattedScore);
                obj.put("newBest", result.newBest);
                obj.put("rawScore", result.rawScore);
                obj.put("scoreTag", result.scoreTag);
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }
        return obj;
    }

    /**
     * On failure, "ALL" in place of a leaderboard id marks that the all-leaderboards window
     * failed.
     */
    private void leaderboards_showNativeWindowAll() {
        getLeaderboardsClient().getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_LEADERBOARD_UI))
                .addOnFailureListener(e -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", -1);
                        result.put("msg", e.getMessage());
                        result.put("leaderboardId", "ALL");
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_WINDOW_FAILURE, result.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                });
    }

    /**
     * Opens one leaderboard for the given id and time span; closing it is reported through the
     * RC_LEADERBOARD_UI branch.
     */
    private void leaderboards_showNativeWindow(String leaderboardId, Integer span, Integer collection) {
        getLeaderboardsClient().getLeaderboardIntent(leaderboardId, span)
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_LEADERBOARD_UI))
                .addOnFailureListener(e -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", -1);
                        result.put("msg", e.getMessage());
                        result.put("leaderboardId", leaderboardId);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LEADERBOARDS_WINDOW_FAILURE, result.toString());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }
                });
    }

    /**
     * The immediate path reports isUnlocked true; the other path unlocks without any event.
     */
    private void achievements_unlock(Boolean immediate, String id) {
        if (immediate) {
            getAchievementsClient().unlockImmediate(id)
                    .addOnSuccessListener(aVoid -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            result.put("id", id);
                            result.put("isUnlocked", true);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("id", id);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        } else {
            getAchievementsClient().unlock(id);
        }
    }

    /**
     * The immediate path reports the task's boolean as isUnlocked, so the AIR side learns whether
     * setting the steps unlocked the achievement.
     */
    private void achievements_setSteps(Boolean immediate, String id, Integer steps) {
        if (immediate) {
            getAchievementsClient().setStepsImmediate(id, steps).addOnSuccessListener(aBoolean -> {
                toTrace("isUnlocked:::::::: " + aBoolean);
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", 0);
                    result.put("id", id);
                    result.put("isUnlocked", aBoolean);
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }).addOnFailureListener(e -> {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", -1);
                    result.put("id", id);
                    result.put("msg", e.getMessage());
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                } catch (JSONException e1) {
                    toTrace(e1.getMessage());
                }
            });
        } else {
            getAchievementsClient().setSteps(id, steps);
        }
    }

    /**
     * A reveal always reports isUnlocked false on success.
     */
    private void achievements_reveal(Boolean immediate, String id) {
        if (immediate) {
            getAchievementsClient().revealImmediate(id)
                    .addOnSuccessListener(aVoid -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            result.put("id", id);
                            result.put("isUnlocked", false);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("id", id);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        } else {
            getAchievementsClient().reveal(id);
        }
    }

    /**
     * Like setSteps, the immediate path reports whether the increment unlocked the achievement;
     * the other path sends no event.
     */
    private void achievements_increment(Boolean immediate, String id, Integer amount) {
        if (immediate) {

            getAchievementsClient()
                    .incrementImmediate(id, amount)
                    .addOnSuccessListener(aBoolean -> {
                        toTrace("isUnlocked:::::::: " + aBoolean);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            result.put("id", id);
                            result.put("isUnlocked", aBoolean);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("id", id);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_UPDATE_RESULT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        } else {
            getAchievementsClient().increment(id, amount);
        }
    }

    /**
     * Each achievement becomes one object in "data"; the step fields are real only for incremental
     * achievements.
     */
    private void achievements_load(Boolean forceReload) {
        getAchievementsClient()
                .load(forceReload)
                .addOnSuccessListener(annotatedData -> {
                    AchievementBuffer achievements = annotatedData.get();

                    Iterator<Achievement> ite = achievements.iterator();
                    JSONObject result = new JSONObject();
                    try {
                        result.put("status", 0);
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                    JSONArray data = new JSONArray();
                    while (ite.hasNext()) {
                        Achievement ac = ite.next();

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("id", ac.getAchievementId());
                            obj.put("description", ac.getDescription());
                            obj.put("lastUpdatedTimestamp", ac.getLastUpdatedTimestamp());
                            obj.put("name", ac.getName());
                            obj.put("state", ac.getState());
                            obj.put("type", ac.getType());
                            obj.put("xpValue", ac.getXpValue());
                            // Standard achievements get -1 steps. Putting null into a JSONObject
                            // removes the key, so the two formatted fields are missing from the
                            // output rather than null.
                            if (ac.getType() == Achievement.TYPE_INCREMENTAL) {
                                obj.put("currentSteps", ac.getCurrentSteps());
                                obj.put("totalSteps", ac.getTotalSteps());
                                obj.put("formattedCurrentSteps", ac.getFormattedCurrentSteps());
                                obj.put("formattedTotalSteps", ac.getFormattedTotalSteps());
                            } else {
                                obj.put("currentSteps", -1);
                                obj.put("totalSteps", -1);
                                obj.put("formattedCurrentSteps", null);
                                obj.put("formattedTotalSteps", null);
                            }
                            if (ac.getUnlockedImageUri() != null)
                                obj.put("unlockedImageUri", convertUriToJson(ac.getUnlockedImageUri()));
                            if (ac.getRevealedImageUri() != null)
                                obj.put("revealedImageUri", convertUriToJson(ac.getRevealedImageUri()));

                            data.put(obj);
                        } catch (JSONException e) {
                            // A failure on one achievement only skips that one, and the loop goes
                            // on with the rest.
                            toTrace(e.getMessage());
                        }
                    }

                    try {
                        result.put("data", data);
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }


                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_LOAD_RESULT, result.toString());
                    // Released after dispatch; the strings were already built, so nothing still
                    // reads the buffer.
                    achievements.release();
                })
                .addOnFailureListener(e -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("status", -1);
                        result.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENT_LOAD_RESULT, result.toString());
                });
    }

    /**
     * The window's close is reported through the RC_ACHIEVEMENT_UI branch; a failure sends a plain
     * message string.
     */
    private void achievements_showNativeWindow() {
        getAchievementsClient().getAchievementsIntent()
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACHIEVEMENTS_WINDOW_FAILURE, e.getMessage()));
    }

    /**
     * Codes are mapped to vertical gravity: 1 is CENTER, 2 is BOTTOM, anything else is TOP. The
     * stored value is also used again in toConnect; for example, 2 gives BOTTOM|CENTER_HORIZONTAL.
     */
    private void Games_setGravityForPopups(Integer gravity) {
        _gravity = Gravity.TOP;

        if (gravity == 1) {
            _gravity = Gravity.CENTER;
        } else if (gravity == 2) {
            _gravity = Gravity.BOTTOM;
        }

        getGamesClient().setGravityForPopups(_gravity | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Closing the settings window is reported through the RC_SETTING_WINDOW branch.
     */
    private void Games_getSettingsIntent() {
        getGamesClient().getSettingsIntent()
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_SETTING_WINDOW))
                .addOnFailureListener(e -> MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SETTINGS_WINDOW_FAILURE, e.getMessage()));
    }

    /**
     * Sends accountName with status 0, or status -1 with msg, on ACC_NAME.
     */
    private void Games_getCurrentAccountName() {

        getGamesClient().getCurrentAccountName()
                .addOnSuccessListener(s -> {

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("accountName", s);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACC_NAME, obj.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                })
                .addOnFailureListener(e -> {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", -1);
                        obj.put("msg", e.getMessage());
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.ACC_NAME, obj.toString());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }
                });
    }

    /**
     * Sends appId with status 0, or status -1 with msg, on APP_ID.
     */
    private void Games_getAppId() {

        getGamesClient().getAppId().addOnSuccessListener(s -> {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", 0);
                obj.put("appId", s);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.APP_ID, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }

        }).addOnFailureListener(e -> {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", -1);
                obj.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.APP_ID, obj.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }


    /**
     * An ImageLoader made from destination and key is passed to ImageManager.loadImage as the
     * listener for this URI.
     */
    private void loadImg(Uri uri, String destination, String key) {

        final ImageLoader imageLoader = new ImageLoader(destination, key);

        ImageManager imageManager = ImageManager.create(_activity);
        imageManager.loadImage(imageLoader, uri);

        toTrace("start loading: " + destination);
    }

    /**
     * Unboxes each Integer in order; a null element throws NullPointerException during unboxing.
     */
    private int[] convertArrayToPrimitiveIntegers(List<Integer> array) {
        int[] r = new int[array.size()];
        Iterator<Integer> i = array.iterator();
        for (int k = 0; k < r.length; k++) {
            r[k] = i.next(); // won't throw IndexOutOfBoundException
        }

        toTrace("convertArrayToPrimitiveIntegers = " + r);
        return r;
    }

    /**
     * The owner and game are nested as full JSON objects; the cover URI and device name are left
     * out when null.
     */
    private JSONObject convertSnapshotMetadataToJson(SnapshotMetadata metadata) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("coverImageAspectRatio", metadata.getCoverImageAspectRatio());
            if (metadata.getCoverImageUri() != null)
                obj.put("coverImageUri", convertUriToJson(metadata.getCoverImageUri()));
            obj.put("description", metadata.getDescription());
            if (metadata.getDeviceName() != null)
                obj.put("deviceName", metadata.getDeviceName());
            obj.put("gameMetadata", convertGameMetadataToJson(metadata.getGame()));
            obj.put("lastModifiedTimestamp", metadata.getLastModifiedTimestamp());
            obj.put("owner", convertPlayerToJson(metadata.getOwner()));
            obj.put("playedTime", metadata.getPlayedTime());
            obj.put("progressValue", metadata.getProgressValue());
            obj.put("uniqueName", metadata.getUniqueName());
            obj.put("hasChangePending", metadata.hasChangePending());
            obj.put("snapshotId", metadata.getSnapshotId());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * On IOException the exception message is returned in place of the content. The contents are
     * closed in both cases, so the snapshot cannot be read again after this.
     */
    private String readSnapshotContent(SnapshotContents contents) {
        String str = "";
        try {
            // Decoded with the default charset, the same one snapshot_save uses when it writes
            // content.getBytes().
            str = new String(contents.readFully());
        } catch (IOException e) {
            str = e.getMessage();
        }

        contents.close();

        return str;
    }

    /**
     * Sends the metadata together with the full text content; a conflict event uses this for both
     * snapshots.
     */
    private JSONObject convertSnapshotToJson(Snapshot snapshot) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("metadata", convertSnapshotMetadataToJson(snapshot.getMetadata()));
            obj.put("content", readSnapshotContent(snapshot.getSnapshotContents()));
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        return obj;
    }

    /**
     * The auto-match values are copied from the criteria bundle when it exists; otherwise all
     * three keys are -1, which tells the AIR side the room has no auto-match.
     */
    private JSONObject convertRoomToJsonObject(Room r) {
        JSONObject obj = new JSONObject();
        try {
            if (r.getAutoMatchCriteria() != null) {
                obj.put("max_automatch_players", r.getAutoMatchCriteria().get("max_automatch_players"));
                obj.put("min_automatch_players", r.getAutoMatchCriteria().get("min_automatch_players"));
                obj.put("exclusive_bit_mask", r.getAutoMatchCriteria().get("exclusive_bit_mask"));
            } else {
                obj.put("max_automatch_players", -1);
                obj.put("min_automatch_players", -1);
                obj.put("exclusive_bit_mask", -1);
            }
            obj.put("autoMatchWaitEstimateSeconds", r.getAutoMatchWaitEstimateSeconds());
            obj.put("creationTimestamp", r.getCreationTimestamp());
            obj.put("creatorId", r.getCreatorId());
            obj.put("description", r.getDescription());
            obj.put("roomId", r.getRoomId());
            obj.put("participantIds", new JSONArray(r.getParticipantIds()));
            obj.put("variant", r.getVariant());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        return obj;
    }

    /**
     * The inviter is serialized as a participant, including the player when there is one.
     */
    public JSONObject convertInvitationToJson(Invitation inv) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("availableAutoMatchSlots", inv.getAvailableAutoMatchSlots());
            obj.put("creationTimestamp", inv.getCreationTimestamp());
            obj.put("gameMetadata", convertGameMetadataToJson(inv.getGame()));
            obj.put("id", inv.getInvitationId());
            obj.put("invitationType", inv.getInvitationType());
            obj.put("inviter", convertParticipantToJson(inv.getInviter()));
            obj.put("variant", inv.getVariant());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * Builds the shared match payload. A null id leaves out matchId, which gives the failure shape
     * {"status":-1}.
     */
    public JSONObject matchToJsonObject(String matchId, int status) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("status", status);

            if (matchId != null)
                obj.put("matchId", matchId);
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * The icon URI is put in as the Uri object itself, not through convertUriToJson.
     */
    public JSONObject convertEventToJson(Event event) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("description", event.getDescription());
            obj.put("eventId", event.getEventId());
            obj.put("formattedValue", event.getFormattedValue());
            obj.put("iconImageUri", event.getIconImageUri());
            obj.put("name", event.getName());
            obj.put("value", event.getValue());
            obj.put("isVisible", event.isVisible());
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }


    /**
     * Writes the same three level fields as convertPlayerLevelToJson, in a different key order.
     */
    private JSONObject levelToJsonObject(PlayerLevel level) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("levelNumber", level.getLevelNumber());
            obj.put("minXp", level.getMinXp());
            obj.put("maxXp", level.getMaxXp());

        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * The flow is: send SAVE_STARTED, open or create the save with the given conflict policy, then
     * either report a conflict for snapshot_resolveConflict or write, commit and report
     * SAVE_ENDED.
     */
    private void snapshot_save(String name, String content, Bitmap cover, String description, long progress, long playedTime, int conflictPolicy) {
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_STARTED, name);
        // Clearing it first means a conflict left from an earlier operation cannot be resolved
        // against this save.
        conflictedResult = null;

        getSnapshotsClient().open(name, true, conflictPolicy)
                .addOnSuccessListener(conflictResult -> {
                    if (conflictResult.isConflict()) {
                        // The conflict is stored so a later snapshot_resolveConflict call with
                        // this conflictId can finish it.
                        conflictedResult = conflictResult.getConflict();
                        Snapshot serverSnapshot = conflictedResult.getSnapshot();
                        Snapshot conflictingSnapshot = conflictedResult.getConflictingSnapshot();
                        String conflictId = conflictedResult.getConflictId();

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("serverSnapshot", convertSnapshotToJson(serverSnapshot));
                            obj.put("conflictingSnapshot", convertSnapshotToJson(conflictingSnapshot));
                            obj.put("conflictId", conflictId);
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }

                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_CONFLICTED, obj.toString());
                    } else {
                        Snapshot snapshot = conflictResult.getData();

                        if (snapshot != null) {
                            // The content is written with the default charset before the metadata
                            // change is built and committed.
                            snapshot.getSnapshotContents().writeBytes(content.getBytes());
                            SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
                            if (cover != null)
                                builder.setCoverImage(cover);
                            builder.setDescription(description);
                            // -1 or less leaves progress unset, while 0 is written; played time
                            // follows the same rule.
                            if (progress > -1)
                                builder.setProgressValue(progress);
                            if (playedTime > -1)
                                builder.setPlayedTimeMillis(playedTime);
                            SnapshotMetadataChange metaChg = builder.build();
                            getSnapshotsClient().commitAndClose(snapshot, metaChg)
                                    .addOnSuccessListener(snapshotMetadata -> {
                                        try {
                                            JSONObject obj = new JSONObject();
                                            obj.put("status", 0);
                                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_ENDED, obj.toString());
                                        } catch (JSONException e) {
                                            toTrace(e.getMessage());
                                        }
                                    }).addOnFailureListener(e -> {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", -1);
                                    obj.put("msg", e.getMessage());
                                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_ENDED, obj.toString());
                                } catch (JSONException e1) {
                                    toTrace(e1.getMessage());
                                }
                            });
                        } else {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("status", -1);
                                obj.put("msg", "snapshot is null");
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_ENDED, obj.toString());
                            } catch (JSONException e) {
                                toTrace(e.getMessage());
                            }
                        }
                    }

                }).addOnFailureListener(e -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_ENDED, obj.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Opens with create enabled and the most-recently-modified policy, then sends getData(); the
     * stored conflict is cleared first, as in save.
     */
    private void snapshot_load(String name) {
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_LOAD_STARTED, name);
        conflictedResult = null;

        getSnapshotsClient().open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnSuccessListener(conflictResult -> {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("snapshot", convertSnapshotToJson(conflictResult.getData()));
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_LOAD_ENDED, obj.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                }).addOnFailureListener(e -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_LOAD_ENDED, obj.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Sends only the unique names of the saves, not their metadata.
     */
    private void snapshot_getList(boolean forceReload) {
        getSnapshotsClient().load(forceReload)
                .addOnSuccessListener(result -> {
                    SnapshotMetadataBuffer list = result.get();
                    Iterator<SnapshotMetadata> ite = list.iterator();
                    JSONArray arr = new JSONArray();

                    while (ite.hasNext()) {
                        SnapshotMetadata md = ite.next();
                        arr.put(md.getUniqueName());
                    }

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("list", arr);
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_GET_LIST, obj.toString());
                    } catch (JSONException e) {
                        toTrace(e.getMessage());
                    }
                    list.release();
                }).addOnFailureListener(e -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", e.getMessage());
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_GET_LIST, obj.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Only the stored conflict can be resolved, and only with its id. The given content becomes
     * the resolution contents, applied with the server snapshot's id and no metadata change.
     */
    private void snapshot_resolveConflict(String conflictId, String content) {
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_CONFLICT_RESOLVING_STARTED, conflictId);
        if (conflictedResult != null) {
            if (conflictedResult.getConflictId().equals(conflictId)) {
                String snapshotId = conflictedResult.getSnapshot().getMetadata().getSnapshotId();
                SnapshotContents resolutionContents = conflictedResult.getResolutionSnapshotContents();
                resolutionContents.writeBytes(content.getBytes());
                getSnapshotsClient().resolveConflict(conflictedResult.getConflictId(), snapshotId, SnapshotMetadataChange.EMPTY_CHANGE, resolutionContents)
                        .addOnSuccessListener(res -> {
                            // If resolving produces a new conflict, it replaces the stored one and
                            // SAVE_CONFLICTED is sent again, so the AIR side repeats the resolve
                            // with the new id.
                            if (res.isConflict()) {
                                conflictedResult = res.getConflict();
                                Snapshot serverSnapshot = conflictedResult.getSnapshot();
                                Snapshot conflictingSnapshot = conflictedResult.getConflictingSnapshot();
                                String conflictId2 = conflictedResult.getConflictId();

                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("serverSnapshot", convertSnapshotToJson(serverSnapshot));
                                    obj.put("conflictingSnapshot", convertSnapshotToJson(conflictingSnapshot));
                                    obj.put("conflictId", conflictId2);
                                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_SAVE_CONFLICTED, obj.toString());
                                } catch (JSONException e) {
                                    toTrace(e.getMessage());
                                }

                            } else {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", 0);
                                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_CONFLICT_RESOLVING_ENDED, obj.toString());
                                } catch (JSONException e) {
                                    toTrace(e.getMessage());
                                }
                            }
                        }).addOnFailureListener(e -> {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", -1);
                        obj.put("msg", e.getMessage());
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_CONFLICT_RESOLVING_ENDED, obj.toString());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }
                });
            } else {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "Conflict ID does not match!");
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_CONFLICT_RESOLVING_ENDED, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", "no conflict found to resolve!");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_CONFLICT_RESOLVING_ENDED, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        }
    }

    /**
     * Opens without creating, then deletes using the opened save's metadata. Every result carries
     * the name, and failures carry no msg.
     */
    private void snapshot_delete(String name) {
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_DELETE_STARTED, name);
        getSnapshotsClient().open(name, false)
                .addOnSuccessListener(conflictResult -> {
                    getSnapshotsClient().delete(conflictResult.getData().getMetadata())
                            .addOnSuccessListener(s -> {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", 0);
                                    obj.put("name", name);
                                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_DELETE_ENDED, obj.toString());
                                } catch (JSONException e) {
                                    toTrace(e.getMessage());
                                }
                            }).addOnFailureListener(e -> {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("status", -1);
                            obj.put("name", name);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_DELETE_ENDED, obj.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
                }).addOnFailureListener(e -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("name", name);
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SNAPSHOT_DELETE_ENDED, obj.toString());
            } catch (JSONException e1) {
                toTrace(e1.getMessage());
            }
        });
    }

    /**
     * Image URIs are put in as Uri objects, and the player is nested only when the participant has
     * one.
     */
    public JSONObject convertParticipantToJson(Participant p) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("displayName", p.getDisplayName());
            if (p.getHiResImageUri() != null)
                obj.put("hiResImageUri", p.getHiResImageUri());
            if (p.getIconImageUri() != null)
                obj.put("iconImageUri", p.getIconImageUri());
            obj.put("id", p.getParticipantId());

            if (p.getPlayer() != null)
                obj.put("player", convertPlayerToJson(p.getPlayer()));

        } catch (JSONException e) {
            toTrace(e.getMessage());
        }

        return obj;
    }

    /**
     * A reliable send can produce two events: MESSAGE_SENT_ID with the token once the send is
     * accepted, then MESSAGE_SENT from _reliableMsgSentCallback when delivery is confirmed. It
     * requires a stored room whose id matches roomId.
     */
    private void sendReliableMsg(String message, String roomId, String recipientId) {
        if (_currRoom == null) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", "_currRoom is null");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_SENT_ID, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        } else {
            if (_currRoom.getRoomId().equals(roomId)) {
                // The message is encoded as UTF-8, matching the decoding in
                // onRealTimeMessageReceived.
                byte[] bytes = message.getBytes(StandardCharsets.UTF_8);

                getRealTimeClient().sendReliableMessage(bytes, roomId, recipientId, _reliableMsgSentCallback)
                        .addOnSuccessListener(tokenId -> {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("status", 0);
                                obj.put("token", tokenId);
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_SENT_ID, obj.toString());
                            } catch (JSONException e) {
                                toTrace(e.getMessage());
                            }

                        }).addOnFailureListener(e -> {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", -1);
                        obj.put("msg", e.getMessage());
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_SENT_ID, obj.toString());
                    } catch (JSONException e1) {
                        toTrace(e1.getMessage());
                    }

                });

            } else {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", -1);
                    obj.put("msg", "$roomId does not match");
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_SENT_ID, obj.toString());
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }
        }
    }

    /**
     * An empty recipient list sends to every other participant. Unlike the reliable send, this
     * does not check the stored room before sending.
     */
    private void sendUnreliableMsg(String message, String roomId, List<String> recipients) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);

        if (recipients.size() < 1) {
            getRealTimeClient().sendUnreliableMessageToOthers(bytes, roomId)
                    .addOnSuccessListener(v -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_UNRELIABLE_SENT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_UNRELIABLE_SENT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        } else {
            getRealTimeClient().sendUnreliableMessage(bytes, roomId, recipients)
                    .addOnSuccessListener(v -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", 0);
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_UNRELIABLE_SENT, result.toString());
                        } catch (JSONException e) {
                            toTrace(e.getMessage());
                        }
                    })
                    .addOnFailureListener(e -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", -1);
                            result.put("msg", e.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MESSAGE_UNRELIABLE_SENT, result.toString());
                        } catch (JSONException e1) {
                            toTrace(e1.getMessage());
                        }
                    });
        }
    }

    /**
     * Looks in _currMatch first, then searches _matches in order; returns null when the id is in
     * neither.
     */
    private TurnBasedMatch verifyMatch(String matchId) {
        if (_currMatch != null && _currMatch.getMatchId().equals(matchId)) {
            return _currMatch;
        } else {
            for (int i = 0; i < _matches.size(); i++) {
                TurnBasedMatch m = _matches.get(i);
                if (m.getMatchId().equals(matchId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Traces are tagged with the library name and this class's simple name.
     */
    public void toTrace(String message) {
        com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConsts.ANE_NAME, this.getClass().getSimpleName(), message);
    }
}
