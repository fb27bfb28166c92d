/*
 * Singleton that carries out screen changes. It stores the requested ContextData in static fields,
 * may first redirect to main_menu to reload the content index, and may ask the current activity to
 * confirm leaving. gotoScreenInternalFinal then picks the activity class, asks ContentManager to
 * load the data and arms a timeout. The outcome arrives through loadSuccess or loadFailed (the
 * timeout calls loadFailed), which clears _request_pending, updates HistoryManager according to
 * stackDirection and starts the activity. While _request_pending is true, the navigation entry
 * points return without effect. Separate helpers reset or restart the app, or kill its process now
 * or after a delay.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public final class ScreenManager {

	
	/**
	 * Milliseconds to wait for a data load before timeoutRunnable reports it as failed.
	 */
	public static int TIMEOUT_INTERVAL = 20000;
	
	private static ScreenManager instance=null;

	
	/**
	 * Target of the current or most recent request, shared through static state with
	 * gotoScreenRunnable and the load callbacks.
	 */
	private static ContextData _contextData = null;
	public static Context caller = null;
	public static boolean _request_pending = false;
	public static String _requested_activity = null;
	public ContextData intentionData = null;
	/**
	 * Hold a request that was set aside while main_menu reloads the index; loadSuccess replays it
	 * with this direction.
	 */
	public int intentionDirection = ScreenManager.DirectionNew;
	
	private WeakReference<Activity> stoppedActivity;
	
    public static final int DirectionNew = 0;
    public static final int DirectionForward = 1;
    public static final int DirectionBackward = 2;
    
    /**
     * Decides how history changes when a screen opens: New appends the entry, while Forward and
     * Backward move HistoryManager's position.
     */
    public int stackDirection = ScreenManager.DirectionNew;
    public boolean doSplash = false;
    public boolean moviePreview = false;
    public boolean startingNewScreen = false;
    public long exitAppTimestamp = 0;
    
    /**
     * Created on the first call.
     */
    public static ScreenManager getInstance() {
        if(instance == null) {
            instance = new ScreenManager();
        }
        return instance;
     }
    
    public String getType() {
    	// _contextData stays null until a request has been made.
    	return _contextData.screen;
    }
    
    public void setExitTimestamp() {
    	this.exitAppTimestamp = System.currentTimeMillis();
    }
    
    public void goForward(Context context) {
    	ContextData d = HistoryManager.getInstance().getNextContextData();
    	// History is not moved here; it moves only in loadSuccess or loadFailed once the screen
    	// actually opens.
    	if (d != null && !_request_pending) {
    		_contextData = d;
    		this.stackDirection = ScreenManager.DirectionForward;
    		this.gotoScreenInternal(context, d);
    	}
    }
    
    public void goBack(Context context) {
    	ContextData d = HistoryManager.getInstance().getPreviousContextData();
    	if (d != null && !_request_pending) {
    		_contextData = d;
    		this.stackDirection = ScreenManager.DirectionBackward;
    		this.gotoScreenInternal(context, d);
    	}
    }
    
   /**
    * The OnUi variants store the target in static fields and post gotoScreenRunnable, which
    * reads them only when it runs. A second call before then replaces the target.
    */
   public void gotoScreenOnUi(Context context, String screen) {
    	ContextData data = new ContextData(screen);
    	this.gotoScreenOnUi(context, data);
    }
    
    public void gotoScreenOnUi(Context context, ContextData data) {
    	// Dropped while a request is in progress, before any field is overwritten.
    	if (_request_pending) return;
    	this.stackDirection = ScreenManager.DirectionNew;
    	_contextData = data;
        // The context must be an Activity, since runOnUiThread is reached through a cast.
        caller = context;
        ((Activity)caller).runOnUiThread(gotoScreenRunnable);
    }
    
    public void goBackOnUi(Context context) {
    	ContextData d = HistoryManager.getInstance().getPreviousContextData();
    	if (d != null && !_request_pending) {
    		_contextData = d;
    		this.stackDirection = ScreenManager.DirectionBackward;
            caller = context;
            ((Activity)caller).runOnUiThread(gotoScreenRunnable);
    	}
    }
    
    public void gotoScreen(Context context, String screen) {
    	ContextData data = new ContextData(screen);
    	this.gotoScreen(context, data);
    }
    
    public void gotoScreen(Context context, ContextData data) {
    	if (_request_pending) return;
        this.stackDirection = ScreenManager.DirectionNew;
        this.gotoScreenInternal(context, data);
    }
    
    /**
     * Re-enters the current screen by stepping historyIndex back one and then going forward, so a
     * successful load moves the index back to where it was.
     */
    public void reloadSelf(Context context) {
    	ContextData current = HistoryManager.getInstance().getCurrentItem(); // screen that will be shown
    	// Only checked when Java assertions are enabled.
    	assert(current != null) : "no current item";
    	if (_request_pending) return;
    	HistoryManager.getInstance().historyIndex--;
    	getInstance().goForward(context);
    }
    
    private void gotoScreenInternal(Context context, ContextData data) {
    	Logger.write("BwainPOPTest", "Goto screen " + data.screen);
    	
    	// Rejects overlapping requests, including the intention replay from loadSuccess if
    	// something re-set the flag.
    	if (_request_pending) {
    		return;
    	}

    	// From here every exit must clear the flag: loadSuccess, loadFailed, or the dialog's No
    	// and cancel handlers. Otherwise all later navigation is ignored.
    	_request_pending = true;
    	_contextData = data;
        caller = context;
        // Screens with no mapping below keep this null. loadSuccess then clears the request but
        // starts no activity.
        _requested_activity = null;
        Logger.write("Going to screen " + data.screen);
        
    	this.intentionData = null;
    	this.intentionDirection = ScreenManager.DirectionNew;
    	
        boolean canContinue = false; 
        // True when the index is not loaded, or is loaded but not fresh. Either way the request is
        // turned into a new main_menu navigation.
        if ((!ContentManager.getInstance().isIndexFresh() && ContentManager.getInstance().indexLoaded) || (!ContentManager.getInstance().indexLoaded)) {
        	if (canContinue == false) {
        		Logger.write("Reloading main menu");
        		ContentManager.getInstance().invalidIndex = true;
        		
        		// The original target is kept only when the index was never loaded and the target
        		// was not main_menu. A merely stale index sends the user to main_menu and drops
        		// the target.
        		if (!ContentManager.getInstance().indexLoaded && !_contextData.screen.equalsIgnoreCase("main_menu")) {
	    			this.intentionDirection = this.stackDirection;
	    			this.intentionData = _contextData;
        		}
    			_contextData = new ContextData("main_menu");
    			this.stackDirection = ScreenManager.DirectionNew;
        	}
        }
        if (context instanceof EvveNixActivity) {
        	final EvveNixActivity bpa = (EvveNixActivity)context;
        	// Asks the user to confirm when the activity refuses to leave, except during automated
        	// tests.
        	if (bpa.canLeave() == false && Global.getInstance().AUTOTEST == false) {
	        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
	        	        switch (which){
	        	        case DialogInterface.BUTTON_POSITIVE:
	        	            //Yes button clicked
	        	        	bpa.showLoadingScreen(true);
	        	        	bpa.saveScreenState();
	        	        	// Yes continues with the same steps the no-prompt path takes below.
	        	        	ScreenManager.this.gotoScreenInternalFinal();
	        	            break;

	        	        case DialogInterface.BUTTON_NEGATIVE:
	        	            //No button clicked
	        	        	bpa.blockEvents = false;
	        	        	bpa.cancelLeave();
	        	            // No clears the pending flag so later taps can navigate again;
	        	            // cancelling the dialog does the same.
	        	            _request_pending = false;
	        	            break;
	        	        }
	        	    }
	        	};
	        	DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
	        	    @Override
	        	    public void onCancel(DialogInterface dialog) {
	        	        Logger.write("onCancel");
        	        	bpa.blockEvents = false;
        	        	bpa.cancelLeave();
	        	        _request_pending = false;
	        	    }
	        	};

	        	AlertDialog.Builder builder = new AlertDialog.Builder(bpa);
	        	// Input is blocked while the dialog is open and unblocked by No or cancel.
	        	bpa.blockEvents = true;
	        	bpa.tryingLeave();
	        	builder.setMessage(
	        		bpa.leaveDescription()
	        	).setIcon(
	        		Global.getLanguageDrawable("icon")
	        	).setPositiveButton(Global.getStr("confirm_dialog_yes"), dialogClickListener
				).setTitle(
					bpa.leaveTitle()
	        	).setNegativeButton(Global.getStr("confirm_dialog_no"), dialogClickListener
	        	).setOnCancelListener(dialogCancelListener);
	        	AlertDialog confirm_dialog = builder.create();
	        	confirm_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        	confirm_dialog.show();
	        	
	        	// Returns with the request still pending; only the dialog's callbacks resolve it.
	        	return;
        	}
        	bpa.blockEvents = true;
        	bpa.showLoadingScreen(true);
        	bpa.saveScreenState();
        }
        this.gotoScreenInternalFinal();
    }
    
    private void gotoScreenInternalFinal() {
        Logger.write("Starting gotoScreenInternalFinal");
        // Saved before loading so that loadFailed's reloadState can roll back any partial change.
        ContentManager.getInstance().saveState();
        boolean canContinue = false;
        
        // With no network, the request fails at once and no timeout is armed.
        if (Global.haveNetworkConnection() == false && canContinue == false) {
        	loadFailed(Global.getStr("server_error_message"));
        }
        else {
        	// Removing before posting keeps only one timeout queued. It fires loadFailed after
        	// TIMEOUT_INTERVAL unless loadSuccess or loadFailed removes it first.
        	timeoutHandler.removeCallbacks(timeoutRunnable);
        	timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_INTERVAL);
            // These separate checks only map a screen to its activity with no data load. Such
            // screens fall through to the final else and call loadSuccess directly, as
            // browse_movies does.
            if (_contextData.screen.equals("browse_movies")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.BrowseMoviesActivity";
            }
            if (_contextData.screen.equals("see_your_scores")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.SeeYourScoresActivity";
            }
            if (_contextData.screen.equals("more_evvenix")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.MoreEvveNixActivity";
            }
            if (_contextData.screen.equals("about_us_movie")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieActivity";
            }
            if (_contextData.screen.equals("free_movies")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.FreeMoviesActivity";
            }
            if (_contextData.screen.equals("upgrade")) {
            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.UpgradeActivity";
            }
            
	            // The data-loading branches cast _contextData, so callers must pass the matching
	            // subtype. They do not call loadSuccess here, so the request finishes only through
	            // a later loadSuccess or loadFailed call, or through the timeout.
	            if (_contextData.screen.equals("browse_units")) {
	            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.BrowseUnitsActivity";
	            	ContextDataItem dataItem = (ContextDataItem)_contextData;
	            	ContentManager.getInstance().content.setCurrentSubject(dataItem.item.subjectIndex);
	            	ContentManager.getInstance().loadCurrentSubjectUnitsPlist();
	            }
	            else
	            if (_contextData.screen.equals("browse_topics")) {
                	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.BrowseTopicsActivity";
                	ContextDataItem dataItem = (ContextDataItem)_contextData;
                	ContentManager.getInstance().content.setCurrentUnit(dataItem.item);
                	ContentManager.getInstance().content.setCurrentSubject(dataItem.subject);
	            	ContentManager.getInstance().loadCurrentUnitTopicsPlist();
	            }
	            else
	            if (_contextData.screen.equals("search")) {
                	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.SearchTopicsActivity";
                	ContextDataSearch dataSearch = (ContextDataSearch)_contextData;
                	ContentManager.getInstance().loadSearchTerms(dataSearch.searchKeyword);
	            }
	            else
	            if (_contextData.screen.equals("main_menu")) {
                	// The featured topic becomes current before the index load is requested.
                	ContentManager.getInstance().content.setCurrentTopicToFeatured();
                	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.MainMenuActivity";
    	            ContentManager.getInstance().loadIndexPlist();
	            }
	            else {
	            	// featured_movie needs no load and reaches loadSuccess through the final else
	            	// below.
	            	if (_contextData.screen.equals("featured_movie")) {
	            		_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieActivity";
	            		ContentManager.getInstance().content.setCurrentTopicToFeatured();
	            	}
	            	if (_contextData.screen.equals("related_movies") || _contextData.screen.equals("todays_movies")) {
                    	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.RelatedMoviesActivity";
    	            	ContextDataItem data = (ContextDataItem)_contextData;
    	            	ContentManager.getInstance().loadTopicFromData(data);
                	}
	            	else {
		                if (_contextData.screen.equals("play_the_movie")) {
		                	ContextDataItem data = (ContextDataItem)_contextData;
		                	// Logged-in users and featured items always get the player. Otherwise
		                	// canWatch decides: a name it accepts gets the player, and any other
		                	// name gets the preview screen.
		                	if (ProfileManager.getInstance().loggedIn) {
		                		_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieActivity";
		                	}
		                	else {
			                	if (!data.isFeatured) {
			                    	if (ContentManager.getInstance().content.canWatch(data.item.name)) {
			        	            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieActivity";
			                    	}
			                    	else {
			        	            	_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.MoviePreviewActivity";
			                    	}
			                	}
			                	else {
			                		_requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieActivity";
			                	}
		                	}
		                	ContentManager.getInstance().loadTopicFromData(data);
		                }
		                else
		                if (_contextData.screen.equals("take_the_quiz")) {
			                _requested_activity = "com.evvenix.brainpopfeaturedmovieandroid.TakeTheQuizActivity";
			                ContextDataItem data = (ContextDataItem)_contextData;
			                ContentManager.getInstance().loadTopicFromData(data);
		                }
		                else {
			                // Covers every screen with no load of its own, including the simple
			                // mappings above, so the request completes synchronously.
			                this.loadSuccess();
		                }
	            	}
            }
        }
    }
    
    public void loadFailed() {
    	loadFailed(Global.getStr("could_not_load_screen_message"));
    }
    
    public void loadFailed(String message) {
    	// Cancels the timeout and any load, restores the state saved before loading, then purges
    	// it.
    	timeoutHandler.removeCallbacks(timeoutRunnable);
    	ContentManager.getInstance().cancel();
    	ContentManager.getInstance().reloadState(); 
    	ContentManager.getInstance().purgeState();
    	
    	ScreenManager._request_pending = false;
    	// Shows the error on the caller when it is an EvveNixActivity and the target is not
    	// main_menu. It also does so when main_menu failed from MainMenuActivity itself, and only
    	// that case steps history forward.
    	if ((caller instanceof EvveNixActivity && _contextData.screen.equals("main_menu") == false) || (_contextData.screen.equals("main_menu") == true && caller instanceof MainMenuActivity)) {
    		EvveNixActivity bpa = (EvveNixActivity)caller;
    		bpa.showLoadingScreen(false);
    		bpa.showErrorOnUi(Global.getStr("could_not_load_screen_title"), message);
			bpa.doTest();
			if (_contextData.screen.equals("main_menu") == true && caller instanceof MainMenuActivity) {
				HistoryManager.getInstance().goForward();
			}
		}
    	else {
	        // Reached when the caller is not an EvveNixActivity, or when main_menu failed from
	        // some other activity. Only main_menu still opens, with history updated as loadSuccess
	        // would.
	        Logger.write("BwainPOP", "ScreenManager.loadFailed: " + message);
	        
	        if (_contextData.screen.equals("main_menu")) {
            	Intent intent = new Intent(caller, MainMenuActivity.class);
            	Logger.write("BwainPOP", "Starting Main Menu (with error)");
                
	            switch (ScreenManager.getInstance().stackDirection) {
    	        	case ScreenManager.DirectionNew:
    	            	HistoryManager.getInstance().addToHistory(ScreenManager._contextData);
    	        		break;
    	        	case ScreenManager.DirectionForward:
    	            	HistoryManager.getInstance().goForward();
    	        		break;
    	        	case ScreenManager.DirectionBackward:
    	            	HistoryManager.getInstance().goBack();
    	        		break;
    	        }
    	        ScreenManager.getInstance().startingNewScreen = true;
	            caller.startActivity(intent);
            }
    		// On the error-dialog path above, caller is left as it was.
    		caller = null;
    	}
    }
    
    
    public void loadSuccess() {
    	timeoutHandler.removeCallbacks(timeoutRunnable);
    	ContentManager.getInstance().purgeState();
    	
   		Logger.write("BwainPOPTest", "Successfully loaded screen " + _contextData.screen);
        Logger.write("BwainPOP", "ScreenManager.loadSuccess!");
        
        // A late success after a timeout or failure finds the flag already cleared, and only
        // clears caller.
        if (_request_pending) {
        	_request_pending = false;
	        Intent intent = null;
	        if (ScreenManager._requested_activity != null) {
	        	try {
	            	intent = new Intent(caller, Class.forName(_requested_activity));
	        	} catch (ClassNotFoundException e) {
	        		e.printStackTrace();
	        	}
        	
	        	Logger.write("BwainPOP", "Starting " + _requested_activity);
	        	
	        	switch (this.stackDirection) {
		        	case ScreenManager.DirectionNew:
		        		// the index had to be reloaded first; now continue to the screen originally requested
		        		if (this.intentionData != null) {
		        			this.stackDirection = this.intentionDirection;
		        			// The flag is already false, so this replay is accepted. main_menu is
		        			// neither added to history nor started; the deferred screen is loaded
		        			// instead.
		        			this.gotoScreenInternal(caller, this.intentionData);
		        			return;
		        		}
		        		else {
		        			HistoryManager.getInstance().addToHistory(ScreenManager._contextData);
		        		}
		        		break;
		        	case ScreenManager.DirectionForward:
		        		HistoryManager.getInstance().goForward();
		        		break;
		        	case ScreenManager.DirectionBackward:
		        		HistoryManager.getInstance().goBack();
		        		break;
	        	}
	        	// Raised just before the new activity starts.
	        	ScreenManager.getInstance().startingNewScreen = true;
	            caller.startActivity(intent);
            }
        }
        // Cleared on every path, including the early return above.
        caller = null;
    }

    public void resetApp(Activity activity) {
    	Global.lastStopped = null;
    	// lastStopped is cleared and the splash activity starts while this activity finishes.
    	Intent myIntent = new Intent(activity, SplashActivity.class);
    	activity.finish();
    	activity.startActivity(myIntent);
    }
    
    public void startKillAppTimer(Activity activity) {
    	// A weak reference lets the activity be released while the delayed kill is waiting.
    	this.stoppedActivity = new WeakReference<Activity>(activity);
    	Logger.write("Starting countdown for killing app");
    	// stopKillAppTimer cancels this; otherwise killAppRunnable runs after
    	// Global.killAppTimeInterval.
    	this.killAppHandler.postDelayed(this.killAppRunnable, Global.killAppTimeInterval);
    }
    
    public void killTheApp(Activity activity) {
    	this.stoppedActivity = new WeakReference<Activity>(activity);
    	this.killAppHandler.postDelayed(this.killAppRunnable, 0);
    }
    
    public void restartTheApp(Activity activity) {
    	if (Global.lastStopped != null) {
    		Global.lastStopped.finish();
    	}
    	activity.finish();
    	Intent myIntent = new Intent(activity, SplashActivity.class);
    	Global.lastStopped = null;
    	// Set, and history cleared, before the splash activity starts.
    	Global.isRestarting = true;
        HistoryManager.getInstance().clear();
    	activity.startActivity(myIntent);
    }
    
    public void stopKillAppTimer() {
    	this.stoppedActivity = null;
        this.killAppHandler.removeCallbacks(killAppRunnable);
    }
    
    /**
     * A Handler made with no arguments binds to the Looper of the thread that creates it, so the
     * first getInstance call must come from a thread that has one.
     */
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutRunnable = new Runnable() {
        public void run() {
            ContentManager.getInstance().cancel();
            loadFailed(Global.getStr("connection_error_timeout"));
        }
    };
    
    
    private final Runnable gotoScreenRunnable = new Runnable() {
        public void run() {
            gotoScreenInternal(caller, _contextData);
        }
    };
    
	
    private final Handler killAppHandler = new Handler();
    private final Runnable killAppRunnable = new Runnable() {
        public void run() {
        	Logger.write("Trying to kill app...");
        	// The stopped activity is finished only if its reference was set and has not been
        	// cleared.
        	if (ScreenManager.this.stoppedActivity != null && ScreenManager.this.stoppedActivity.get() != null) {
        		ScreenManager.this.stoppedActivity.get().finish();
        	}
        	Global.isStarted = false;
        	Logger.write("Calling System.exit(0)...");
        	// The process is ended after isStarted is reset.
        	android.os.Process.killProcess(android.os.Process.myPid());
        	System.exit(0);
        }
    };
}
