/*
 * Keeps the app's shared state in static fields, plus one lazily built instance that owns the
 * sound pool and an AQuery. detectScreenSize has to run first. It sets _W, and getScalingFactor,
 * getPx, getWH, setPosition, scalePixels and the text factories all scale through _W / 600, so
 * before it runs every du maps to 0 px. It also loads the three fonts the breadcrumb uses. getStr
 * and getLanguageDrawable build resource names from the static language, and the breadcrumb and
 * trackPage read the current topic from ContentManager.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import java.util.Random;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * App-wide state and helpers. Positions and sizes are in design units (du) of a 600-wide
 * portrait design, 986 tall; getPx turns them into pixels with the factor _W / 600.
 */
public class Global {
	private static Global _instance;

	/**
	 * Builds the instance on the first call and returns that same one afterwards; the field is
	 * static, so there is one per process.
	 */
	public static Global getInstance() {
		if (_instance == null) {
			_instance = new Global();
		}
		return _instance;
	}

	public boolean AUTOTEST = false;
	/**
	 * Built together with the instance, so EvveNixApp's context has to exist before the first
	 * getInstance call.
	 */
	public AQuery aq = new AQuery(EvveNixApp.getContext());

	private SoundPool sounds;
	/**
	 * Sound ids from SoundPool.load. They stay 0 until loadSounds runs, and play skips the call
	 * while the pool is null.
	 */
	private int click, pop, right, wrong;

	/**
	 * Loads the four short sounds into a SoundPool on the music stream. Until this has run, the
	 * play methods do nothing.
	 */
	public void loadSounds(Context context) {
		// At most four streams play at once.
		sounds = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Each load returns the id that play needs; calling loadSounds again replaces the pool and
		// the ids together.
		click = sounds.load(context, R.raw.click, 1);
		pop = sounds.load(context, R.raw.pop, 1);
		right = sounds.load(context, R.raw.right, 1);
		wrong = sounds.load(context, R.raw.wrong, 1);
	}

	private void play(int sound) {
		if (sounds != null) {
			// Full volume on both channels, priority 0, no loop (0) and normal rate (1).
			sounds.play(sound, 1, 1, 0, 0, 1);
		}
	}

	public void playClick() { play(click); }
	public void playPop() { play(pop); }
	public void playRight() { play(right); }
	public void playWrong() { play(wrong); }

	// LANGUAGE AND RESOURCES //

	public static final String LanguageEnglish = "en";
	public static final String LanguageMexican = "mx";
	// Only English art exists
	public static String language = LanguageEnglish;

	public static boolean isLanguage(String lang) {
		// Compares with the static language, so while it keeps its default this is true only for
		// "en".
		return language.equals(lang);
	}

	/**
	 * The string resource named after the language, for example "en_login_url" for "login_url".
	 */
	public static String getStr(String key) {
		return EvveNixApp.getContext().getString(getResId(language + "_" + key, R.string.class));
	}

	public static int getResId(String name, Class<?> c) {
		return UIEngine.getResId(name, c);
	}

	/**
	 * For name "logo" this looks up the drawable "en_logo" while the language is "en".
	 */
	public static int getLanguageDrawable(String name) {
		return getResId(language + "_" + name, R.drawable.class);
	}

	// SCREEN SIZE AND SCALING //

	public static final String EvveNixPreferences = "EvveNixPreferences";

	// Content size in px, and the measured size it was fitted into
	public static int _W, _H, _screenwidth, _screenheight;
	// Weights in du of the top bar and of the button bar
	public static float headerHeight = 170f, flexibleButtonHeight = 170f;
	public static boolean moreSquareLayout = false;
	/**
	 * Heap class in megabytes from ActivityManager, refreshed on every detectScreenSize call.
	 */
	public static int memoryClass;

