/*
 * Part of the stand-in for Google Play Games services (not served): a participant's result in a
 * turn-based match (result, placing).
 */
package com.google.android.gms.games.multiplayer;

public class ParticipantResult {
    public static final int MATCH_RESULT_UNINITIALIZED = -1;
    public static final int PLACING_UNINITIALIZED = -1;

    private final String participantId;
    private final int result;
    private final int placing;

    public ParticipantResult(String participantId, int result, int placing) {
        this.participantId = participantId;
        this.result = result;
        this.placing = placing;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getResult() {
        return result;
    }

    public int getPlacing() {
        return placing;
    }
}
