// Stand-in for the Fabric SDK's entry point: only logs the kits it is given. Not the real library.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	private static final Fabric instance = new Fabric();

	public static Fabric with(Context context, Kit... kits) {
		// Kits are only logged, never initialized.
		for (Kit kit : kits) {
			Log.d("Fabric", "kit " + kit.getClass().getName());
		}
		return instance;
	}
}
