package com.aldatia.auth.util;

/** Game info handed to the SDK by NPPlayGameSDK.setToolList. */
public class NPGameInfo {
	/**
	 * Process-wide static values; they are null or 0 until the game assigns them.
	 */
	public static String serverid;
	public static String roleid;
	public static int startY;
	public static int Country;
}
