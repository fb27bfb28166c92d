/*
 * Keeps a list of at most 20 quiz results and mirrors it into the app's SharedPreferences; each
 * result holds a player name, a date string, a copied topic Item and a score. The single instance
 * loads the stored list when it is first requested. addScore, reset and saveScores rewrite the
 * indexed preference keys after each change, and loadScores rebuilds the list from those keys. The
 * percentage getters multiply the stored score by 10, so a score of 7 reads as "70%".
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class HighScoreManager {
	/**
	 * Holds one result. init copies the topic into a new Item, so later edits to the caller's Item
	 * do not reach the stored entry, and the copy's subjectIndex is -1.
	 */
	public static class HighScore {
		public String name;
		public String date;
		public Item topic;
		public int score;
		
		HighScore (String n, String m, Item t, int  s) {
			init (n, m, t, s);
			
		}
		
		public void init (String n, String m, Item t, int  s) {
			name = new String (n);
			date = new String (m);	
			score = s;
			topic = new Item (t.name, t.iconUrl, t.dataUrl);
		}
		
		/**
		 * Stamps the entry with today's month abbreviation and day, e.g. "Mar 5"; Calendar.MONTH
		 * is zero-based, which matches the array index.
		 */
		HighScore (String n, Item t, int  s) {
			String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
			Calendar now = Calendar.getInstance();
 
			init (n, new String (months [now.get(Calendar.MONTH)] + " " + now.get(Calendar.DAY_OF_MONTH)), t, s);
			name = new String (n);
			score = s;
			topic = new Item (t.name, t.iconUrl, t.dataUrl);
		}
	};
	
	public ArrayList <HighScore> highScores = new ArrayList<HighScore>();
	
	private static HighScoreManager instance = null;
	
	public static HighScoreManager getInstance () {
		if (instance == null) {
			instance = new HighScoreManager ();
		}
		return instance;
	} 
	
	HighScoreManager () {
		loadScores ();
	}
	
	public void reset () {
		highScores.clear ();
		saveScores ();
	}
	
	/**
	 * With scores 7 and 8 the mean is 7.5, and times 10 it truncates to 75, giving "75%". On an
	 * empty list 0/0 is NaN and the int cast yields 0, so the result is "0%".
	 */
	public String getAverageScore () {
		float avg = 0.0f;
		for (int i = 0; i < highScores.size(); i++) {
			avg += highScores.get(i).score;
		}
		
		avg = avg / highScores.size();
		
		return ((int)(10.0f * avg)) + "%";
	}
	public String getHighestScore () {
		// Starting at 0 means an empty list gives "0%".
		int highScore = 0;
		
		for (int i = 0; i < highScores.size(); i++) {
			if (highScores.get(i).score > highScore) {
				highScore = highScores.get(i).score;
			}
		}
		
		return (highScore * 10) + "%";
	}
	public String getLastScore () {
		// The last element is the most recently added or updated entry, since both paths in
		// addScore append at the end.
		return highScores.size() == 0 ? "0%" : (highScores.get(highScores.size() - 1).score * 10) + "%";
	}
	
	/**
	 * Only the first entry matching both name and topic, case-insensitively, is replaced, and only
	 * when the new score is equal or higher. The replacement gets today's date and moves to the
	 * end. If no entry qualifies, including when a match holds a higher score, hs is appended as a
	 * separate entry.
	 */
	public void addScore (HighScore hs) {
		for (int i = 0; i < highScores.size(); i++) {
			HighScore h = highScores.get(i);
			if (h.name.equalsIgnoreCase(hs.name) && h.topic.name.equalsIgnoreCase(hs.topic.name) && hs.score >= h.score) {
				HighScore updated = new HighScore (h.name, h.topic, hs.score);
				
				highScores.remove(h);
				highScores.add(updated);
				saveScores ();
				return;
			}
		}
		
		highScores.add(hs);
		
		// Adding a 21st entry drops index 0, the oldest, which keeps the list within the 20 slots
		// that saveScores writes.
		if (highScores.size() > 20) {
			highScores.remove(0);
		}	
		saveScores ();
	}
	
	public void saveScores () {
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		 
		editor.putInt("highscore_count", highScores.size());
		
		// All 20 slots are visited so that keys for slots past the current size are removed, and
		// entries left over from a longer list do not survive.
		for (int i = 0; i < 20; i++) {
			if (i >= highScores.size()) {
				editor.remove("highscore_name_" + i);
				editor.remove("highscore_date_" + i);
				editor.remove("highscore_topic_name_" + i);
				editor.remove("highscore_topic_icon_" + i);
				editor.remove("highscore_topic_data_" + i);
				editor.remove("highscore_topic_score_" + i);
			}
			else {
				HighScore h = highScores.get(i);
				editor.putString("highscore_name_" + i, h.name);
				editor.putString("highscore_date_" + i, h.date);
				editor.putString("highscore_topic_name_" + i, h.topic.name);
				editor.putString("highscore_topic_icon_" + i, h.topic.iconUrl);
				editor.putString("highscore_topic_data_" + i, h.topic.dataUrl);
				editor.putInt("highscore_topic_score_" + i, h.score);
			}
		}
		// Commit the edits!
		editor.commit();
		return;
	}
	
	public void loadScores () {
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		
		highScores.clear();
		// Only the first highscore_count slots are read. Missing strings fall back to "???",
		// missing URLs to null and a missing score to 0.
		int s = settings.getInt("highscore_count", 0);
		for (int i = 0; i < s; i++) {
			String	name = settings.getString("highscore_name_" + i, "???");
			String date = settings.getString("highscore_date_" + i, "???");
			String topic = settings.getString("highscore_topic_name_" + i, "???");
			String icon = settings.getString("highscore_topic_icon_" + i, null);
			String data = settings.getString("highscore_topic_data_" + i, null);
			int score = settings.getInt("highscore_topic_score_" + i, 0);
			
			HighScore h = new HighScore (name, date, new Item (topic, icon, data), score);
			highScores.add(h);
		}

		return;
	}
};
