/*
 * Obtains a push registration token on a background thread and saves it under KEY_TOKEN in the
 * private SharedPreferences file PREFS, where other code can read it by those public names.
 */
package com.aldatia.niceplaygcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push and keeps the token in SharedPreferences PREFS, key KEY_TOKEN.
 */
public class AldaTiaGCMRegister {
	private static final String TAG = "AldaTiaGCM";
	private static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String PREFS = "AldaTiaGCM";
	public static final String KEY_TOKEN = "registration_id";

	public static void register(Activity act) {
		// The application context is captured so the thread does not hold the Activity.
		final Context context = act.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks on the network, hence the separate thread; on IOException
					// nothing is stored and any earlier token stays.
					String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
					settings.edit().putString(KEY_TOKEN, token).commit();
					Log.i(TAG, "push token = " + token);
				} catch (IOException e) {
					Log.e(TAG, "push register failed: " + e.toString());
				}
			}
		}).start();
	}
}
