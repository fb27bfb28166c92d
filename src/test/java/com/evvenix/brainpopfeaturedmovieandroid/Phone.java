/*
 * Runs the app on a simulated device. The constructor resets the app's static singletons and the
 * store's purchase record. Every input helper ends in step, the one place where the main looper
 * runs, started activities are brought up, a frame is drawn, network threads are awaited and 50 ms
 * pass. current is the shared state: follow replaces it, home parks it in behind, and a
 * REORDER_TO_FRONT intent brings behind back. run, waitFor and movie loop over step, so every time
 * bound is a count of 50 ms steps. Build the Phone before a test touches any singleton, and call
 * launch or start before any method that reads current.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvenix.brainpopfeaturedmovieandroid.purchasing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import example.movieapp.ContentServer;

/**
 * The phone's part under Robolectric: it taps the app's icon, starts each activity the app asks
 * for (pausing the old one, resuming the new one, then stopping the old one), runs the main
 * looper, lets time pass and waits for the network, always within a time bound.
 */
public class Phone {
	/**
	 * Controller of the screen in front; null until launch runs, so every other method needs
	 * launch or start first.
	 */
	public ActivityController<? extends Activity> current;
	/** Intents for other apps (browser, mail, store), in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A fresh phone: the content server runs and the app's singletons start anew, as in a new
	 * process.
	 */
	public Phone() {
		ContentServer.start();
		// Every sound and movie plays for a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A static field whose type is the class itself is set to null, so each listed class loses
		// its stored instance; static fields of other types survive and are reset by hand below.
		for (Class<?> c : new Class<?>[] { ContentManager.class, DeviceManager.class, HighScoreManager.class, HistoryManager.class,
				ProfileManager.class, PurchaseManager.class, QuizManager.class, ScreenManager.class, UpgradeManager.class, Global.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					try {
						// Setting a static final field this way throws IllegalAccessException,
						// which stops the test.
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		// These flags are not of their own class's type, so the loop above leaves them alone and
		// they are cleared here.
		Global.lastStopped = null;
		Global.isStarted = Global.startingTop = Global.isRestarting = false;
		Global.shouldUpgrade = Global.forceUpgrade = false;
		ScreenManager._request_pending = false;
		// The store's record of purchases starts empty
		try {
			// Cleared so that no purchase recorded in an earlier test carries over; tests record
			// their own after building the Phone.
			Field skus = IabHelper.class.getDeclaredField("purchasedSkus");
			skus.setAccessible(true);
			((List<?>) skus.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the launcher icon. */
	public Activity launch() {
		// The same action, category and target class as a tap on the launcher icon.
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
		// setup takes the splash screen through create, start, resume and visible in one call.
		current = Robolectric.buildActivity(SplashActivity.class, i).setup();
		// The splash may finish itself while it is created; only a window that stays gets focus.
		if (!current.get().isFinishing()) {
			current.windowFocusChanged(true);
		}
		return current.get();
	}

	/** Starts the app and runs it until the main menu shows. */
	public MainMenuActivity start() {
		launch();
		return waitFor(MainMenuActivity.class);
	}

	/**
	 * One step: the main looper runs, a started activity is brought up, the screen draws a frame
	 * (which runs and ends the views' animations), the network answers, 50 ms pass.
	 */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		// Done before drawing so the frame is drawn for whatever screen is in front after this
		// step's intents.
		follow();
		View root = current.get().getWindow().getDecorView();
		try {
			// The frame's time, which a view's animation follows
			Field info = View.class.getDeclaredField("mAttachInfo");
			info.setAccessible(true);
			Object attachInfo = info.get(root);
			if (attachInfo != null) {
				Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
				time.setAccessible(true);
				time.setLong(attachInfo, SystemClock.uptimeMillis());
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// createBitmap throws on a width or height of 0, which a root that has not been laid out
		// has, so each is at least 1.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
		try {
			// The network: requests on their way (the app's HTTP and image threads, the content
			// server's) get up to 2 s of real time before the phone's time moves on
			for (int i = 0; i < 400 && networkBusy(); i++) {
				Thread.sleep(5);
			}
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Moves the looper's clock 50 ms ahead and runs every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Busy means some thread named like an executor's pool thread, or named content-server, is
	 * RUNNABLE; pool threads parked waiting for work are not counted.
	 */
	private static boolean networkBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ((t.getName().startsWith("pool-") || t.getName().equals("content-server")) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Lets that much of the phone's time pass. */
	public void run(long millis) {
		// One step per started 50 ms: run(1000) is 20 steps, run(120) is 3 (at 0, 50 and 100), and
		// run(0) takes none.
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	/** Runs until the current screen is of that class and not loading, at most 60 s of phone time. */
	public <T extends Activity> T waitFor(Class<T> screen) {
		// 1200 steps of 50 ms give the 60 s bound.
		for (int i = 0; i < 1200; i++) {
			step();
			Activity a = current.get();
			// An EvveNixActivity with blockEvents set counts as still loading, so the loop goes
			// on.
			if (screen.isInstance(a) && !a.isFinishing() && !(a instanceof EvveNixActivity && ((EvveNixActivity) a).blockEvents)) {
				// Half a second more lets the screen settle; current is read again after it, and
				// the cast throws if another screen came up in that time.
				run(500);
				return screen.cast(current.get());
			}
		}
		throw new AssertionError("Never reached " + screen.getSimpleName() + "; on " + current.get());
	}

	/**
	 * Takes at most one started intent per call; any others wait for later steps.
	 */
	private void follow() {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			return;
		}
		// An intent with no component, or one for another package, is recorded in outside and
		// leaves the screen unchanged.
		if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
			outside.add(next);
			return;
		}
		// Follows the platform's order: the old screen pauses, the new one comes up and gets
		// focus, then the old one stops and is destroyed only if it is finishing.
		ActivityController<? extends Activity> old = current;
		old.pause();
		try {
			// REORDER_TO_FRONT brings the screen left behind back instead of a new one
			current = behind != null && (next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && behind.get().getClass().getName().equals(next.getComponent().getClassName())
					? behind.restart().resume() : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		current.windowFocusChanged(true);
		old.stop();
		if (old.get().isFinishing()) {
			old.destroy();
		}
	}

	/** A finger down and up in the middle of the view. */
	public void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger down and up at that point of the view. */
	public void tap(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		// Coordinates are the view-local point plus the view's position in the window; down at 0
		// ms and up at 100 ms makes a short press.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		step();
	}

	/** The phone's Back key. */
	public void back() {
		// Calls onBackPressed directly; no key event is sent.
		current.get().onBackPressed();
		step();
	}

	/** The texts a person sees on the screen, top to bottom. */
	public static String texts(View v) {
		// Hidden or gone views add nothing, nor do their children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// TextView subclasses such as buttons and EditText count too; a text of "  Lava " adds
			// "Lava | ", and an all-blank one adds nothing.
			String s = ((TextView) v).getText().toString().trim();
			return s.length() == 0 ? "" : s + " | ";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				b.append(texts(g.getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** A finger down in the middle of the view, moved across to that fraction of its width, and up. */
	public void drag(View v, float fraction) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, y, 0));
		// The finger moves from the centre to fraction × width from the view's left edge, so
		// fractions below 0 or above 1 move it past the view's ends.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * fraction, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + v.getWidth() * fraction, y, 0));
		step();
	}

	/**
	 * The screen parked by home; follow brings it back for a REORDER_TO_FRONT intent naming its
	 * class.
	 */
	private ActivityController<? extends Activity> behind;

	/** The Home key: the current screen pauses and stops, and stays behind while the app is in the background. */
	public void home() {
		// The parked screen is paused and stopped but not destroyed, so it can be restarted later.
		behind = current.pause().stop();
	}

	/** The window manager's word that the current screen's window is shown, which drop-downs wait for. */
	public void showWindow() {
		// Needs an attached window; getViewRootImpl gives no root for a detached view.
		current.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		step();
	}

	/**
	 * Runs until a movie screen shows, then the phone's media player has its movie, that many ms
	 * long, ready.
	 */
	public VideoView movie(int duration) {
		// current is checked before each step, so a movie screen already in front is prepared
		// without waiting.
		for (int i = 0; i < 1200; i++) {
			Activity a = current.get();
			if ((a instanceof PlayTheMovieActivity || a instanceof PlayTheMovieZoomActivity) && !a.isFinishing()) {
				// The two movie screens use different view ids for their video.
				VideoView v = a.findViewById(a instanceof PlayTheMovieActivity ? R.id.playthemovie_videoview : R.id.video_view);
				shadowOf(v).setDuration(duration);
				// The prepared listener is called with a null MediaPlayer, so it receives no
				// player object.
				shadowOf(v).getOnPreparedListener().onPrepared(null);
				step();
				return v;
			}
			step();
		}
		throw new AssertionError("Never reached a movie screen; on " + current.get());
	}

	/** Button i of the current screen's bottom bar (spacers take turns with the buttons). */
	public View nav(int i) {
		// Spacers sit between the buttons, so button i is child i × 2: nav(1) is child 2.
		return ((ViewGroup) current.get().findViewById(R.id.bottom_buttonbar)).getChildAt(i * 2);
	}

	/** The first view on the current screen showing that text, or null. */
	public View find(String text) {
		return find(current.get().getWindow().getDecorView(), text);
	}

	/** The first view in v showing that text, or null. */
	public static View find(View v, String text) {
		// Depth-first and in child order; the text must match exactly, with no trimming, and
		// hidden subtrees are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
