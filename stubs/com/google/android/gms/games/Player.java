// Stand-in for Google Play services: Player. Not the real library.
package com.google.android.gms.games;

/**
 * A final class here; the library's Player is an interface.
 */
public final class Player {
	private final String playerId;
	private final String displayName;
	private final String iconImageUrl;

	Player(String playerId, String displayName, String iconImageUrl) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.iconImageUrl = iconImageUrl;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}
}
