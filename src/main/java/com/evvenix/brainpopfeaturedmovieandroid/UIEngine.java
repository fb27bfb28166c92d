/*
 * Builds the app's screens in code: it creates views, places them by margin offsets inside the
 * current activity's top-level RelativeLayout, and loads drawables by resource name. setActivity
 * must run first, because every instance method uses the stored activity as its context, resource
 * source and base-layout owner. Each add* method sizes its view through setRealPosition, which
 * converts a CGRect into width, height and left/top margins. Asset names take an "_en" suffix when
 * hasLanguage is set, and getResId turns each name into an R.drawable id by reflection before the
 * bitmap is decoded and resized to the converted rect. The static and Context-taking helpers build
 * detached children sized with LinearLayout weights.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIEngine {
	public static final String TAG = "UIEngine";
	
	/**
	 * Null until setActivity is called; getBase and every view constructor here dereference it.
	 */
	private Activity _activity;

	public void setActivity(Activity activity) {
		this._activity = activity;
	}

	/**
	 * Looked up again on every call rather than cached, so it always reflects the activity last
	 * passed to setActivity; that activity's layout must contain this id.
	 */
	public RelativeLayout getBase() {
		return (RelativeLayout) _activity
				.findViewById(R.id.baselayout_top_level);

	}

	public void clearScreen() {
		RelativeLayout rl = getBase();
		// Removes every child of the base layout, including views not added through this class.
		rl.removeAllViews();
	}

	/**
	 * The rect's own relative flag picks the transform. The params carry no alignment rules, so
	 * the margins act as plain offsets from the base layout's top-left corner.
	 */
	public void setRealPosition(View v, CGRect rect) {
		CGRect newRect;
		if (rect.relative)
			newRect = CGRect.transformToRelative(rect);
		else
			newRect = CGRect.transformToReal(rect);

		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				newRect.w, newRect.h);

		rl.leftMargin = newRect.x;
		rl.topMargin = newRect.y;

		v.setLayoutParams(rl);
	}

	public void setRelativePosition(View v, CGRect rect) {
		// Always uses the relative transform, whatever rect.relative says.
		CGRect newRect = CGRect.transformToRelative(rect);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				newRect.w, newRect.h);

		rl.leftMargin = newRect.x;
		rl.topMargin = newRect.y;

		v.setLayoutParams(rl);
	}
	
	/**
	 * Decodes the named drawable and rescales it to the converted rect's exact size, so the view
	 * and the bitmap match. Passing add=false returns an unattached view that the caller can place
	 * in another parent.
	 */
	public ImageView addImageView(CGRect rect, String asset, boolean hasLanguage, boolean add) {
		ImageView iv = new ImageView(_activity);
		setRealPosition(iv, rect);
	
		// For example, asset "logo" with hasLanguage true loads the drawable named "logo_en".
		String resource = asset + (hasLanguage ? "_en" : "");
		Logger.write(TAG, "loading resource " + resource); 
		
		CGRect newRect = CGRect.transformToReal(rect);
		int id = getResId(resource, R.drawable.class);
	    Bitmap bmp = BitmapFactory.decodeResource(_activity.getResources(), id);
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, newRect.w, newRect.h, true);
		
		iv.setImageBitmap(scaledBmp);

		// createScaledBitmap may hand back the source itself when no scaling is needed
		if (scaledBmp != bmp) bmp.recycle();
		// The scaled bitmap is registered with the app-wide bitmap manager under this activity,
		// while the ImageView still draws it.
		EvveNixApp.getBitmapManager().addBitmap(_activity, scaledBmp);

		// FIT_XY stretches the image to the view bounds, ignoring aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		if(add) getBase().addView(iv);
		
		return iv;
	}
	
	public ImageView addImageView(CGRect rect, String asset, boolean hasLanguage) {
		return addImageView(rect, asset, hasLanguage, true);
	}
	
	public View addImageView(CGRect rect, int color) {
		return addImageView(rect, color, true);
	}
	
	/**
	 * Here color is a color resource id, not an ARGB value; getColorForResourceId resolves it. The
	 * result is a plain View filled with that color, not an ImageView.
	 */
	public View addImageView(CGRect rect, int color, boolean add) {
		View iv = new View(_activity);
		setRealPosition(iv, rect);
		iv.setBackgroundColor(getColorForResourceId(color));
		
		if(add) getBase().addView(iv);
		
		return iv;
	}
	
	/**
	 * The given bitmap is shown as passed: it is neither scaled nor registered with the bitmap
	 * manager.
	 */
	public ImageView addImageView(CGRect rect, Bitmap bm) {
		ImageView iv = new ImageView(_activity);
		setRealPosition(iv, rect);

		iv.setImageBitmap(bm);

		getBase().addView(iv);

		return iv;
	}

	/**
	 * Unlike addImageView, color here is a final ARGB value. fontSize is scaled by DeviceManager
	 * and applied in raw pixels, so the user's system font-size setting has no effect.
	 */
	public TextView addTextView(CGRect rect, String text, Typeface font,
			int fontSize, int style, int gravity, int color) {
		TextView t = new TextView(_activity);

		setRealPosition(t, rect);

		t.setText(text);
		t.setTypeface(font, style);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceManager.scale(fontSize));
		t.setGravity(gravity);
		t.setTextColor(color);
		
		t.setBackgroundColor(Color.TRANSPARENT);

		getBase().addView(t);

		return t;
	}
	
	
	
	/**
	 * Static fields shared by every UIEngine instance; they start null. Passing a null font to
	 * setTypeface makes TextView fall back to the default typeface in the requested style.
	 */
	public static Typeface arial = null;
	public static Typeface interstate_black_condensed = null;
	public static Typeface custom_font = null;
	public static Typeface interstate_black = null;

	public Button addButton(CGRect rect, final String asset, boolean hasLanguage) {
		Button b = new Button(_activity);
		
		setRealPosition(b, rect);

		
		CGRect newRect = CGRect.transformToReal(rect);

		// For asset "play" with hasLanguage set, the names are "play_pressed_en" and
		// "play_normal_en"; both are scaled to the same converted size.
		Bitmap pressed = getScaledBitmap(_activity, asset + "_pressed" + (hasLanguage ? "_en" : ""), newRect.w, newRect.h);
		Bitmap normal = getScaledBitmap(_activity, asset + "_normal" + (hasLanguage ? "_en" : ""), newRect.w, newRect.h);
		
		BitmapDrawable pressedDrawable = new BitmapDrawable(_activity.getResources(), pressed);
		BitmapDrawable normalDrawable = new BitmapDrawable(_activity.getResources(), normal);
		
		EvveNixApp.getBitmapManager().addBitmap(_activity, pressed);
		EvveNixApp.getBitmapManager().addBitmap(_activity, normal);
			
		StateListDrawable d = new StateListDrawable();

		// StateListDrawable uses the first state that matches, so the pressed entry must come
		// before the wildcard; otherwise the wildcard would match every state.
		d.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				
		d.addState(StateSet.WILD_CARD, normalDrawable);
		
		b.setBackgroundDrawable(d);

		// Turns off the system click sound for this button.
		b.setSoundEffectsEnabled(false);

		getBase().addView(b);

		return b;
	}
	
	/**
	 * Uses one image for every state, so the button shows no pressed feedback. The name has no
	 * "_normal" part: "star" with hasLanguage becomes "star_en".
	 */
	public Button addButtonSingleImage(CGRect rect, final String asset, boolean hasLanguage) {
		Button b = new Button(_activity);
		
		setRealPosition(b, rect);

		
		CGRect newRect = CGRect.transformToReal(rect);

		BitmapDrawable normalDrawable = new BitmapDrawable(_activity.getResources(), getScaledBitmap(_activity, asset + (hasLanguage ? "_en" : ""), newRect.w, newRect.h));
		
			
		StateListDrawable d = new StateListDrawable();
				
		d.addState(StateSet.WILD_CARD, normalDrawable);
		
		b.setBackgroundDrawable(d);

		b.setSoundEffectsEnabled(false);

		getBase().addView(b);

		return b;
	}
	
	/**
	 * A transparent, imageless button that acts as an invisible tap area over whatever lies
	 * beneath it.
	 */
	public Button addButton(CGRect rect, View.OnClickListener l) {
		Button b = new Button(_activity);

		setRealPosition(b, rect);

		getBase().addView(b);
		b.setVisibility(View.VISIBLE);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(l);
		

		return b;
	}

	public Button addButton(CGRect rect, String asset, final String screen, boolean hasLanguage) {
		Button b = addButton(rect, asset, hasLanguage);

		// The anonymous listener reads the engine's _activity when it is clicked, not when it is
		// created, so it navigates from whichever activity was set most recently.
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenManager.getInstance().gotoScreen(_activity,
						new ContextData(screen));
			}
		});

		return b;
	}
	
	public Button addButton(CGRect rect, String asset, boolean hasLanguage, int id, View.OnClickListener l) {
		Button b = addButton(rect, asset, hasLanguage);
		
		// Setting an id lets one listener shared by several buttons tell them apart through
		// v.getId().
		b.setId(id);
		b.setOnClickListener(l);

		return b;
	}
	
	public Button addButtonSingleImage(CGRect rect, final String asset, boolean hasLanguage, int id, View.OnClickListener l) {
		Button b = addButtonSingleImage(rect, asset, hasLanguage);
		
		b.setId(id);
		b.setOnClickListener(l);

		return b;
	}
	
	/**
	 * The LinearLayout params only take effect when the frame is added to a LinearLayout; weight
	 * splits that parent's spare space.
	 */
	public static FrameLayout getFrameLayout(Context context, int width, int height, int weight) {
		FrameLayout f = new FrameLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
                height, weight);
        f.setLayoutParams(p);
        
        return f;
	}
	
	/**
	 * Returns an unattached TextView, vertically centred, with its size set in scaled pixels the
	 * same way as addTextView.
	 */
	public TextView getTextPiece(Context context, String text, int width, int height, int weight, Typeface font, int fontSize, int color) {
		TextView t = new TextView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
                height, weight);

        t.setText(text);
        t.setTypeface(font, Typeface.NORMAL);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceManager.scale(fontSize));
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setTextColor(color);
        t.setLayoutParams(p);
        
        return t;
	}

	public RelativeLayout getRelativeLayout(Context context, int width, int height, int weight) {
			RelativeLayout f = new RelativeLayout(context);
	        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
	                height, weight);
	        f.setLayoutParams(p);
	        
	        return f;
	}
	
	/**
	 * The orientation is LinearLayout.HORIZONTAL or VERTICAL.
	 */
	public LinearLayout getLinearLayout(Context context, int width, int height, int weight, int orientation) {
		LinearLayout f = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
                height, weight);
        
        f.setOrientation(orientation);
        f.setLayoutParams(p);
        
        return f;
}
	
	
	public static int getColorForResourceId(int color) {
		// Resolves through the application context rather than the activity, so it works from
		// static code; an unknown id throws Resources.NotFoundException.
		return EvveNixApp.getContext().getResources().getColor(color);
	}

	
	public static Bitmap getScaledBitmap(Context context, String resource, int width, int height) {
		int id = getResId(resource, R.drawable.class);
		// Resizes to exactly width by height with filtering, with no regard for the source aspect
		// ratio.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), id), width, height, true);
	}
	
	/**
	 * Reads the public static int field named variableName from c, for example R.drawable. Any
	 * reflection failure is caught and logged, and the method then returns -1.
	 */
	public static int getResId(String variableName, Class<?> c) {

		int id = -1;
		try {
			Field idField = c.getField(variableName);
			id = idField.getInt(null);
		} catch (Exception e) {
			Log.e("EvveNix", "Failure to get drawable id for " + variableName);
		}
		return id;
	}

}
