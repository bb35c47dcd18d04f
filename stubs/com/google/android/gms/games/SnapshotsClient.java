// Stand-in for Play Games saved games: each snapshot is kept by name in the app's private
// preferences with a version. A commit of a snapshot whose stored version changed after it was
// opened is held as a conflict, which the next open returns until it is resolved.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	private final SharedPreferences store;

	SnapshotsClient(Context context) {
		store = context.getApplicationContext().getSharedPreferences("play_games_snapshots", Context.MODE_PRIVATE);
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

	public static class SnapshotConflict {
		private final String conflictId;
		private final Snapshot snapshot;
		private final Snapshot conflicting;
		private final SnapshotContents resolution = new SnapshotContents(new byte[0]);

		SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflicting) {
			this.conflictId = conflictId;
			this.snapshot = snapshot;
			this.conflicting = conflicting;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflicting;
		}

		public String getConflictId() {
			return conflictId;
		}

		public SnapshotContents getResolutionSnapshotContents() {
			return resolution;
		}
	}

	private static byte[] bytes(SnapshotContents contents) {
		try {
			return contents.readFully();
		} catch (java.io.IOException e) {
			return new byte[0];
		}
	}

	private Snapshot read(String name, String prefix) {
		byte[] data = Base64.decode(store.getString(prefix + name + ".data", ""), Base64.NO_WRAP);
		return new Snapshot(new SnapshotMetadata(name, store.getLong(prefix + name + ".time", 0)),
				new SnapshotContents(data), store.getInt(name + ".version", 0));
	}

	private void write(String name, String prefix, byte[] data) {
		SharedPreferences.Editor editor = store.edit()
				.putString(prefix + name + ".data", Base64.encodeToString(data, Base64.NO_WRAP))
				.putLong(prefix + name + ".time", System.currentTimeMillis());
		if (prefix.isEmpty())
			editor.putInt(name + ".version", store.getInt(name + ".version", 0) + 1)
					.remove("pending." + name + ".data");
		editor.commit();
	}

	/**
	 * conflictPolicy is ignored: every conflict is returned for the caller to resolve, whereas the
	 * library resolves conflicts itself under any automatic policy.
	 */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfMissing, int conflictPolicy) {
		if (!store.contains(name + ".version") && !createIfMissing)
			return Tasks.forException(new ApiException(new Status(26570, "Snapshot not found")));
		if (store.contains("pending." + name + ".data"))
			return Tasks.forResult(new DataOrConflict<Snapshot>(null,
					new SnapshotConflict(name, read(name, ""), read(name, "pending."))));
		return Tasks.forResult(new DataOrConflict<Snapshot>(read(name, ""), null));
	}

	/**
	 * The change is ignored, so no description or cover is stored, though the library applies it
	 * to the metadata.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		byte[] data = bytes(snapshot.getSnapshotContents());
		if (store.getInt(name + ".version", 0) != snapshot.openedVersion)
			write(name, "pending.", data);
		else
			write(name, "", data);
		return Tasks.forResult(read(name, "").getMetadata());
	}

	/**
	 * The conflict id is used as the snapshot name, because open sets it so; in the library the
	 * conflict id is a separate token.
	 */
	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		write(conflictId, "", bytes(snapshot.getSnapshotContents()));
		return open(conflictId, true, -1);
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
			SnapshotMetadataChange change, SnapshotContents contents) {
		write(conflictId, "", bytes(contents));
		return open(conflictId, true, -1);
	}

	/**
	 * Only the title is kept; the library's picker also honours allowAdd, allowDelete and
	 * maxSnapshots.
	 */
	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
				.putExtra("title", title));
	}
}
