/*
 * A single shared instance that wraps an IabHelper for subscription billing and records what the
 * user owns on UpgradeManager. startConnection drops any earlier helper, binds to the given
 * activity and starts setup; if setup succeeds, it queries the inventory. The inventory listener
 * sets hasFull and hasExplorer and always sets activity.purchasesChecked, even when the query
 * fails. purchaseProduct opens the purchase screen only after setup is done. The host activity
 * must pass its onActivityResult calls to this class so the helper can deliver the purchase to
 * mPurchaseFinishedListener.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Intent;
import android.util.Log;

import com.evvenix.brainpopfeaturedmovieandroid.purchasing.IabHelper;
import com.evvenix.brainpopfeaturedmovieandroid.purchasing.IabResult;
import com.evvenix.brainpopfeaturedmovieandroid.purchasing.Inventory;
import com.evvenix.brainpopfeaturedmovieandroid.purchasing.Purchase;

import java.util.ArrayList;

public class PurchaseManager {

	public static final String TAG = "UpgradeManager";
	private static PurchaseManager _instance;
	
	private IabHelper mHelper;
	
	public BPActivity activity;
	public boolean shouldRemovePrevious;
	public boolean fromRelated;	
	
	public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final String SKU_FULL_ACCESS = "evvenix_full_access";
	public static final String SKU_EXPLORER = "evvenix_explorer";
	
	/**
	 * Clears activity first, so any callback that arrives later skips its UI calls. Nulling
	 * mHelper after dispose makes the inventory listener return early and makes purchaseProduct
	 * report that there is no helper.
	 */
	public void stopConnection()
	{
		activity = null;
		
		Log.v("PurchaseManager", "Stopping connection!!!");
		
		if(mHelper != null)
		{
	        mHelper.dispose();
	        mHelper = null;
		}
	}
	
	/**
	 * Calls stopConnection first, so only one helper is ever alive and a helper from an earlier
	 * activity never reports to the new one.
	 */
	public void startConnection(BPActivity act)
	{
		stopConnection();
		
		activity = act;
		
		// Create and start the In-App Billing Helper
		mHelper = new IabHelper(activity, BASE_64_ENCODED_PUBLIC_KEY);
		mHelper.enableDebugLogging(true);
		
		if(mHelper == null)
		{
			if(activity != null)
			{
				activity.purchasesChecked = true;
			}
			return;
		}
		
		// The failure exits set purchasesChecked before returning, so the activity's flag still
		// ends up true when billing cannot be set up.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			public void onIabSetupFinished(IabResult result) {
				
				if(mHelper == null && activity != null)
				{
					activity.purchasesChecked = true;
				}
				
				if(result == null) 
				{
					if(activity != null)
					{
						activity.purchasesChecked = true;
					}
					return;
				}
				
				if(result.isSuccess() == false)
				{
					if(activity != null)
					{
						activity.purchasesChecked = true;
					}
					
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					return;
				}
				
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
		
	/**
	 * Each of the three guards shows an error and calls purchaseCancelled, so the caller always
	 * gets a result. The flow is started as item type "subs" with request code 1234 and an empty
	 * payload, and its result comes back through onActivityResult.
	 */
	public void purchaseProduct(String SKU) {
		if(mHelper == null){ 
			Log.v("PurchaseManager", "NO MHELPER");
			if(activity != null)
			{
				activity.showErrorOnUi("Error", "Make sure you have a connection and that the latest Google Play is installed.");
				activity.purchaseCancelled();
			}
			return;
		}
		
		
		if(mHelper.mSetupDone == false)
		{
			if(activity != null)
			{
				activity.showErrorOnUi("Error", "No connection with Google Play yet. Please try again later.");
				activity.purchaseCancelled();
			}
			return;
		}
		
		if(mHelper.subscriptionsSupported() == false)
		{
			if(activity != null)
			{
				activity.showErrorOnUi("Purchasing Error", "Subscription are not supported on your device");
				activity.purchaseCancelled();
			}
			return;
		}
		
		mHelper.launchPurchaseFlow(activity, SKU, "subs", 1234, mPurchaseFinishedListener, "");
	}
	
    /**
     * On failure it only calls purchaseCancelled. On success it sets the UpgradeManager flag that
     * matches the SKU and notifies the activity. A SKU other than the two known ones changes
     * nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if(result.isFailure()){
				Log.d(TAG, "Error purchasing: " + result);
				if(activity != null)
				{
					activity.purchaseCancelled();
				}
				
				return;
			}
			else {
				Log.d(TAG, "Purchase Finished: " + result.mMessage + " " + purchase.getSku());
				if(purchase.getSku().equals(SKU_FULL_ACCESS))
				{
					UpgradeManager.getInstance().hasFull = true;
					
					if(activity != null)
					{
						activity.purchasedFull();
					}
				}
				else if(purchase.getSku().equals(SKU_EXPLORER))
				{
					UpgradeManager.getInstance().hasExplorer = true;
					
					if(activity != null)
					{
						activity.purchasedExplorer();
					}
				}
			}
		}
	};
	
	/**
	 * Returns true only when the helper consumed the result. It returns false when there is no
	 * helper or the request was not its own, so the caller should handle the result itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		if(mHelper == null) {
			return false;
		}
		
		// Pass on the activity result to the helper for handling
		if (mHelper.handleActivityResult(requestCode, resultCode, data)){
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
		return false;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
 
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
 
            // Is it a failure?
            if (result.isFailure()) {
                if(activity != null)
        		{
        			activity.purchasesChecked = true;
        		}
            	return;
            }
            Log.d(TAG, "Query inventory was successful.");
 
            String resp = "";
            ArrayList<Purchase> purchases = (ArrayList<Purchase>) inventory.getAllPurchases();
            for(int i = 0; i < purchases.size(); i ++)
            {
            	Purchase p = purchases.get(i);
            	resp += "Purchased: " + p.getSku() + " ";
            }
                         
            Purchase fullVersion = inventory.getPurchase(SKU_FULL_ACCESS);
            Purchase explorerVersion = inventory.getPurchase(SKU_EXPLORER);
 
            // Both flags are overwritten here rather than only ever set to true, so a subscription
            // missing from the inventory clears any earlier true value.
            UpgradeManager.getInstance().hasFull =  (fullVersion != null);
            UpgradeManager.getInstance().hasExplorer = (explorerVersion != null);
            
            // The main menu is refreshed with the new flags before purchasesChecked is set.
            if(activity instanceof MainMenuActivity)
            {
            	((MainMenuActivity)activity).update();
            }

            if(activity != null)
            {
            	activity.purchasesChecked = true;
            }
        }
    };
    
    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static PurchaseManager getInstance()
    {
    	if(_instance == null)
    	{
    		_instance = new PurchaseManager();
    	}
    	return _instance;
    }
    
    public boolean justPurchasedExplorer = false;
    /**
     * Returns true when the current topic's title matches the featured topic's title, ignoring
     * case, and the user has Explorer but not Full and is not logged in. Otherwise
     * justPurchasedExplorer acts as a one-shot: if it is true, the method returns true once and
     * resets it, so the next call returns false.
     */
    public boolean shouldShowTodaysMovies()
    {
    	boolean should = false;
    	if(ContentManager.getInstance().content.featuredTopic.title.equalsIgnoreCase(ContentManager.getInstance().content.currentTopic.title)
    			&& UpgradeManager.getInstance().hasExplorer && !UpgradeManager.getInstance().hasFull && !ProfileManager.getInstance().loggedIn)
    	{
    		should = true; 
    	}
    	else if (justPurchasedExplorer)
    	{
    		justPurchasedExplorer = false;
    		should = true;
    	}
    	
    	return should;
    }
    
}
