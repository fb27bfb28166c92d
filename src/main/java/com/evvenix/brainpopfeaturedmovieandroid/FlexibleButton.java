/*
 * Draws a navigation button whose label and icon come from a type key, and passes a finished tap
 * to the hosting activity. setType fills the title and icon, on and off swap between the pressed
 * and normal colours, and onTouchEvent drives those colour changes before calling doAction on a
 * release inside the bounds. onDraw checks Global.moreSquareLayout to choose between a centred
 * text-only label and a stacked layout: a filled circle, an icon scaled into it, and the title
 * beneath. The stacked layout is sized from Global.flexibleButtonHeight rather than the view's own
 * height.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FlexibleButton extends View {

	// drawing stuff
	private Paint 		mPaint;
	private Paint 		mTextPaint;
	private Paint		mCirclePaint;
	private float 		mMargin;
	private float		mTextHeight;
	private Rect 		mIconRect = new Rect(); 
	private Rect 		mDestIconRect = new Rect();
	private int 		mButtonHeight;
	private Context 	mContext;
	private boolean 	mHasIcon;
	private boolean 	mDown;
	/**
	 * Set by callers; when true, onDraw recomputes the margin from a fixed getPx(170) height,
	 * which moves both the circle and the title.
	 */
	public boolean		topButton;
	private float 		mDiameter;

	// Button Attributes
	private Bitmap	mIcon;
	private String 	title;
	private String 	type;

	public FlexibleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor sets the background before init, so all three entry points start the
		// same way.
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}
	
	public FlexibleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}

	public FlexibleButton(Context context) {
		super(context);
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}
	
	public void doAction() {
		// The click sound plays first, then the key stored by setType goes to the activity; type
		// stays null until setType has run.
		Global.getInstance().playClick();
		// The view's context must be a EvveNixActivity, or this cast throws.
		EvveNixActivity bpa = (EvveNixActivity)mContext;
		bpa.pressedNavButton(type);
	}

	public void setButtonHeight(int height, boolean has_icon) {
		this.mButtonHeight = height;
		this.mHasIcon = has_icon;
		this.invalidate();
	}

	// Initialize the view (typically called from constructor)
	private void init(Context context) {
		// Clears the will-not-draw flag so the framework calls onDraw for this view.
		setWillNotDraw(false);
		mContext = context;

		// Default text properties
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(Global.getPx(17));
		mTextPaint.setTypeface(Global.interstate_black);

		// Default title
		title = "";

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(context.getResources().getColor(R.color.button_circle));
		mCirclePaint.setStyle(Paint.Style.FILL);

		// Drawing related
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// mTextHeight is the band kept for the title below the circle; mMargin is only a starting
		// value, since onDraw recomputes it on every draw.
		mTextHeight = Global.getPx(20);
		mMargin = Global.getPx(10);
		mPaint.setFilterBitmap(true);

		// Applies the unpressed colour for the current layout; in the square layout this replaces
		// the white set above with R.color.white.
		off();
	}

	/**
	 * t must be non-null. Keys match case-insensitively and are distinct, so at most one branch
	 * runs; an unknown key leaves the previous title and icon, which start as an empty string and
	 * null.
	 */
	public void setType(String t) {
		this.type = t;
		if (t.equalsIgnoreCase("log_out")) {
			title = "LOG OUT";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_log_in);
		}
		if (t.equalsIgnoreCase("login")) {
			title = "LOG IN";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_log_in);
		}
		if (t.equalsIgnoreCase("related_movies")) { 
			title = "RELATED MOVIES";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_related_movies);
			// The condensed typeface is never set back, so it stays after a later setType to a
			// different key.
			mTextPaint.setTypeface(Global.interstate_black_condensed);
		}
		if (t.equalsIgnoreCase("see_your_scores")) {
			title = "SCORES";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_scores);
		}
		if (t.equalsIgnoreCase("main_menu")) {
			title = "MAIN MENU";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_main_menu);
		}
		if (t.equalsIgnoreCase("search")) {
			title = "SEARCH";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_search);
		}
		if (t.equalsIgnoreCase("free_movies")) {
			title = "FREE MOVIES";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_free);
		}
		if (t.equalsIgnoreCase("todays_movies")) {
			title = "TODAY'S MOVIES";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_related_movies);
			mTextPaint.setTypeface(Global.interstate_black_condensed);
		}
		if (t.equalsIgnoreCase("featured_movie")) {
			title = "FEATURED MOVIE";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_play);
			mTextPaint.setTypeface(Global.interstate_black_condensed);
		}
		if (t.equalsIgnoreCase("play_the_movie")) {
			title = "MOVIE";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_play);
		}
		if (t.equalsIgnoreCase("take_the_quiz")) {
			title = "QUIZ";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_quiz);
		}
		if (t.equalsIgnoreCase("more_evvenix")) {
			title = "MORE";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_more);
		}
		if (t.equalsIgnoreCase("browse_movies")) {
			title = "ALL MOVIES";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_all_movies);
		}
		// Resets to the unpressed colour so that a type change does not leave the pressed look
		// showing.
		off();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Keeps the size the superclass measured and only logs it.
		Logger.write("BwainPOPButtons", "Button Width = " + width + " Height = " + height);
		setMeasuredDimension(width, height);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(Global.moreSquareLayout){
			float width = getWidth();
			// ascent is negative, so adjust is half the glyph box measured from the baseline; with
			// ascent -15 and descent 5, adjust is -5, and subtracting it moves the baseline 5
			// below the centre, which centres the text vertically.
			int adjust = (int) ((mTextPaint.ascent() / 2) + (mTextPaint.descent() / 2));
			canvas.drawText(title, (float) (width / 2.0), (float) (getHeight() / 2.0) - adjust, mTextPaint);
		}else{
			// Sizing comes from the global button height, not from getHeight().
			float height = Global.getPx((int) Global.flexibleButtonHeight);
			mMargin = Global.getPx(10);
			if (height < Global.getPx(147)) mMargin = Global.getPx(5);
	
			// The circle gets what is left after three margins (above the circle, between circle
			// and text, below the text) and the text band.
			mDiameter = height - (3 * mMargin) - mTextHeight;
	
			// Caps the circle so it plus four margins fit getPx(147), then spreads the spare
			// height over three margins. If getPx(n) gave n, height 200 gives diameter 150; 150+40
			// ≥ 147, so diameter becomes 107 and margin (200−107−20)/3 ≈ 24.3.
			if (mDiameter + (4 * mMargin) >= Global.getPx(147)) {
				mDiameter = Global.getPx(147) - (2 * mMargin) - (2 * mMargin);
				mMargin = (height - mDiameter - mTextHeight) / 3.0f;
			}
	
			// Shrinks the circle by getPx(3); the same amount is added to the centre's y below, so
			// the top edge sits below the margin line.
			mDiameter = mDiameter - Global.getPx(3);
	
			float radius = (float) (mDiameter / 2.0);
	
			if (topButton)
				mMargin = (Global.getPx(170) - mDiameter - mTextHeight) / 3.0f;
	
			Logger.write("BwainPOPButtons", "Drawing circle of diameter " + mDiameter);
			// The circle is centred horizontally, and its top edge lies one margin plus getPx(3)
			// from the top of the view.
			canvas.drawCircle((float) (getWidth() / 2.0), radius + mMargin + Global.getPx(3), radius, mCirclePaint);
			
			if ((this.mIcon != null)) {
				mIconRect.set(0, 0, this.mIcon.getWidth(), this.mIcon.getHeight());
				// (actual pixel for circle)
				int cy = (int)(radius + mMargin) + Global.getPx(3);
				int cx = getWidth() / 2;
				// The icon is scaled to a square 1.2 times the radius, centred on the circle's
				// centre, with the whole source bitmap stretched into it.
				int w = (int)(radius*1.2);
				mDestIconRect.set(cx - w/2,cy-w/2,cx+w/2,cy+w/2);
				canvas.drawBitmap(mIcon, mIconRect, mDestIconRect, mPaint);
			}
	
			int adjust = (int) ((mTextPaint.ascent() / 2) + (mTextPaint.descent() / 2));
			// The title is centred in a band mTextHeight tall that sits one margin above the
			// bottom of the view, using the same ascent and descent centring as above.
			canvas.drawText(title, (float) (getWidth() / 2.0), (float) (getHeight() - adjust - mMargin - mTextHeight / 2.0), mTextPaint);
		}
	}

	/**
	 * In the square layout, pressing recolours the text; otherwise it recolours the circle.
	 */
	public void on() {
		if(Global.moreSquareLayout){
			this.mTextPaint.setColor(mContext.getResources().getColor(R.color.button_circle_pressed));
		}else{
			this.mCirclePaint.setColor(mContext.getResources().getColor(R.color.button_circle_pressed));
		}
		invalidate();
	}

	public void off() {
		if(Global.moreSquareLayout){
			this.mTextPaint.setColor(mContext.getResources().getColor(R.color.white));
		}else{
			this.mCirclePaint.setColor(mContext.getResources().getColor(R.color.button_circle));
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		float x = event.getX();
		float y = event.getY();

		// Bounds are checked in the view's own coordinates, so a finger dragged off the view
		// counts as outside.
		boolean inside = (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (inside) {
				mDown = true;
				this.on();
				handled = true;
			}
			break;

		// The pressed colour follows the finger, turning off when it leaves the bounds and back on
		// when it returns.
		case MotionEvent.ACTION_MOVE:
			if (inside)
				this.on();
			else
				this.off();
			if (inside) {
				mDown = true;
				this.on();
			}
			handled = true;
			break;

		// The action fires only if the finger lifts inside the bounds; either way the button goes
		// back to unpressed.
		case MotionEvent.ACTION_UP:
			if (inside)
				this.doAction();
			
			mDown = false;
			this.off();
			handled = true;
			break;

		// A cancelled gesture resets the state without running the action.
		case MotionEvent.ACTION_CANCEL:
			mDown = false;
			this.off();
			handled = true;
		}

		// Every path leaves handled true, including a DOWN outside the bounds, so this view keeps
		// getting the rest of each gesture.
		return handled;
	}

}
