// Stand-in for a Play Games saved game (Google's client library is not served here): its metadata
// and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private byte[] contents;

    public Snapshot(SnapshotMetadata metadata, byte[] contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public void writeBytes(byte[] content) {
        contents = content.clone();
    }

    public byte[] readFully() {
        return contents.clone();
    }
}
