/*
 * Sets up in-app billing for the game's activity. init builds the helper, turns on debug logging
 * and starts the asynchronous setup, whose success or failure is only written to the log through
 * debugLog.
 */
package com.mellaren.of;

import android.app.Activity;
import android.util.Log;

import com.aldatia.niceplaygb.util.IabHelper;
import com.aldatia.niceplaygb.util.IabResult;

import org.hcg.stac.empire.pay.Payment;

public class PayGoogle extends Payment {
	public IabHelper m_helper;

	@Override
	public void init(Activity act) {
		m_helper = new IabHelper(act, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		m_helper.enableDebugLogging(true);
		// Setup finishes later in the callback; the helper cannot serve purchases until it reports
		// success.
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					debugLog("In-app billing setup finished");
				} else {
					debugLog("In-app billing setup failed: " + result);
				}
			}
		});
	}

	public void debugLog(String msg) {
		Log.d("PayGoogle", msg);
	}
}
