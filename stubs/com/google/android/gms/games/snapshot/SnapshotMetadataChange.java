// Stand-in for Google Play services: SnapshotMetadataChange. Not the real library.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	final String description;

	SnapshotMetadataChange(String description) {
		this.description = description;
	}

	/**
	 * Sets only a description; the library's builder sets more.
	 */
	public static final class Builder {
		private String description;

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description);
		}
	}
}
