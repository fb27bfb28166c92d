// Stand-in for the Google Play in-app billing helper's purchase: the product that was bought.
package com.evvenix.brainpopfeaturedmovieandroid.purchasing;

public class Purchase {
	private final String mSku;

	/**
	 * Built from the SKU alone; the real Purchase parses it from the store's purchase JSON and
	 * keeps the signature.
	 */
	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
