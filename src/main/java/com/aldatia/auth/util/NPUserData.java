/*
 * Reads the signed-in Google Play Games player's id, display name and icon URL into public fields
 * when constructed, and also holds static fields for the last SDK listener event. The Activity
 * argument is not used by the constructor.
 */
package com.aldatia.auth.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class NPUserData {
	private static final String TAG = "NPGameLog";

	// Last SDK event kept while no listener is set, replayed by setPlayGameServiceListener.
	public static String ListenerState = "";
	public static int ListenerCode;
	public static String ListenerMessage = "";
	public static Bundle ListenerBundle = null;

	public String playerId = "";
	public String playerDisplayName = "";
	public String playerIconImageUrl = "";

	public NPUserData(Activity act, GoogleApiClient client) {
		Player player = Games.Players.getCurrentPlayer(client);
		// getCurrentPlayer gives null when no player is signed in; the three fields then keep
		// their empty-string defaults.
		if (player == null) {
			Log.d(TAG, "NPUserData: no signed-in player");
			return;
		}
		playerId = player.getPlayerId();
		playerDisplayName = player.getDisplayName();
		playerIconImageUrl = player.getIconImageUrl();
		Log.d(TAG, "NPUserData: playerId = " + playerId + ", displayName = " + playerDisplayName);
	}
}
