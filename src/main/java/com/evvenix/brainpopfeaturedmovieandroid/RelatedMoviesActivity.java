/*
 * Builds a screen that lists the current topic and then four related-movie cells. Tapping a cell,
 * or the automated test, opens that movie through ScreenManager. onCreate reads ContentManager's
 * current topic and adds a topic cell, a border strip and four cells with strips between them, all
 * sharing one touch listener. The listener finds each cell's MovieHolder in the view tag, tints
 * the holder's cover while the finger is inside, and on a release inside maps the holder's tag to
 * gotoTopic or gotoRelated. Both build an Item and pass it to gotoMovie, which requests the
 * "play_the_movie" screen as a new navigation.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RelatedMoviesActivity extends EvveNixActivity {

	/* (non-Javadoc)
	 * @see com.evvenix.brainpopfeaturedmovieandroid.EvveNixActivity#getInitialDelay()
	 */
	public int getInitialDelay() {
		// Gives 1000 to 5950 in steps of 50. For example, a draw
		// of 237 gives 37 * 50 + 1000 = 2850.
		return (Global.getRndInt() % 100) * 50 + 1000;
	}
	
	/* (non-Javadoc)
	 * @see com.evvenix.brainpopfeaturedmovieandroid.EvveNixActivity#localTest()
	 */
	public int localTest() {
		// One draw in eight hands the test to the superclass. Otherwise a second draw of 0 to 4
		// picks a cell: 0 opens the topic, and 1 to 4 open related index choice - 1. For example,
		// a draw of 3 opens relatedMovies.get(2).
		if (Global.getRndInt() % 8 == 0) {
			return super.localTest();
		}
		else {
			int choice = Global.getRndInt() % 5;
			switch (choice) {
				case 0: {
					didTest("Selected related topic " + ContentManager.getInstance().content.currentTopic.title);
					this.gotoTopic();
					break;
				}
				default: {
					didTest("Selected related topic " + ContentManager.getInstance().content.currentTopic.relatedMovies.get(choice - 1).name);
					this.gotoRelated(choice - 1);
					break;
				}
			}
		}
		// The superclass branch returns its own result, while a cell chosen here always reports 0.
		return 0;
	}
	

	
    /**
     * Pairs a cell's action tag ("topic" or "related0" to "related3") with the full-size overlay
     * view the touch listener tints.
     */
    public class MovieHolder {
    	String tag;
    	View cover;
    }
	
    public void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate, which resets the flag (as in MainMenuActivity).
    	if (UpgradeManager.getInstance().shouldRemovePrevious) {
    		HistoryManager.getInstance().removePreviousHistory();
    	}
    	super.onCreate(savedInstanceState);
    	
    	ContextData data = HistoryManager.getInstance().getCurrentItem();
    	// The "todays_movies" header is used when the current history entry names that screen or
    	// the upgrade manager asks for it; any other entry gets the related header.
    	if (data.screen.equalsIgnoreCase("todays_movies") || UpgradeManager.getInstance().shouldShowTodaysMovies()) {
    		setHeader("todays_movies");
    	}
    	else {
    		setHeader("related_movies");
    	}
    	setButton(0, "main_menu");
    	setButton(1, "featured_movie");
    	setButton(2, "browse_movies");
    	setButton(3, "search");
    	loadContent(R.id.relatedmovies_layout, R.layout.relatedmovies_layout);
    	
    	// A single listener serves every cell and returns true, so it consumes the whole gesture,
    	// and the cell relies on it for both highlighting and clicks.
    	View.OnTouchListener listener = new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                final float x = ev.getX();
                final float y = ev.getY();

                boolean isInside = false;
                boolean actionUp = false;
                Rect visibleRect = new Rect();
                // The visible rect is in the view's own coordinates, the same space as getX and
                // getY, so dragging off the cell clears the highlight.
                v.getLocalVisibleRect(visibleRect);
                isInside = visibleRect.contains((int)x, (int)y);

                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    actionUp = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    actionUp = false;
                    break;
                	}
                case MotionEvent.ACTION_UP: {
                    // the click only fires when released inside the cell
                    actionUp = isInside;
                    // Cleared after the release is recorded so the tint is removed once the finger
                    // lifts.
                    isInside = false;
                    break;
                	}
                case MotionEvent.ACTION_CANCEL: {
                    isInside = false;
                    actionUp = false;
                    break;
                	}
                }

                // Every cell that gets this listener has a MovieHolder tag by the end of onCreate,
                // before any touch can arrive.
                MovieHolder m = (MovieHolder) v.getTag();
                View back = m.cover;
                	
            	if (isInside) {
                    back.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.free_image_pressed));
            	}
            	else {
                    back.setBackgroundColor(Color.TRANSPARENT);
            	}
            	if (actionUp) {
                    Global.getInstance().playClick();
                    
	        		// These are separate checks, but each tag string matches at most one of them.
	        		if (m.tag.equals("topic")) {
	        			gotoTopic();
	        		}
	        		if (m.tag.equals("related0")) {
	        			gotoRelated(0);
	        		}
	        		if (m.tag.equals("related1")) {
	        			gotoRelated(1);
	        		}
	        		if (m.tag.equals("related2")) {
	        			gotoRelated(2);
	        		}
	        		if (m.tag.equals("related3")) {
	        			gotoRelated(3);
	        		}
            	}
	        	return true;
    		}
    	};
    	
		Content.Topic c;
		
    	LinearLayout related = (LinearLayout)findViewById(R.id.relatedmovies_content);

        c = ContentManager.getInstance().content.currentTopic;
        ItemCellLayout topic = new ItemCellLayout(this, 600, 126, 0);
        topic.addIcon(this, 23, 23, 80, 80, 0, 2);
        topic.addText(this, 130, 0, 455, 126, "", 28, Global.interstate_black, Typeface.NORMAL, R.color.white, 1);
        topic.setText(c.title.toUpperCase(), 1);
        topic.setIcon(c.iconUrl, 0, 2);
        topic.setOnTouchListener(listener);
        topic.setBackgroundResource(R.drawable.all_related_movie_background_1);
                                
        // A full-size overlay added to the cell's first child, a RelativeLayout. The listener
        // colours it while pressed and makes it transparent otherwise.
        final View v = new View(this);
        RelativeLayout holder = (RelativeLayout)topic.getChildAt(0);
        holder.addView(v);
        MovieHolder m = new MovieHolder();
        m.cover = v;
        m.tag = "topic";
        topic.setTag(m);
        Global.setPosition(v, 0, 0, 600, 126);
        // A fixed id is given to the topic overlay only; the related overlays get none.
        v.setId(12345);
        v.setBackgroundColor(Color.TRANSPARENT);
        related.addView(topic);
        
        // A border strip with a height of Global.getPx(4) separates the topic from the first
        // related cell.
        FrameLayout f2 = Global.getFrameLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(4), 0);
        f2.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.border));
        related.addView(f2);
	    
        // A null related list counts as zero, so all four cells below stay empty.
        int count = 0;
        if (c.relatedMovies != null) {
        	count = c.relatedMovies.size();
        }
	    
        // Exactly four cells are always added. Backgrounds all_related_movie_background_2 to _5
        // come from i + 2, and strips go only between related cells because f2 already follows the
        // topic.
        for (int i = 0; i < 4; i++) {
            ItemCellLayout item = new ItemCellLayout(this, 600, 124, 0);
            item.setBackgroundResource(Global.getResId("all_related_movie_background_" + (i + 2), R.drawable.class));
            
            if (i != 0) {
                FrameLayout f = Global.getFrameLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(4), 0);
                f.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.border));
                related.addView(f);
            }
            
            // Cells at or past count keep only their background and get no listener, so they
            // ignore taps. With two related movies, cells 2 and 3 are blank.
            if (i < count) {
    	        item.addIcon(this, 22, 22, 80, 80, 0, 2);
    	        item.addText(this, 130, 0, 455, 124, "", 28, Global.interstate_black, Typeface.NORMAL, R.color.related_topics, 1);
                item.setText(c.relatedMovies.get(i).name.toUpperCase(), 1);
                item.setIcon(c.relatedMovies.get(i).iconUrl, 0, 2);
                // This string tag is replaced by the MovieHolder set a few lines below, which is
                // what the listener reads.
                item.setTag("related" + i);
                item.setOnTouchListener(listener);
                View vv = new View(this);
                RelativeLayout holder2 = (RelativeLayout)item.getChildAt(0);
                holder2.addView(vv);
                Global.setPosition(vv, 0, 0, 600, 124);
        		vv.setBackgroundColor(Color.TRANSPARENT);
        		MovieHolder mm = new MovieHolder();
        		mm.cover = vv;
        		mm.tag = "related" + i;
        		item.setTag(mm);
    	    }
    	    related.addView(item);

        }
    }
	
	public void gotoTopic() {
		Content.Topic c;
		c = ContentManager.getInstance().content.currentTopic;
		Item item = new Item(c.title, c.iconUrl, c.dataUrl);
		this.gotoMovie(item);
	}
	
	/**
	 * i must be a valid index into the current topic's relatedMovies.
	 */
	public void gotoRelated(int i) {
		Content.Topic c;
		c = ContentManager.getInstance().content.currentTopic;
		Item item = new Item(c.relatedMovies.get(i).name, c.relatedMovies.get(i).iconUrl, c.relatedMovies.get(i).dataUrl);
		this.gotoMovie(item);
	}
	
	public void gotoMovie(Item item) {
        // ScreenManager.gotoScreen drops this request when another one is still pending.
        ContextDataMovie data = new ContextDataMovie("play_the_movie", item, false, false);
        ScreenManager.getInstance().gotoScreen(this, data);
	}
}
