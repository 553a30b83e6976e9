// Stand-in for Google Play services: Leaderboards. Not the real library.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.standin.StandInDevice;

import java.util.Map;

public final class Leaderboards {
	/** Keeps the player's best (highest) score per leaderboard. */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Map<String, Long> best = StandInDevice.of(client.getContext()).bestScores;
		Long old = best.get(leaderboardId);
		// Higher always wins here; the library honours a leaderboard's lower-is-better order.
		if (old == null || score > old) {
			best.put(leaderboardId, score);
		}
	}

	/** Action SHOW_LEADERBOARDS; extra "scores" (Bundle leaderboard id -> long best score). */
	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		Bundle scores = new Bundle();
		for (Map.Entry<String, Long> e : StandInDevice.of(client.getContext()).bestScores.entrySet()) {
			scores.putLong(e.getKey(), e.getValue());
		}
		Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		intent.putExtra("scores", scores);
		return intent;
	}
}
