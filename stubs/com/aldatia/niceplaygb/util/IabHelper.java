// Stand-in for Google Play in-app billing (the IabHelper utility over the Play Store): a local store with its own
// owned purchases; no Google Play here. Not the real library.
package com.aldatia.niceplaygb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class IabHelper {

	/** Action and extra of the store's purchase screen intent. */
	public static final String ACTION_PURCHASE = "com.aldatia.niceplaygb.util.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final String TAG = "IabHelper";

	// The store account's owned (bought, not yet consumed) purchases, shared by all helpers.
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sPays = false;

	private String mPublicKey;
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase waiting for the store screen's result.
	private int mRequestCode;
	private String mPendingSku;
	private String mPendingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Tests only: whether the store's purchase screen ends paid (true) or
	 * unpaid (false). Static and never reset: each test sets it itself before
	 * its purchase.
	 */
	public static void setPaysForTesting(boolean pays) {
		sPays = pays;
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup");
		// Reports success at once, without binding to a billing service as Google's IabHelper
		// does.
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		logDebug("Owned skus: " + sOwned.keySet());
		// Answers synchronously; Google's IabHelper queries on a background thread.
		listener.onQueryInventoryFinished(new IabResult(true,
				"Inventory refresh successful."), new Inventory(sOwned));
	}

	/** Starts the store's purchase screen; handleActivityResult finishes it. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		if (mPurchaseListener != null) {
			throw new IabAsyncInProgressException("Purchase of "
					+ mPendingSku + " is in progress.");
		}
		logDebug("Launching purchase flow for " + sku);
		mRequestCode = requestCode;
		mPendingSku = sku;
		mPendingPayload = extraData;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(EXTRA_SKU, sku);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Ignores resultCode and data, unlike Google's IabHelper; setPaysForTesting alone decides.
		if (!sPays) {
			logDebug("Purchase of " + mPendingSku + " not paid");
			listener.onIabPurchaseFinished(new IabResult(false,
					"Purchase not paid."), null);
			return true;
		}
		Purchase purchase = newPurchase(mPendingSku, mPendingPayload);
		sOwned.put(purchase.getSku(), purchase);
		logDebug("Purchase paid: " + purchase.getOriginalJson());
		listener.onIabPurchaseFinished(new IabResult(true, "Success"),
				purchase);
		return true;
	}

	/**
	 * Removes the purchase from the owned set. The listener is posted to the
	 * main looper, as the real helper does: callers go on after this call
	 * before the result is used (AldaTiaGBillingV3 sets afterPurchase then).
	 */
	public void consumeAsync(final Purchase purchase,
			final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		final boolean owned = sOwned.remove(purchase.getSku()) != null;
		logDebug("Consume " + purchase.getSku() + " owned=" + owned);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) {
					return;
				}
				if (owned) {
					listener.onConsumeFinished(purchase, new IabResult(true,
							"Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(false,
							"Item not owned: " + purchase.getSku()));
				}
			}
		});
	}

	public void dispose() throws IabAsyncInProgressException {
		logDebug("Disposing.");
		mDisposed = true;
		mPurchaseListener = null;
	}

	private Purchase newPurchase(String sku, String payload) {
		String orderId = "GPA." + UUID.randomUUID().toString();
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("developerPayload", payload == null ? "" : payload);
			json.put("purchaseTime", System.currentTimeMillis());
			String originalJson = json.toString();

			// HMAC keyed by the public key string, not the RSA signature Google's IabHelper
			// verifies.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(mPublicKey.getBytes("UTF-8"),
					"HmacSHA256"));
			String signature = Base64.encodeToString(
					mac.doFinal(originalJson.getBytes("UTF-8")),
					Base64.NO_WRAP);
			return new Purchase(sku, orderId, payload, originalJson,
					signature);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
