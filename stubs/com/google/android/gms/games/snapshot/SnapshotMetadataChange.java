// Stand-in for a metadata change of a Play Games saved game (see SnapshotsClient).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
	final String description;

	SnapshotMetadataChange(String description) {
		this.description = description;
	}

	public static final class Builder {
		private String description;

		/**
		 * Ignores the metadata here; the library copies its values into the change.
		 */
		public Builder fromMetadata(SnapshotMetadata metadata) {
			return this;
		}

		public Builder setCoverImage(Bitmap cover) {
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description);
		}
	}
}
