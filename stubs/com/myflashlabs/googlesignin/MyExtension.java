/*
 * Stand-in for the Google Sign-In extension that the app carries beside these two: only the field
 * that the game services read. The ActionScript side signs in by setting it; null is signed out.
 */
package com.myflashlabs.googlesignin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class MyExtension {
    public static GoogleSignInAccount GOOGLE_ACCOUNT;
}
