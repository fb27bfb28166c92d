/*
 * A lazily created singleton that holds subscription and login-related flags in memory and decides
 * whether the today's-movies view should be shown.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class UpgradeManager {
	public static final String TAG = "UpgradeManager";

	private static UpgradeManager _instance;

	public static UpgradeManager getInstance() {
		if (_instance == null)
			_instance = new UpgradeManager();

		return _instance;
	}
	
	public boolean hasExplorer = false;
	public boolean hasFull = false;
	public boolean shouldRemovePrevious = false;
	
	public boolean fromRelated = false;
	
	/**
	 * A one-shot flag: shouldShowTodaysMovies clears it the first time it returns true because of
	 * it.
	 */
	public boolean justPurchasedExplorer = false;
	
	/**
	 * Compares the current topic's title, or the featured title when there is no current topic,
	 * with the featured title, ignoring case. For example, "Volcanoes" against "volcanoes" with
	 * explorer held, full not held and the user not logged in returns true. Otherwise a pending
	 * justPurchasedExplorer is used up and also returns true.
	 */
	public boolean shouldShowTodaysMovies() {
		if(ContentManager.getInstance().content.featuredTopic == null) return false; 
		if(ContentManager.getInstance().content.featuredTopic.title == null) return false;
		
		String title = ContentManager.getInstance().content.featuredTopic.title;

		if(ContentManager.getInstance().content.currentTopic != null)
			title = ContentManager.getInstance().content.currentTopic.title;
		
		if(ContentManager.getInstance().content.featuredTopic.title.equalsIgnoreCase(title)
				&& hasExplorer && !hasFull && !ProfileManager.getInstance().loggedIn) {
			return true;
		}
		else if(justPurchasedExplorer) {
			justPurchasedExplorer = false;
			return true;
		}
		
		return false;
	}
}
