package com.aldatia.auth.util;

import android.content.Context;

public class NPUtil {
	/** Drawable id of that name in the app's package */
	public static int getIDFromDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** String of that name in the app's package */
	public static String getStringFromXml(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getResources().getString(id);
	}
}
