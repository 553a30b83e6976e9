package com.aldatia.niceplaygb;

import android.content.Context;

public class NPGBToolsV3 {

	/** The app's string resource of that name, or "" when there is none. */
	public static String getStringByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string",
				context.getPackageName());
		// getIdentifier answers 0 for an unknown name. Returning "" here avoids the
		// NotFoundException getString would throw.
		if (id == 0) {
			return "";
		}
		return context.getString(id);
	}
}
