// Stand-in for Google Play in-app billing (the IabHelper utilities): one purchase as the store answers it. Not the real library.
package com.aldatia.niceplaygb.util;

public class Purchase {

	private String mSku;
	private String mOrderId;
	private String mDeveloperPayload;
	private String mOriginalJson;
	private String mSignature;

	/**
	 * Built from fields, where Google's Purchase parses them from the JSON.
	 */
	Purchase(String sku, String orderId, String developerPayload,
			String originalJson, String signature) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
