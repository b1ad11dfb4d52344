/*
 * Part of the stand-in for Google Play Games services (not served): a snapshot's metadata. It parcels
 * as its unique name and is looked up again (SnapshotsClient.findMetadata). Covers aren't served as images.
 */
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Game;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;

public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final String deviceName;
    private final long lastModifiedTimestamp;
    private final long playedTime;
    private final long progressValue;
    private final float coverImageAspectRatio;
    private final Player owner;
    private final Game game;

    public SnapshotMetadata(String uniqueName, String description, String deviceName, long lastModifiedTimestamp,
                            long playedTime, long progressValue, float coverImageAspectRatio, Player owner, Game game) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.deviceName = deviceName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.playedTime = playedTime;
        this.progressValue = progressValue;
        this.coverImageAspectRatio = coverImageAspectRatio;
        this.owner = owner;
        this.game = game;
    }

    public String getSnapshotId() { return owner.getPlayerId() + "/" + uniqueName; }
    public String getUniqueName() { return uniqueName; }
    public String getDescription() { return description; }
    public String getDeviceName() { return deviceName; }
    public long getLastModifiedTimestamp() { return lastModifiedTimestamp; }
    public long getPlayedTime() { return playedTime; }
    public long getProgressValue() { return progressValue; }
    public float getCoverImageAspectRatio() { return coverImageAspectRatio; }
    /**
     * Always null in this stub, even when a cover image was set, whereas the real API gives the
     * Uri of the snapshot's cover image.
     */
    public Uri getCoverImageUri() { return null; }
    public Player getOwner() { return owner; }
    public Game getGame() { return game; }
    public boolean hasChangePending() { return false; }
    @Override public int describeContents() { return 0; }
    /**
     * Parcels only the unique name, unlike the real class, which parcels the whole metadata;
     * reading it back goes through SnapshotsClient.findMetadata with that name.
     */
    @Override public void writeToParcel(Parcel out, int flags) { out.writeString(uniqueName); }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return SnapshotsClient.findMetadata(in.readString());
        }

        @Override public SnapshotMetadata[] newArray(int size) { return new SnapshotMetadata[size]; }
    };
}
