/*
 * Builds the high-scores screen: header and footer backgrounds chosen by language, a list filled
 * by HighScoreAdapter, and a row of large score figures added to the footer. The three figures
 * come from HighScoreManager as the last, highest and average scores, each centred in its own
 * column.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Class for the high scores screen
 * 
 *
 */
public class SeeYourScoresActivity extends EvveNixActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setHeader("high_scores");
		this.setButton(0, "main_menu");
		this.setButton(1, "featured_movie");
		this.setButton(2, "browse_movies");
		this.setButton(3, "search");
		this.loadContent(R.id.seeyourscores_layout, R.layout.seeyourscores_layout);
		  				
		LinearLayout header = (LinearLayout)findViewById(R.id.seeyourscores_header);
		// Global.getLanguageDrawable picks the heading image for the current language, in the same
		// way the footer is picked below.
		header.setBackgroundResource(Global.getLanguageDrawable("scores_table_headings"));
		
		LinearLayout stats = (LinearLayout)findViewById(R.id.seeyourscores_stats);
		stats.setBackgroundResource(Global.getLanguageDrawable("scores_table_footer"));
		
		ListView listView = (ListView)findViewById(R.id.seeyourscores_listview);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)listView.getLayoutParams();
		listView.setLayoutParams(p);
		
		HighScoreAdapter adapter = new HighScoreAdapter(this);
		listView.setAdapter(adapter);
		
		// This finds the same footer view as stats above, now used as the parent for the score
		// row.
		LinearLayout l = (LinearLayout)findViewById(R.id.seeyourscores_stats);
		
		//add components
		ItemCellLayout scores = new ItemCellLayout(this, 600, 142, 0);
		// Each text is drawn at size 72 in the condensed black font, starting at y 51 and 80 units
		// tall, centred in its column.
		scores.addText(this, 0, 51, 200, 80, HighScoreManager.getInstance().getLastScore(), 72, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_percentages, 7, Gravity.CENTER);
		scores.addText(this, 200, 51, 200, 80, HighScoreManager.getInstance().getHighestScore(), 72, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_percentages, 6, Gravity.CENTER);
		scores.addText(this, 400, 51, 200, 80, HighScoreManager.getInstance().getAverageScore(), 72, Global.interstate_black_condensed, Typeface.NORMAL, R.color.highscore_percentages, 8, Gravity.CENTER);		
		l.addView(scores);	
	}	
}
/* END CLASS */
