// Stand-in for the metadata of a Play Games saved game (see SnapshotsClient).
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
	private final String uniqueName;
	private final long lastModified;

	public SnapshotMetadata(String uniqueName, long lastModified) {
		this.uniqueName = uniqueName;
		this.lastModified = lastModified;
	}

	public long getLastModifiedTimestamp() {
		return lastModified;
	}

	/**
	 * Returns the unique name; in the library the snapshot id is a separate identifier.
	 */
	public String getSnapshotId() {
		return uniqueName;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uniqueName);
		out.writeLong(lastModified);
	}

	public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
		public SnapshotMetadata createFromParcel(Parcel in) {
			return new SnapshotMetadata(in.readString(), in.readLong());
		}

		public SnapshotMetadata[] newArray(int size) {
			return new SnapshotMetadata[size];
		}
	};
}
