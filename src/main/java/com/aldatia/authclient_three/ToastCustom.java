/*
 * Wraps a long-duration Android Toast built from the given text; makeText is the only way to
 * create one and show displays it.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.widget.Toast;

/** Shows the account name after a guest login. */
public class ToastCustom {
	private Toast toast;

	private ToastCustom(Toast toast) {
		this.toast = toast;
	}

	public static ToastCustom makeText(Activity act, String text) {
		return new ToastCustom(Toast.makeText(act, text, Toast.LENGTH_LONG));
	}

	public void show() {
		toast.show();
	}
}
