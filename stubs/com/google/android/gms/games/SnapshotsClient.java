// Stand-in for Google Play Games Services v2's SnapshotsClient (play-services-games-v2 is not
// served): every task fails (no signed-in player), so no snapshot or conflict is ever handed out.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = 0;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 2;

    public static final String EXTRA_SNAPSHOT_METADATA = "snapshot_metadata";
    public static final String EXTRA_SNAPSHOT_NEW = "snapshot_new";

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public interface SnapshotConflict {
        String getConflictId();

        /** The snapshot as the server has it. */
        Snapshot getSnapshot();

        /** The modified snapshot on this device. */
        Snapshot getConflictingSnapshot();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return PlayGames.unavailable();
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return PlayGames.unavailable();
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return PlayGames.unavailable();
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return PlayGames.unavailable();
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return PlayGames.unavailable();
    }

    public static SnapshotMetadata getSnapshotFromBundle(Bundle extras) {
        return null;
    }
}
