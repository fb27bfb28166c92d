/*
 * Builds the subject-choice screen: after the shared header and four bottom buttons are set, it
 * fills a vertical list with seven image buttons and spacers between them. Each button stores its
 * index, and one shared click listener turns a tap into a click sound and a jump to the
 * "browse_units" screen with that index wrapped in an Item. getInitialDelay and localTest override
 * EvveNixActivity hooks: one picks a random delay, the other selects a random subject unless its
 * random check hands off to the superclass.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class BrowseMoviesActivity extends EvveNixActivity {

	/**
	 * Casts the clicked view to SubjectButton, so it must only be attached to those buttons; it
	 * reads the index stored when the button was created.
	 */
	private final View.OnClickListener subjectHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SubjectButton s = (SubjectButton) v;
			gotoSubject(s.subjectIndex);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeader("browse_movies");
        setButton(0, "main_menu");
        setButton(1, "featured_movie");
        setButton(2, "more_evvenix");
        setButton(3, "search");
                
        loadContent(R.id.browsemovies_layout, R.layout.browsemovies_layout);
        
        LinearLayout subjectlist = (LinearLayout) findViewById(R.id.browsemovies_subjectlist);

		// Top spacer before the first button; the loop adds one after each button, passing 13
		// after the last one (i == 6) and 8 otherwise.
		subjectlist.addView(Global.getFrameLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, 0, 17));
		
        // Indices 0 to 6 cover the seven subjects; localTest uses % 7 over the same range.
        for(int i = 0; i < 7; i++) {
        
            SubjectButton subject = new SubjectButton(this);
            // setSubject builds the button images at once, so Global.language must already be set
            // here.
            subject.setSubject(Global.getSubjectImageName(i));
            subject.subjectIndex = i;
            subject.setOnClickListener(subjectHandler);
            subjectlist.addView(subject);
            
    		subjectlist.addView(Global.getFrameLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, 0, i == 6 ? 13 : 8));
        }
    }

    /**
     * Plays the click itself because SubjectButton turns off the default sound effect.
     */
    private void gotoSubject(int subject) {
    	Global.getInstance().playClick();
		ContextDataItem data = new ContextDataItem("browse_units", new Item(subject), false, true);
		ScreenManager.getInstance().gotoScreen(this, data);
    }
    
	@Override
	public int getInitialDelay() {
		// Gives 1000 to 5950 in steps of 50.
		return (Global.getRndInt() % 100) * 50 + 1000;
	}

	@Override
	public int localTest() {

		int subject = Global.getRndInt() % 7;
		// If the random value is a multiple of eight, the superclass result is returned and no
		// subject is chosen.
		boolean cancelTest = (Global.getRndInt() % 8) == 0;
		
		if(cancelTest) return super.localTest();
		
    	didTest("Selected subject " + Global.getSubjectName(subject));
		gotoSubject(subject);
		
		return 0;
	}
    
/**
 * Inner class, so each button holds a reference to the activity; the stored Context is used for
 * resources in setupDesign.
 */
public class SubjectButton extends ImageButton {
	
	Context context;
	
	public int subjectIndex;

	public SubjectButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SubjectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SubjectButton(Context context) {
		super(context);
		this.context = context;
	}
	
	String _subject;
	
	public void setSubject(String subject) {
		_subject = subject;
		setupDesign();
	}
	
	public String getSubject() {
		return _subject;
	}
	
	/**
	 * Zero height with weight 80 lets the LinearLayout share vertical space by weight. Two bitmaps
	 * named language_button_subject_pressed and _normal are scaled to 574 by 80 and shown by press
	 * state.
	 */
	public void setupDesign() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 80f);
		setLayoutParams(params);
		
		BitmapDrawable pressed = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, Global.language + "_button_" + _subject + "_pressed", 574, 80));
		BitmapDrawable normal = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, Global.language + "_button_" + _subject + "_normal", 574, 80));

	    StateListDrawable d = new StateListDrawable(); 
	    // A StateListDrawable uses the first state that matches, so the pressed state must come
	    // before WILD_CARD, which matches every state.
	    d.addState(new int[] {android.R.attr.state_pressed}, pressed); 
	    d.addState(StateSet.WILD_CARD, normal); 
	    setBackgroundDrawable(d);
	    setSoundEffectsEnabled(false);
	}
}

}
