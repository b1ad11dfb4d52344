/*
 * Part of the stand-in for Google Play Games services (not served): the saved games (snapshots) client —
 * each player's snapshots by unique name; the host plays the player's other device, which makes conflicts.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;
    private static final int MAX_DATA_SIZE = 3 * 1024 * 1024, MAX_COVER_IMAGE_SIZE = 800 * 1024;
    private static final String OTHER_DEVICE = "another device";

    /**
     * Saved games live only in this process's memory and are lost when it ends, unlike the real
     * client, which keeps them in the player's cloud storage.
     */
    private static final Map<String, Map<String, Saved>> saved = new HashMap<>(); // player id -> unique name -> snapshot
    private static Player lastPlayer; // whose snapshots the host's steps touch: the last one that used them
    private static int conflicts;

    private final GoogleSignInAccount account;

    public SnapshotsClient(Activity activity, GoogleSignInAccount account) { this.account = account; }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() { return conflict != null; }
        public T getData() { return data; }
        public SnapshotConflict getConflict() { return conflict; }
    }

    /** The saved version (the other device's), this device's version, and contents for the resolution. */
    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;
        private final SnapshotContents resolution;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId, SnapshotContents resolution) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
            this.resolution = resolution;
        }

        public Snapshot getSnapshot() { return snapshot; }
        public Snapshot getConflictingSnapshot() { return conflictingSnapshot; }
        public String getConflictId() { return conflictId; }
        public SnapshotContents getResolutionSnapshotContents() { return resolution; }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return GamesClient.call(account, () -> new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title).putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots));
    }

    public Task<Integer> getMaxDataSize() { return GamesClient.call(account, () -> MAX_DATA_SIZE); }
    public Task<Integer> getMaxCoverImageSize() { return GamesClient.call(account, () -> MAX_COVER_IMAGE_SIZE); }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        return GamesClient.call(account, () -> {
            List<SnapshotMetadata> list = new ArrayList<>();
            for (Saved s : saved().values()) list.add(s.server.metadata);
            return new AnnotatedData<>(new SnapshotMetadataBuffer(list), false);
        });
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    /** A conflict when another device saved it since this one opened it, unless the policy settles it. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return GamesClient.call(account, () -> {
            if (conflictPolicy != RESOLUTION_POLICY_MANUAL && (conflictPolicy < 1 || conflictPolicy > 4))
                throw new IllegalArgumentException("Unknown resolution policy: " + conflictPolicy);
            // The file name is not checked here, while the real client rejects names outside 1 to
            // 100 letters, digits and the symbols - . _ ~.
            Saved s = createIfNotFound ? saved().get(fileName) : find(fileName);
            if (s == null) saved().put(fileName, s = new Saved(blank(fileName, PlayerEntity.signedIn(account), Build.MODEL)));
            s.openedHere = true;
            if (s.local != null && conflictPolicy == RESOLUTION_POLICY_MANUAL) return conflict(s);
            if (s.local != null) s.server = choose(s.server, s.local, conflictPolicy);
            s.local = null;
            s.conflictId = null;
            return new DataOrConflict<>(s.server.opened(), null);
        });
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return GamesClient.call(account, () -> {
            Saved s = find(snapshot.getMetadata().getUniqueName());
            Version v = changed(snapshot.getMetadata(), metadataChange, snapshot.getSnapshotContents().readFully(), Build.MODEL);
            snapshot.getSnapshotContents().close();
            if (s.local != null) s.local = v; // this device's version, still in conflict with the other device's
            else s.server = v;
            return v.metadata;
        });
    }

    /** Saves the resolution; answers another conflict when the other device saved again meanwhile. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
                                                          SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents) {
        return GamesClient.call(account, () -> {
            Saved s = null;
            for (Saved c : saved().values()) if (conflictId.equals(c.conflictId)) s = c;
            if (s == null) throw new IllegalArgumentException("Unknown conflict id: " + conflictId);
            if (!s.server.metadata.getSnapshotId().equals(snapshotId))
                throw new IllegalArgumentException("Snapshot " + snapshotId + " is not in conflict " + conflictId);
            Version resolved = changed(s.server.metadata, metadataChange, snapshotContents.readFully(), Build.MODEL);
            snapshotContents.close();
            if (s.server != s.conflictBase) {
                s.local = resolved;
                return conflict(s);
            }
            s.server = resolved;
            s.local = null;
            s.conflictId = null;
            return new DataOrConflict<>(s.server.opened(), null);
        });
    }

    /** Answers the deleted snapshot's id. */
    public Task<String> delete(SnapshotMetadata metadata) {
        return GamesClient.call(account, () -> {
            find(metadata.getUniqueName());
            saved().remove(metadata.getUniqueName());
            return metadata.getSnapshotId();
        });
    }

    /** The host's step: the player's other device saves this snapshot (a conflict if this device opened it before). */
    public static void saveFromAnotherDevice(String uniqueName, byte[] data, String description) {
        synchronized (GamesClient.class) {
            if (lastPlayer == null) throw new IllegalStateException("No signed-in player has used saved games yet");
            Map<String, Saved> mine = saved(lastPlayer);
            Saved s = mine.computeIfAbsent(uniqueName, name -> new Saved(blank(name, lastPlayer, OTHER_DEVICE)));
            if (s.openedHere && s.local == null) s.local = s.server;
            SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(description).build();
            s.server = changed(s.server.metadata, change, data, OTHER_DEVICE);
        }
    }

    /** The host's look-up to answer the saved games window: the snapshot's metadata, or null if unknown. */
    public static SnapshotMetadata findMetadata(String uniqueName) {
        synchronized (GamesClient.class) {
            Saved s = lastPlayer == null ? null : saved(lastPlayer).get(uniqueName);
            return s == null ? null : s.server.metadata;
        }
    }

    private Map<String, Saved> saved() {
        lastPlayer = PlayerEntity.signedIn(account);
        return saved(lastPlayer);
    }

    private static Map<String, Saved> saved(Player player) {
        return saved.computeIfAbsent(player.getPlayerId(), id -> new LinkedHashMap<>());
    }

    private Saved find(String uniqueName) {
        Saved s = saved().get(uniqueName);
        if (s == null) throw new IllegalArgumentException("No snapshot named " + uniqueName);
        return s;
    }

    private static DataOrConflict<Snapshot> conflict(Saved s) {
        s.conflictId = "conflict-" + ++conflicts;
        s.conflictBase = s.server;
        SnapshotContents resolution = new SnapshotContents(s.server.data);
        return new DataOrConflict<>(null, new SnapshotConflict(s.server.opened(), s.local.opened(), s.conflictId, resolution));
    }

    /** The automatic policies' choice between the saved version (the other device's) and this device's. */
    private static Version choose(Version server, Version local, int policy) {
        SnapshotMetadata s = server.metadata, l = local.metadata;
        return switch (policy) {
            case RESOLUTION_POLICY_LONGEST_PLAYTIME -> l.getPlayedTime() > s.getPlayedTime() ? local : server;
            case RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED -> l.getLastModifiedTimestamp() > s.getLastModifiedTimestamp() ? local : server;
            case RESOLUTION_POLICY_HIGHEST_PROGRESS -> l.getProgressValue() > s.getProgressValue() ? local : server;
            default -> local; // RESOLUTION_POLICY_LAST_KNOWN_GOOD: what this device last saved
        };
    }

    private static Version blank(String uniqueName, Player owner, String device) {
        return new Version(new SnapshotMetadata(uniqueName, "", device, System.currentTimeMillis(), -1, -1, 0, owner, new Game()), new byte[0]);
    }

    private static Version changed(SnapshotMetadata base, SnapshotMetadataChange change, byte[] data, String device) {
        // Only the cover's aspect ratio is kept and the image itself is dropped, whereas the real
        // client stores the cover image with the snapshot's metadata.
        Bitmap cover = change.getCoverImage();
        if (data.length > MAX_DATA_SIZE) throw new IllegalArgumentException("The data is larger than " + MAX_DATA_SIZE + " bytes");
        if (cover != null && cover.getByteCount() > MAX_COVER_IMAGE_SIZE)
            throw new IllegalArgumentException("The cover image is larger than " + MAX_COVER_IMAGE_SIZE + " bytes");
        return new Version(new SnapshotMetadata(base.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : base.getDescription(),
                device, System.currentTimeMillis(),
                change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : base.getPlayedTime(),
                change.getProgressValue() != null ? change.getProgressValue() : base.getProgressValue(),
                cover != null ? (float) cover.getWidth() / cover.getHeight() : base.getCoverImageAspectRatio(),
                base.getOwner(), base.getGame()), data);
    }

    private record Version(SnapshotMetadata metadata, byte[] data) {
        Snapshot opened() { return new Snapshot(metadata, new SnapshotContents(data)); }
    }

    private static final class Saved {
        Version server;       // the saved version
        Version local;        // this device's version while another device's is in conflict with it
        boolean openedHere;
        String conflictId;    // the conflict last answered
        Version conflictBase; // the saved version when it was answered

        Saved(Version server) { this.server = server; }
    }
}
