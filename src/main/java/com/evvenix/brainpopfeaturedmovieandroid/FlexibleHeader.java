/*
 * Draws a header that shows only a title string, chosen from a type key by setType. The text size
 * is computed once from Global.flexibleButtonHeight when the view is built, and onDraw draws the
 * title centred on a band of that height, shifted left by a fixed amount. setType also decodes an
 * icon and stores the key, and doAction plays the click sound and passes that key to the hosting
 * activity. The header does not override onTouchEvent, so doAction runs only when other code calls
 * it.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FlexibleHeader extends View {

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
	public boolean		topButton;
	private float 		mDiameter;

	// Button Attributes
	private Bitmap	mIcon;
	private String 	title;
	private String 	type;

	public FlexibleHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}
	
	public FlexibleHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}

	public FlexibleHeader(Context context) {
		super(context);
		this.setBackgroundColor(context.getResources().getColor(R.color.button_back));
		init(context);
	}
	
	public void doAction() {
		Global.getInstance().playClick();
		// Requires the context to be an EvveNixActivity; any other context makes this cast throw
		// ClassCastException.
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
		setWillNotDraw(false);
		mContext = context;

		// Default text properties
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(context.getResources().getColor(R.color.header_title));
		// The size is read once here, so later changes to Global.flexibleButtonHeight do not
		// resize existing headers.
		mTextPaint.setTextSize(Global.getPx((int)(Global.flexibleButtonHeight * .9)));
		mTextPaint.setTypeface(Global.interstate_black);

		// Default title
		title = "";

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		
		// Drawing related
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextHeight = Global.getPx(20);
		mMargin = Global.getPx(10);
		mPaint.setFilterBitmap(true);

	}

	/**
	 * t must be non-null. Most keys match case-insensitively, but the movie and quiz keys use
	 * equals and match only in exact lower case; an unknown key leaves the previous title and
	 * icon.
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
			mTextPaint.setTypeface(Global.interstate_black_condensed);
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_related_movies);
		}
		if (t.equalsIgnoreCase("high_scores")) {
			title = "HIGH SCORES";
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
			mTextPaint.setTypeface(Global.interstate_black_condensed);
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_related_movies);
		}
		// Both movie keys produce the same title and icon here, unlike the button view, which
		// labels this key differently.
		if (t.equals("featured_movie")) {
			title = "MOVIE";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_play);
		}
		if (t.equals("play_the_movie")) {
			title = "MOVIE";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_play);
		}
		if (t.equals("take_the_quiz")) {
			title = "QUIZ";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_quiz);
		}
		// Like the movie pair above, both quiz keys give the same QUIZ title and icon.
		if (t.equals("featured_quiz")) {
			title = "QUIZ";
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_quiz);
		}
		if (t.equalsIgnoreCase("more_evvenix")) {
			title = "MORE EVVENIX";
			mTextPaint.setTypeface(Global.interstate_black_condensed);
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_more);
		}
		if (t.equalsIgnoreCase("browse_movies")) {
			title = "BROWSE MOVIES";
			mTextPaint.setTypeface(Global.interstate_black_condensed);
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_button_new_all_movies);
		}
		// Unlike the button view, no colour reset happens here; the text colour stays as init set
		// it.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		Logger.write("BwainPOPButtons", "Button Width = " + width + " Height = " + height);
		// Keeps the size the superclass measured and only logs it.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float width = getWidth();
		// A fixed leftward shift of half of getPx(64) plus getPx(1), applied to the horizontal
		// centre.
		float adjust = Global.getPx(64)/2 + Global.getPx(1);
		// The vertical band comes from the global button height, not from getHeight(), so the text
		// centres on that band even if the view is taller.
		float height = Global.getPx((int) Global.flexibleButtonHeight);
		Logger.write("BwainPOPButtons", "Drawing circle of diameter " + mDiameter);
		// Negates the average of ascent (negative) and descent; with ascent -30 and descent 10,
		// vadjust is 10, which pushes the baseline down so the glyphs centre on the band's
		// midline.
		float vadjust = -((mTextPaint.ascent() / 2.0f) + (mTextPaint.descent() / 2.0f));
		canvas.drawText(title, (float) (width / 2.0) - adjust, (float) (height / 2.0) + vadjust, mTextPaint);	
	}

}
