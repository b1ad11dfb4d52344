/*
 * Stand-in for Google Play services' image service, which the real ImageManager asks for each image
 * (Google Play services can't be had here). The device (the example, a test) registers it: it answers
 * the LOAD_IMAGE broadcast with a file descriptor of the asked file: or content: URI, or with none
 * when the URI can't be opened.
 */
package com.google.android.gms.common.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

public class LoadImageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.google.android.gms.common.images.LOAD_IMAGE";

    public static void register(Context context) {
        context.registerReceiver(new LoadImageReceiver(), new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getParcelableExtra("com.google.android.gms.extras.uri");
        ResultReceiver answer = intent.getParcelableExtra("com.google.android.gms.extras.resultReceiver");
        Bundle result = new Bundle();
        try {
            result.putParcelable("com.google.android.gms.extra.fileDescriptor",
                    context.getContentResolver().openFileDescriptor(uri, "r"));
        } catch (Exception e) {
            // no descriptor: the image can't be had
        }
        answer.send(0, result);
    }
}
