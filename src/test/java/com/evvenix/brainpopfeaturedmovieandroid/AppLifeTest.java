/*
 * Drives whole-app lifecycle scenarios on a Robolectric Phone against ContentServer, whose specs
 * properties decide what the server reports. Before each test the server starts, specs is copied
 * and System.exit is turned into a SecurityException. Afterwards specs and the security manager
 * are put back, so property changes made by one test never reach the next. dialog, answer and
 * assertCloses share the latest AlertDialog, and answer steps the phone so the click's follow-up
 * runs before the next check.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.time.Duration;
import java.util.Properties;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import example.movieapp.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppLifeTest {
	private Properties specs;

	/** The app ends its process with System.exit; here that throws instead of ending the tests' JVM. */
	@Before
	public void catchExit() {
		ContentServer.start();
		// A copy, because the tests set properties on the live specs and restore puts this copy
		// back.
		specs = (Properties) ContentServer.specs.clone();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, including setting the manager back to null in
			// restore.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
	}

	@After
	public void restore() {
		System.setSecurityManager(null);
		// Clearing first also drops keys a test added, not just the ones it changed.
		ContentServer.specs.clear();
		ContentServer.specs.putAll(specs);
	}

	/** The app asks to end its process within a second. */
	private static void assertCloses(Phone phone) {
		try {
			phone.run(1000);
			// fail throws an AssertionError, which the catch below does not take, so a run that
			// never exits fails the test.
			fail("the app did not close");
		} catch (SecurityException e) {
			// Only the exit thrown by checkExit counts; any other SecurityException fails here.
			assertEquals("exit", e.getMessage());
		}
	}

	/** The dialog showing, if any. */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog stays the latest one, so it counts as absent once it is no longer
		// showing.
		return d != null && d.isShowing() ? d : null;
	}

	private static void answer(Phone phone, int button) {
		// Needs a showing dialog; otherwise dialog() gives null and the call throws.
		dialog().getButton(button).performClick();
		phone.step();
	}

	@Test
	public void aNewerVersionIsOfferedAsOftenAsTheServerSaysOrForcedUntilInstalled() {
		ContentServer.specs.setProperty("version_code", "2");
		ContentServer.specs.setProperty("display_count", "2");
		// First start: the offer for version 2 appears, the first of the two showings allowed.
		new Phone().start();
		assertEquals("Update available (v 2.0)", shadowOf(dialog()).getTitle());
		assertEquals("A new version with more movies is ready. Would you like to update now?", shadowOf(dialog()).getMessage());
		Phone phone = new Phone();
		phone.start();
		// The second showing. Accepting sends the store link out of the app, where phone.outside
		// records it.
		answer(phone, DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://store.example/movieapp", phone.outside.get(0).getDataString());
		// Shown twice for version 2, then no more
		new Phone().start();
		// The third start finds display_count used up.
		assertNull(dialog());

		// A forced version 3: either button closes the app, and a restart forces it again
		ContentServer.specs.setProperty("version_code", "3");
		ContentServer.specs.setProperty("force_upgrade", "Y");
		ContentServer.specs.setProperty("display_count", "1");
		phone = new Phone();
		phone.start();
		// When the upgrade is forced, even the negative button ends the app.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertCloses(phone);
		// With force_upgrade back to N and display_count 1 already spent, the dialog still appears
		// and its positive button also ends the app, so the forced state outlives the restart.
		ContentServer.specs.setProperty("force_upgrade", "N");
		phone = new Phone();
		phone.start();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertCloses(phone);
		// until the app itself is version 3
		phone = new Phone();
		// Set after the Phone is built and before start, so the check sees an app already at
		// version 3.
		Global.appVersionCode = 3;
		phone.start();
		assertNull(dialog());
	}

	@Test
	public void backReturnsToEachScreenAsLeftAndOnTheMainMenuAsksToLeave() {
		Phone phone = new Phone();
		phone.start();
		// Search for vol, then play a movie and seek to 20 s, then open ALL MOVIES and confirm the
		// dialog shown on leaving the player.
		phone.tap(phone.nav(3));
		SearchTopicsActivity search = phone.waitFor(SearchTopicsActivity.class);
		search.autoComplete.setText("vol");
		phone.tap(search.findViewById(R.id.searchtopics_searchbutton));
		phone.run(1000);
		phone.tap(phone.nav(1));
		phone.movie(60000).seekTo(20000);
		phone.tap(phone.nav(2));
		answer(phone, DialogInterface.BUTTON_POSITIVE);
		phone.waitFor(BrowseMoviesActivity.class);

		phone.back();
		// The player comes back at the 20 s where it was left.
		assertEquals(20000, phone.movie(60000).getCurrentPosition());
		phone.back();
		// Going back from the player asks again before leaving it.
		answer(phone, DialogInterface.BUTTON_POSITIVE);
		search = phone.waitFor(SearchTopicsActivity.class);
		// The search field still holds vol and the result list still shows VOLCANOES.
		assertEquals("vol | VOLCANOES | ", Phone.texts(search.getWindow().getDecorView()));
		phone.back();
		phone.waitFor(MainMenuActivity.class);

		phone.back();
		assertEquals("Leave the app", shadowOf(dialog()).getTitle());
		answer(phone, DialogInterface.BUTTON_NEGATIVE);
		// NEGATIVE keeps the menu open.
		assertFalse(phone.current.get().isFinishing());
		phone.back();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertCloses(phone);
	}

	@Test
	public void leavingLogsOutAndStartsTheKillTimerComingBackResumesOrStartsAnew() {
		// Saved credentials let start log in.
		ProfileManager.getInstance().saveUsernameAndPassword("student", "secret");
		Phone phone = new Phone();
		Activity menu = phone.start();
		assertTrue(ProfileManager.getInstance().loggedIn);

		// Back within the day: the same screen, logged in again
		phone.home();
		phone.run(1000);
		// A second in the background is enough to log out.
		assertFalse(ProfileManager.getInstance().loggedIn);
		// Restarting and resuming, rather than using the launcher, brings back the same menu.
		phone.current.restart().resume();
		assertSame(menu, phone.waitFor(MainMenuActivity.class));
		// Logged in again. The idle that follows covers the whole kill interval and would end in
		// the exit exception had the timer still been pending.
		assertTrue(ProfileManager.getInstance().loggedIn);
		// The kill timer was stopped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.killAppTimeInterval));

		// From the launcher within 30 s: the same screen again
		phone.home();
		phone.run(1000);
		// Launching within 30 s of stopping returns to the same menu.
		phone.launch();
		assertSame(menu, phone.waitFor(MainMenuActivity.class));
		assertTrue(ProfileManager.getInstance().loggedIn);

		// From the launcher after 30 s: from the splash. The app reads the wall clock, which the
		// phone does not run, so the times it kept are moved back.
		phone.home();
		// Moving the stop 31 s back puts it past the 30 s limit.
		Global.lastStoppedTime -= 31000;
		phone.launch();
		assertNotSame(menu, phone.waitFor(MainMenuActivity.class));
		// The old menu is finishing, replaced by a new one reached from the splash.
		assertTrue(menu.isFinishing());
		menu = phone.current.get();

		// Back on a new day: from the splash
		phone.home();
		// Lowering the time the index was loaded by one is enough for the resume to start from the
		// splash again.
		ContentManager.getInstance().indexLoadedTime--;
		phone.current.restart().resume();
		assertNotSame(menu, phone.waitFor(MainMenuActivity.class));

		// Left for good: the kill timer closes the app
		phone.home();
		// Idling all but a second, then letting assertCloses run one more, reaches exactly
		// killAppTimeInterval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.killAppTimeInterval - 1000));
		assertCloses(phone);
	}
}
