/*
 * Keeps a queue of purchase records in the "GoogleBilling" shared preferences under
 * "niceplaykeyjson", stored as a JSON array of {niceplayverifyurl, jobj} entries, and verifies
 * them one at a time off the main thread. Each task first stores its bundle, unless an entry with
 * the same tradeid already exists. It then adds a timestamp and an MD5 sign and POSTs the fields
 * to the verify URL. onPostExecute either drops the verified entry and starts a task for the next
 * one, or starts over with the first stored entry. The context, URL, preferences and current
 * tradeid are static fields, so each new task overwrites what the last one set.
 */
package com.aldatia.niceplaygb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AldaTiaGBillingInBackGroundV3 extends
		AsyncTask<Bundle, Void, JSONObject> {

	String TAG = "BACKGROUND";
	Bundle mBundle;
	private static String VerifyUrl = "";
	/**
	 * Set by setContext and read by the static helpers that take no context, so setContext must
	 * run before execute, saveData(JSONArray) or onPostExecute.
	 */
	private static Context mApplicationContext;
	private static SharedPreferences settings;

	/**
	 * Tradeid of the most recently started request; onPostExecute uses it to find the entry to
	 * remove, so it reflects whichever task ran doInBackground last.
	 */
	private static String mTradeid = "";

	/**
	 * Resumes only from the first stored entry; an empty or unreadable queue starts nothing, and a
	 * malformed entry is skipped without starting a task.
	 */
	public static void CheckBackground(Context mCon) {
		JSONArray jary = readData(mCon);
		Bundle b1;
		if (jary != null && jary.length() > 0) {
			try {
				JSONObject savearyjobj = (JSONObject) jary.get(0);
				String verurl = (String) savearyjobj.get("niceplayverifyurl");
				JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
				b1 = jSONtoBundle(jsonobj);
				AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
				npgib.setContext(mCon, verurl);
				npgib.execute(b1);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns null both when the key is absent and when its value fails to parse, including the
	 * empty string that onPostExecute writes once the queue drains.
	 */
	public static JSONArray readData(Context context) {
		settings = context.getSharedPreferences("GoogleBilling",
				Context.MODE_PRIVATE);
		JSONArray aary = null;
		if (settings.contains("niceplaykeyjson")) {
			try {
				NPGBLog.i("readData data = "
						+ settings.getString("niceplaykeyjson", "")
						.toString());
				aary = new JSONArray(settings.getString("niceplaykeyjson", ""));
				return aary;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return aary;
	}

	/**
	 * Appends an entry unless CompareTradeidgetID finds one with the same tradeid, so saving a
	 * record again leaves the queue as it was, e.g. [A,B] plus A stays [A,B]; the array is
	 * rewritten either way.
	 */
	public static void saveData(Context context, String url, JSONObject jsonstr) {
		settings = context.getSharedPreferences("GoogleBilling",
				Context.MODE_PRIVATE);
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("niceplayverifyurl", url);
			jobj.put("jobj", jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray ary = readData(context);
		if (ary == null) {
			ary = new JSONArray();
			ary.put(jobj);
		} else {
			int num = -1;
			try {
				// Without a tradeid, getString throws, num stays -1 and the entry is appended.
				num = CompareTradeidgetID(jsonstr.getString("tradeid")
						.toString(), ary);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (num == -1) {
				ary.put(jobj);
			}
		}
		NPGBLog.i("AldaTiaGBillingInBackGround save data = " + ary.toString());
		settings.edit().putString("niceplaykeyjson", ary.toString()).commit();
		NPGBLog.i("AldaTiaGBillingInBackGround data = "
				+ settings.getString("niceplaykeyjson", "").toString());

	}

	public static void saveData(JSONArray jary) {
		settings = mApplicationContext.getSharedPreferences("GoogleBilling",
				Context.MODE_PRIVATE);

		settings.edit().putString("niceplaykeyjson", jary.toString()).commit();

	}

	/**
	 * Returns the index of the first entry whose jobj.tradeid equals the given one, or -1; entries
	 * lacking these fields are skipped rather than ending the search.
	 */
	private static int CompareTradeidgetID(String comparetradeid,
			JSONArray ary) {

		if (ary != null) {
			for (int cn = 0; cn < ary.length(); cn++) {
				try {
					JSONObject ajobj = (JSONObject) ary.get(cn);
					String tradeid = ajobj.getJSONObject("jobj").getString(
							"tradeid");
					if (tradeid.compareTo(comparetradeid) == 0) {
						return cn;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Reads each key with getString, so only values the bundle holds as strings are carried over.
	 */
	public static JSONObject BundletoJson(Bundle bundle) throws JSONException {
		JSONObject jobj = new JSONObject();
		for (String key : bundle.keySet()) {
			jobj.put(key, bundle.getString(key));
		}
		return jobj;
	}

	private static Bundle jSONtoBundle(JSONObject Jobj) throws JSONException {
		Bundle bundle = new Bundle();
		Iterator<String> keys = Jobj.keys();

		while (keys.hasNext()) {
			String key = keys.next();

			bundle.putString(key, Jobj.getString(key));

		}
		return bundle;
	}

	/**
	 * Adds ts (epoch milliseconds) and sign = MD5(tradeid + ts + "buy"); e.g. tradeid "T1" with ts
	 * "123" hashes "T1123buy".
	 */
	private static void processBundle(Bundle bundle) {
		String ts;
		String sign;

		ts = getTimestamp();
		bundle.putString("ts", ts);
		sign = MD5(bundle.getString("tradeid") + ts + "buy");
		bundle.putString("sign", sign);

	}

	private static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Each char is cast to its low byte before hashing, and each digest byte becomes two lowercase
	 * hex digits (0x0a gives "0a"), 32 characters in all; any failure returns an empty string.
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

	private static String generateHttpGetURL(Context context, Bundle bundle,
			String tempURL) {
		processBundle(bundle);
		return tempURL;
	}

	public void setContext(Context c, String verfyurl) {
		mApplicationContext = c;
		VerifyUrl = verfyurl;
	}

	@Override
	protected JSONObject doInBackground(Bundle... b) {

		JSONObject jObj = null;
		jObj = getTradeInfoWithGet(mApplicationContext, b[0], VerifyUrl);
		return jObj;
	}

	/**
	 * Parses element 1 of httpPost's result as JSON; any failure is printed and yields null, which
	 * onPostExecute treats as a reason to retry.
	 */
	private static JSONObject httpPostStart(String httpGetURL, Bundle bundle) {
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
		}

		return jObj;
	}

	public static JSONObject getTradeInfoWithGet(Context context,
			Bundle bundle, String tempURL) {
		JSONObject JSONObj = null;

		try {
			// The record is saved before signing, so the stored copy lacks this run's ts and sign,
			// and a retry from storage signs afresh.
			mTradeid = bundle.getString("tradeid");
			saveData(mApplicationContext, tempURL, BundletoJson(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String httpGetURL = generateHttpGetURL(context, bundle, tempURL);
		NPGBLog.i("URL " + httpGetURL);
		// Posts to tempURL; the value from generateHttpGetURL is only logged.
		JSONObj = httpPostStart(tempURL, bundle);

		return JSONObj;
	}

	/**
	 * On a verified receipt, drops it from the saved queue and verifies the
	 * next saved one; otherwise retries the first saved entry.
	 */
	@Override
	protected void onPostExecute(JSONObject jObj) {
		super.onPostExecute(jObj);
		if (jObj != null) {
			NPGBLog.d(TAG + " msg1:" + jObj.toString());
			int status = -1;
			JSONArray Jary;
			try {
				// A missing or non-integer Status throws into the catch below, which retries the
				// first stored entry; any integer other than 1 is only logged and starts no
				// further task.
				status = jObj.getInt("Status");
				if (status != 1) {
					NPGBLog.d(TAG + " VerifyReceiptError: " + status);
				} else {
					NPGBLog.d(TAG + " VerifyReceipt success");

					Jary = readData(mApplicationContext);

					JSONArray newsaveary = new JSONArray();

					// If mTradeid is no longer stored, num is -1, newsaveary stays empty and the
					// branch below clears the whole queue.
					int num = CompareTradeidgetID(mTradeid, Jary);
					if (num != -1) {
						for (int cn = 0; cn < Jary.length(); cn++) {
							if (num != cn) {
								newsaveary.put(Jary.get(cn));
							}
						}
					}

					// Writes the shortened queue back and chains a task for its new first entry,
					// so entries are verified one after another.
					if (newsaveary.length() != 0) {
						saveData(newsaveary);
						JSONObject savearyjobj = (JSONObject) newsaveary.get(0);
						String verurl = (String) savearyjobj
								.get("niceplayverifyurl");
						JSONObject jsonobj = (JSONObject) savearyjobj
								.get("jobj");
						Bundle b1 = jSONtoBundle(jsonobj);
						AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
						npgib.setContext(mApplicationContext, verurl);
						npgib.execute(b1);
					} else {
						// Stores an empty string rather than removing the key, so readData later
						// finds the key, fails to parse it and returns null.
						settings = mApplicationContext.getSharedPreferences(
								"GoogleBilling", Context.MODE_PRIVATE);
						settings.edit().putString("niceplaykeyjson", "")
								.commit();
					}
				}

			} catch (JSONException e) {
				Jary = readData(mApplicationContext);
				if (Jary != null) {
					try {
						JSONObject savearyjobj = (JSONObject) Jary.get(0);
						String verurl = (String) savearyjobj
								.get("niceplayverifyurl");
						JSONObject jsonobj = (JSONObject) savearyjobj
								.get("jobj");
						Bundle b1 = jSONtoBundle(jsonobj);
						AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
						npgib.setContext(mApplicationContext, verurl);
						npgib.execute(b1);
					} catch (JSONException ee) {

					}
				}

			}
		} else {
			// A null result restarts with the first stored entry, which need not be the one just
			// sent, and the new task starts at once with no delay.
			JSONArray Jary;
			Jary = readData(mApplicationContext);
			if (Jary != null) {
				try {
					JSONObject savearyjobj = (JSONObject) Jary.get(0);
					String verurl = (String) savearyjobj
							.get("niceplayverifyurl");
					JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
					Bundle b1 = jSONtoBundle(jsonobj);
					AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
					npgib.setContext(mApplicationContext, verurl);
					npgib.execute(b1);
				} catch (JSONException ee) {

				}
			}
		}
	}

}
