/*
 * Signs a request bundle, sends it to the billing server and parses the reply as JSON.
 * getTradeInfoWithGet signs once through generateHttpGetURL and processBundle, which write ts and
 * sign into the caller's bundle. It then uses POST for the verify-receipt URL and GET with a query
 * string for any other URL. The request helpers rethrow failures so the retry loop can back off
 * and try again.
 */
package com.aldatia.niceplaygb;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the Server.
 */
public final class NPGBServerUtilitiesV3 {

	/**
	 * Counts retries, not attempts: the loop below makes up to three requests (i = 0, 1, 2).
	 */
	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Mutable, and compared with equals to choose POST over GET, so changing it changes which URLs
	 * are posted.
	 */
	public static String TradeInfoUrl = "https://billing.example/IAP/MobileCreate";
	public static String VerifyReceiptUrl = "https://billing.example/IAP/MobileReceipt";

	public static final String TradeInfoURL_tw = "https://billing.example/IAP/MobileCreate";
	public static final String VerifyReceiptURL_tw = "https://billing.example/IAP/MobileReceipt";

	/**
	 * Signs the bundle and sends it to the given URL (POST for the verify
	 * receipt URL, GET otherwise), retrying with exponential backoff.
	 * 
	 * @return the parsed response, or null if every attempt failed.
	 */
	public static JSONObject getTradeInfoWithGet(Context context,
			Bundle bundle, String tempURL) {
		JSONObject JSONObj = null;
		// Starts between 2000 and 2999 ms and doubles after each retried failure, e.g. 2400 then
		// 4800 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Signed once before the loop, so every retry reuses the same ts and sign.
		String httpGetURL = generateHttpGetURL(context, bundle, tempURL);

		for (int i = 0; i <= MAX_ATTEMPTS; i++) {
			try {
				if (tempURL.equals(VerifyReceiptUrl)) {
					JSONObj = httpPostStart(tempURL, bundle);
				} else {
					JSONObj = httpGetStart(httpGetURL);
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				// No sleep after the last attempt; JSONObj is still null here because it is
				// assigned only on success.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted while waiting - stop retrying.
					Thread.currentThread().interrupt();
					break;
				}
				backoff *= 2;
			}
		}
		return JSONObj;
	}

	/**
	 * Issue an HTTP GET request.
	 * 
	 * @return the parsed response.
	 */
	private static JSONObject httpGetStart(String httpGetURL) throws Exception {
		NPGBLog.d("Get = " + httpGetURL);
		JSONObject jObj = null;

		try {
			// Failures are rethrown so getTradeInfoWithGet counts them as failed attempts.
			String result = NPConnectJavaHttpV3.httpGet(httpGetURL);
			jObj = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return jObj;
	}

	/**
	 * Issue an HTTP POST request with the bundle as the body.
	 * 
	 * @return the parsed response.
	 */
	private static JSONObject httpPostStart(String httpGetURL, Bundle bundle) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jObj = null;

		for (String key : bundle.keySet()) {
			map.put(key, bundle.getString(key));
		}

		NPGBLog.d("Post Body " + map.toString());

		try {
			String returnGet[] = NPConnectJavaHttpV3.httpPost(httpGetURL, map);
			String result = returnGet[1];
			jObj = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return jObj;
	}

	/**
	 * Generate the HTTP GET URL with parameters for DataBase
	 */
	private static String generateHttpGetURL(Context context, Bundle bundle,
			String tempURL) {
		processBundle(context, bundle, tempURL.equals(VerifyReceiptUrl));
		if (!tempURL.equals(VerifyReceiptUrl)) {
			// Appends key=value pairs in the bundle's key-set order with & only between pairs,
			// e.g. url?a=1&b=2, including the ts and sign that processBundle just added.
			StringBuilder sb = new StringBuilder(tempURL + "?");
			Iterator<String> keys = bundle.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				sb.append(key + "=" + bundle.getString(key));
				if (keys.hasNext())
					sb.append("&");
			}
			return sb.toString();
		} else {
			return tempURL;
		}
	}

	/**
	 * Same hashing as in the background task: low byte of each char, two lowercase hex digits per
	 * digest byte, empty string on failure.
	 */
	private static String MD5(String md5) {
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final char[] charArray = md5.toCharArray();
			byte[] byteArray = new byte[charArray.length];

			for (int i = 0; i < charArray.length; i++) {
				byteArray[i] = (byte) charArray[i];
			}
			final byte[] md5Bytes = md.digest(byteArray);

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	private static void processBundle(Context context, Bundle bundle,
			boolean isVerifyReceipt) {
		String ts;
		String sign;
		if (isVerifyReceipt) {
			ts = getTimestamp();
			bundle.putString("ts", ts);
			sign = MD5(bundle.getString("tradeid") + ts + "buy");
			bundle.putString("sign", sign);
		} else {
			ts = getTimestamp();
			String PackageName = context.getPackageName();
			bundle.putString("ts", ts);
			// Concatenates GameUID, the literal GOOGLE, the package name, ItemID, ts and AppID in
			// that order; a missing key contributes "null".
			sign = MD5(bundle.getString("GameUID") + "GOOGLE" + PackageName
					+ bundle.getString("ItemID") + ts + bundle.getString("AppID"));
			bundle.putString("sign", sign);
		}
	}
}
