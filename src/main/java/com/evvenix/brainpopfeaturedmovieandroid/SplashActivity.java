/*
 * Runs the launch splash: it either hands control back to a recently stopped screen or plays the
 * intro and then moves on to the next screen. onCreate opens the purchase connection and may
 * reopen Global.lastStopped's class and finish. Otherwise it inflates the splash layout. When the
 * window first gets focus, startApp sizes the screen and starts the logo, loading-bar and tagline
 * animations. The tagline's animation end posts readyToGo, which asks for device settings. The
 * LoadCallback results then either try a remembered login or poll purchasesChecked before
 * resumeScreen picks the screen to open.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

@SuppressLint("NewApi")
public class SplashActivity extends BPActivity implements LoadCallback {

	/**
	 * Opened first thing in onCreate and closed in onPause, but only once this activity is
	 * finishing.
	 */
	public PurchaseManager purchaseManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The connection is opened before the task-root check below, so it also runs for an
		// instance that finishes straight away.
		this.purchaseManager = new PurchaseManager();
		this.purchaseManager.startConnection(this);
		
		// Launched from the launcher while not the task root: finish instead of starting again.
		if (!isTaskRoot()) {
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        Logger.write("BUG", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
		        finish();
		        return;
		    }
		}
		
		// Build.MODEL is compared ignoring case, so any capitalisation of this model name gets the
		// fullscreen flag.
		if (Build.MODEL.equalsIgnoreCase("KINDLE FIRE")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
        Logger.write("BwainPOPLife", "onCreate: " + this);
        
        // startApp checks this flag, so resetting it lets the intro run once for this instance.
        this.started = false;
		// Profile data is cleared and any content load is cancelled, so each launch starts from an
		// empty session.
		ProfileManager.getInstance().clear();
		ContentManager.getInstance().cancel();
        
		// The resume path only applies when an earlier screen was stopped and no deliberate
		// restart is under way.
		if ((Global.lastStopped != null) && (!Global.isRestarting)) {
			
			// A width or height below 100 counts as unset. The saved values are restored instead,
			// falling back to 600x986 with a header of 170.
			if (Global._W < 100 || Global._H < 100) {
				SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
				
				Global._W = settings.getInt("width", 600);
				Global._H = settings.getInt("height", 986);
				Global._screenwidth = settings.getInt("screenwidth", 600);
				Global._screenheight = settings.getInt("screenheight", 986);
				Global.headerHeight = settings.getFloat("header", 170);
			}
			
			// A stop more than 30000 ms old is too stale to resume. For example, a stop 45 s ago
			// finishes that screen and the splash runs as normal.
			if (System.currentTimeMillis() - Global.lastStoppedTime > 30000) {
				Global.lastStopped.finish();
			} else {
				Global.startingTop = true;
				
				// REORDER_TO_FRONT brings the stopped screen's class forward rather than stacking
				// a new copy, and the splash then finishes.
				if (!(Global.lastStopped instanceof PlayTheMovieZoomActivity)) {
			        Intent intent = new Intent(this, Global.lastStopped.getClass());
			        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        startActivity(intent);
			        finish();
			        return;
				} else {
					// Coming back from the zoomed movie goes back by one screen
					ContextData data = HistoryManager.getInstance().getCurrentItem();
					if (data != null) {
						// This only applies when there is an earlier history entry. startingTop is
						// cleared, the zoom screen is finished, and the index steps back one
						// before goForward is called.
						if (HistoryManager.getInstance().historyIndex > 0) {
							Global.startingTop = false;
							Global.lastStopped.finish();
							
							HistoryManager.getInstance().historyIndex--;
							ScreenManager.getInstance().goForward(this);
							
							finish();
							return;
						}
					}
				}
			}
		}
		
		Global.isRestarting = false;
		Global.isStarted = true;
		
		// The player is started by popSound about 300 ms into the logo bounce and released in
		// onDestroy.
		popsoundplayer = MediaPlayer.create(this, R.raw.pop);
		
		Global.getInstance().loadSounds(this);
		
		setContentView(R.layout.splash);

		layout = (LinearLayout) findViewById(R.id.splash_screen);
	}	
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Focus can return many times, but the started flag limits setup to the first call. By
		// then the layout has been measured, so the splash size is nonzero, unlike in onCreate.
		if (hasFocus) {
			LinearLayout splashscreen = (LinearLayout) findViewById(R.id.splash_screen);
			
			startApp(splashscreen.getWidth(), splashscreen.getHeight());
		}
	}
	
	public void startApp(int width, int height) {
		if (!this.started) {
			
			this.started = true;
			
			Logger.write("Starting app");
			
		    // This runs before every setPosition and getPx call below.
		    Global.detectScreenSize(this, width, height);
		    
			final ImageView brainpoplogo= (ImageView) this.findViewById(R.id.splash_logo);
			
			brainpoplogo.setScaleType(ScaleType.FIT_CENTER);
			brainpoplogo.setImageResource(Global.getLanguageDrawable("splash_logo"));
			Global.setPosition(brainpoplogo, 0, 200, 600, 392);
			
	        // The scale grows from 0 to 1 around the point (300, 196), which is the centre of the
	        // 600x392 box the logo was placed in.
	        ScaleAnimation logobounce = new ScaleAnimation(0, 1, 0, 1, Global.getPx(300), Global.getPx(196));
	        // A tension of 1.1 lets the scale pass full size briefly before settling, which gives
	        // the bounce.
	        EvveNixOvershootInterpolator interpolator = new EvveNixOvershootInterpolator(1.1f);
	        logobounce.setInterpolator(interpolator);
	        
	        logobounce.setAnimationListener(new AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					brainpoplogo.clearAnimation();
				}
	        });
	        
	        // fillAfter holds the final scale until onAnimationEnd clears the animation.
	        logobounce.setFillAfter(true);
	        logobounce.setStartTime(0);
	        logobounce.setDuration(400);
	        brainpoplogo.startAnimation(logobounce);
	        
	        this.popSoundHandler = new Handler();
	        // The pop is timed to land 300 ms into the 400 ms bounce.
	        this.popSoundHandler.postDelayed(this.popSound, 300);

	        final LinearLayout innerContentLayout = (LinearLayout) this.findViewById(R.id.inner_content_layout);
	        final LinearLayout innerSectionLayout = (LinearLayout) this.findViewById(R.id.inner_section_layout);
	        
	        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) innerContentLayout.getLayoutParams();
	        LinearLayout.LayoutParams sectionParams = (LinearLayout.LayoutParams) innerSectionLayout.getLayoutParams();
	        
	        // Both inner layouts are forced to the computed screen height, and the content layout
	        // also to the computed width.
	        contentParams.height = Global.get_H();
	        contentParams.width = Global.get_W();
	        sectionParams.height = Global.get_H();
	        
	        innerContentLayout.setLayoutParams(contentParams);
	        innerSectionLayout.setLayoutParams(sectionParams);

			LinearLayout.LayoutParams params;
			
			FrameLayout topshim = (FrameLayout) this.findViewById(R.id.top_shim);
			FrameLayout bottomshim = (FrameLayout) this.findViewById(R.id.bottom_shim);
			
			// With a weight of 0 on top and 1 on the bottom, all leftover space goes below, which
			// pins the content to the top.
			params = (LinearLayout.LayoutParams) topshim.getLayoutParams();
			params.weight = 0;
			topshim.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) bottomshim.getLayoutParams();
			params.weight = 1;
			bottomshim.setLayoutParams(params);
	        
			ImageView img = (ImageView) this.findViewById(R.id.loading_bar_animation);
			
			img.setBackgroundResource(Global.getLanguageDrawable("splash_loading_animation"));
	
			// The drawable set above must be an AnimationDrawable, or this cast throws.
			AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
			frameAnimation.start();
			
			TextView versiontxt = (TextView) this.findViewById(R.id.version_txt);
			versiontxt.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			versiontxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			versiontxt.setText("v " + Global.appVersion);
	        
			TextView copyrighttxt = (TextView) this.findViewById(R.id.copyright_txt);
			copyrighttxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        
			copyrighttxt.setText(String.format(Global.getStr("splash_copyright"), Calendar.getInstance().get(Calendar.YEAR)));
			copyrighttxt.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	        
			Global.scalePixels(versiontxt);
			Global.scalePixels(copyrighttxt);
			
			ImageView iv = (ImageView) this.findViewById(R.id.tag_line);
			iv.setBackgroundResource(Global.getLanguageDrawable("splash_tagline"));
	        
	        // A white view overlays the tagline frame. Its animation end, in TagLineImageView,
	        // starts the move to the next screen.
	        final TagLineImageView tagline = new TagLineImageView(this);
	        tagline.setImageResource(R.color.white); // Makes the background white on the extension
	        Global.setPosition(tagline, 0, 0, 750, 67);
	        
	        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.tag_frame);
	        rl.addView(tagline);
	        
			// The cover slides 700 units right over 1300 ms after a 500 ms delay, revealing the
			// tagline underneath.
			Animation taglineexpand = new TranslateAnimation(0, 700, 0, 0);
			taglineexpand.setStartOffset(500);
			taglineexpand.setDuration(1300);
	
			tagline.startAnimation(taglineexpand);
		}
	}
 
    @Override
    public void onBackPressed() {
    	// The pending readyToGo is cancelled so no navigation fires after exit. System.exit then
    	// ends the whole process.
    	if (this.nextScreenHandler != null) {
    		this.nextScreenHandler.removeCallbacks(this.readyToGo);
    	}
        
    	this.finish();
        
    	System.exit(0);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
	    Logger.write("BwainPOPLife", "onResume: " + this);
	}
	
	@Override 
	protected void onPause() {
        super.onPause();
        
	    Logger.write("BwainPOPLife", "onPause: " + this);
        
    	// Pending callbacks are removed so nothing navigates or plays sound while the activity is
    	// paused.
    	if (this.nextScreenHandler != null) {
    		this.nextScreenHandler.removeCallbacks(this.readyToGo);
    	}
    	
    	if (this.popSoundHandler != null && this.popSound != null) {
    		this.popSoundHandler.removeCallbacks(this.popSound);
    	}

		if (this.isFinishing()) {
			this.purchaseManager.stopConnection();
		}
    }
	
	@Override
	protected void onStop() {
        super.onStop();
        
	    Logger.write("BwainPOPLife", "onStop: " + this);
        
        // Finishing on every stop keeps the splash out of the back stack.
        finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
	    Logger.write("BwainPOPLife", "onDestroy: " + this);
		
	    if (popsoundplayer != null) {
	    	popsoundplayer.release();
	    }
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    Logger.write("BwainPOPLife", "onRestart: " + this);
	}
	
	public void tryLogin() {
		// A false result from rememberLogin leads straight to resumeScreen.
		if (!ProfileManager.getInstance().rememberLogin(this)) {
			resumeScreen();
		}
	}
	
	public void preResumeScreen() {
		// The first check is posted with zero delay, and checkState reposts itself every 500 ms
		// with no upper limit.
		checkHandler.postDelayed(checkState, 0);
	}
	
	private boolean started = false;
	private Handler checkHandler = new Handler();
	// Polls until the purchases have been checked, then moves on
	private Runnable checkState = new Runnable() {
		
		@Override
		public void run() {
			if (purchasesChecked) {
				resumeScreen();
			} else {
				Logger.write("WAITING FOR PURCHASESCHECKED");
			
				checkHandler.postDelayed(checkState, 500);
			}
		}
	};
	
	public void resumeScreen() {
		// History is cleared and doSplash is set before the index test below. The main_menu item
		// is opened unless the index is above 0 and a current item exists, in which case the index
		// steps back and goForward is used.
		HistoryManager.getInstance().clear();
		ScreenManager.getInstance().doSplash = true;
		ScreenManager._request_pending = false;
		
    	ContextDataItem item = new ContextDataItem("main_menu", null, true, false);
		if (HistoryManager.getInstance().historyIndex > 0) {
			Logger.write("BwainPOPHistory", "historyIndex = " + HistoryManager.getInstance().historyIndex);
			ContextData data = HistoryManager.getInstance().getCurrentItem();
			if (data != null) {
				HistoryManager.getInstance().historyIndex--;
				ScreenManager.getInstance().goForward(this);
			} else {
				ScreenManager.getInstance().gotoScreen(this, item);
			}
		} else {
			ScreenManager.getInstance().gotoScreen(this, item);
		}
	}

	/**
	 * Turns the end of the tagline animation into the trigger for leaving the splash.
	 */
	public class TagLineImageView extends ImageView {
	    public TagLineImageView(Context context) {
	        super(context);
	    }
	    
	    
	    @Override
		protected void onAnimationEnd() {
			super.onAnimationEnd();
					
			this.clearAnimation();
			
			this.setImageBitmap(null); // Makes the background transparent on the extension
			
			// A new handler is created here, and onPause and onBackPressed cancel readyToGo
			// through this field.
			SplashActivity.this.nextScreenHandler = new Handler();
			SplashActivity.this.nextScreenHandler.postDelayed(SplashActivity.this.readyToGo, 200);
		}
	}

	private final Runnable readyToGo = new Runnable() {
		@Override
		public void run() {
			getDeviceInfo();
		}
	};
	
	public void getDeviceInfo() {
		// This activity is passed as the LoadCallback, so the result arrives in success or
		// failure.
		DeviceManager.getInstance().getDeviceSettings(this);
	}
	
	/**
	 * Success and failure are handled alike. The "DeviceInfo" result leads to a login attempt, and
	 * any other ID leads to the purchase poll.
	 */
	@Override
	public void success(String ID) {
		if (ID.equals("DeviceInfo")) {
			tryLogin();
		} else {
			preResumeScreen();
		}
	}

	@Override
	public void failure(String ID) {
		if (ID.equals("DeviceInfo")) {
			tryLogin();
		} else {
			preResumeScreen();
		}
	}
	
	Handler popSoundHandler;
	Handler nextScreenHandler;
    LinearLayout layout;

    
    Runnable popSound = new Runnable() {

		@Override
		public void run() {
			popsoundplayer.start();
		}
    };

    MediaPlayer popsoundplayer;
    
    /**
     * Logs the raw measure specs, which pack mode and size into one int, and then measures
     * normally.
     */
    public static class SplashLinearLayout extends LinearLayout {

        public SplashLinearLayout(Context context) {
            super(context);
        }

        public SplashLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SplashLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        	Logger.write("Measure width = " + widthMeasureSpec + " height = " + heightMeasureSpec);
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
    }
}
