/*
 * Part of the stand-in for Google Play Games services (not served): what a player shows (PlayerEntity
 * is the one implementation).
 */
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcelable;

public interface Player extends Parcelable {
    Uri getBannerImageLandscapeUri();

    Uri getBannerImagePortraitUri();

    Uri getHiResImageUri();

    Uri getIconImageUri();

    String getDisplayName();

    long getLastPlayedWithTimestamp();

    PlayerLevelInfo getLevelInfo();

    String getPlayerId();

    long getRetrievedTimestamp();

    String getTitle();

    boolean hasHiResImage();

    boolean hasIconImage();
}
