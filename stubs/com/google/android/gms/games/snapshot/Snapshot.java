// Stand-in for a Play Games saved game (see SnapshotsClient).
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;
	/** The stored version when this snapshot was opened. */
	public final int openedVersion;

	public Snapshot(SnapshotMetadata metadata, SnapshotContents contents, int openedVersion) {
		this.metadata = metadata;
		this.contents = contents;
		this.openedVersion = openedVersion;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
