// Stand-in for the Google Play in-app billing helper. The store is not rebuilt: it answers unpaid.
// Setup succeeds, the inventory holds no purchase and a purchase flow ends in a failure, unless a
// test has recorded a purchase through recordPurchase. The app itself never records one.
package com.evvenix.brainpopfeaturedmovieandroid.purchasing;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** The store's record of this user's purchases: only a test adds to it. */
	private static final List<String> purchasedSkus = new ArrayList<String>();

	public boolean mSetupDone = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized void recordPurchase(String sku) {
		purchasedSkus.add(sku);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Always true here; the real helper answers what its setup found, and false before setup.
	 */
	public boolean subscriptionsSupported() {
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				synchronized (IabHelper.class) {
					for (String sku : purchasedSkus) {
						inventory.addPurchase(new Purchase(sku));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * This runs even before startSetup or while another operation is pending; the real helper
	 * throws IllegalStateException in both cases.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		handler.post(new Runnable() {
			public void run() {
				boolean paid;
				synchronized (IabHelper.class) {
					paid = purchasedSkus.contains(sku);
				}
				if (paid) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not made."), null);
				}
			}
		});
	}

	/** The stand-in starts no store activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}
}
