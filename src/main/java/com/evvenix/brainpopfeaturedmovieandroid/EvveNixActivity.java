/*
 * Abstract base activity that every screen extends: onCreate builds the shared base layout, sizes
 * the header, logo, content area and bottom navigation bar from Global values, and may show an
 * upgrade prompt whose state is kept in SharedPreferences. A loading overlay with a 30-second
 * timeout sets blockEvents, which stops touches, back presses and automated test steps. Login and
 * logout run through ProfileManager with this activity as the LoadCallback, and success or failure
 * reads the _doingButtonLogin flag set before the request. Nav button types become ContextData
 * objects passed to ScreenManager. Errors from any thread go through showErrorOnUi, a UI-thread
 * handler and error(), which needs the error_dialog built late in onCreate.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.evvenix.brainpopfeaturedmovieandroid.Content.Topic;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import net.hockeyapp.android.CrashManager;

@SuppressLint("NewApi")
public abstract class EvveNixActivity extends BPActivity implements LoadCallback {
	
	/**
	 * True exactly while the loading overlay is shown; dispatchTouchEvent swallows touches,
	 * onBackPressed returns early and testRunnable postpones itself while it is set.
	 */
	public boolean blockEvents = false;
	
	Handler loadingTimeoutHandler = new Handler();
	/**
	 * Posted 30000 ms after each showLoading; if hideLoading or onPause has not removed it by
	 * then, it shows a timeout error and hides the overlay, which also clears blockEvents.
	 */
	Runnable loadingTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			showErrorOnUi("Timeout", "Unknown Error");
			hideLoading();
		}
	};
	
	// ERROR MESSAGE SHOW
	private AlertDialog error_dialog;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Returning false for every other screen means no options menu is shown there.
		boolean showing = false;
		
		if(this instanceof SeeYourScoresActivity) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.layout.menu, menu);
	        showing = true;
		}
		
	    return showing;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.write(String.valueOf(item.getItemId()) + " item id");

	    switch (item.getItemId()) {
	    	case R.id.menu_reset_highscores:
				// Scores are reset first and the screen is reloaded afterwards so the rebuilt
				// screen reads the emptied scores.
				HighScoreManager.getInstance().reset();
				ScreenManager.getInstance().reloadSelf(this);
	            break;

	        default:
	            break;
	    }
	    // Returns true for any item, handled or not.
	    return true;
	}
	
	public void showLoading() {
		showLoadingScreen(true);
	}
	
	public void hideLoading() {
		showLoadingScreen(false);
	}
	
	/**
	 * Needs loadingIndicator from base_layout, so call it only after onCreate has set the content
	 * view.
	 */
	public void showLoadingScreen(boolean show) {
		
		
		ImageView loadingView = ((ImageView) findViewById(R.id.loadingIndicator));
		
		Logger.write("showLoadingScreen(" + show + ") in " + this);
		
		if (show) {
			// Each true call posts one more timeout; the false branch's removeCallbacks drops
			// every pending copy of this runnable at once.
			loadingTimeoutHandler.postDelayed(loadingTimeoutRunnable, 30000);
			
			Global.setupLoadingView(loadingView);
		} else {
			loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
			
			loadingView.clearAnimation();
		}
		
		loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		
		// Raises the indicator above the content views that share its parent.
		loadingView.bringToFront();
		
		blockEvents = show;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// blockEvents is set by showLoadingScreen and swallows all touches while loading
		return blockEvents ? true : super.dispatchTouchEvent(pEvent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// PURCHASE MANAGER
		purchaseManager = new PurchaseManager();
		// Started before the early returns below, so every instance has a connection for onPause
		// to stop when finishing.
		purchaseManager.startConnection(this);
		
		// HOCKEYAPP: the SDK takes only an app id of 32 hex digits; this one is a placeholder
		
		CrashManager.register(this, "00000000000000000000000000000000");	
		
		// FULL SCREEN ON KINDLE FIRE
		if (Build.MODEL.equalsIgnoreCase("KINDLE FIRE")) {
			// Build.MODEL is compared case-insensitively.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}		
		// Both early returns run before setContentView and before error_dialog is built.
		if (!Global.isStarted) {
			// Screens created before the app has started, for example after the process was
			// restored, restart the app through ScreenManager instead of building a layout.
			ScreenManager.getInstance().resetApp(this);
			
			return;
		}
		
		Global.detectScreenSize(this, 0, 0);
		
		BitmapAjaxCallback.cancel();
		
		// A kill timer started by an earlier screen's onPause must not fire now that a new screen
		// is being created.
		ScreenManager.getInstance().stopKillAppTimer();
		
		// startingTop is cleared in onResume, so a screen created while it is still set resets the
		// app instead.
		if (Global.startingTop) {
			ScreenManager.getInstance().resetApp(this);
			
			return;
		}
		
		// onPause reads this flag to choose between finishing this screen and starting the kill
		// timer; a new screen clears it.
		ScreenManager.getInstance().startingNewScreen = false;
		
		// onStop frees this screen's views only when onPause has set this back to true.
		_activityHasBeenKilled = false;
		
		UpgradeManager.getInstance().shouldRemovePrevious = false;
		
		Global.lastStopped = null;
		
		if(Global.MANUAL_GC) { System.gc(); }
		
		ContentManager.getInstance().assignPreloaded(this);
		
		// error() only updates and shows this dialog, so showErrorOnUi and error work only on
		// instances that got past both early returns.
		error_dialog = new AlertDialog.Builder(EvveNixActivity.this)
			.setMessage(error_message)
			.setTitle(error_title)
			.setNeutralButton(Global.getStr("error_dialog_close_button_title"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	error_dialog.dismiss();
	            }
	        }).create();

		// alive counts live screens and is decremented in onDestroy once error_dialog is set; totalScreens only grows.
		Logger.write("BwainPOPLife", "onCreate: " + this + " alive = " + ++Global.alive + " total = " + ++Global.totalScreens);

		Logger.logMemory();
		
		// Every findViewById below needs base_layout, so this must come before the sizing code.
		setContentView(R.layout.base_layout);
		
		// Assign sizes from Global
		
		LinearLayout innerContentLayout = (LinearLayout) findViewById(R.id.inner_content_layout);
		LinearLayout innerSectionLayout = (LinearLayout) findViewById(R.id.inner_section_layout);
		
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) innerContentLayout.getLayoutParams();
		LinearLayout.LayoutParams sectionParams = (LinearLayout.LayoutParams) innerSectionLayout.getLayoutParams();
		
		// The content area gets a fixed width and height from Global; the section layout takes
		// only the height.
		contentParams.height = Global.get_H();
		contentParams.width = Global.get_W();
		
		sectionParams.height = Global.get_H();

		innerContentLayout.setLayoutParams(contentParams);
		innerSectionLayout.setLayoutParams(sectionParams);
		
		
		// Heights are 0 so weights alone split the spare space: stick-to-top gives all of it to
		// the bottom shim, pinning content to the top; otherwise the top shim takes it and content
		// sits at the bottom.
		if (DeviceManager.shouldStickToTopForCurrentDevice()) {
			final ImageView topshim = (ImageView) findViewById(R.id.top_shim);
			final ImageView bottomshim = (ImageView) findViewById(R.id.bottom_shim);
			
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) topshim.getLayoutParams();
			
			params1.weight = 0;
			params1.height = 0;
			
			topshim.setLayoutParams(params1);
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) bottomshim.getLayoutParams();
			
			params2.weight = 1;
			params2.height = 0;
			
			bottomshim.setLayoutParams(params2);
		} else {
			final ImageView topshim = (ImageView) findViewById(R.id.top_shim);
			final ImageView bottomshim = (ImageView) findViewById(R.id.bottom_shim);
			
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) topshim.getLayoutParams();
			
			params1.weight = 1;
			params1.height = 0;
			
			topshim.setLayoutParams(params1);
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) bottomshim.getLayoutParams();
			
			params2.weight = 0;
			params2.height = 0;
			
			bottomshim.setLayoutParams(params2);
		}
		
		boolean isMainMenu = this instanceof MainMenuActivity;
		
		
		// BUTTONBAR SIZE //		 
		RelativeLayout buttonbarHolder = (RelativeLayout) findViewById(R.id.bottom_buttonbar_holder);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonbarHolder.getLayoutParams();
		
		// The bar's share of the column's height is this value weighed against its siblings'
		// weights, so a larger button height gives a taller bar.
		params.weight = Global.flexibleButtonHeight;
		
		buttonbarHolder.setLayoutParams(params);
		
		
		// LOGO SIZE //
		LinearLayout topbar = (LinearLayout) findViewById(R.id.baselayout_topbar);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topbar.getLayoutParams();
		
		// Only the main menu in the square layout uses a fixed weight of 170; all other cases use
		// headerHeight.
		lp.weight = isMainMenu ? (Global.moreSquareLayout ? 170 : Global.headerHeight) : Global.headerHeight;
		
		topbar.setLayoutParams(lp);
		
		final ImageView button = (ImageView) findViewById(R.id.logo_button);
		
		// Caps the logo width at 147 units: a weight of 170 gives 147, a weight of 120 gives 120.
		final int logoWidth = lp.weight < 147 ? (int)lp.weight : 147;
	
		LayoutParams logoParams = (LayoutParams) button.getLayoutParams();
		
		logoParams.height = LayoutParams.MATCH_PARENT;
		logoParams.width = 0;
		
		// 147 matches the nav button weight in EvveNixButton.setupDesign.
		logoParams.weight = Global.moreSquareLayout && !isMainMenu ? 60 : 147;
		
		button.setLayoutParams(logoParams);
				
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), Global.getLanguageDrawable("evvenix_logo"));
		// Keeps the logo's 147:141 shape with integer division before Global.getPx: width 147
		// gives 141, width 120 gives 16920 / 147 = 115.
		final Bitmap scaled = Bitmap.createScaledBitmap(bmp, Global.getPx(logoWidth), Global.getPx(logoWidth * 141 / 147), true);
		button.setImageBitmap(scaled);
		Bitmap pressedBmp = BitmapFactory.decodeResource(getResources(), Global.getLanguageDrawable("evvenix_logo_pressed"));
		final Bitmap scaledPressed = Bitmap.createScaledBitmap(pressedBmp, Global.getPx(logoWidth), Global.getPx(logoWidth * 141 / 147), true);
		
		button.setScaleType(ScaleType.CENTER_INSIDE);
		
		// createScaledBitmap can return the source bitmap itself when the size already matches, so
		// the source is recycled only when a separate scaled copy exists.
		if(bmp != scaled) bmp.recycle();
		if(pressedBmp != scaledPressed) pressedBmp.recycle();
		
		button.setImageBitmap(scaled);
		
		if(!(this instanceof MainMenuActivity)) {
			
			// Stands in for a click listener: the pressed image shows while the finger stays
			// inside the logo and clickedLogo runs only on a release inside it, so dragging off
			// cancels the press.
			button.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	
					float x = event.getX();

					float y = event.getY();

					Rect visibleRect = new Rect();

					// getLocalVisibleRect uses the view's own coordinates, the same space as
					// event.getX and getY, so the contains test needs no offset.
					v.getLocalVisibleRect(visibleRect);

					boolean inside = visibleRect.contains((int) x, (int) y);

					boolean down = false;

					boolean action = false;

					// Masking drops the pointer index bits; actions not listed here leave down
					// false and show the normal image.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_DOWN:
						down = inside;
	
						break;
						case MotionEvent.ACTION_MOVE:
						down = inside;
						break;
						case MotionEvent.ACTION_UP:
						action = inside;
						down = false;
						break;
						case MotionEvent.ACTION_CANCEL:
						down = false;
						break;
					}
					if (down) {
						button.setImageBitmap(scaledPressed);
					} else {
						button.setImageBitmap(scaled);
					}
					if (action) {
						clickedLogo(button);
					}
					// Consuming every event keeps the MOVE and UP events coming to this listener
					// after DOWN.
					return true;
				}
			});
		}
		
		
		// BUTTON HEIGHT //
		
		final LinearLayout bottomButtonBar = (LinearLayout) findViewById(R.id.bottom_buttonbar);
		
		// Reads children 0, 2, 4 and 6 and skips odd positions, so the bar must hold a
		// FlexibleButton at each even position or the cast fails.
		for (int i=0;i<4;i++) {
			FlexibleButton navButton = (FlexibleButton)bottomButtonBar.getChildAt(i*2);
			navButton.setButtonHeight((int)Global.flexibleButtonHeight, Global.moreSquareLayout);
			navButton.invalidate();
			
		}
		
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		int last_upgrade_version_code;
		int last_upgrade_version_count;
		// The force flag is stored as a "Y" or "N" string; a missing key counts as "N".
		boolean force_upgrade = settings.getString("last_upgrade_force", "N").equalsIgnoreCase("Y");
		int last_upgrade_force_version = settings.getInt("last_upgrade_force_version", 0);
		
		// Drops a stored force once this build has reached the forced version: stored 12 with
		// appVersionCode 12 clears it, with 11 it stays forced.
		if(last_upgrade_force_version <= Global.appVersionCode && force_upgrade) {
			(settings.edit()).putString("last_upgrade_force", "N")
				.putInt("last_upgrade_force_version", 0)
				.commit();
			
			force_upgrade = false;
		}
		
		// in case we were forcing an upgrade
		
		if(force_upgrade) {
			// Global.forceUpgrade is set here but never cleared in this class, so it stays set for
			// the rest of the process.
			Global.forceUpgrade = true;
		}
		
		
		if(Global.shouldUpgrade || force_upgrade || Global.forceUpgrade) {
			
			// Consumed so a later screen does not run the prompt check again unless
			// Global.shouldUpgrade is set once more.
			Global.shouldUpgrade = false;
			
			if(settings != null) {
				last_upgrade_version_count = 0;
				// -1 marks a code that was never stored; the count then stays at 0.
				last_upgrade_version_code = settings.getInt("last_upgrade_version_code", -1);
				if(last_upgrade_version_code != -1) { // didn't exist - go to zero
					last_upgrade_version_count = settings.getInt("last_upgrade_version_count", 0);
				}
				
				// A newer target version restarts the prompt count: stored code 5 with count 3 and
				// upgradeToVersion 6 gives count 0.
				if(last_upgrade_version_code < Global.upgradeToVersion) { // new version - start from zero
					last_upgrade_version_count = 0;
				}
				
				// Without a force the prompt appears only while the count is below upgradeCount;
				// with upgradeCount 2 it shows on the first two checks for the same version.
				if(last_upgrade_version_count < Global.upgradeCount || force_upgrade || Global.forceUpgrade) {
					AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
					updateDialog.setTitle(Global.getStr("update_dialog_title") + " (v " + Global.upgradeToVersionName + ")");
					updateDialog.setMessage(Global.upgradeMessage + " " + Global.getStr("update_dialog_message"));
					updateDialog.setIcon(Global.getLanguageDrawable("icon"));
					updateDialog.setPositiveButton(Global.getStr("update_dialog_OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gotoMarket();
							Logger.write("OK");
							if(Global.forceUpgrade) {
								ScreenManager.getInstance().killTheApp(EvveNixActivity.this);
							}
						}
					});
					updateDialog.setNegativeButton(Global.getStr("update_dialog_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.write("Cancelled");
							if(Global.forceUpgrade) {
								ScreenManager.getInstance().killTheApp(EvveNixActivity.this);
							}
						}
					});
					// Not cancelable, so the user must pick a button; under a forced upgrade both
					// buttons end the app, and the OK button opens the upgrade page first.
					updateDialog.setCancelable(false);
					updateDialog.show();
				}
				
				SharedPreferences.Editor editor = settings.edit();
				if(editor != null) {
					// Storing the forced version keeps later launches forcing the upgrade until
					// the check at the top of this block sees that version installed.
					if(Global.forceUpgrade) {						
						editor.putString("last_upgrade_force", "Y");
						editor.putInt("last_upgrade_force_version", Global.upgradeToVersion);
					}
					else if(last_upgrade_force_version <= Global.appVersionCode) { // already updated once - don't have to force ever again
						editor.putString("last_upgrade_force", "N")
							.putInt("last_upgrade_force_version", 0);
					}
					
					editor.putInt("last_upgrade_version_code", Global.upgradeToVersion);
					// The count grows on every check, whether or not the dialog was shown.
					editor.putInt("last_upgrade_version_count", ++last_upgrade_version_count);
					editor.commit();
				}
			}
		}
	}
	
	public void gotoMarket() {
		// Opens Global.upgradeUrl with ACTION_VIEW, leaving the choice of app to the system.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.upgradeUrl));
	    startActivity(intent);
	}
	
	/**
	 * Empty hook for subclasses; onPause and a repeat onResume call it before login state is
	 * rechecked.
	 */
	public void blockButtons() {};
	
	public void onWindowFocusChanged (boolean hasFocus) {		
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void updateButtons() {};
	
	/**
	 * Removes the views tagged blockingBar and loginButton from the bar holder and strips their
	 * drawables; a missing tag is skipped.
	 */
	public void removeBlock() {
		RelativeLayout buttonbarHolder = (RelativeLayout) findViewById(R.id.bottom_buttonbar_holder);
		
		ImageView oldblock = (ImageView) buttonbarHolder.findViewWithTag("blockingBar");
		
		if(oldblock != null) {
			buttonbarHolder.removeView(oldblock);
			
			stripImageView(oldblock);
		}
		
		ImageButton oldbutton = (ImageButton) buttonbarHolder.findViewWithTag("loginButton");
		
		if(oldbutton != null) {
			buttonbarHolder.removeView(oldbutton);
			
			stripImageButton(oldbutton);
		}		
	}
	
	/**
	 * Login and logout from a button show a toast and reload the screen. Any other success, such
	 * as a re-login after resume, removes the button block set by blockButtons and shows a
	 * logged-in-again toast. The flag is cleared either way.
	 */
	public void success(String ID) {
		
		// Called through LoadCallback with the ID of the finished request.
		Logger.write("BwainPOPLoginLogout", "Success: " + ID);

		// Every outcome hides the loading overlay and its timeout first.
		showLoadingScreen(false);
		
		String msg = null;
		
		if(_doingButtonLogin) {
			if(this instanceof MoviePreviewActivity) {
				ScreenManager.getInstance().moviePreview = true;
			}
			
			// Only the IDs Login and Logout set a message here.
			if(ID.equals("Login")) { msg = Global.getStr("login_successful_message");	}
			if(ID.equals("Logout")) { msg = Global.getStr("logout_successful_message"); }
			
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
			// A user-started login or logout reloads the screen so it reflects the new state.
			ScreenManager.getInstance().reloadSelf(this);
		} else {
			removeBlock();
			
			Toast toast = Toast.makeText(this, Global.getStr("login_successful_again_message"), Toast.LENGTH_LONG);
			toast.show();
		}
		
		_doingButtonLogin = false;
	}
	
	public void failure(String ID) {
		
		// Cleared first so a later resume login is not taken for a button login.
		_doingButtonLogin = false;
		
		Logger.write("BwainPOPLoginLogout", "Failure: " + ID);

		showLoadingScreen(false);
		// IDs are matched case-insensitively; Login shows ProfileManager's message or a generic
		// fallback, RememberLogin adds the same text after a could-not-log-back-in prefix, and any
		// other ID gets a try-again message.
		if(ID.equalsIgnoreCase("Logout")) {
			showErrorOnUi(Global.getStr("logout_error_dialog_title"), Global.getStr("logout_error_dialog_unknown_reason_message"));
		} else if(ID.equalsIgnoreCase("Login")) {
			showErrorOnUi(Global.getStr("login_error_dialog_title"), ProfileManager.getInstance().message != null ? ProfileManager.getInstance().message : Global.getStr("error_unknown_message"));
		} else if(ID.equalsIgnoreCase("RememberLogin")) {
			showErrorOnUi(Global.getStr("login_error_dialog_title"), Global.getStr("error_could_not_log_back_in") + (ProfileManager.getInstance().message != null ? ProfileManager.getInstance().message : Global.getStr("error_unknown_message")));
		} else {
			showErrorOnUi(Global.getStr("login_error_dialog_title"), Global.getStr("error_could_not_connect_try_again"));
		}
	}
	
	/**
	 * Last title and message passed to showErrorOnUi or error; the handler reads them when it
	 * runs.
	 */
	private String error_title;
	private String error_message;

	
	/**
	 * Can be called from a worker thread: the text is stored in fields, then runOnUiThread runs
	 * showError, which posts message 0 to the handler, which calls error.
	 */
	public void showErrorOnUi(String title, String message) {
		
		error_title = title;
		error_message = message;
		
		runOnUiThread(showError);
		
	}
	
	private final Runnable showError = new Runnable() {
		public void run() {
			handler.sendMessage(Message.obtain(handler, 0));
		}
	};
	
	/**
	 * Created when the activity object is built, so it is bound to that thread's Looper and
	 * handleMessage runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				
				case 0:
					// Only message 0 is handled; other codes are ignored.
					error(error_title, error_message);
					break;
				default:
					break;
			};
		}
	};
	
	/**
	 * True while a login or logout started by the user is running; success() uses it to tell that
	 * from the silent rememberLogin done on resume.
	 */
	private boolean _doingButtonLogin = false;
	
	/**
	 * This activity is the callback, so success or failure with the matching ID ends the loading
	 * overlay.
	 */
	public void logout() {
		
		showLoadingScreen(true);
		
		_doingButtonLogin = true;
		
		ProfileManager.getInstance().logout(this);
	}
	
	/**
	 * Kept in a field so the password field's editor listener can dismiss it.
	 */
	private AlertDialog login_dialog;
	
	/**
	 * Builds the dialog in code: a vertical stack of spacer, username row, spacer, password row
	 * and spacer, each row split by weight into label 5, field 10 and a fixed 15-pixel end spacer.
	 */
	public void login() {

		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(EvveNixActivity.this);
			
		Logger.write("Doing login");
			
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout usernameRow = new LinearLayout(this);
	
		usernameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));				
		usernameRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView loginLabel = new TextView(this);
		loginLabel.setText(Global.getStr("login_dialog_username_label") + ":");
		
		final EditText login = new EditText(this);
		
		login.setSingleLine(true);
		
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5);
		loginParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		loginParams.topMargin = 8;
		loginParams.leftMargin = 15;
		loginLabel.setLayoutParams(loginParams);
		login.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10));
		// The visible-password variation with the no-suggestions flag gives a keyboard without
		// suggestions for the username field.
		login.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		LinearLayout usernameFillerLayout = new LinearLayout(this);
		usernameFillerLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		LinearLayout usernameEndSpacer = new LinearLayout(this);
		usernameEndSpacer.setLayoutParams(new LinearLayout.LayoutParams(15, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		
		usernameRow.addView(loginLabel);
		usernameRow.addView(login);
		usernameRow.addView(usernameEndSpacer);
		
		LinearLayout passwordRow = new LinearLayout(this);
		
		passwordRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));		
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView passwordLabel = new TextView(this);
		passwordLabel.setText(Global.getStr("login_dialog_password_label") + ":");
		final EditText password = new EditText(this);
		password.setSingleLine(true);
		// The transformation method masks the typed characters.
		password.setTransformationMethod(new PasswordTransformationMethod());
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5);
		passwordParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		passwordParams.topMargin = 8;
		passwordParams.leftMargin = 15;
		passwordLabel.setLayoutParams(passwordParams);
		password.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10));
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		LinearLayout passwordFillerLayout = new LinearLayout(this);
		passwordFillerLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		LinearLayout passwordEndSpacer = new LinearLayout(this);
		passwordEndSpacer.setLayoutParams(new LinearLayout.LayoutParams(15, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		
		passwordRow.addView(passwordLabel);
		passwordRow.addView(password);
		passwordRow.addView(passwordEndSpacer);
		
		LinearLayout middleSpacer = new LinearLayout(this);
		middleSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0));
		
		LinearLayout bottomSpacer = new LinearLayout(this);
		bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0));
		
		LinearLayout topSpacer = new LinearLayout(this);
		topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0));
		
		dialogLayout.addView(topSpacer);
		dialogLayout.addView(usernameRow);
		dialogLayout.addView(middleSpacer);
		dialogLayout.addView(passwordRow);
		dialogLayout.addView(bottomSpacer);

		alertBuilder.setView(dialogLayout);
		
		alertBuilder.setTitle(Global.getStr("login_dialog_title"));
		alertBuilder.setIcon(Global.getLanguageDrawable("icon"));
		
		alertBuilder.setPositiveButton(Global.getStr("login_dialog_login_button_title"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Global.getInstance().playClick();
            	// AlertDialog dismisses itself after a button press, so only the credentials are
            	// passed on here.
            	login(login.getText().toString(), password.getText().toString());
            }
        });

        alertBuilder.setNegativeButton(Global.getStr("login_dialog_close_button_title"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });
        
        // Sets the keyboard's action key to Go, which the editor listener below handles.
        password.setImeOptions(EditorInfo.IME_ACTION_GO);
        
        // SHOW SOFT INPUT FOR THE PASSWORD FIELD
        InputMethodManager imm = (InputMethodManager) EvveNixApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(password,InputMethodManager.SHOW_IMPLICIT);        
        
        password.setOnEditorActionListener(new OnEditorActionListener() {
        	
        	// Acts only on a key-down event; an IME action that arrives without a KeyEvent is
        	// passed over here. Returning false leaves the default handling in place.
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if(event != null) {
        			if(event.getAction() == KeyEvent.ACTION_DOWN) {
	        			// Unlike the buttons, this path does not close the dialog itself, so it is
	        			// dismissed here; login_dialog is assigned below before the dialog is
	        			// shown, so it is set by the time this runs.
	        			login_dialog.dismiss();
	        			Global.getInstance().playClick();
	        			login(login.getText().toString(), password.getText().toString());
        			}
        		}
        		
        		return false;
        	}
        });
        login_dialog = alertBuilder.create();
        
        login_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Keeps the soft keyboard up whenever the dialog window has focus.
        login_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        String username = ProfileManager.getInstance().getUsername();
        
        // A remembered username is filled in and focus goes to the password field; otherwise focus
        // starts on the username field.
        if(username != null) {
        	login.setText(username);
        	password.requestFocus();
        } else {
        	login.requestFocus();
        }
        
        login_dialog.show();

	}
	
	/**
	 * A false result from ProfileManager.login hides the overlay at once; otherwise it stays up
	 * until success or failure hides it, or the 30-second timeout fires.
	 */
	public void login(String username, String password) {
		
		_doingButtonLogin = true;
		
		showLoadingScreen(true);

		if(!ProfileManager.getInstance().login(username, password, this)) {
			showLoadingScreen(false);
		};
	}
	
	public void error(String title, String message) {
		
		error_title = title;
		error_message = message;
		
		// The fields and the dialog both get the new text, so a message handled later shows the
		// same strings.
		error_dialog.setTitle(title);
		error_dialog.setMessage(message);
		
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		error_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		error_dialog.show();
	}
	
	public void clickedLogo(View v) {
		if(!(this instanceof MainMenuActivity)) {
			// Plays a sound and goes to the main menu as a new history item; on the main menu
			// itself this does nothing.
			Global.getInstance().playPop();
			ScreenManager.getInstance().gotoScreen(this, new ContextDataItem("main_menu", null, true, false));
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back is ignored while the loading overlay is up.
		if(blockEvents) {
			return;
		}
		
		Logger.write("Back Pressed");
		
		ContextData data = HistoryManager.getInstance().getCurrentItem();
		boolean isMainMenu = false;
		if(data != null && data.screen.equalsIgnoreCase("main_menu")) {
			isMainMenu = true;
		}
		
		// At history index 1 or on the main menu, back asks before leaving: yes kills the app, and
		// the null listener on no just closes the dialog.
		if(HistoryManager.getInstance().historyIndex == 1 || isMainMenu) {
			AlertDialog confirm_dialog;
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            ScreenManager.getInstance().killTheApp(EvveNixActivity.this);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EvveNixActivity.this);
				
			builder.setTitle(Global.getStr("confirm_dialog_leave_app_title"));
			builder.setMessage(Global.getStr("confirm_dialog_leave_app_message"));
			builder.setIcon(Global.getLanguageDrawable("icon"));
			builder.setPositiveButton(Global.getStr("confirm_dialog_yes"), dialogClickListener);
			builder.setNegativeButton(Global.getStr("confirm_dialog_no"), null);
			
			confirm_dialog = builder.create();
			
			confirm_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			confirm_dialog.show();
		} else {
			// Any other position steps back through ScreenManager's history.
			ScreenManager.getInstance().goBack(this);
		}
	}
	
	/**
	 * Handles only the eight nav button ids; each must be a EvveNixButton for the cast.
	 */
	OnClickListener listener = new OnClickListener() {
    	public void onClick(View v) {
    		// The click sound plays before the id check, so it plays for any view this listener is
    		// attached to.
    		Global.getInstance().playClick();
    
    		switch(v.getId()) {
    			case R.id.button1:
    			case R.id.button2:
    			case R.id.button3:
    			case R.id.button4:
    			case R.id.mainmenu_button1:
    			case R.id.mainmenu_button2:
    			case R.id.mainmenu_button3:
    			case R.id.mainmenu_button4:
    				EvveNixButton b = (EvveNixButton) v;
    				
    				// The button's type string chooses the action in pressedNavButton.
    				pressedNavButton(b.getType());
    				break;
    				
    			default:
    				break;
    		}
    	}
    };
    
    /**
     * Moves forward in ScreenManager's history; the automated test calls it only when history has
     * a later entry.
     */
    public void goForward() {
    	ScreenManager.getInstance().goForward(this);
    }
    
    public void loadContent(int contentId, int layoutId) {
    	
    	// A ViewStub leaves the view hierarchy once inflated, so a second call finds null here and
    	// resets the app.
    	contentStub = (ViewStub) findViewById(R.id.content_stub);

    	if (contentStub == null) {
    		ScreenManager.getInstance().resetApp(this);
    		
    		return;
    	}

    	// The inflated layout takes contentId as its id, so subclasses can look it up after this
    	// call.
    	contentStub.setInflatedId(contentId);
    	contentStub.setLayoutResource(layoutId);
    	contentStub.inflate();
    	
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentStub.getLayoutParams();
		
		// The weight is 638, except on the square main menu, which loses the header's extra
		// height: flexibleButtonHeight 130 gives 638 - (170 - 130) = 598.
		lp.weight = (Global.moreSquareLayout && this instanceof MainMenuActivity ?
				638F - (170F - Global.flexibleButtonHeight) : 638F);
    	
    	contentStub.setLayoutParams(lp);
	
    }

    @Override
    protected void onStart() {
    	
    	Logger.write("BwainPOPLife", "onStart: " + this);
    	
        super.onStart();
        
        Tracker easyTracker = EasyTracker.getInstance(this);
        
        // Only quiz and movie screens record a page view, and only when a tracker instance is
        // returned.
        if(easyTracker != null) {
        	if (this instanceof TakeTheQuizActivity) {
            	Global.trackPage("quiz");
            }
            
            if (this instanceof PlayTheMovieActivity) {
            	Global.trackPage("");
            }
        }
    }
    
    @Override
    protected void onPause() {
    	
    	super.onPause();
    	
    	// No timeout or profile request may finish while this screen is paused.
    	loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
    	ProfileManager.getInstance().cancelRequest();
    	
    	Global.lastStoppedTime = System.currentTimeMillis();
    	
    	// When ScreenManager is opening another screen, this one finishes and is marked so onStop
    	// frees its views; otherwise the user is leaving the app, so buttons are blocked, the
    	// session is quickly logged out and the kill timer starts, later stopped by onResume or
    	// onCreate.
    	if(ScreenManager.getInstance().startingNewScreen) {
    		finish();
    		_activityHasBeenKilled = true;
    	} else {
    		blockButtons();

    		ProfileManager.getInstance().quickLogout();
    		
    		ScreenManager.getInstance().startKillAppTimer(this);
    	}
    	
    	// The purchase connection is closed only when the activity is actually finishing.
    	if (isFinishing()) {
            purchaseManager.stopConnection();
        }
    	
    	// A paused screen runs no pending automated test steps.
    	testHandler.removeCallbacks(testRunnable);
    	
    	Logger.write("BwainPOPLife", "onPause: " + this);

    }
    
    @Override
    protected void onStop() {
    	
    	Logger.write("BwainPOPLife", "onStop: " + this);
    	
        super.onStop();
        
        // A screen killed in onPause releases its view tree, preloaded content and bitmaps; a
        // screen that is only stopped is remembered in Global.lastStopped, which onCreate and
        // onDestroy clear.
        if(_activityHasBeenKilled) {
        	unbindDrawables(findViewById(R.id.baselayout_top_level));
        	
        	ContentManager.getInstance().cancelPreloaded(this);
        	
        	if(Global.MANUAL_GC) { System.gc(); }
        	
        	EvveNixApp.getBitmapManager().recycleBitmapsForContext(this);
        } else {
        	Global.lastStopped = this;
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Global.alive is lowered only when error_dialog is set, matching the increment that
    	// happens once onCreate gets that far.
    	Logger.write("BwainPOPLife", "onDestroy: " + this + " alive = " + (error_dialog != null ? --Global.alive : Global.alive) + " total = " + Global.totalScreens);
    	
    	super.onDestroy();
    	
    	// Cleared only when it points to this instance, so another screen's reference stays.
    	if(Global.lastStopped == this) {
    		Global.lastStopped = null;
    	}
    }
    
    /**
     * Drops the image and background drawables and the drawing cache so the button no longer holds
     * their bitmaps.
     */
    public static void stripImageButton(ImageButton button) {
    	button.setImageDrawable(null);
    	button.setBackgroundDrawable(null);
    	button.getResources().flushLayoutCache();
    	button.destroyDrawingCache();
    }
    
    public static void stripImageView(ImageView view) {
    	view.setImageDrawable(null);
    	view.setBackgroundDrawable(null);
    	view.getResources().flushLayoutCache();
    	view.destroyDrawingCache();
    }
	
	/**
	 * Walks the tree depth-first: clears background callbacks so drawables stop pointing at views,
	 * strips image drawables, then empties each group after its children are done.
	 */
	private void unbindDrawables(View view) {
		
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		
		if(view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			
			stripImageView(imageView);
		}
		
		// ImageButton is a subclass of ImageView, so image buttons pass both checks.
		if(view instanceof ImageButton) {
			ImageButton imageButton = (ImageButton) view;
			
			stripImageButton(imageButton);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);

				unbindDrawables(child);
			}
			
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
			// that case is caught and their children stay attached.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				
			}
		}
	}
	
	/**
	 * Set in onPause when a new screen replaces this one; onStop then frees resources.
	 */
	private boolean _activityHasBeenKilled;
	
	@Override
    protected void onRestart() {
		Logger.write("BwainPOPLife", "onRestart: " + this);
		super.onRestart();
	}
	
	/**
	 * False until the first onResume; later resumes mean the user came back to this screen.
	 */
	private boolean _didAlreadyResumeOnce = false;

	@Override
	protected void onResume() {
		
		Logger.write("BwainPOPLife", "onResume: " + this);
		
		super.onResume();
		
		ScreenManager.getInstance().stopKillAppTimer();
		
		// On a return, a stale content index resets the app; otherwise buttons are blocked and a
		// silent rememberLogin runs, and since _doingButtonLogin is false its success branch
		// removes the block.
		if(_didAlreadyResumeOnce) {
			//show loading screen...
			
			if(!ContentManager.getInstance().isIndexFresh()) {
				ScreenManager.getInstance().resetApp(this);
				
				return;
			}

			showLoadingScreen(true);
			
			blockButtons();

			if (!ProfileManager.getInstance().rememberLogin(this)) {
				
				// A false result means no callback will come, so the overlay is hidden here.
				showLoadingScreen(false);
			}

		}
		
		// onCreate resets the app while this flag is set; the first resumed screen clears it.
		Global.startingTop = false;
		
		_didAlreadyResumeOnce = true;
		
		// Replaces the default transition with the quick in and out animations.
		overridePendingTransition(R.anim.quick_in, R.anim.quick_out);
		
		// now not doing the splash intro animation
		ScreenManager.getInstance().doSplash = false;
	}

	/**
	 * The stub looked up in loadContent; it is null before loadContent runs.
	 */
	ViewStub contentStub;

	public void setHeader(String type) {
		// In the square layout, screens other than the main menu swap topbar child 2 for a
		// FlexibleHeader with weight 496; others load a header image 523 or 449 wide by 170 high.
		if (Global.moreSquareLayout && !(this instanceof MainMenuActivity)) {
			LinearLayout topRow = (LinearLayout) findViewById(R.id.baselayout_topbar);
			
			topRow.removeViewAt(2); // add dynamically
			
			FlexibleHeader hdr = new FlexibleHeader(this);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 496);
			hdr.setLayoutParams(lp);
			
			hdr.setType(type);
			
			topRow.addView(hdr, 2);
			
		} 
		else { 
			if(type == "featured_movie") type = "play_the_movie";
			if(type == "featured_quiz") type = "take_the_quiz";
			
			ImageView iv = (ImageView) findViewById(R.id.header_imageview);
			
			Global.setScaledBitmap(this, iv, "header_" + type, Global.language, Global.moreSquareLayout ? 523 : 449, 170);
			
			OnTouchListener autotestToggle = new OnTouchListener() {
				public boolean longpress = false;
				public Handler h;
				public float x;
				public float y;
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = true;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						toastMemory();
						Global.flip = !Global.flip;
						x = event.getX();
						y = event.getY();
						longpress = true;
						h = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								if(longpress) {
									Toast toast;
									
									if(Global.getInstance().AUTOTEST) {
										toast = Toast.makeText(EvveNixApp.getContext(), "AUTOTEST OFF", 1000);
									} else {
										toast = Toast.makeText(EvveNixApp.getContext(), "AUTOTEST ON", 1000);
									}

									toggleAutoTest();
									toast.show();
									h.removeCallbacks(this);
								}
							}
						};
						h.postDelayed(r, 1000);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						longpress = false;
						ret = false;
					} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
						float nx = event.getX();
						float ny = event.getY();
						float distx = nx - x;
						float disty = ny - y;
						if(distx*distx + disty*disty > 1000) {
							longpress = false;
						}
					}
					return ret;
				}
			};
		}
	}

	/**
	 * Switching off drops any pending test step; switching on schedules the first step through
	 * doTest.
	 */
	public void toggleAutoTest() {
		Global.getInstance().AUTOTEST = !Global.getInstance().AUTOTEST;
		
		if(!Global.getInstance().AUTOTEST) {
			testHandler.removeCallbacks(testRunnable);
		} else {
			doTest();
		}
	}
	
	public void setButton(int index, String type) {
		
		// related_movies becomes todays_movies when UpgradeManager says today's movies should
		// show.
		setButton(R.id.bottom_buttonbar, index, type == "related_movies" && UpgradeManager.getInstance().shouldShowTodaysMovies() ? "todays_movies" : type);
		
	}
	
	public void setButton(int buttonbarResource, int index, String type) {
		LinearLayout bottomButtonBar = (LinearLayout) findViewById(buttonbarResource);

		// index 2 maps to child 4, the same even-position layout onCreate relies on.
		View v = bottomButtonBar.getChildAt(index * 2);
		
		// Only FlexibleButtons that are not EvveNixButtons get the type; other views are left
		// alone.
		if(!(v instanceof EvveNixButton) && v instanceof FlexibleButton) {
		
			FlexibleButton b = (FlexibleButton)v;
			
			b.setType(type);
		}
	}
	
	/**
	 * log_out and login act at once; each other type builds a ContextData for
	 * ScreenManager.gotoScreen, with an unmatched type becoming a plain ContextData named by the
	 * type.
	 */
	public void pressedNavButton(String type) {
		if(type == "log_out") {
			logout();
		} else if(type == "login") {
			login();
		} else {
			ContextData data;
			
			if (type == "featured_movie") {
				// Featured entries build a new item from the featured topic's title, icon and data
				// URLs.
				Topic topic = ContentManager.getInstance().content.featuredTopic;
				
				data = new ContextDataMovie("featured_movie", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
			} else if (type == "play_the_movie") {
				Topic topic;
				if(this instanceof MainMenuActivity) {
					topic = ContentManager.getInstance().content.featuredTopic;
				
					data = new ContextDataMovie("featured_movie", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
				} else {
					topic = ContentManager.getInstance().content.currentTopic;
				}
				
				// With a topic, the current history item is copied and retargeted to
				// play_the_movie; without one, a movie context with no item is used.
				if (topic != null) {
					// The current history item is cast to ContextDataItem, so these branches need
					// such an item at the top of history.
					ContextDataItem current = (ContextDataItem)HistoryManager.getInstance().getCurrentItem();
					
					data = new ContextDataMovie(current);
					data.screen = "play_the_movie";
				} else {
					data = new ContextDataMovie(type, null, true, false);
				}
			} else if (type == "take_the_quiz") {
				ContextDataItem current = (ContextDataItem)HistoryManager.getInstance().getCurrentItem();
				
				data = new ContextDataQuiz(current);
				data.screen = "take_the_quiz";
			} else if (type == "related_movies" || type == "todays_movies") {
				ContextDataItem current = (ContextDataItem)HistoryManager.getInstance().getCurrentItem();
				
				data = new ContextDataItem(current);
				
				if(type == "todays_movies") {
					Topic topic = ContentManager.getInstance().content.featuredTopic;
					
					data = new ContextDataItem("main_menu", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
				}
				
				data.screen = type;
			} else if (type == "main_menu") {
				Topic topic = ContentManager.getInstance().content.featuredTopic;
				
				data = new ContextDataItem("main_menu", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
			} else if (type == "search") {
				// Search opens with a search context that carries no item.
				data = new ContextDataSearch(type);
			} else {
				data = new ContextData(type);
			}
			
			ScreenManager.getInstance().gotoScreen(this, data);
		}
	}

	public void saveScreenState() {
		
	}
	
	
	//////////// TESTING FUNCTIONS
	public Handler testHandler = new Handler();
	
	/**
	 * Removes any duplicate post first; while the overlay blocks events it retries after 2000 ms,
	 * otherwise it runs one test step.
	 */
	public Runnable testRunnable = new Runnable() {
		public void run() {
			testHandler.removeCallbacks(this);
			
			if(blockEvents) {
				delay(2000);
			} else {
				localTest();
			}
		}
	};
	
	public int getInitialDelay() {
		// Remainder, then multiply, then add: for a non-negative random value the result lies from
		// 2000 to 7994 ms, for example 437 gives 437 * 6 + 2000 = 4622.
		return Global.getRndInt() % 1000 * 6 + 2000;
	}
	
	public void doTest() {
		if(getInitialDelay() > 0 && Global.getInstance().AUTOTEST) {
			
			didTest("doTest()");
			
			testHandler.postDelayed(testRunnable, getInitialDelay());
		}
	}
	
	/**
	 * Returns the delay so a test step can schedule a retry and return in one statement.
	 */
	public int delay(int delay) {
		testHandler.postDelayed(testRunnable, delay);
		
		return delay;
	}
	
	public int testNavButton() {
		int nr = Global.getRndInt();
		
		// For a non-negative random value this picks button 1 to 4; a draw of 7 gives 7 % 4 + 1 =
		// 4.
		nr = nr % 4 + 1;
		
		// One draw in four moves through history, picking back or forward evenly, and retries
		// after 100 ms when that end of history is reached.
		if(Global.getRndInt() % 4 == 0) {

			if(Global.rnd.nextBoolean()) {
				if(HistoryManager.getInstance().historyIndex > 1) {
					didTest("Back pressed");
					
					onBackPressed();
				} else {
					return delay(100);
				}
			} else {
				if(HistoryManager.getInstance().historyIndex < HistoryManager.getInstance().historySize()) {
					didTest("Go forward");
					
					goForward();
				} else {
					return delay(100);
				}
			}
		} else {
			
			int bid;
							
			// The main menu sometimes logs in first when logged out; otherwise a button id is
			// looked up by name, using main-menu buttons on the main menu or when logged out and
			// regular buttons otherwise.
			if(this instanceof MainMenuActivity) {
								
				if(Global.rnd.nextBoolean()) {
										
					if(this instanceof MainMenuActivity && !ProfileManager.getInstance().loggedIn) {
						login("YOUR_TEST_USERNAME", "YOUR_TEST_PASSWORD");
						didTest("Logging in");
						
						return 0;
					}
				}
				
				bid = Global.getResId("mainmenu_button" + nr, R.id.class);
			} else {
				
				if (!ProfileManager.getInstance().loggedIn) {
					bid = Global.getResId("mainmenu_button" + nr, R.id.class);
				} else {
					bid = Global.getResId("button" + nr, R.id.class);
				}
			}			
			
			// A missing button retries after 100 ms and a blocked screen after 5000 ms; a press or
			// login returns 0 and schedules nothing itself.
			if(!blockEvents) {
				EvveNixButton b = (EvveNixButton) findViewById(bid);
				
				if(b != null) {
					pressedNavButton(b.getType());
				
					didTest("Pressed Nav Button: " + b.getType());
				} else {
					return delay(100);
				}
			} else {
				return delay(5000);
			}
		
		}
		
		return 0;
	}
	
	/**
	 * Shows the version name, getPx(100), screen width, height, taskbar height and the logger's
	 * memory string in a toast; an unknown package leaves the version blank.
	 */
	public void toastMemory() {
		ActivityManager activityManager = (ActivityManager) EvveNixApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		String versionName = "";
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = "v " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Toast toast = Toast.makeText(this, "Version: " + versionName + "\n getPx: " + Global.getPx(100) + "\n w,h,t = " + Global.getScreenwidth() + " " + Global.getScreenheight() + " " + Global.getTaskbarHeight() + " memory: " + Logger.memoryString(), 1500);
		toast.show();
	}
	
	/**
	 * Defaults for subclasses: leaving is always allowed, with empty title and description and
	 * no-op leave hooks.
	 */
	public boolean canLeave() {
		return true; //always leave
	}
	public String leaveTitle() {
		return "";
	}
	public String leaveDescription() {
		return "";
	}
	public void tryingLeave() {
		
	}
	public void cancelLeave() {
		
	}
	
	/**
	 * All test steps log under one tag with this activity's name.
	 */
	public void didTest(String test) {
		Logger.write("BwainPOPTest", "Test in " + this + ": " + test);
	}
	
	public int localTest() {
		return testNavButton();
	}
	
	/////////////////////
	
	
	
	public static class EvveNixButton extends ImageButton {
		
		/**
		 * Kept so setupDesign can reach resources.
		 */
		Context context;
		
		private String _type;
		
		public EvveNixButton(Context context) {
			super(context);
			
			this.context = context;
		}
		
		public EvveNixButton(Context context, AttributeSet attrs) {
			
			super(context, attrs);
			this.context = context;
		
		}
		
		public EvveNixButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = context;
		}

		/**
		 * Each type change rebuilds the button's drawables; the nav click listener reads the type
		 * back through getType.
		 */
		public void setType(String type) {
			_type = type;
			
			setupDesign();
		}
		
		public String getType() {
			return _type;
		}
		
		/**
		 * Uses weight 147 with zero width, the same weight as the logo, and loads
		 * language-specific pressed and normal bitmaps scaled to 147 by 170. The pressed state is
		 * added before the wildcard because StateListDrawable uses the first matching state. Sound
		 * effects are off because the click listener plays its own sound.
		 */
		public void setupDesign() {
			
LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 147);
			
			setLayoutParams(layoutParams);

			BitmapDrawable pressed_n = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, Global.language + "_button_" + _type + "_pressed", 147, 170));
			BitmapDrawable normal_n = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, Global.language + "_button_" + _type + "_normal", 147, 170));
			
			
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[] {android.R.attr.state_pressed},
			    pressed_n);
			stateDrawable.addState(StateSet.WILD_CARD, normal_n);
			setBackgroundDrawable(stateDrawable);
			
setSoundEffectsEnabled(false);
			
		}
	}
}
