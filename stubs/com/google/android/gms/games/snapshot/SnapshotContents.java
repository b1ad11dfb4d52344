/*
 * Part of the stand-in for Google Play Games services (not served): the bytes of an opened snapshot,
 * until it is closed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    public SnapshotContents(byte[] data) { this.data = data.clone(); }

    public byte[] readFully() throws IOException {
        if (closed) throw new IOException("The snapshot contents are closed");
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (closed) return false;
        data = content.clone();
        return true;
    }

    public void close() { closed = true; }
}
