// Stand-in for Google Play services: PlayerStats. Not the real library.
package com.google.android.gms.games.stats;

public final class PlayerStats {
	private final int daysSinceLastPlayed;
	private final int numberOfSessions;

	PlayerStats(int daysSinceLastPlayed, int numberOfSessions) {
		this.daysSinceLastPlayed = daysSinceLastPlayed;
		this.numberOfSessions = numberOfSessions;
	}

	public int getDaysSinceLastPlayed() {
		return daysSinceLastPlayed;
	}

	public int getNumberOfSessions() {
		return numberOfSessions;
	}
}
