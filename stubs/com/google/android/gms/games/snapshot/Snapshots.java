// Stand-in for Play Games' saved games service (a game server, not served here): an in-memory store
// by unique name. A conflict, another device's version of a save, can be staged by the caller; the
// next open or resolve of that name then answers STATUS_SNAPSHOT_CONFLICT. An opened snapshot stays
// open until commitAndClose or discardAndClose.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

    private final Map<String, Snapshot> saved = new HashMap<>();
    private final Map<String, ArrayDeque<Snapshot>> conflicts = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return snapshot.getMetadata().getUniqueName();
        }
    }

    public synchronized void stageConflict(Snapshot theirs) {
        conflicts.computeIfAbsent(theirs.getMetadata().getUniqueName(), k -> new ArrayDeque<>()).add(theirs);
    }

    public synchronized Snapshot getSaved(String uniqueName) {
        return saved.get(uniqueName);
    }

    public synchronized boolean isOpen(String uniqueName) {
        return open.contains(uniqueName);
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String uniqueName, boolean createIfNotFound) {
        Snapshot mine = saved.get(uniqueName);
        if (mine == null && !createIfNotFound)
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null));
        if (mine == null)
            mine = new Snapshot(new SnapshotMetadata(uniqueName, 0), new byte[0]);
        open.add(uniqueName);
        ArrayDeque<Snapshot> staged = conflicts.get(uniqueName);
        if (staged != null && !staged.isEmpty())
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, mine, staged.poll()));
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, mine, null));
    }

    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        saved.put(conflictId, snapshot);
        return open(client, conflictId, true);
    }

    /**
     * This returns nothing, whereas the library gives a PendingResult. A change that left the
     * description or cover unset writes null over the old value here, while the library keeps any
     * field the change leaves unset.
     */
    public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = snapshot.getMetadata();
        metadata.description = change.description;
        metadata.coverImage = change.coverImage;
        metadata.lastModifiedTimestamp = System.currentTimeMillis();
        saved.put(metadata.getUniqueName(), snapshot);
        open.remove(metadata.getUniqueName());
    }

    public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        open.remove(snapshot.getMetadata().getUniqueName());
    }
}
