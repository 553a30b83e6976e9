// Stand-in for Google Play services: GoogleCloudMessaging registration. Not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * register() answers at once with a token made of the sender id and this app install's id
 * (a random UUID kept in SharedPreferences "gms_standin", key "gcm_install_id"), so it is stable per install.
 */
public final class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** Blocking; call it off the main thread. */
	public String register(String senderId) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("gms_standin", Context.MODE_PRIVATE);
		String installId = prefs.getString("gcm_install_id", null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			prefs.edit().putString("gcm_install_id", installId).commit();
		}
		// Never throws IOException here, unlike the real call on network failure.
		return senderId + ":" + installId;
	}
}
