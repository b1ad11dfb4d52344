/*
 * Part of the stand-in for Google Play Games services (not served): a list of snapshots' metadata.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class SnapshotMetadataBuffer extends ListBuffer<SnapshotMetadata> {
    public SnapshotMetadataBuffer(List<SnapshotMetadata> snapshots) { super(snapshots); }
}
