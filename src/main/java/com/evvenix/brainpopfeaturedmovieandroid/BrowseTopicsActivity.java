/*
 * Shows the topics of the current unit: it reads currentSubject and currentUnit from the shared
 * ContentManager content, builds a header with the unit icon and title, and fills a ListView
 * through an EvveNixAdapter in topics mode. A subject icon works as a back button with a hand-made
 * pressed state and returns to the units screen for the same subject. When the activity is
 * finishing, onStop tells the adapter to clear its AQuery. localTest picks a random item and jumps
 * to the movie screen.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class BrowseTopicsActivity extends EvveNixActivity {

	private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader("browse_movies");
        setButton(0, "main_menu");
        setButton(1, "featured_movie");
        setButton(2, "browse_movies");
        setButton(3, "search");

        loadContent(R.id.browsetopics_layout, R.layout.browsetopics_layout);

        listView = (ListView) findViewById(R.id.browsetopics_listview);

        LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) listView.getLayoutParams();
        listView.setLayoutParams(params);

        final ImageView back = (ImageView) findViewById(R.id.browsetopics_backbutton);
        // Final so the touch listener below can capture it and redraw the matching icon.
        final int subjectIndex = ContentManager.getInstance().content.currentSubject;
        back.setImageResource(Global.getResId("all_icon_" + Global.getSubjectImageName(subjectIndex), R.drawable.class));
        // Shows the pressed icon while the finger is inside on DOWN or MOVE. Only an UP inside the
        // view plays the click and goes back. Returning true for every event keeps the later MOVE
        // and UP events coming to this view.
        back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

			    float x = event.getX();
			    float y = event.getY();
			    Rect visibleRect = new Rect(); 

			    // The visible rect is in the view's own coordinates, the same frame as event.getX
			    // and getY, so the contains test compares like with like.
			    v.getLocalVisibleRect(visibleRect);
			    boolean insideView = visibleRect.contains((int)x, (int)y);

			    boolean enter = false;
			    boolean actionUp = false;

			    // The mask strips the pointer-index bits so multi-touch variants still reach these
			    // cases.
			    switch(event.getAction()  & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_DOWN:
			    	enter = insideView;
			    	break;
			    case MotionEvent.ACTION_MOVE:
			    	enter = insideView;
			    	break;
			    // No break: after recording the release, it falls into CANCEL so the icon returns
			    // to its normal image.
			    case MotionEvent.ACTION_UP:
			    	actionUp = insideView;
			    case MotionEvent.ACTION_CANCEL:
			    	enter = false;
			    	break;
			    }

			    if(enter) {
			    	back.setImageResource(Global.getResId("all_icon_" + Global.getSubjectImageName(subjectIndex) + "_pressed", R.drawable.class));
			    } else {
			    	back.setImageResource(Global.getResId("all_icon_" + Global.getSubjectImageName(subjectIndex), R.drawable.class));
			    }
			    
			    if(actionUp) {
			    	Global.getInstance().playClick();
			    	backToUnits();
			    }
				return true;
			}
        	
        });
        
        LinearLayout header = (LinearLayout) findViewById(R.id.browsetopics_header);
        // The trailing arguments of addIcon (0, 2) and addText (1) are the same ones setIcon and
        // setText use below to address those slots.
        ItemCellLayout headerLayout = new ItemCellLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        headerLayout.addIcon(this, 7, 7, 80, 80, 0, 2);
        headerLayout.addText(this, 97, 0, 395, 94, "", 35, Global.interstate_black_condensed, Typeface.NORMAL, R.color.unit_name, 1);
        
        String headerTitle;
        
        // A unit whose name equals the localized free-movies title, ignoring case, is shown bare
        // in upper case. Any other name, such as "Energy", becomes "ENERGY" inserted into the
        // localized header format string.
        if(!ContentManager.getInstance().content.currentUnit.name.equalsIgnoreCase(Global.getStr("web_engine_free_movies_unit_title"))) {
        	headerTitle = String.format(Global.getStr("unit_topics_header_title"), ContentManager.getInstance().content.currentUnit.name.toUpperCase());
        } else {
        	headerTitle = ContentManager.getInstance().content.currentUnit.name.toUpperCase();
        }
        
        headerLayout.setText(headerTitle, 1);
        headerLayout.setIcon(ContentManager.getInstance().content.currentUnit.iconUrl, 0, 2);
        headerLayout.setBackgroundResource(R.drawable.all_unit_header);
        
        header.addView(headerLayout);
        
        EvveNixAdapter adapter = new EvveNixAdapter(this, EvveNixAdapter.AdapterTypeTopics);
        listView.setAdapter(adapter);
        // The list takes focus before its row children are offered it.
        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Clears the adapter's AQuery only when the activity is finishing, so a screen that is merely
     * stopped keeps it. listView is set in onCreate, so this relies on onCreate having run.
     */
    public void onStop() {
    	super.onStop();
    	
    	EvveNixAdapter adapter = (EvveNixAdapter) listView.getAdapter();
    	
    	if(isFinishing()) {
    		adapter.clearAQuery();
    	}
    	
    }
    
    /**
     * Builds the same "browse_units" request that BrowseMoviesActivity makes for a subject; the
     * caller plays the click sound.
     */
    public void backToUnits() {
		ContextDataItem data = new ContextDataItem("browse_units", new Item(ContentManager.getInstance().content.currentSubject), false, true);
		ScreenManager.getInstance().gotoScreen(this, data);
    }
    
    /**
     * Unlike BrowseMoviesActivity's button, this one loads images by resource id, named
     * button_subject_subject_pressed_language and _normal_language, and takes weight 77.
     */
    public class SubjectButton extends ImageButton {

    	public SubjectButton(Context context) {
    		super(context);
    	}

    	public SubjectButton(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}

    	public SubjectButton(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    	}
    	
    	String _subject;
    	
    	public void setSubject(String subject) {
    		_subject = subject;
    		setupDesign();
    	}
    	
    	public String getSubject() {
    		return _subject;
    	}
    	
    	public void setupDesign() {

    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 77f);
    		setLayoutParams(params);
    		
			Class<R.drawable> res = R.drawable.class;

    		Drawable pressed	= getResources().getDrawable(Global.getResId("button_subject_" + _subject + "_pressed_" + Global.language, res));
    		Drawable normal		= getResources().getDrawable(Global.getResId("button_subject_" + _subject + "_normal_" + Global.language, res));

    	    StateListDrawable d = new StateListDrawable(); 
    	    // Pressed must be added before WILD_CARD or the wildcard would match first.
    	    d.addState(new int[] {android.R.attr.state_pressed}, pressed); 
    	    d.addState(StateSet.WILD_CARD, normal); 
    	    setBackgroundDrawable(d);
    	    setSoundEffectsEnabled(false);
    	}

    }

    @Override
	public int getInitialDelay() {
		// Gives 1000 to 5950 in steps of 50.
		return (Global.getRndInt() % 100) * 50 + 1000;
	}
	
	@Override
	public int localTest() {

		boolean cancelTest = (Global.getRndInt() % 8) == 0;
		
		if(cancelTest) return super.localTest();
		
		// An empty item list makes the modulo throw ArithmeticException.
		int row = Global.getRndInt() % ContentManager.getInstance().content.items.size();

		String name = ContentManager.getInstance().content.items.get(row).name;
    	didTest("Selected topic " + name);

    	Item item = ContentManager.getInstance().content.getItemWithName(name);
		// Copies name, icon URL and data URL into a fresh Item for the "play_the_movie" screen.
		ContextDataMovie movieData = new ContextDataMovie("play_the_movie", new Item(item.name, item.iconUrl, item.dataUrl), false, true);
		ScreenManager.getInstance().gotoScreen(this, movieData);

		return 0;
	}
	
	/**
	 * Empty: this screen saves no state when left.
	 */
	@Override
	public void saveScreenState() {
		
	}

}
