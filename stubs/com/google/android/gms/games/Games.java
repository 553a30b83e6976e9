// Stand-in for Google Play services: Games entry points. Not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.standin.StandInDevice;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Stats Stats = new Stats();
	public static final Quests Quests = new Quests();
	public static final Events Events = new Events();
	public static final Players Players = new Players();
	public static final Snapshots Snapshots = new Snapshots();

	private Games() {
	}

	/**
	 * Signs the device's account out: the next connect() needs the sign-in screen again. The client stays connected until
	 * disconnect(). As the library does, it throws IllegalStateException on a client that is not connected.
	 */
	public static void signOut(GoogleApiClient client) {
		// Returns nothing, where the library returns a PendingResult<Status>.
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		StandInDevice device = StandInDevice.of(client.getContext());
		device.signedIn = false;
		device.signInScreenStarted = false;
	}
}
