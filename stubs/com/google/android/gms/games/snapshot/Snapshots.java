// Stand-in for Google Play services: Snapshots (saved games). Not the real library.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.standin.StandInDevice;

import java.util.Map;

/**
 * Saved games live in the device state. The picker (getSelectSnapshotIntent) answers with an Intent
 * whose String extra EXTRA_SNAPSHOT_METADATA is the unique name of the picked snapshot.
 */
public final class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
	}

	public interface CommitSnapshotResult extends Result {
		SnapshotMetadata getSnapshotMetadata();
	}

	/** Action SHOW_SELECT_SNAPSHOT; extras "title" and "snapshots" (String[] unique names) and "descriptions" (String[], same order). */
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title) {
		Map<String, Snapshot> saved = StandInDevice.of(client.getContext()).snapshots;
		String[] names = new String[saved.size()];
		String[] descriptions = new String[saved.size()];
		int i = 0;
		for (Snapshot s : saved.values()) {
			names[i] = s.getMetadata().getUniqueName();
			descriptions[i] = s.getMetadata().getDescription();
			i++;
		}
		Intent intent = new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
		intent.putExtra("title", title);
		intent.putExtra("snapshots", names);
		intent.putExtra("descriptions", descriptions);
		return intent;
	}

	/** Opens a copy of the saved game; a missing one is created empty when createIfNotFound, else the result fails. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		Map<String, Snapshot> saved = StandInDevice.of(client.getContext()).snapshots;
		Snapshot s = saved.get(fileName);
		if (s == null && createIfNotFound) {
			s = new Snapshot(new SnapshotMetadata(fileName, ""), new byte[0]);
			saved.put(fileName, s);
		}
		// Never reports a conflict; the library can return one that must be resolved first.
		final Status status = s == null ? new Status(4000, "snapshot not found: " + fileName) : Status.SUCCESS;
		final Snapshot opened = s == null ? null : new Snapshot(s.getMetadata(), s.getSnapshotContents().data.clone());
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Snapshot getSnapshot() {
				return opened;
			}
		});
	}

	/** Stores the opened snapshot's contents (and the change's description, if set) on the device. */
	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		String description = change.description != null ? change.description : snapshot.getMetadata().getDescription();
		final SnapshotMetadata metadata = new SnapshotMetadata(name, description);
		// The snapshot stays usable after this; the library closes it.
		StandInDevice.of(client.getContext()).snapshots.put(name, new Snapshot(metadata, snapshot.getSnapshotContents().data.clone()));
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
			@Override
			public Status getStatus() {
				return Status.SUCCESS;
			}

			@Override
			public SnapshotMetadata getSnapshotMetadata() {
				return metadata;
			}
		});
	}
}
