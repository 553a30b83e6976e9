// Stand-in for Google Play services: SnapshotMetadata. Not the real library.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	private final String uniqueName;
	private final String description;

	SnapshotMetadata(String uniqueName, String description) {
		this.uniqueName = uniqueName;
		this.description = description;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getDescription() {
		return description;
	}
}
