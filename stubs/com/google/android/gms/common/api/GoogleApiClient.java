// Stand-in for Google Play services: GoogleApiClient. Not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.standin.StandInDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() signs in the device's one account when it is already signed in, or when the sign-in
 * screen was started by ConnectionResult.startResolutionForResult since the last connect()
 * (the caller connects again only after that screen answered RESULT_OK). Otherwise it reports
 * ConnectionResult.SIGN_IN_REQUIRED. Callbacks are called synchronously, inside connect().
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/**
		 * Never called by this stub.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * Ignored. build() here accepts a client with no API, unlike the library, which throws.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected = false;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected) {
			return;
		}
		StandInDevice device = StandInDevice.of(context);
		if (device.signInScreenStarted) {
			device.signInScreenStarted = false;
			device.signedIn = true;
		}
		if (!device.signedIn) {
			ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
			for (OnConnectionFailedListener l : failedListeners) {
				l.onConnectionFailed(result);
			}
			return;
		}
		connected = true;
		device.sessions++;
		device.previousPlayedMillis = device.lastPlayedMillis;
		device.lastPlayedMillis = System.currentTimeMillis();
		for (ConnectionCallbacks c : callbacks) {
			c.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
