// Stand-in for Google Play services: ConnectionResult. Not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.standin.StandInDevice;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * True only for SIGN_IN_REQUIRED. The library checks for a resolution PendingIntent.
	 */
	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	/** Starts the sign-in screen for result; the next GoogleApiClient.connect() then signs the account in. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		StandInDevice.of(activity).signInScreenStarted = true;
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.putExtra("account", StandInDevice.PLAYER_DISPLAY_NAME);
		activity.startActivityForResult(intent, requestCode);
	}
}
