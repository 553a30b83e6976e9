/*
 * Stores the player's NPGameUID in a Google Play Games snapshot and lets the player pick a
 * snapshot to read back. savedGamesUpdate opens or creates the fixed snapshot and hands it to
 * writeSnapshot, which commits it. savedGamesSelect starts the picker, whose result the hosting
 * Activity must pass into onActivityResult, which opens the chosen snapshot and hands it to
 * readSnapshot. Each Snapshots call is asynchronous, so results arrive later in callbacks, and
 * both entry points return early when the client is not connected.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Google Play Saved Games: the player's save is its NPGameUID, kept in the snapshot SNAPSHOT_NAME.
 */
public class SavedGames {
	private static final String TAG = "NPGameLog";
	/**
	 * Request code of the picker; onActivityResult ignores results with any other code, so the two
	 * must match.
	 */
	static final int RC_SAVED_GAMES = 9002;
	static final String SNAPSHOT_NAME = "NPGameSave";

	private GoogleApiClient mGoogleApiClient;
	private Activity act;

	public SavedGames(GoogleApiClient client, Activity act) {
		this.mGoogleApiClient = client;
		this.act = act;
	}

	public void savedGamesSelect() {
		if (!mGoogleApiClient.isConnected()) {
			Log.d(TAG, "savedGamesSelect: not signed in");
			return;
		}
		Intent intent = Games.Snapshots.getSelectSnapshotIntent(mGoogleApiClient, "Saved Games");
		act.startActivityForResult(intent, RC_SAVED_GAMES);
	}

	public void savedGamesUpdate() {
		if (!mGoogleApiClient.isConnected()) {
			Log.d(TAG, "savedGamesUpdate: not signed in");
			return;
		}
		final String npGameUid = LocalData.getNPGameUid(act, true);
		// true creates the snapshot when none named SNAPSHOT_NAME exists yet, so the first save
		// also works.
		Games.Snapshots.open(mGoogleApiClient, SNAPSHOT_NAME, true).setResultCallback(
				new ResultCallback<Snapshots.OpenSnapshotResult>() {
					@Override
					public void onResult(Snapshots.OpenSnapshotResult result) {
						if (!result.getStatus().isSuccess()) {
							Log.e(TAG, "savedGamesUpdate: open failed: " + result.getStatus().getStatusMessage());
							return;
						}
						writeSnapshot(result.getSnapshot(), npGameUid);
					}
				});
	}

	void writeSnapshot(Snapshot snapshot, String npGameUid) {
		try {
			// The UID's UTF-8 bytes replace the snapshot's contents.
			snapshot.getSnapshotContents().writeBytes(npGameUid.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
			return;
		}
		SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
				.setDescription("NPGameUID " + npGameUid)
				.build();
		// commitAndClose saves the new contents and description and releases the snapshot; the
		// result is only logged, so a failed commit is not retried.
		Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, change).setResultCallback(
				new ResultCallback<Snapshots.CommitSnapshotResult>() {
					@Override
					public void onResult(Snapshots.CommitSnapshotResult result) {
						Log.d(TAG, "savedGamesUpdate: commit " + (result.getStatus().isSuccess() ? "done" : "failed"));
					}
				});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled, foreign or empty results all end here without opening anything.
		if (requestCode != RC_SAVED_GAMES || resultCode != Activity.RESULT_OK || data == null
				|| !data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
			Log.d(TAG, "SavedGames onActivityResult: nothing picked");
			return;
		}
		String name = data.getStringExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
		// false opens an existing snapshot without creating one.
		Games.Snapshots.open(mGoogleApiClient, name, false).setResultCallback(
				new ResultCallback<Snapshots.OpenSnapshotResult>() {
					@Override
					public void onResult(Snapshots.OpenSnapshotResult result) {
						if (!result.getStatus().isSuccess()) {
							Log.e(TAG, "SavedGames: open failed: " + result.getStatus().getStatusMessage());
							return;
						}
						readSnapshot(result.getSnapshot());
					}
				});
	}

	void readSnapshot(Snapshot snapshot) {
		try {
			// The whole contents are decoded as UTF-8 to match writeSnapshot and are only logged,
			// not returned.
			String content = new String(snapshot.getSnapshotContents().readFully(), "UTF-8");
			Log.d(TAG, "SavedGames read " + snapshot.getMetadata().getUniqueName() + ": " + content);
		} catch (IOException e) {
			Log.e(TAG, "SavedGames read failed: " + e.toString());
		}
	}
}
