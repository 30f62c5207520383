// Stand-in for Google Play Games Services v2's SnapshotsClient (play-services-games-v2 is not
// served): the signed-in player's saved games (content, description, played time, last modified,
// device), kept in this process. playOtherDeviceSave plays a save of the same snapshot made on
// another device; the next open resolves that conflict by its policy, or under
// RESOLUTION_POLICY_MANUAL hands it back with both versions. The saved-games screen is closed by a
// script line: selectSnapshot, selectNewSnapshot or PlayGames.closeScreen (cancel).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = 0;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 2;

    public static final String EXTRA_SNAPSHOT_METADATA = "snapshot_metadata";
    public static final String EXTRA_SNAPSHOT_NEW = "snapshot_new";

    // GamesClientStatusCodes
    private static final int SNAPSHOT_NOT_FOUND = 26570;
    private static final int SNAPSHOT_CONFLICT_MISSING = 26576;

    /** Each snapshot as this device last saw or saved it, by unique name. */
    private static final Map<String, Saved> saves = new HashMap<>();
    /** Saves made on another device that this device has not seen yet, by unique name. */
    private static final Map<String, Saved> otherDevice = new HashMap<>();
    /** Conflicts handed out and not yet resolved, by conflict id; the other device's save stays until then. */
    private static final Map<String, SnapshotConflict> conflicts = new HashMap<>();

    private final Activity activity;

    SnapshotsClient(Activity activity) {
        this.activity = activity;
    }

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

    /** One version of a saved game. */
    private static final class Saved implements SnapshotMetadata {
        final String name;
        final String description;
        final String device;
        final long playedTime;
        final long lastModified;
        final byte[] content;

        Saved(String name, String description, String device, long playedTime, long lastModified, byte[] content) {
            this.name = name;
            this.description = description;
            this.device = device;
            this.playedTime = playedTime;
            this.lastModified = lastModified;
            this.content = content;
        }

        @Override
        public String getUniqueName() {
            return name;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getDeviceName() {
            return device;
        }

        @Override
        public Uri getCoverImageUri() {
            // Always null, since no cover image is kept here, whereas Play Games gives the cover
            // image set through a metadata change.
            return null;
        }

        @Override
        public long getPlayedTime() {
            return playedTime;
        }

        @Override
        public long getLastModifiedTimestamp() {
            return lastModified;
        }
    }

    /** An open snapshot: a version and the contents written to it since it was opened. */
    private static final class Opened implements Snapshot, SnapshotContents {
        final Saved saved;
        byte[] content;

        Opened(Saved saved) {
            this.saved = saved;
            this.content = saved.content;
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return saved;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return content.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            this.content = content.clone();
            return true;
        }
    }

    /**
     * Another device saves the snapshot (its content, played time and last-modified time in
     * milliseconds; no description): the server's version is now that one, in conflict with this
     * device's.
     */
    public static void playOtherDeviceSave(String name, String device, String content, long playedTimeMillis, long lastModifiedMillis) {
        synchronized (saves) {
            otherDevice.put(name, new Saved(name, null, device, playedTimeMillis, lastModifiedMillis, content.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * A conflict is resolved by the policy: the longer played or the later modified version is kept,
     * the server's on a tie; RESOLUTION_POLICY_MANUAL hands it back to the caller instead.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (saves) {
            Saved mine = saves.get(fileName);
            Saved server = otherDevice.get(fileName);
            if (server != null && mine == null) {
                saves.put(fileName, otherDevice.remove(fileName));
            } else if (server != null) {
                if (conflictPolicy == RESOLUTION_POLICY_MANUAL) {
                    String id = UUID.randomUUID().toString();
                    SnapshotConflict conflict = conflict(id, new Opened(server), new Opened(mine));
                    conflicts.put(id, conflict);
                    return Tasks.forResult(new DataOrConflict<>(null, conflict));
                }
                // Any policy other than MANUAL and LONGEST_PLAYTIME is settled by last-modified
                // time here, so Play Games' last-known-good and highest-progress policies are not
                // offered.
                boolean keepMine = conflictPolicy == RESOLUTION_POLICY_LONGEST_PLAYTIME
                        ? mine.playedTime > server.playedTime : mine.lastModified > server.lastModified;
                otherDevice.remove(fileName);
                saves.put(fileName, keepMine ? mine : server);
                PlayGames.print("snapshot " + fileName + " conflict resolved: " + (keepMine ? mine : server).device + "'s save kept");
            } else if (mine == null && !createIfNotFound) {
                return PlayGames.failure(SNAPSHOT_NOT_FOUND, "snapshot " + fileName + " not found");
            } else if (mine == null) {
                saves.put(fileName, new Saved(fileName, null, Build.MODEL, 0, System.currentTimeMillis(), new byte[0]));
            }
            return Tasks.forResult(new DataOrConflict<>(new Opened(saves.get(fileName)), null));
        }
    }

    private static SnapshotConflict conflict(String id, Snapshot server, Snapshot mine) {
        return new SnapshotConflict() {
            @Override
            public String getConflictId() {
                return id;
            }

            @Override
            public Snapshot getSnapshot() {
                return server;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return mine;
            }
        };
    }

    /** The chosen version, with what was written to it, becomes the snapshot; it comes back open. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (saves) {
            if (conflicts.remove(conflictId) == null) {
                return PlayGames.failure(SNAPSHOT_CONFLICT_MISSING, "conflict " + conflictId + " not found");
            }
            Opened chosen = (Opened) snapshot;
            Saved s = chosen.saved;
            Saved resolved = new Saved(s.name, s.description, s.device, s.playedTime, s.lastModified, chosen.content);
            otherDevice.remove(s.name);
            saves.put(s.name, resolved);
            return Tasks.forResult(new DataOrConflict<>(new Opened(resolved), null));
        }
    }

    /** The contents written and the change make this device's new version, modified now. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        Opened opened = (Opened) snapshot;
        Saved s = opened.saved;
        // Only the description and played time are taken from the change, each kept from the old
        // version when null; a Play Games change can also set a cover image and a progress value.
        Saved committed = new Saved(s.name,
                metadataChange.getDescription() != null ? metadataChange.getDescription() : s.description, Build.MODEL,
                metadataChange.getPlayedTimeMillis() != null ? metadataChange.getPlayedTimeMillis() : s.playedTime,
                System.currentTimeMillis(), opened.content);
        synchronized (saves) {
            saves.put(s.name, committed);
        }
        return Tasks.forResult(committed);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return PlayGames.screen(activity, new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("com.google.android.gms.games.TITLE", title)
                .putExtra("com.google.android.gms.games.ALLOW_CREATE_SNAPSHOT", allowAddButton)
                .putExtra("com.google.android.gms.games.ALLOW_DELETE_SNAPSHOT", allowDelete)
                .putExtra("com.google.android.gms.games.MAX_SNAPSHOTS", maxSnapshots));
    }

    /** The player picks a saved game in the saved-games screen. */
    public static void selectSnapshot(String name) {
        synchronized (saves) {
            if (!saves.containsKey(name) && !otherDevice.containsKey(name)) {
                throw new IllegalArgumentException("no saved game " + name);
            }
        }
        PlayGames.finishScreen(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SNAPSHOT_METADATA, name));
    }

    /** The player presses the saved-games screen's add button. */
    public static void selectNewSnapshot() {
        PlayGames.finishScreen(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SNAPSHOT_NEW, true));
    }

    /** The metadata of the saved game the screen's result names. */
    public static SnapshotMetadata getSnapshotFromBundle(Bundle extras) {
        // The extra holds only the snapshot's name here, and the metadata is looked up in the
        // current saves, the other device's pending save first; an unknown name gives null. Play
        // Games' extra carries the metadata itself.
        String name = extras.getString(EXTRA_SNAPSHOT_METADATA);
        synchronized (saves) {
            return otherDevice.containsKey(name) ? otherDevice.get(name) : saves.get(name);
        }
    }
}
