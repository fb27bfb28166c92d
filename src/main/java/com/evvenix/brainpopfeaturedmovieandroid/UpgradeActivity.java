/*
 * Shows the subscription screen. It sets the header and four navigation buttons, whose choice
 * depends on login state, then loads one of two layouts into the subscription container depending
 * on whether the explorer subscription is held. It then adds purchase buttons and description text
 * built in code on top of that layout. Explorer holders see a single upgrade button with the
 * full-access description. Everyone else sees two select buttons, one starting the full purchase
 * and one the explorer purchase, each with its own description. Both purchase calls are inherited
 * methods.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpgradeActivity extends EvveNixActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader("upgrade");

		// The two navigation sets differ only in slots 1 and 2.
		if(ProfileManager.getInstance().loggedIn) {
			setButton(0, "main_menu");
			setButton(1, "featured_movie");
			setButton(2, "related_movies");
			setButton(3, "search");
		}
		else {
			setButton(0, "main_menu");
			setButton(1, "free_movies");
			setButton(2, "browse_movies");
			setButton(3, "search");
		}
		
		
		//if already explorer, load the upgrade layout
		if(UpgradeManager.getInstance().hasExplorer)
			loadContent(R.id.subscription_layout, R.layout.upgrade_layout);
		else
			loadContent(R.id.subscription_layout, R.layout.subscription_layout);
		
		
		// This is the same container passed to loadContent, so the views built below are added
		// after the inflated layout's children.
		RelativeLayout l = (RelativeLayout)findViewById(R.id.subscription_layout);

		
		if(UpgradeManager.getInstance().hasExplorer)
		{
			ImageButton selectmiddle = new ImageButton(this);
			selectmiddle.setScaleType(ScaleType.FIT_XY);
			// The background drawable is picked through Global's language-aware lookup, and FIT_XY
			// stretches it to the button bounds.
			selectmiddle.setBackgroundResource(Global.getLanguageDrawable("button_upgrade"));
			// Every button here gets id 0, so each has its own anonymous listener instead of one
			// listener switching on id.
			selectmiddle.setId(0);
			selectmiddle.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// In this branch the click sound plays before the purchase starts; in the
		        	// two-button branch it plays after.
		        	Global.getInstance().playClick();
		        	purchaseFull();
		        }
		    });
			Global.setPosition(selectmiddle, 238, 520, 115, 40);
			
			
			TextView t3 = new TextView(this);
			t3.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(23));
			t3.setGravity(Gravity.TOP | Gravity.LEFT);
			t3.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
			t3.setText(ContentManager.getInstance().content.basicContent.fullAccessSubscriptionDescription);
			Global.setPosition(t3, 110, 265, 376, 350);
			
			// RelativeLayout draws children in the order they were added, so the button added next
			// draws above this text wherever they overlap.
			l.addView(t3);
			
			l.addView(selectmiddle);
		}
		else
		{

			ImageButton selectleft = new ImageButton(this);
			selectleft.setScaleType(ScaleType.FIT_XY);
			selectleft.setBackgroundResource(Global.getLanguageDrawable("button_select"));
			selectleft.setId(0);
			selectleft.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// The full purchase also shows the loading screen; the explorer button does
		        	// not.
		        	purchaseFull();
		        	showLoadingScreen(true);
		        	Global.getInstance().playClick();
		        }
		    });
			Global.setPosition(selectleft, 90, 550, 115, 40);
			l.addView(selectleft);
			
			ImageButton selectright = new ImageButton(this);
			selectright.setScaleType(ScaleType.FIT_XY);
			selectright.setBackgroundResource(Global.getLanguageDrawable("button_select"));
			selectright.setId(0);
			selectright.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	purchaseExplorer();
		        	Global.getInstance().playClick();
		        }
		    });
			Global.setPosition(selectright, 390, 550, 115, 40);
			l.addView(selectright);



			TextView t = new TextView(this);
			t.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(22));
			t.setGravity(Gravity.TOP | Gravity.LEFT);
			t.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
			// The full-access and explorer descriptions come from the content manager's basic
			// content, so that content must be loaded before this screen opens.
			t.setText(ContentManager.getInstance().content.basicContent.fullAccessSubscriptionDescription);
			Global.setPosition(t, 40, 200, 216, 350);


			l.addView(t);


			TextView t2 = new TextView(this);
			t2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(22));
			t2.setGravity(Gravity.TOP | Gravity.LEFT);
			t2.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
			t2.setText(ContentManager.getInstance().content.basicContent.explorerSubscriptionDescription);
			Global.setPosition(t2, 340, 200, 216, 350);
			l.addView(t2);
		} 
		
	}

	

	
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
}
