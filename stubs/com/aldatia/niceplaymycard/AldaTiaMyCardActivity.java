// Stand-in for the MyCard payment activity (the MyCard billing service can't be had): checks the order
// extras and answers unpaid; nothing here can pay. Not the real library.
package com.aldatia.niceplaymycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AldaTiaMyCardActivity extends Activity {
	// not -1: that is Activity.RESULT_OK and would read as paid
	private static final int CODE_NOT_PAID = -2;
	private static final String[] KEYS = { "type", "uid", "tserver", "trol", "titem", "order" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		for (String key : KEYS) {
			String value = extras == null ? null : extras.getString(key);
			if (value == null || value.compareTo("") == 0) {
				sendResult(-10, "Insert value wrong");
				return;
			}
		}
		sendResult(CODE_NOT_PAID, "MyCard payment not completed");
	}

	private void sendResult(int code, String message) {
		Log.i("AldaTiaMyCard", "code and message " + code + "  " + message);
		Intent intent = getIntent();
		intent.putExtra("code", code);
		intent.putExtra("message", message);
		setResult(code, intent);
		finish();
	}
}
