// Stand-in for the contents of a Play Games saved game (see SnapshotsClient).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] data;

	public SnapshotContents(byte[] data) {
		this.data = data;
	}

	public byte[] readFully() throws IOException {
		return data.clone();
	}

	public boolean writeBytes(byte[] bytes) {
		data = bytes.clone();
		return true;
	}
}
