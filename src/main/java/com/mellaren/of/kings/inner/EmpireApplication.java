/*
 * Runs once per process before any activity. It initializes Parse and the play-game SDK, passing
 * EmpireActivity's class name to the SDK.
 */
package com.mellaren.of.kings.inner;

import android.app.Application;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.parse.Parse;

public class EmpireApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Parse must be ready before EmpireActivity calls ParseAnalytics.trackAppOpened.
		Parse.initialize(this, "YOUR_APP_ID", "YOUR_CLIENT_KEY");
		NPPlayGameSDK.getInstance().initPlayGameServices(this, "YOUR_APP_ID", "YOUR_APP_KEY", EmpireActivity.class.getName());
	}
}
