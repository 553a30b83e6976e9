// Stand-in for Google Play services: Players. Not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.standin.StandInDevice;

public final class Players {
	/** The device's account, or null while it is not signed in. */
	public Player getCurrentPlayer(GoogleApiClient client) {
		if (!StandInDevice.of(client.getContext()).signedIn) {
			return null;
		}
		return new Player(StandInDevice.PLAYER_ID, StandInDevice.PLAYER_DISPLAY_NAME, StandInDevice.PLAYER_ICON_URL);
	}
}
