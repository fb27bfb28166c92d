/*
 * Builds a preview screen for the current topic: its title, description and preview image, a
 * breadcrumb trail, and a subscription panel with a login button and a subscribe or upgrade
 * button. The Explorer flag chooses both the panel background and the second button's image.
 * Before opening the upgrade screen, the subscribe listener checks whether the current topic is
 * among the featured topic's related movies and stores the answer in UpgradeManager.
 * PlayMovieButton is a variant of the main menu's play overlay button.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoviePreviewActivity extends EvveNixActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadContent(R.id.moviepreview_layout, R.layout.moviepreview_layout);
     
        setHeader("play_the_movie");
        
        setButton(0, "main_menu");
        setButton(1, "related_movies");
        setButton(2, "browse_movies");
        setButton(3, "search");
        

        TextView title = (TextView)findViewById(R.id.moviepreview_title);
        // The title is shown in upper case, as on the main menu, and the description as stored.
        title.setText(ContentManager.getInstance().content.currentTopic.title.toUpperCase());
        
        TextView description = (TextView)findViewById(R.id.moviepreview_description);
        description.setText(ContentManager.getInstance().content.currentTopic.description);
        
        ImageView previewView = (ImageView) findViewById(R.id.moviepreview_movie_preview);
        // Unlike the main menu, the bitmap is passed straight to the view with no fallback image.
        previewView.setImageBitmap(
            ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.moviePreviewIconUrl,this)
        );
        
        LinearLayout subscriptionBackground = (LinearLayout)findViewById(R.id.background_subscription);
        
        // Explorer users see the upgrade-required background; everyone else, including full-access
        // users, sees the subscription-required one.
        String back = "background_subscription_required";
        if(UpgradeManager.getInstance().hasExplorer) back = "background_upgrade_required";
        subscriptionBackground.setBackgroundResource(Global.getLanguageDrawable(back));
        
        ImageView movieInfo = (ImageView)findViewById(R.id.preview_movie_info);
        movieInfo.setBackgroundResource(R.drawable.all_background_movie_info);
        // Fills the breadcrumb view for this screen; it needs the content loaded just above to be
        // in place.
        Global.getBreadCrumbTrail(R.id.moviepreview_breadcrumb,this);
        
        title.setTypeface(Global.interstate_black);
        description.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      
        Global.scalePixels(title);
        Global.scalePixels(description);
        
        
        ImageView moby = (ImageView)findViewById(R.id.moby_layer);
        Global.scalePixels(moby);
        
        RelativeLayout subscriptionHolder = (RelativeLayout)findViewById(R.id.moviepreview_subscription);
        
        // Login button
        ImageButton login = new ImageButton(this);
        login.setBackgroundResource(Global.getLanguageDrawable("button_login_small"));
        // Login and subscribe are placed on the same row, 69, at 163 and 315, with identical 115
        // and 40 sizes.
        Global.setPosition(login, 163, 69, 115, 40);
        subscriptionHolder.addView(login);
        
        View.OnClickListener loginListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Plays the click first and then starts the login() flow of the base activity.
				Global.getInstance().playClick();
				login();
			}
        };
        
        login.setOnClickListener(loginListener);
        
        ImageButton subscribe = new ImageButton(this);
        String asset = "button_subscribe";
        if(UpgradeManager.getInstance().hasExplorer) asset = "button_upgrade";
        subscribe.setBackgroundResource(Global.getLanguageDrawable(asset));
        Global.setPosition(subscribe, 315, 69, 115, 40);
        subscriptionHolder.addView(subscribe);

        View.OnClickListener subscribeListener = new View.OnClickListener() {
			public void onClick(View v) {
				Global.getInstance().playClick();
				
				// c is the topic being previewed and f is the featured topic whose related list is
				// searched.
				Content.Topic c = ContentManager.getInstance().content.currentTopic;
				Content.Topic f = ContentManager.getInstance().content.featuredTopic;
				boolean related = false;
				
				// Check whether the current movie is related to the featured one
				for (int i = 0; i < f.relatedMovies.size(); i++) {
					// The match ignores case, so a title VOLCANOES equals a related name
					// Volcanoes; the loop stops at the first match, and an empty list leaves
					// related false.
					if (c.title.equalsIgnoreCase(f.relatedMovies.get(i).name)) {
						related = true;
						break;
					}
				}
				
				// Must be set before gotoScreen so that the upgrade screen can read it.
				UpgradeManager.getInstance().fromRelated = related;
				ScreenManager.getInstance().gotoScreen(MoviePreviewActivity.this, "upgrade");
			}
        };
        
        subscribe.setOnClickListener(subscribeListener);
    }
    
	/**
	 * Only delegates, so navigation here behaves as in the base activity.
	 */
	@Override
	public void pressedNavButton(String navTag) {
		super.pressedNavButton(navTag);
		
	}
	
	/**
	 * This is MainMenuActivity's touch logic, except that here the click sound plays on press, in
	 * on(), rather than on release, and a cancelled touch (ACTION_CANCEL) is not reset.
	 */
	public class PlayMovieButton extends ImageView implements View.OnTouchListener
	{
		public boolean inside = false;
		public boolean pressed = false;
		
		public RelativeLayout box = null;
		public Context context = null;
		
		/**
		 * The holder must already contain a view tagged play_button, because the constructor sets
		 * that view's image right away.
		 */
		PlayMovieButton(Context context,RelativeLayout holder)
        {   
			super(context);
			
			box = holder;
			this.context = context;
			
			this.setOnTouchListener(this);
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_normal);
        }
		
		public void off()
		{
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_normal);
			invalidate();
		}
		
		/**
		 * The click plays here, so a press sounds once, and sliding back inside during the same
		 * press sounds again.
		 */
		public void on()
		{
			Global.getInstance().playClick();
			invalidate();
			((ImageView) box.findViewWithTag("play_button")).setImageResource(R.drawable.all_playbutton_overlay_pressed);
		}
		
		
		/**
		 * Same order as in the main menu: the bounds update runs before the action checks, so a
		 * release outside the view opens nothing. Example: height 50 and release at y = 60 calls
		 * off(), clears inside and skips pressedNavButton.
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
            	// Repeated ACTION_DOWN events during one press do not play the click again.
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
            	if(pressed) 
            	{
            		pressed = false;
            		// Only act when released inside the button
            		if(inside) 
            		{	
            			// Resets the overlay image in silence, because in this class off() plays
            			// no sound, and then asks the activity to open featured_movie.
            			off();
            			
        				pressedNavButton("featured_movie");
            		}
            	}
            	
            	pressed = false;
            }   

            // Returning true keeps this listener receiving the rest of the gesture.
            return true;
        }
	}
}
