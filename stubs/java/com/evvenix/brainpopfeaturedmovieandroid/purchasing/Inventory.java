// Stand-in for the Google Play in-app billing helper's inventory: the purchases the store reports.
package com.evvenix.brainpopfeaturedmovieandroid.purchasing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final ArrayList<Purchase> purchases = new ArrayList<Purchase>();

	/**
	 * Duplicates are kept here, so a SKU recorded twice is listed twice; the real Inventory keeps
	 * one purchase per SKU.
	 */
	void addPurchase(Purchase p) {
		purchases.add(p);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}

	public Purchase getPurchase(String sku) {
		for (Purchase p : purchases) {
			if (p.getSku().equals(sku)) {
				return p;
			}
		}
		return null;
	}
}
