/*
 * Base activity that starts in-app purchases through purchaseManager and reacts to their outcome.
 * Each purchase method shows the loading indicator and then asks the manager to buy a product ID.
 * The purchased callbacks record the unlocked level in the UpgradeManager singleton and then
 * either open the related-movies screen or go back. Activity results go to the purchase manager
 * first, so purchaseManager must be assigned before any purchase call.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Activity;
import android.content.Intent;

public class BPActivity extends Activity {
	public PurchaseManager purchaseManager;
	public boolean purchasesChecked = false;
	public void showLoading() {
		
	}
	public void hideLoading() {
		
	}
	/**
	 * Hides the loading indicator that the purchase methods showed, since no purchased callback
	 * will follow.
	 */
	public void purchaseCancelled() {
		hideLoading();
	}
	public void showErrorOnUi(String title,String msg) {
		
	}
	public void purchaseExplorer() {
		showLoading();
		purchaseManager.purchaseProduct("evvenix_explorer");
	}
	public void purchaseFull() {
		showLoading();
		purchaseManager.purchaseProduct("evvenix_full_access");
	}
	public void purchasedFull() {
		UpgradeManager.getInstance().hasFull = true;
		if (!UpgradeManager.getInstance().hasFull && UpgradeManager.getInstance().hasExplorer && !UpgradeManager.getInstance().fromRelated) {
			UpgradeManager.getInstance().shouldRemovePrevious = true;
			Content.Topic c = ContentManager.getInstance().content.featuredTopic;
			ContextDataItem data = new ContextDataItem("related_movies",new Item(c.title,c.iconUrl,c.dataUrl),true,false);
			ScreenManager.getInstance().gotoScreenOnUi(this,data);
		}
		else {
			ScreenManager.getInstance().goBackOnUi(this);
		}
	}
	/**
	 * Opens related_movies for the featured topic only when full access is absent and the purchase
	 * did not start from the related screen, and marks the previous screen for removal; in every
	 * other case it goes back.
	 */
	public void purchasedExplorer() {
		UpgradeManager.getInstance().hasExplorer = true;
		UpgradeManager.getInstance().justPurchasedExplorer = true;
		if (!UpgradeManager.getInstance().hasFull && UpgradeManager.getInstance().hasExplorer && !UpgradeManager.getInstance().fromRelated) {
			UpgradeManager.getInstance().shouldRemovePrevious = true;
			Content.Topic c = ContentManager.getInstance().content.featuredTopic;
			ContextDataItem data = new ContextDataItem("related_movies",new Item(c.title,c.iconUrl,c.dataUrl),true,false);
			ScreenManager.getInstance().gotoScreenOnUi(this,data);
		}
		else {
			ScreenManager.getInstance().goBackOnUi(this);
		}
	}
	
	/**
	 * Only SKU reaches the purchase manager.
	 */
	public void purchase(String SKU,int level,int unit,int lesson) {
		showLoading();
		purchaseManager.purchaseProduct(SKU);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager gets the first chance at the result; the result goes to super when
        // there is no manager or the manager reports it did not handle it.
        if (purchaseManager==null||!purchaseManager.onActivityResult(requestCode, resultCode,data)) {
	         super.onActivityResult(requestCode, resultCode, data);
       }
	}
	
}
