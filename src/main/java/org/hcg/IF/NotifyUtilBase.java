/*
 * Logs the action and data URI of the intent that opened the app, under tag NotifyUtil.
 */
package org.hcg.IF;

import android.content.Intent;
import android.util.Log;

public class NotifyUtilBase {
	public static void trackAppOpened(Intent intent) {
		Log.d("NotifyUtil", "app opened, action " + intent.getAction() + " data " + intent.getDataString());
	}
}
