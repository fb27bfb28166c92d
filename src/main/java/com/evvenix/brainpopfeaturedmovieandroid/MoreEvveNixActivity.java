/*
 * Builds the More EvveNix screen: the header and navigation slots, two large image buttons that
 * open the about-us movie or the free-movies screen, a footer of three social buttons, and a
 * WebView that shows the about-us HTML from the loaded content. Both click listeners tell their
 * buttons apart only by the view IDs set with setId. The class also overrides the base activity's
 * test hooks, getInitialDelay and localTest, so that a test run moves to one of this screen's two
 * destinations. The CustomView pair turns off WebView over-scroll only where the platform offers
 * that setting.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoreEvveNixActivity extends EvveNixActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeader("more_evvenix");
        
        setButton(0, "main_menu");
        setButton(1, "featured_movie");
        setButton(2, "browse_movies");
        setButton(3, "search");
        
        // Load in content
        loadContent(R.id.morebrainpop_layout, R.layout.morebrainpop_layout);
       
        TextView title = (TextView)findViewById(R.id.morebrainpop_abouttitle);
        title.setText(Global.getStr("more_evvenix_aboutus_title"));
        title.setTypeface(Global.interstate_black);
        
        Global.scalePixels(title);
      
       
        // These two buttons are looked up again below as freeMovies and aboutUsMovie; the same
        // views get their listener and new IDs there.
        ImageButton aboutbtn = (ImageButton) findViewById(R.id.morebrainpop_aboutbrainpop);
        aboutbtn.setBackgroundResource(Global.getLanguageDrawable("button_about_evvenix_large"));
        
        ImageButton freebtn = (ImageButton) findViewById(R.id.morebrainpop_freemovies);
        freebtn.setBackgroundResource(Global.getLanguageDrawable("button_free_movies_large"));

        View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only ID 0 means free movies; any other ID, including the 1 given to the about
				// button, opens the about-us movie.
				if (v.getId() == 0) {
					Global.getInstance().playClick();
					gotoFreeMovies();
				}
				else {
					Global.getInstance().playClick();
					gotoAboutUs();
				}
			}
        };
        
        ImageButton freeMovies  = (ImageButton) findViewById(R.id.morebrainpop_freemovies);
        freeMovies.setOnClickListener(listener);
        // The ID is read when a click happens, so setting it after the listener still routes the
        // click correctly.
        freeMovies.setId(0);
        
        ImageButton aboutUsMovie  = (ImageButton) findViewById(R.id.morebrainpop_aboutbrainpop);
        aboutUsMovie.setOnClickListener(listener);
        aboutUsMovie.setId(1);
        
        
        
        View.OnClickListener socialListener = new View.OnClickListener() {
			public void onClick(View v) {
				// IDs 0, 1 and 2 open the Facebook page, the Twitter page and an email chooser;
				// any other ID does nothing.
				switch (v.getId()) {
				case 0: {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(ContentManager.getInstance().content.basicContent.facebookUrl));
					startActivity(browserIntent);
					break;
				}
				case 1: {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(ContentManager.getInstance().content.basicContent.twitterUrl));
					startActivity(browserIntent);
					break;
				}
				case 2: {
					// Prefills only the recipient, taken from the contact_us_email string; the
					// subject, body and chooser title are empty.
					Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {Global.getStr("contact_us_email")}); 
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""); 
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
					startActivity(Intent.createChooser(emailIntent, ""));
					break;
				}
				}
				
			}
        };
        
        // The three footer buttons are positioned on the same row, 12, with growing first
        // coordinates 15, 246 and 444.
        ImageButton facebook = new ImageButton(this);
        facebook.setScaleType(ImageView.ScaleType.FIT_XY);
        facebook.setBackgroundResource(Global.getLanguageDrawable("button_facebook"));
        facebook.setId(0);
        facebook.setOnClickListener(socialListener);
        Global.setPosition(facebook, 15, 12, 215, 32);
         
        ImageButton twitter = new ImageButton(this);
        twitter.setScaleType(ImageView.ScaleType.FIT_XY);
        twitter.setBackgroundResource(Global.getLanguageDrawable("button_twitter"));
        twitter.setId(1);
        twitter.setOnClickListener(socialListener);
        Global.setPosition(twitter, 246, 12, 186, 32);
        
        ImageButton contact = new ImageButton(this);
        contact.setScaleType(ImageView.ScaleType.FIT_XY);
        contact.setBackgroundResource(Global.getLanguageDrawable("button_contact"));
        contact.setId(2);
        contact.setOnClickListener(socialListener);
        Global.setPosition(contact, 444, 12, 142, 32);
     
        RelativeLayout footer = (RelativeLayout)findViewById(R.id.morebrainpop_footer);
        footer.addView(facebook);
        footer.addView(twitter);
        footer.addView(contact);
        
        RelativeLayout aboutUsTextHolder = (RelativeLayout)findViewById(R.id.morebrainpop_aboutustextholder);
        
        WebView webView = new WebView(this);
        
        // The about-us text is inserted unescaped into the body, so any markup it contains is
        // rendered; the style sets the body font to 18px and the meta tag asks for device-density
        // pixels.
        String html = 
        		"<html><head><meta name=\"viewport\" content=\"target-density=device-dpi\" /><style type=\"text/css\"> " +
        		" body { font-size: 18px; } " +
        		"</style></head><body topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">" +
        		ContentManager.getInstance().content.basicContent.aboutUsText + 
        		"</body></html>" 
        		;
        
        // A null base URL means relative links in the about-us text have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",null);
        
        
        Global.setPosition(webView, 20, 70, 560, 260);
        aboutUsTextHolder.addView(webView);

        // Clears the WebView's default background so that the holder behind it shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        
        CustomView customView;
        // setOverScrollMode exists only from API level 9, Gingerbread, so older devices get the
        // subclass that does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
        	customView = new CustomLegacyView();
        }
        else {
        	customView = new CustomL9View();
        }
        
        customView.setScrollMode(webView);
    }
    
	public void gotoAboutUs() {
		// Builds the movie context for the about_us_movie tag with a null second argument and both
		// flags false.
		ContextDataMovie data = new ContextDataMovie("about_us_movie",null,false,false);
		ScreenManager.getInstance().gotoScreen(this, data);
	}

	public void gotoFreeMovies() {
		ScreenManager.getInstance().gotoScreen(this, "free_movies");
	}
	
	@Override
	public int getInitialDelay() {
		// Example: a random value of 237 gives 37 × 50, so 1000 + 1850 = 2850. Gives 1000 to 5950.
		return 1000 + (Global.getRndInt() % 100) * 50;
	}
	
	@Override
	public int localTest() {
		// Occasionally fall back to the default test
		if (Global.getRndInt() % 8 == 0) {
			// The else branch performs its own navigation and then returns 0.
			return super.localTest();
		}
		else {
			// The two destinations are picked with equal chance, and didTest records the label
			// before moving.
			if (Global.rnd.nextBoolean()) {
				didTest("About EvveNix Movie");
				gotoAboutUs();
			}
			else {
				didTest("Free Movies");
				gotoFreeMovies();
			}
			
			return 0;
		}
	}
	
	/**
	 * Lets onCreate make a single setScrollMode call whatever the API level, with each subclass
	 * deciding what that call does.
	 */
	public abstract class CustomView {
		abstract public void setScrollMode(View v);
	}
	
	public class CustomLegacyView extends CustomView {
		public CustomLegacyView() {
			super();
		}
		
		// Over-scroll mode is not available before API level 9
		public void setScrollMode(View v) {
			
		}	
	}
	
	public class CustomL9View extends CustomView {
		public CustomL9View() {
			super();
		}
		
		public void setScrollMode(View v) {
			v.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}	
	}
}
