/*
 * Builds a list cell as a LinearLayout holding one full-size RelativeLayout, onto which addText
 * and addIcon place a label, an icon and a loading spinner at given offsets. Positions and sizes
 * go through Global.getPx and Global.getWH before use. The ids passed to the add calls are how
 * setText and setIcon later find those views, so each add call must come before the matching set
 * call.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

public class ItemCellLayout extends LinearLayout {
	
	ItemCellLayout (Context context, int w, int h, int weight) {
		
		super (context);
		
		// weight is the layout weight within the parent LinearLayout.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Global.getWH(w), Global.getWH(h), weight);
		this.setLayoutParams(p);
		
		// This becomes child 0. addText and addIcon reach it through getChildAt(0), so no other
		// child may be inserted ahead of it.
		RelativeLayout bottom = new RelativeLayout (context);
        RelativeLayout.LayoutParams pbottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bottom.setLayoutParams(pbottom);
		
		this.addView(bottom);
		
	}
	
	public void addText (Context context, int x, int y, int w, int h, String text, int textSize, Typeface tf, int style, int color, int id, int gravity) {
        
       
        
       // The TextView fills the holder's width and wraps its height; the holder's CENTER_VERTICAL
       // gravity then centres it within the h-high box.
       RelativeLayout.LayoutParams ltext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
       RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Global.getWH(w), Global.getWH(h));
       // Placement uses margins from the RelativeLayout's top-left corner, with no relative rules.
       p.leftMargin = Global.getPx (x);
       p.topMargin = Global.getPx (y);
       
       
		LinearLayout textHolder = new LinearLayout (context);
		textHolder.setLayoutParams(p);
		textHolder.setGravity(Gravity.CENTER_VERTICAL);
		
        TextView t = new TextView (context);
        t.setTypeface(tf, style);
        // The converted size is given in raw pixels so the system does not scale it a second time.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(textSize));
        t.setGravity(gravity);
        t.setLayoutParams(ltext);
        t.setId(id);
        // color is a resource id, resolved through the application context.
        t.setTextColor(EvveNixApp.getContext().getResources().getColor(color));
        t.setText(text);
        textHolder.addView(t);
        
		 ((ViewGroup)this.getChildAt(0)).addView(textHolder);

	}
	
	public void addText (Context context, int x, int y, int w, int h, String text, int textSize, Typeface tf, int style, int color, int id) {
		// Defaults the text gravity to CENTER_VERTICAL.
		addText (context, x, y, w, h, text, textSize, tf, style, color, id, Gravity.CENTER_VERTICAL  );
	}
	
	public void setText (String text, int tid) {
		// tid must be an id given to addText earlier; otherwise findViewById yields null and the
		// setText call fails.
		TextView tx = (TextView)findViewById(tid);
		tx.setText(text);
	}
	
	public void setIcon(String url, int iid, int pid) {
		// Looks up the icon and spinner by the ids given to addIcon, and AQuery shows the progress
		// view while the image loads.
		AQuery aq = Global.getInstance().aq;
		View im = findViewById (iid);
		View pr = findViewById (pid);
		aq.id (im).progress(pr).image (url, false, false);
	}
	
	public void addIcon (Context context, int x, int y, int w, int h, int iid, int pid) {
		
	     ProgressBar pr = new ProgressBar (context);
	 	pr.setIndeterminate(true);
		pr.setIndeterminateDrawable(getResources().getDrawable(R.drawable.all_evvenix_progress_indeterminate));
		pr.setVisibility(View.VISIBLE);
		
	     ImageView im = new ImageView (context);

	     RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Global.getWH(w), Global.getWH(h));
		 // The spinner is half the icon's size and is shifted right and down by a quarter of the
		 // converted width and height; e.g. a converted width of 100 gives a 25-pixel offset.
		 RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(Global.getWH(w)/2, Global.getWH(h)/2);
		 iconParams.leftMargin = Global.getPx (x);
		 iconParams.topMargin = Global.getPx (y);
		 
		 spinnerParams.leftMargin = Global.getPx (x) + Global.getPx (w)/4;
		 spinnerParams.topMargin = Global.getPx (y) + Global.getPx (h)/4;
		 		 
		 im.setLayoutParams(iconParams);
		 pr.setLayoutParams(spinnerParams);
		 
		 im.setId(iid);
		 // FIT_XY stretches the image over the whole box regardless of its aspect ratio.
		 im.setScaleType(ImageView.ScaleType.FIT_XY);
		 // The spinner is added after the icon, so it is drawn on top of it.
		 pr.setId(pid);
		 
		 ((ViewGroup)this.getChildAt(0)).addView(im);	
		 ((ViewGroup)this.getChildAt(0)).addView(pr);
	}
};