	/**
	 * The content column is 600 du wide and holds the header, 8 du of grid line, 638 du of
	 * content and the button bar. The measured width sets the factor; the bars share what height
	 * is left, at most 170 each. A screen too flat for bars of 40 is fitted by its height
	 * instead. With a size of 0 only the bar height and the layout mode are worked out again from
	 * the sizes kept.
	 */
	public static void detectScreenSize(Activity a, int width, int height) {
		memoryClass = ((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Only the first font is tested, as all three are always loaded together; later calls
		// reuse them.
		if (interstate_black == null) {
			interstate_black = Typeface.createFromAsset(a.getAssets(), "fonts/interstate_black.ttf");
			interstate_black_condensed = Typeface.createFromAsset(a.getAssets(), "fonts/interstate_black_condensed.ttf");
			interstate_black_compressed = Typeface.createFromAsset(a.getAssets(), "fonts/interstate_black_compressed.ttf");
		}

		// A width or height of 0 skips measuring and saving, keeping _W, _H, the screen sizes and
		// headerHeight from before.
		if (width > 0 && height > 0) {
			_screenwidth = width;
			_screenheight = height;

			// 646 du is the grid line plus the content, and each bar takes half of the height
			// left. For 1200 by 1972: factor 2, 1972 / 2 = 986 du, (986 - 646) / 2 = 170, so both
			// bars are full.
			float factor = width / 600f;
			float bar = Math.min(170f, (height / factor - 646) / 2);
			// For 1000 by 600: factor 1.667, and 600 / 1.667 = 360 du gives a bar of -143, raised
			// to 40. The factor then fits 726 du into 600 px, 0.826, and _W becomes 496, narrower
			// than the screen.
			if (bar < 40) {
				bar = 40;
				factor = height / (646f + 2 * bar);
			}

			headerHeight = bar;
			// Sizes are rounded to whole px. 768 by 1000 gives factor 1.28, a bar of 67.6, _W 768
			// and _H 1000.
			_W = Math.round(600 * factor);
			_H = Math.round(factor * (646 + 2 * bar));

			// commit writes the sizes at once. A later call with zeros reads none of them back and
			// uses only the static fields.
			SharedPreferences.Editor editor = a.getSharedPreferences(EvveNixPreferences, Context.MODE_PRIVATE).edit();
			editor.putInt("width", _W);
			editor.putInt("height", _H);
			editor.putInt("screenwidth", _screenwidth);
			editor.putInt("screenheight", _screenheight);
			editor.putFloat("header", headerHeight);
			editor.commit();
		}

		// The factor here comes from the rounded _W, so this bar can differ slightly from
		// headerHeight. For 496 by 600 it is 600 / 0.8267 - 646 - 40 = 39.8; for 768 by 1000 it is
		// 67.6, under 100.
		flexibleButtonHeight = _H / getScalingFactor() - 646 - headerHeight;
		// Low bars leave no room for the icons: the text-only, more square layout is used
		moreSquareLayout = flexibleButtonHeight < 100;
	}

	public static int get_W() { return _W; }
	public static int get_H() { return _H; }
	public static int getScreenwidth() { return _screenwidth; }
	public static int getScreenheight() { return _screenheight; }

	private static DisplayMetrics getMetrics() {
		return EvveNixApp.getContext().getResources().getDisplayMetrics();
	}

	public static int getTaskbarHeight() {
		// Display height in px minus the measured screen height, kept at 0 or above. Until
		// detectScreenSize has measured, the whole display height is returned.
		return Math.max(0, getMetrics().heightPixels - _screenheight);
	}

	public static int getDensity() {
		return getMetrics().densityDpi;
	}

	public static float getScalingFactor() {
		// Uses the rounded _W, so 496 / 600 gives 0.8267 rather than the 0.8264 fitted; it is 0
		// before the first measurement.
		return _W / 600f;
	}

	public static int getPx(int du) {
		// Rounds to the nearest px: 100 du at factor 2 gives 200, and 1 du at 0.8267 gives 1.
		return Math.round(du * getScalingFactor());
	}

	/**
	 * As getPx, but MATCH_PARENT and WRAP_CONTENT pass unchanged.
	 */
	public static int getWH(int du) {
		// Negative values are the layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2), never
		// real sizes.
		return du < 0 ? du : getPx(du);
	}

	/**
	 * Scales a view inflated from XML, whose sizes are written in du as px: its text size, its
	 * width and height when fixed, its margins and its padding.
	 */
	public static void scalePixels(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// getTextSize already returns px; here it is read as du and scaled, so running
			// scalePixels twice on a view scales it twice.
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Math.round(t.getTextSize())));
		}

		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p != null) {
			// Only positive sizes are scaled, so 0, MATCH_PARENT and WRAP_CONTENT keep their
			// meaning.
			if (p.width > 0) p.width = getPx(p.width);
			if (p.height > 0) p.height = getPx(p.height);
			if (p instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
				m.setMargins(getPx(m.leftMargin), getPx(m.topMargin), getPx(m.rightMargin), getPx(m.bottomMargin));
			}
			// Setting the params back makes the view lay out again with the new sizes.
			v.setLayoutParams(p);
		}

		// Padding is scaled even for views that have no layout params.
		v.setPadding(getPx(v.getPaddingLeft()), getPx(v.getPaddingTop()), getPx(v.getPaddingRight()), getPx(v.getPaddingBottom()));
	}

	/**
	 * Places the view at x, y with size w by h, all in du, inside a RelativeLayout. The params are
	 * always new, so this works before the view is added.
	 */
	public static void setPosition(View v, int x, int y, int w, int h) {
		// At factor 2, x 10, y 20, w 300 and h 40 give margins of 20 and 40 and a size of 600 by
		// 80 px.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(getPx(w), getPx(h));
		p.leftMargin = getPx(x);
		p.topMargin = getPx(y);
		v.setLayoutParams(p);
	}

	// VIEW FACTORIES: the layouts take px for a LinearLayout parent; the text helpers take du //

	public static RelativeLayout getRelativeLayout(Context context, int width, int height, int weight) {
		return EvveNixApp.UI().getRelativeLayout(context, width, height, weight);
	}

	public static LinearLayout getLinearLayout(Context context, int width, int height, int weight, int orientation) {
		return EvveNixApp.UI().getLinearLayout(context, width, height, weight, orientation);
	}

	public static FrameLayout getFrameLayout(Context context, int width, int height, int weight) {
		return UIEngine.getFrameLayout(context, width, height, weight);
	}

	/**
	 * A box at x, y of w by h du that centres the given text vertically.
	 */
	public static LinearLayout getTextBox(Context context, int x, int y, int w, int h, TextView t) {
		LinearLayout box = new LinearLayout(context);
		// setPosition gives RelativeLayout params, so the box belongs in a RelativeLayout.
		setPosition(box, x, y, w, h);
		box.setGravity(Gravity.CENTER_VERTICAL);
		// The text fills the width and wraps its height, which lets the box's vertical gravity
		// centre it.
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		box.addView(t);
		return box;
	}

	/**
	 * A text of the given size in du; the colour is a colour resource id.
	 */
	public static TextView getTextPiece(Context context, String text, int width, int height, int weight, Typeface font, int fontSize, int color) {
		TextView t = new TextView(context);
		// getWH lets MATCH_PARENT and WRAP_CONTENT through; the weight only counts when the parent
		// is a LinearLayout.
		t.setLayoutParams(new LinearLayout.LayoutParams(getWH(width), getWH(height), weight));
		t.setText(text);
		t.setTypeface(font, Typeface.NORMAL);
		// Size in du, scaled here: 22 du at factor 2 is 44 px.
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(fontSize));
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setTextColor(context.getResources().getColor(color));
		return t;
	}

	/**
	 * The drawable of that full name, decoded and scaled to width by height px.
	 */
	public static Bitmap getScaledBitmap(Context context, String resource, int width, int height) {
		return UIEngine.getScaledBitmap(context, resource, width, height);
	}

	public static void setScaledBitmap(Context context, ImageView iv, String name, String lang, int width, int height) {
		// The prefix comes from lang, not from the static language.
		iv.setImageBitmap(getScaledBitmap(context, lang + "_" + name, width, height));
	}

	/**
	 * Shows the spinner turning. Callers show and hide the view and clear its animation.
	 */
	public static void setupLoadingView(ImageView v) {
		v.setImageResource(R.drawable.all_image_for_rotation);
		// Pivots on the view's centre and turns once per second; the linear interpolator keeps the
		// speed even across repeats.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setInterpolator(new LinearInterpolator());
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		v.startAnimation(spin);
	}

	// CONTENT //

	// The index plist lists the subjects in this order
	private static final String[] subjectImageNames = { "science", "social_studies", "english", "math", "arts_and_music", "health", "engineering_and_tech" };
	private static final String[] subjectNames = { "Science", "Social Studies", "English", "Math", "Arts & Music", "Health", "Engineering & Tech" };

	public static String getSubjectImageName(int i) {
		// i runs from 0 to 6 in the order above; any other value throws
		// ArrayIndexOutOfBoundsException.
		return subjectImageNames[i];
	}

	public static String getSubjectName(int i) {
		return subjectNames[i];
	}

	public static void getBreadCrumbTrail(int viewId, Activity a) {
		// Without the flag, the trail is the current topic's.
		getBreadCrumbTrail(viewId, a, false);
	}

	/**
	 * Writes subject > unit > topic of the current topic into the TextView of that id, each part
	 * in its own colour. The about-us movie belongs to no subject and gets its own title.
	 */
	public static void getBreadCrumbTrail(int viewId, Activity a, boolean isAboutUs) {
		TextView t = (TextView) a.findViewById(viewId);
		SpannableStringBuilder trail = new SpannableStringBuilder();
		if (isAboutUs) {
			addCrumb(a, trail, getStr("more_evvenix_aboutus_title"), R.color.breadcrumb_topic);
		} else {
			// currentTopic must be set; the subject and unit names come from the topic itself.
			Content.Topic topic = ContentManager.getInstance().content.currentTopic;
			addCrumb(a, trail, topic.defaultSubjectName, R.color.breadcrumb_subject);
			addCrumb(a, trail, " > ", R.color.breadcrumb_divider);
			addCrumb(a, trail, topic.defaultUnitName, R.color.breadcrumb_unit);
			addCrumb(a, trail, " > ", R.color.breadcrumb_divider);
			addCrumb(a, trail, topic.title, R.color.breadcrumb_topic);
		}
		// Font and size are set on every call: 22 du is 44 px at factor 2.
		t.setTypeface(interstate_black_condensed, Typeface.NORMAL);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(22));
		t.setText(trail);
	}

	private static void addCrumb(Context c, SpannableStringBuilder trail, String text, int color) {
		// The span covers only the text just appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps later
		// appends from taking its colour, so each crumb keeps its own.
		int start = trail.length();
		trail.append(text);
		trail.setSpan(new ForegroundColorSpan(c.getResources().getColor(color)), start, trail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public static boolean isEmpty(String s) {
		// True for null and for "".
		return s == null || s.length() == 0;
	}

	/**
	 * Sends a screen view named after the current topic, the page following its title.
	 */
	public static void trackPage(String page) {
		Tracker tracker = EasyTracker.getInstance(EvveNixApp.getContext());
		// trim drops the space left by an empty page: title "Fractions" with page "" gives
		// "Fractions".
		tracker.set(Fields.SCREEN_NAME, (ContentManager.getInstance().content.currentTopic.title + " " + page).trim());
		tracker.send(MapBuilder.createAppView().build());
	}

	public static boolean haveNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) EvveNixApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	// RANDOM //

	public static final Random rnd = new Random();

	/**
	 * Never negative, as callers use it modulo a list size.
	 */
	public static int getRndInt() {
		// The bound keeps results from 0 to Integer.MAX_VALUE - 1; Math.abs(nextInt()) would stay
		// negative for Integer.MIN_VALUE.
		return rnd.nextInt(Integer.MAX_VALUE);
	}

	// FONTS: loaded from assets by detectScreenSize //

	public static Typeface interstate_black, interstate_black_condensed, interstate_black_compressed;

	// SETTINGS //

	public static boolean MANUAL_GC = false;
	public static boolean fullscreenEnabled = true;
	public static boolean prisonError = false;
	// How long the app lives in the background before it closes itself
	public static long killAppTimeInterval = 300000;

	// LIFECYCLE //

	public static Activity lastStopped;
	/**
	 * Time in ms when lastStopped stopped, compared with the wall clock when the app comes back.
	 */
	public static long lastStoppedTime;
	public static boolean isStarted, isRestarting, startingTop, flip;
	public static int alive, totalScreens;

	// VERSION AND UPGRADE //

	public static String appVersion;
	public static int appVersionCode;
	public static boolean shouldUpgrade, forceUpgrade;
	public static int upgradeToVersion, upgradeCount;
	public static String upgradeMessage, upgradeUrl, upgradeToVersionName;
}
