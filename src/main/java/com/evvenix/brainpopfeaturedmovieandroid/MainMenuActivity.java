/*
 * Builds the main menu screen. It first clears earlier history when the upgrade state asks for it.
 * It then fills the header, the four top navigation slots and the bottom button bar, and stores
 * the featured topic as the current history entry. If the featured preview bitmap can be fetched,
 * it shows that topic with a play overlay; otherwise it shows the can't-connect texts and a
 * default screenshot. A label shows the access level, which update() later refreshes from the same
 * upgrade and profile flags, and PlayMovieButton swaps the overlay image during a touch and opens
 * the featured movie when released inside it.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainMenuActivity extends EvveNixActivity {
	/**
	 * Created only at the end of onCreate, so calling update() before onCreate has finished would
	 * dereference a null label.
	 */
	public TextView accessLabel;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate and before the current history entry is replaced further
		// down.
		if(UpgradeManager.getInstance().shouldRemovePrevious)
			HistoryManager.getInstance().removePreviousHistory();
		
        super.onCreate(savedInstanceState);
        
        loadContent(R.id.mainmenu, R.layout.mainmenu_layout);
        
        setHeader("main_menu");
       
        // Slot 0 is set by up to three checks in this order, so the last matching label comes
        // last: log_out when logged in, else free_movies with full access, else login. For
        // example, hasFull with loggedIn calls free_movies and then log_out. Every combination of
        // flags reaches at least one of the three calls.
        if(UpgradeManager.getInstance().hasExplorer || (!UpgradeManager.getInstance().hasFull && !ProfileManager.getInstance().loggedIn))
        {
        	setButton(0, "login");
        }
        
        if(UpgradeManager.getInstance().hasFull)
        {
        	setButton(0, "free_movies");
        }
        
        if(ProfileManager.getInstance().loggedIn)
        {
        	setButton(0, "log_out");
        }
        
        setButton(1, "related_movies");
        setButton(2, "browse_movies");
        setButton(3, "search");
        
       
		setButton(R.id.mainmenu_buttonbar, 0, "play_the_movie");
		setButton(R.id.mainmenu_buttonbar, 1, "take_the_quiz");
		setButton(R.id.mainmenu_buttonbar, 2, "see_your_scores");
		setButton(R.id.mainmenu_buttonbar, 3, "more_evvenix");
		
		// Bottom button bar weight depends on the layout shape
		LinearLayout bottomButtonBar = (LinearLayout)findViewById(R.id.mainmenu_buttonbar);
		android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bottomButtonBar.getLayoutParams(); 
		// A more square layout gives the bar the same weight as the flexible button height;
		// otherwise it uses the fixed weight 170.
		layoutParams.weight= Global.moreSquareLayout ? Global.flexibleButtonHeight : 170;
		bottomButtonBar.setLayoutParams(layoutParams);
		
		// Reads children 0, 2, 4 and 6 of the bar; the cast requires each of those to be a
		// FlexibleButton.
		for (int i = 0; i < 4; i++) {
			FlexibleButton navButton = (FlexibleButton)bottomButtonBar.getChildAt(i * 2);
			navButton.topButton = true;
			navButton.setButtonHeight((int)Global.flexibleButtonHeight,Global.moreSquareLayout);
			navButton.invalidate();
		}
		
		final Content.Topic c = ContentManager.getInstance().content.featuredTopic;
		// The entry pairs the main_menu screen tag with the featured topic's title, icon URL and
		// data URL.
		ContextDataItem item = new ContextDataItem("main_menu",new Item(c.title,c.iconUrl,c.dataUrl),true,false);
		HistoryManager.getInstance().replaceCurrentHistoryWith(item);

        Bitmap preview = ContentManager.getInstance().getBitmapForUrl(
    		ContentManager.getInstance().content.featuredTopic.moviePreviewIconUrl,
    		this
        );
        
        // A null bitmap is treated as no connection to the server.
        if(preview != null)
        {
        	// Featured movie preview is available
        	TextView title = (TextView)findViewById(R.id.mainmenu_featured_title);
        	title.setText(ContentManager.getInstance().content.featuredTopic.title.toUpperCase());
        	TextView description = (TextView)findViewById(R.id.mainmenu_featured_description);
        	description.setText(ContentManager.getInstance().content.featuredTopic.description);
        	
        	ImageView previewView = (ImageView) findViewById(R.id.mainmenu_featured_movie_preview);
            previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            previewView.setImageBitmap(preview);
            
            RelativeLayout buttonHolder = (RelativeLayout)findViewById(R.id.mainmenu_button_holder);
        
            // The tagged overlay must be in buttonHolder before PlayMovieButton is built, because
            // its constructor looks the view up by the play_button tag.
            ImageView transp = new ImageView(this);
            transp.setTag("play_button");
            Global.setPosition(transp,392,281,44,44);
            buttonHolder.addView(transp);
            
            // Added after the overlay, so this full-size touch target sits above it and receives
            // the touches, while the overlay supplies the visible image.
            PlayMovieButton playButton = new PlayMovieButton(this, buttonHolder);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
    		playButton.setLayoutParams(params);   	
    		
            buttonHolder.addView(playButton);
        }
        else
        {
        	// Unable to connect to server
        	TextView titleView = (TextView)findViewById(R.id.mainmenu_featured_title);
        	titleView.setText(Global.getStr("main_menu_cant_connect_title"));
        	TextView descriptionView = (TextView)findViewById(R.id.mainmenu_featured_description);
        	descriptionView.setText(Global.getStr("main_menu_cant_connect_description"));
        	
        	ImageView previewView = (ImageView) findViewById(R.id.mainmenu_featured_movie_preview);
        	previewView.setImageResource(Global.getLanguageDrawable("default_screenshot"));
        	previewView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        
        // Typefaces and scaling apply in both branches, so they are set after the if/else.
        TextView title = (TextView)findViewById(R.id.mainmenu_featured_title);
        title.setTypeface(Global.interstate_black);
        
        TextView description = (TextView)findViewById(R.id.mainmenu_featured_description);
        description.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        	
		
        Global.scalePixels(title);
        Global.scalePixels(description);
        
        ImageView moby = (ImageView)findViewById(R.id.moby_layer);
        Global.scalePixels(moby);
        
		RelativeLayout textHolder = (RelativeLayout)findViewById(R.id.mainmenu_text_holder);
		
		// Later checks override earlier ones, giving Logged In over Full Access over Explorer over
		// Free Access; for example, hasExplorer plus loggedIn shows Logged In.
		String access = "Free Access";
		if(UpgradeManager.getInstance().hasExplorer) access = "Explorer";
    	if(UpgradeManager.getInstance().hasFull) access = "Full Access";
    	if(ProfileManager.getInstance().loggedIn) access = "Logged In";
    	
		accessLabel = Global.getTextPiece(
			this,
			access,
			100,
			20,
			0,
			Typeface.SANS_SERIF,
			15,
			R.color.border
		);
		
		accessLabel.setGravity(android.view.Gravity.LEFT);
		Global.setPosition(accessLabel, 18, 2, 147, 20);
		accessLabel.setTextColor(this.getResources().getColor(R.color.border));
		
		textHolder.addView(accessLabel);
    }
	
	/**
	 * Repeats the precedence used in onCreate, so after a login or upgrade the label matches what
	 * a new main menu would show.
	 */
	public void update()
	{
		String access = "Free Access";
		if(UpgradeManager.getInstance().hasExplorer) access = "Explorer";
    	if(UpgradeManager.getInstance().hasFull) access = "Full Access";
    	if(ProfileManager.getInstance().loggedIn) access = "Logged In";
    	
    	accessLabel.setText(access);
	};
	
	/**
	 * Keeps no image of its own; it only switches the tagged overlay in box between the normal and
	 * pressed drawables.
	 */
	public class PlayMovieButton extends ImageView implements View.OnTouchListener
	{
		public boolean inside = false;
		public boolean pressed = false;
		
		public RelativeLayout box = null;
		public Context context = null;
		
		/**
		 * Puts the overlay in its normal image at once, and turns off the system click sound so
		 * that only playClick is heard.
		 */
		PlayMovieButton(Context context,RelativeLayout holder)
        {   
			super(context);
			
			box = holder;
			this.context = context;
			
			this.setOnTouchListener(this);
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_normal);
			
			this.setSoundEffectsEnabled(false);
        }
		
		public void off()
		{
			// Unlike MoviePreviewActivity's PlayMovieButton, the click sound plays when the button
			// returns to normal, which means on release or on sliding out, not on press.
			Global.getInstance().playClick();
			
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_normal);
			invalidate();
		}
		
		public void on()
		{
			invalidate();
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_pressed);
		}
		
		/**
		 * The bounds check runs before the action is read, so an ACTION_UP outside the view first
		 * clears inside and then skips navigation. Example: width 100 and release at x = 120 calls
		 * off() and does not open the movie. Edges count as inside, since the checks use <= and
		 * >=.
		 */
		public boolean onTouch(View v, MotionEvent evt) 
        {
            final float x = evt.getX();
            final float y = evt.getY();
            
            final int width = v.getWidth();
            final int height = v.getHeight();
			
            if(pressed)
            {
            	// Track whether the touch is still inside the button
            	if(x >= 0 && y >= 0 && x <= width && y <= height)
            	{
            		if(!inside) on();
            		inside = true;
            	}
            	else
            	{
            		if(inside) off();
            		inside = false;
            	}
            }

            // Touched
            if(evt.getAction() == MotionEvent.ACTION_DOWN) 
            {
            	// A second ACTION_DOWN while already pressed changes nothing, so on() and its
            	// state change happen once per press.
            	if(!pressed)
            	{
            		inside = true;
                	on();
                	pressed = true;
            	}
            	
            	pressed = true;
            }

            // Lifted
            if(evt.getAction() == MotionEvent.ACTION_UP) 
            {
            	// In this class off() plays the click, so a release inside sounds once and then
            	// navigates to featured_movie.
            	if(pressed) 
            	{
            		pressed = false;
            		// Only act when released inside the button
            		if(inside) 
            		{	
            			off();
            			
        				pressedNavButton("featured_movie");
            		}
            	}
            	
            	pressed = false;
            }   

            // Cancelled: back to normal without opening the movie
            if(evt.getAction() == MotionEvent.ACTION_CANCEL && pressed)
            {
            	// Only calls off() when the image is pressed, which avoids a click sound after the
            	// touch has slid out.
            	if(inside) off();
            	pressed = false;
            }

            // Consumes every event so that the move, up and cancel events of the same gesture keep
            // arriving here.
            return true;
        }
	}
}
