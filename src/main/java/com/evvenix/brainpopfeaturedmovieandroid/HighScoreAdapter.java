package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

public class HighScoreAdapter extends BaseAdapter {
/**
 * This is an adapter from the HighScoreManager to
 * SeeYourScoresActivity.  It is used to surface the
 * HighScoreManager content to the scrollable list.
 */
	private AQuery aq;
	private final Context mContext;

	public HighScoreAdapter(Context c) {
      aq = new AQuery(c);
      this.mContext = c;
	} 

	// Want to cleanup memory leaks
	public void clearAQuery() {
    	aq = null;
    }
	
	// Number of items in the list
    public int getCount() {
        int num = HighScoreManager.getInstance().highScores.size();
        // At least five rows are shown; rows past the real scores are blank filler.
        if (num < 5) num = 5;
		return num;
    } 
    
    /**
     * Rows are built from HighScoreManager directly, so item and id are not used.
     */
    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return 0; }

    // Render the cell given the position and any existing cell view
    public View getView(int position, View convertView, ViewGroup parent) {  
       LinearLayout v;
       boolean reuse = false;

       if (convertView == null) { 
              v = new LinearLayout(mContext);
                            
              AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.getPx(90));
              v.setLayoutParams(params);
              
              // Create the layout, the last arguments are the view ids

              ItemCellLayout itemLayout = new ItemCellLayout(mContext, 600, ViewGroup.LayoutParams.MATCH_PARENT, 1);
  			  itemLayout.addIcon(mContext, 100, 10, 70, 70, 0, 2);
              itemLayout.addText(mContext, 19, 0, 80, 90, "", 20, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_tabletext, 4);	
              itemLayout.addText(mContext, 184, 0, 167, 90, "", 20, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_tabletext, 1);
              itemLayout.addText(mContext, 368, 0, 145, 90, "", 20, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_tabletext, 3);
              itemLayout.addText(mContext, 519, 0, 60, 90, "", 20, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_tabletext, 5);

              v.addView(itemLayout);
       } else { 
              v = (LinearLayout)convertView;
              reuse = true;
       }

       // Ids from the creation step: 0 icon, 1 topic, 2 progress, 3 name, 4 date, 5 score.
       ItemCellLayout itemLayout = (ItemCellLayout)v.getChildAt(0);
	   TextView tname = (TextView)itemLayout.findViewById(3);
	   TextView ttopic = (TextView)itemLayout.findViewById(1);
	   TextView tdate = (TextView)itemLayout.findViewById(4);
	   TextView tscore = (TextView)itemLayout.findViewById(5);
	   ImageView icon = (ImageView)itemLayout.findViewById(0);
	   ProgressBar progress = (ProgressBar)itemLayout.findViewById(2);
	   
	   // A recycled row still shows the previous row's icon. It is cleared, and the spinner is
	   // shown until the new icon loads.
	   if (reuse) {
		    icon.setImageBitmap(null);
		    progress.setVisibility(View.VISIBLE);
	   }
	   
	   tname.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	   tdate.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	   ttopic.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	   tscore.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	   
	   boolean extra = false;
	   
	   int size = HighScoreManager.getInstance().highScores.size();
	   
	   if (position >= size) extra = true;

       // Rows alternate light and dark by position. Filler rows use the background image, score
       // rows the table bar.
       switch(position%2) {
       case 0:			// Even
    	   if (extra) {
    		   itemLayout.setBackgroundResource(R.drawable.all_scores_background_light);
    	   } else {
    		   itemLayout.setBackgroundResource(R.drawable.all_scores_table_bar_light);
    	   }
       break;
       case 1:
    	   if (extra) {
    		   itemLayout.setBackgroundResource(R.drawable.all_scores_background_dark);
    	   } else {
    		   itemLayout.setBackgroundResource(R.drawable.all_scores_table_bar_dark);
    	   }
    	   break;
       }    	  
      
       if (position < size) {    // Score row
    	  // With 3 scores, position 0 shows element 2 and position 2 shows element 0.
    	  HighScoreManager.HighScore hs = HighScoreManager.getInstance().highScores.get(size-position-1); //get the item (newest first)
	      
	      // Load the icon 
	      // Caution: cell reuse may cause problems in data loading
	      // this includes the icon.  In order to avoid it we add a periodic
	      // modifier to the url so it doesn't interfare
	      Logger.write("SETTING IMAGE");
		  aq.id(icon).progress(progress).image(hs.topic.iconUrl + "?" + Integer.toString(position), false, false);
		  tname.setText(hs.name.toUpperCase());
		  ttopic.setText(hs.topic.name.toUpperCase());
		  // The score is multiplied by ten for display, so 7 shows as "70%".
		  tscore.setText(String.valueOf(hs.score*10) + "%");
		  tdate.setText(hs.date.toUpperCase());		
       } else {
    	   // Filler rows are emptied and the spinner hidden, since a reused view may still carry a
    	   // score row's content.
    	   tname.setText("");
    	   tdate.setText("");
    	   ttopic.setText("");
    	   tscore.setText("");
    	 
    	   icon.setImageDrawable(null);
    	   progress.setVisibility(View.GONE);
       } 
        
       return v;
    } 
}
