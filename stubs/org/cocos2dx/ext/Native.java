// Stand-in for the cocos2d-x engine's native bridge: keeps what the Java side tells the engine
// in plain public static fields and logs each call. Not the real engine.
package org.cocos2dx.ext;

import android.util.Log;

public class Native {
	private static final String TAG = "Native";

	public static String country = null;
	public static String parseRegisterId = null;
	public static String deviceUID = "";
	public static String googleName = null;
	public static String bindUid = null;
	public static String bindName = null;
	public static String reloginUID = null;
	public static boolean loadingVisible = false;
	// The server the engine is logged in to.
	public static int serverId = 1;

	public static void nativeSetFromCountry(String c) {
		Log.d(TAG, "nativeSetFromCountry " + c);
		country = c;
	}

	public static void nativeSetParseRegisterId(String id) {
		Log.d(TAG, "nativeSetParseRegisterId " + id);
		parseRegisterId = id;
	}

	public static String nativeGetDeviceUID() {
		Log.d(TAG, "nativeGetDeviceUID " + deviceUID);
		return deviceUID;
	}

	public static int nativeGetServerId() {
		Log.d(TAG, "nativeGetServerId " + serverId);
		return serverId;
	}

	public static void nativeSetDeviceUID(String uid) {
		Log.d(TAG, "nativeSetDeviceUID " + uid);
		deviceUID = uid;
	}

	public static void nativeSetGoogleName(String name) {
		Log.d(TAG, "nativeSetGoogleName " + name);
		googleName = name;
	}

	public static void nativeSetBindInfo(String uid, String name) {
		Log.d(TAG, "nativeSetBindInfo " + uid + " " + name);
		bindUid = uid;
		bindName = name;
	}

	public static void reloginGame(String uid) {
		Log.d(TAG, "reloginGame " + uid);
		reloginUID = uid;
	}

	public static void nativePostLoadingVisible() {
		Log.d(TAG, "nativePostLoadingVisible");
		loadingVisible = true;
	}
}
