/*
 * Part of the stand-in for Google Play Games services (not served): a player, either the signed-in one
 * (from its GoogleSignInAccount, its level from its achievements) or another one that multiplayer names.
 */
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class PlayerEntity implements Player {
    private final String playerId;
    private final String displayName;
    private final Uri imageUri;
    private final long lastPlayedWith;
    private final boolean signedInPlayer;
    private final long retrieved = System.currentTimeMillis();

    public PlayerEntity(String playerId, String displayName) { this(playerId, displayName, null, -1, false); }

    PlayerEntity(String playerId, String displayName, Uri imageUri, long lastPlayedWith, boolean signedInPlayer) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUri = imageUri;
        this.lastPlayedWith = lastPlayedWith;
        this.signedInPlayer = signedInPlayer;
    }

    /** The signed-in player: the same id for the same account, every time. */
    public static PlayerEntity signedIn(GoogleSignInAccount account) {
        String id = firstGiven(account.getId(), account.getEmail(), "me");
        String name = firstGiven(account.getDisplayName(), account.getEmail(), id);
        return new PlayerEntity(id, name, account.getPhotoUrl(), -1, true);
    }

    private static String firstGiven(String... values) {
        for (String value : values) if (value != null && !value.isEmpty()) return value;
        return null;
    }

    /**
     * The banner images are always null in this stub, whereas the real Player can give the
     * player's landscape and portrait banners.
     */
    @Override public Uri getBannerImageLandscapeUri() { return null; }
    @Override public Uri getBannerImagePortraitUri() { return null; }
    /**
     * The hi-res image and the icon are the same account photo URI here, unlike the real Player,
     * which gives two image sizes.
     */
    @Override public Uri getHiResImageUri() { return imageUri; }
    @Override public Uri getIconImageUri() { return imageUri; }
    @Override public String getDisplayName() { return displayName; }
    @Override public long getLastPlayedWithTimestamp() { return lastPlayedWith; }

    // known for the signed-in player only: the other players' achievements aren't here
    @Override
    public PlayerLevelInfo getLevelInfo() {
        return signedInPlayer ? AchievementsClient.levelInfo(playerId) : null;
    }

    @Override public String getPlayerId() { return playerId; }
    @Override public long getRetrievedTimestamp() { return retrieved; }
    /**
     * Always null in this stub, whereas the real Player can give a title earned through the
     * player's gameplay.
     */
    @Override public String getTitle() { return null; }
    @Override public boolean hasHiResImage() { return imageUri != null; }
    @Override public boolean hasIconImage() { return imageUri != null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerEntity && ((PlayerEntity) o).playerId.equals(playerId);
    }

    @Override public int hashCode() { return playerId.hashCode(); }
    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(playerId);
        out.writeString(displayName);
        out.writeString(imageUri == null ? null : imageUri.toString());
        out.writeLong(lastPlayedWith);
        out.writeInt(signedInPlayer ? 1 : 0);
    }

    public static final Creator<PlayerEntity> CREATOR = new Creator<>() {
        @Override
        public PlayerEntity createFromParcel(Parcel in) {
            String id = in.readString(), name = in.readString(), image = in.readString();
            return new PlayerEntity(id, name, image == null ? null : Uri.parse(image), in.readLong(), in.readInt() == 1);
        }

        @Override public PlayerEntity[] newArray(int size) { return new PlayerEntity[size]; }
    };
}
