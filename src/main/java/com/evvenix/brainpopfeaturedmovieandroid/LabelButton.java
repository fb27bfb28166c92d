/*
 * Draws a text label centred on a point and acts as a button over a w-by-h rectangle centred on
 * the same point, all in this view's own coordinates. setTitleAndSubject sets the text, subject
 * and geometry. A press inside the rectangle highlights the label, and releasing inside it plays a
 * click and opens the "browse_units" screen for that subject.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class LabelButton extends View {
	
	private int x, y, w, h;
	private String title;
	private int subject;
	private Paint mTextPaint; 
	private Context mContext;
	/**
	 * True from a press that began inside the rectangle until its release or cancel, so later
	 * moves still reach the switch after the finger leaves.
	 */
	private boolean mDown;
	
	public void doAction () {
		Global.getInstance().playClick();
		
		ContextDataItem data = new ContextDataItem ("browse_units", new Item (subject), false, true);
		ScreenManager.getInstance().gotoScreen (mContext, data);
	}

	private void init (Context context) {
		 // Clears the will-not-draw flag so onDraw is called for this view.
		 this.setWillNotDraw(false); 
		 mContext = context;
	     mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     mTextPaint.setColor(Color.WHITE);
	     mTextPaint.setTextSize(Global.getPx(23));
	     mTextPaint.setTypeface(Global.interstate_black_compressed);
	     title = "";
	     // Centre alignment makes x the horizontal middle of the drawn text.
	     mTextPaint.setTextAlign(Paint.Align.CENTER);
	     mTextPaint.setAntiAlias(true);
	}
	
	public void setTitleAndSubject (String t, int s, int _x, int _y, int _w, int _h) {
		subject = s;
		title = t;
		x = _x;
		y = _y;
		w = _w;
		h = _h;
		this.invalidate();
	}
	
	public LabelButton (Context context) {
		super (context);
		
		init (context);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Logger.write("Button Width = " + measuredWidth + " Height = " + measuredHeight);
    }
	
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		
		// Shifts the baseline so the text's vertical middle lands on y. ascent is negative, so
		// with ascent -20 and descent 5 the sum is -7.5, the cast gives -7, and vadjust is 7.
		int vadjust = -(int) ((mTextPaint.ascent() / 2) + (mTextPaint.descent() / 2)) ;

		canvas.drawText(title, x, y + vadjust, mTextPaint);
		return;
	}
	
	public void on () {
		mTextPaint.setColor(mContext.getResources().getColor(R.color.button_circle_pressed));
		invalidate();
	}
	
	public void off () {
		mTextPaint.setColor(mContext.getResources ().getColor(R.color.white));
		invalidate();
	}
		
	public boolean onTouchEvent (MotionEvent event) {
		boolean retval = true;
		
		float x_pos = event.getX();
		float y_pos = event.getY();
		
	
		// Integer halves: w = 45 gives 22, so the hit box spans x-22 to x+22.
		boolean insideX = (x_pos >= (x - w/2)) && (x_pos <= (x + w/2));
    	boolean insideY = (y_pos >= (y - h/2)) && (y_pos <= (y + h/2));
        boolean inRect = insideX && insideY;
        
        
        Logger.write ("x = " + x_pos + " y = " + y_pos + " this.x = " + x + " this.y = " + y + " w = " + w + " h = " + h); 
        
        if (!inRect && !mDown) {
        	// if you're outside the rect and you dont have theactual finger down then ignore the api call
        	return super.onTouchEvent(event);
        }

		// Returning true for handled events keeps the rest of the gesture coming to this view.
		switch (event.getAction()) {
	 
		case MotionEvent.ACTION_DOWN:
			if (inRect) {
				mDown = true;
				on ();
			}
			break;
	 
		case MotionEvent.ACTION_MOVE:
			if (inRect) {
				on ();
			}
			else {
				off ();
			}             
			break;
	 
		case MotionEvent.ACTION_UP:
			// Only a release inside the rectangle triggers the action; a release outside just
			// clears the highlight.
			if (inRect) {
				doAction ();
			}
			mDown = false;
			off ();
			break;
			
		case MotionEvent.ACTION_CANCEL:
			mDown = false;
			off ();
			break;
		
		}

		return retval;
	}
}
