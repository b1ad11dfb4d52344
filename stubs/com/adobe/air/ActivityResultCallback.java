/*
 * Stand-in for the Adobe AIR runtime's ActivityResultCallback (com.adobe.air): hears the results of
 * the activities that AIR's activity started.
 */
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
