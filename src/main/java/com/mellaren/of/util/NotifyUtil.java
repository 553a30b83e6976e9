/*
 * Holds a static push-notification token that starts as null; the activity reads it at startup and
 * passes it to the native layer.
 */
package com.mellaren.of.util;

import org.hcg.IF.NotifyUtilBase;

public class NotifyUtil extends NotifyUtilBase {
	private static String _parseNotifyToken = null;

	public static String getParseNotifyToken() {
		return _parseNotifyToken;
	}

	private static void initParsePushNotification()
	{
	}
	
	public static void sendParseChannel(String Channel)
	{
	}

	public static void sendParseLang(String lang)
	{
	}
	
	public static void sendTest()
	{
	}

}
