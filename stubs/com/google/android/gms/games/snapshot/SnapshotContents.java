// Stand-in for Google Play services: SnapshotContents. Not the real library.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
	byte[] data;

	SnapshotContents(byte[] data) {
		this.data = data;
	}

	public byte[] readFully() throws IOException {
		return data.clone();
	}

	public void writeBytes(byte[] content) {
		// Returns nothing; the library's writeBytes returns whether it succeeded.
		data = content.clone();
	}
}
