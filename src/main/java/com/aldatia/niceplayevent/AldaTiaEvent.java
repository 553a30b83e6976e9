/*
 * Writes each event as one info log line: the name followed by key=value for every Bundle entry in
 * the Bundle's key order; the Context argument is not kept.
 */
package com.aldatia.niceplayevent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the publisher's events (EventInit, EventGameLogin, EventBilling...).
 */
public class AldaTiaEvent {

	private static final String TAG = "AldaTiaEvent";

	public AldaTiaEvent(Context context) {
	}

	public void logEvent(String name) {
		logEvent(name, null);
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder sb = new StringBuilder(name);
		if (params != null) {
			for (String key : params.keySet()) {
				sb.append(" " + key + "=" + params.get(key));
			}
		}
		Log.i(TAG, sb.toString());
	}
}
