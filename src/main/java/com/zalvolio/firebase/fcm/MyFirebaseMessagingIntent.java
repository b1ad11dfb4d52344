/*
 * Relays a launch intent's extras to the app. On creation it logs every extra, packs all extras
 * into one JSON object and starts a VIEW intent whose URI has the package name as scheme and that
 * JSON as authority. It finishes itself once paused, and each lifecycle callback only traces its
 * name.
 */
package com.zalvolio.firebase.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingIntent extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toTrace("onCreate");

        final Bundle extras = getIntent().getExtras();
        // Null extras become an empty Bundle, so both loops run zero times and the data sent is
        // the JSON text {}.
        final Bundle intentBundle = extras == null ? new Bundle() : extras;
        for (String key : intentBundle.keySet()) {
            Object value = intentBundle.get(key);
            toTrace("key = " + key + " value = " + value);
        }

        // the extras are handed to the app as JSON in the authority of a VIEW intent
        JSONObject data = new JSONObject();
        for (String key : intentBundle.keySet()) {
            try {
                // JSONObject.wrap exists from API 19 and turns collections, arrays and maps into
                // JSON types, while older devices put the raw value. A JSONException only drops
                // that key, and the other keys are still sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    data.put(key, JSONObject.wrap(intentBundle.get(key)));
                    continue;
                }
                data.put(key, intentBundle.get(key));
            } catch(JSONException e) {
            }
        }

        toTrace("build intent start...");
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getPackageName());
        // Uri.Builder.authority percent-encodes the text, so a bundle with key k and value v gives
        // the encoded form of {"k":"v"} as the authority.
        builder.authority(data.toString());
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toTrace("build intent finished");

        toTrace("startActivity started...");
        startActivity( intent );
        toTrace("startActivity finished");
    }
    protected void onDestroy() {
        super.onDestroy();
        toTrace("onDestroy");
    }
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        toTrace("onNewIntent");
    }
    protected void onPause() {
        super.onPause();
        toTrace("onPause");
        // Finishing on pause closes this activity as soon as the started activity covers it, so it
        // does not stay in the back stack.
        finish();
    }
    protected void onRestart() {
        super.onRestart();
        toTrace("onRestart");
    }
    protected void onResume() {
        super.onResume();
        toTrace("onResume");
    }
    protected void onStart() {
        super.onStart();
        toTrace("onStart");
    }
    protected void onStop() {
        super.onStop();
        toTrace("onStop");
    }

    /**
     * If the AIR tracer call throws an Error, such as a class missing at runtime, the message goes
     * to logcat under ANE_NAME as ClassName|||message instead.
     */
    private void toTrace(String str){
        try{
            com.zalvolio.dependency.overrideAir.MyExtension.toTrace(Constants.ANE_NAME, this.getClass().getSimpleName(), str);
        }catch (Error err){
            Log.d(Constants.ANE_NAME, this.getClass().getSimpleName() + "|||" + str);
        }
    }
}
