// Stand-in for Google Play in-app billing (the IabHelper utilities): the owned purchases at query time. Not the real library.
package com.aldatia.niceplaygb.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private Map<String, Purchase> mPurchases;

	/**
	 * Owned purchases only; there are no SkuDetails, unlike Google's Inventory.
	 */
	Inventory(Map<String, Purchase> owned) {
		mPurchases = new HashMap<String, Purchase>(owned);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
