package com.zalvolio.gameservices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvolio.AirHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the game services tests share: AIR loads the extension and connects the signed-in player. */
abstract class GamesCase {
    AirHost air;

    static void signIn(boolean in) {
        com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT = in ? GoogleSignInAccount.createDefault() : null;
    }

    @Before
    public void connect() {
        signIn(true);
        air = new AirHost(new MyExtension());
        air.call("init");
    }

    // dismissed, its AirCommand (still a listener of the activity wrapper) ignores later state changes
    @After
    public void unload() {
        signIn(true);
        air.call("dismiss");
        MyExtension.AS3_CONTEXT = null;
    }

    JSONObject json(String code) throws JSONException {
        return new JSONObject(air.last(code));
    }

    /** Calls a command that opens a window: the window it started. */
    IntentForResult window(String command, Object... args) {
        air.call(command, args);
        return shadowOf(air.app.get()).getNextStartedActivityForResult();
    }

    /** The host answers the window. */
    void answer(IntentForResult window, int resultCode, Intent data) {
        shadowOf(air.app.get()).receiveResult(window.intent, resultCode, data);
        AirHost.idle();
    }
}
