/*
 * Drives the login flow through a simulated phone: each test builds a fresh Phone, starts the app
 * at the main menu and works the login dialog through the bottom bar's first button or a locked
 * movie. fields finds the dialog's text boxes by walking the latest alert dialog's view tree, and
 * logIn fills them in tree order, presses the positive button and lets a second of phone time
 * pass. Results are read from toasts, from the button's private title (read by reflection), and
 * from ProfileManager's username and loggedIn.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set at the start of each test; logIn uses it, so a Phone must exist before logIn is called.
	 */
	private Phone phone;

	@Test
	public void logInFromTheMainMenuThenLogOut() throws Exception {
		phone = new Phone();
		phone.start();
		// The first bottom-bar button opens the login dialog while logged out; the test expects it
		// to read LOG OUT once logged in.
		phone.tap(phone.nav(0));
		logIn("student", "secret");
		assertEquals("You are now logged in.", ShadowToast.getTextOfLatestToast());
		phone.waitFor(MainMenuActivity.class);
		assertEquals("LOG OUT", title(phone.nav(0)));
		assertEquals("student", ProfileManager.getInstance().getUsername());

		phone.tap(phone.nav(0));
		// Logging out opens no dialog, so the toast and the menu's refresh need phone time to pass
		// here.
		phone.run(1000);
		assertEquals("You are now logged out.", ShadowToast.getTextOfLatestToast());
		phone.waitFor(MainMenuActivity.class);
		assertEquals("LOG IN", title(phone.nav(0)));
		assertNull(ProfileManager.getInstance().getUsername());
	}

	@Test
	public void aLoginOnTheMoviePreviewOpensThePlayer() throws Exception {
		phone = new Phone();
		phone.start();
		phone.tap(phone.nav(1));
		// Opens the third entry in the related movies list, which the test expects to lead to a
		// movie preview.
		phone.tap(((ViewGroup) phone.waitFor(RelatedMoviesActivity.class).findViewById(R.id.relatedmovies_content)).getChildAt(2));
		ViewGroup holder = (ViewGroup) phone.waitFor(MoviePreviewActivity.class).findViewById(R.id.moviepreview_subscription);
		// The second-to-last view in the subscription holder is expected to open the login dialog.
		phone.tap(holder.getChildAt(holder.getChildCount() - 2));
		logIn("student", "secret");
		phone.run(1000);
		assertTrue(phone.current.get() instanceof PlayTheMovieActivity);
	}

	@Test
	public void theSavedLoginIsUsedAtTheNextStartAndAfterTheBackground() throws Exception {
		// Saved before the Phone exists, so the saved login must outlive the constructor's reset
		// of the singletons; the splash then logs in with it and no dialog appears.
		ProfileManager.getInstance().saveUsernameAndPassword("student", "secret");
		phone = new Phone();
		phone.start();
		assertEquals("LOG OUT", title(phone.nav(0)));

		// Home pauses and stops the menu; after a second in the background the app is expected to
		// have dropped the login.
		phone.home();
		phone.run(1000);
		assertFalse(ProfileManager.getInstance().loggedIn);
		// Restarting and resuming the stopped controller stands for bringing the app back from the
		// background.
		phone.current.restart().resume();
		phone.run(1000);
		assertEquals("You are logged in again.", ShadowToast.getTextOfLatestToast());
		assertTrue(ProfileManager.getInstance().loggedIn);
	}

	@Test
	public void aWrongOrMissingUsernameOrPasswordIsShown() throws Exception {
		// The saved password is wrong: the splash's login fails, and the dialog offers the name again
		ProfileManager.getInstance().saveUsernameAndPassword("student", "old");
		phone = new Phone();
		phone.start();
		assertEquals("LOG IN", title(phone.nav(0)));
		phone.tap(phone.nav(0));
		// The failed saved login leaves its username filled into the dialog's first box.
		assertEquals("student", fields().get(0).getText().toString());
		// Each row holds the username, the password and the error message expected for them.
		String[][] cases = { { "student", "wrong", "Wrong username or password." }, { "", "secret", "Please enter your username." },
				{ "student", "", "Please enter your password." } };
		for (String[] c : cases) {
			// The first case uses the dialog opened above; each later one reopens it, since the
			// neutral button closed both dialogs.
			if (c != cases[0]) {
				phone.tap(phone.nav(0));
			}
			logIn(c[0], c[1]);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Login failed", shadowOf(error).getTitle().toString());
			assertEquals(c[2], shadowOf(error).getMessage().toString());
			error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		}
		assertFalse(ProfileManager.getInstance().loggedIn);
	}

	/**
	 * Reads FlexibleButton's private title field; if the view is not a FlexibleButton, Field.get
	 * throws IllegalArgumentException.
	 */
	private static String title(View button) throws Exception {
		Field f = FlexibleButton.class.getDeclaredField("title");
		f.setAccessible(true);
		return (String) f.get(button);
	}

	/**
	 * Breadth-first walk of the latest alert dialog's views that removes from the front of the
	 * list, so EditTexts come back in layout order; logIn relies on the username box coming first
	 * and the password box second.
	 */
	private static List<EditText> fields() {
		List<EditText> found = new ArrayList<EditText>();
		List<View> views = new ArrayList<View>();
		views.add(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.remove(0);
			if (v instanceof EditText) {
				found.add((EditText) v);
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				views.add(((ViewGroup) v).getChildAt(i));
			}
		}
		return found;
	}

	/** Types into the login dialog and presses its Log in button. */
	private void logIn(String username, String password) {
		// Needs a showing dialog with at least two text boxes; with fewer, get throws
		// IndexOutOfBoundsException.
		List<EditText> f = fields();
		f.get(0).setText(username);
		f.get(1).setText(password);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second of phone time lets the login request be answered and any toast, dialog or new
		// screen appear before the caller asserts.
		phone.run(1000);
	}
}
