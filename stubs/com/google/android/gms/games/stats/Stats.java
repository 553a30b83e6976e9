// Stand-in for Google Play services: Stats. Not the real library.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.standin.StandInDevice;

public final class Stats {

	public interface LoadPlayerStatsResult extends Result {
		PlayerStats getPlayerStats();
	}

	/**
	 * Sessions are the successful connects on this device; days since last played count from the
	 * session before the current one (0 if there was none). Fails while the account is not signed in.
	 */
	public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
		// forceReload is ignored; the real API uses it to bypass locally cached stats.
		StandInDevice device = StandInDevice.of(client.getContext());
		final Status status;
		final PlayerStats stats;
		if (device.signedIn) {
			long since = device.previousPlayedMillis == 0 ? 0 : System.currentTimeMillis() - device.previousPlayedMillis;
			status = Status.SUCCESS;
			stats = new PlayerStats((int) (since / 86400000L), device.sessions);
		} else {
			status = new Status(4, "SIGN_IN_REQUIRED");
			stats = null;
		}
		return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public PlayerStats getPlayerStats() {
				return stats;
			}
		});
	}
}
