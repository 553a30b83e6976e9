package org.hcg.IF;

import android.app.Activity;
import android.os.Bundle;

public class IF extends Activity {
	// The running game activity, set when it is created.
	private static IF instance = null;

	/**
	 * Returns null until the first IF activity is created. Afterwards it returns the most recently
	 * created one.
	 */
	public static IF getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public void finishGame() {
		finish();
	}
}
