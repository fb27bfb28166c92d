/*
 * Walks the browse path from ALL MOVIES through subjects, units and topics on a Robolectric Phone,
 * and checks locked previews, failed list loads and the rules of Content.canWatch. JUnit builds a
 * new instance for each test, so every test gets a fresh Phone. The flags the tests change on
 * UpgradeManager and ProfileManager are set directly. units and cell find list children by
 * position, so both depend on the list layouts: spacers between subject buttons, and rows of two
 * cells.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseMoviesTest {
	private final Phone phone = new Phone();

	/** From the main menu's ALL MOVIES to the units of subject i (0 science ... 6 tech). */
	private BrowseUnitsActivity units(int subject) {
		phone.start();
		phone.tap(phone.nav(2));
		// Spacers and subject buttons take turns in the list
		phone.tap(((ViewGroup) phone.waitFor(BrowseMoviesActivity.class).findViewById(R.id.browsemovies_subjectlist)).getChildAt(2 * subject + 1));
		// In the tap above, subject 3 is child 7 of the subject list, with a spacer at each even
		// index.
		return phone.waitFor(BrowseUnitsActivity.class);
	}

	/** The list cell of item n, two to a row. */
	private static View cell(Activity a, int list, int n) {
		// Item n sits in row n / 2, column n % 2, so item 3 is in row 1, column 1.
		return ((ViewGroup) ((ViewGroup) a.findViewById(list)).getChildAt(n / 2)).getChildAt(n % 2);
	}

	@Test
	public void subjectUnitTopicOpensThePlayer() {
		BrowseUnitsActivity units = units(3);
		// Texts come back joined as "text | "; math has the single unit NUMBERS.
		assertEquals("NUMBERS | ", Phone.texts(units.findViewById(R.id.browseunits_listview)));
		// The cell's image has id 0 and already holds a drawable.
		assertNotNull(((ImageView) cell(units, R.id.browseunits_listview, 0).findViewById(0)).getDrawable());
		phone.tap(cell(units, R.id.browseunits_listview, 0));
		BrowseTopicsActivity topics = phone.waitFor(BrowseTopicsActivity.class);
		assertEquals("NUMBERS TOPICS | FRACTIONS | ", Phone.texts(topics.findViewById(R.id.browsetopics_layout)));

		// The subject's icon returns to its units
		phone.tap(topics.findViewById(R.id.browsetopics_backbutton));
		// Back on the units, the same unit and then its first topic are tapped.
		phone.tap(cell(phone.waitFor(BrowseUnitsActivity.class), R.id.browseunits_listview, 0));
		phone.tap(cell(phone.waitFor(BrowseTopicsActivity.class), R.id.browsetopics_listview, 0));
		// The player's screen opens and plays once the movie is ready
		phone.movie(60000);
		// The topic opened is the one on the player's screen.
		assertTrue(phone.current.get() instanceof PlayTheMovieActivity);
		assertEquals("Fractions", ContentManager.getInstance().content.currentTopic.title);
	}

	@Test
	public void aScreenNamedAtRunTimeOpensAndANavigationDuringItsLoadIsDropped() {
		BrowseUnitsActivity units = units(3);
		// new String gives a name that equals the literal but is not the same object, so the
		// screen is found by its content. The goBack right after falls inside the load and is
		// dropped.
		ScreenManager.getInstance().gotoScreen(units, new ContextDataMovie(new String("browse_topics"), ContentManager.getInstance().content.items.get(0), false, true));
		ScreenManager.getInstance().goBack(units);
		phone.waitFor(BrowseTopicsActivity.class);
		// The history's current item is the browse_topics screen just opened, not a step back.
		assertEquals("browse_topics", HistoryManager.getInstance().getCurrentItem().screen);
	}

	@Test
	public void aLockedTopicOpensItsPreview() {
		// Social studies' first unit and topic are locked while nothing is bought and no one is
		// logged in.
		phone.tap(cell(units(1), R.id.browseunits_listview, 0));
		phone.tap(cell(phone.waitFor(BrowseTopicsActivity.class), R.id.browsetopics_listview, 0));
		MoviePreviewActivity preview = phone.waitFor(MoviePreviewActivity.class);

		assertEquals("ANCIENT EGYPT", ((TextView) preview.findViewById(R.id.moviepreview_title)).getText().toString());
		assertTrue(((TextView) preview.findViewById(R.id.moviepreview_description)).getText().toString().startsWith("Travel along the Nile"));
		assertNotNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.moviepreview_movie_preview)).getDrawable()).getBitmap());
		ViewGroup buttons = (ViewGroup) preview.findViewById(R.id.moviepreview_subscription);
		// Two subscription buttons, the first of them LOGIN.
		assertEquals(2, buttons.getChildCount());
		// LOGIN asks for the account
		phone.tap(buttons.getChildAt(0));
		assertEquals(Global.getStr("login_dialog_title"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aListThatFailsToLoadShowsTheDialogAndStays() {
		phone.start();
		phone.tap(phone.nav(2));
		BrowseMoviesActivity subjects = phone.waitFor(BrowseMoviesActivity.class);
		// Subject 0's units now point at a missing list, so their load fails.
		ContentManager.getInstance().content.subjects.get(0).unitsUrl = "http://www.movieapp.example/subjects/missing.plist";
		phone.tap(((ViewGroup) subjects.findViewById(R.id.browsemovies_subjectlist)).getChildAt(1));
		assertCouldNotLoad(subjects);

		// The units load; a unit whose topics fail keeps its units on the screen
		phone.tap(((ViewGroup) subjects.findViewById(R.id.browsemovies_subjectlist)).getChildAt(3));
		// Child 3 is subject 1, and its list loads.
		BrowseUnitsActivity units = phone.waitFor(BrowseUnitsActivity.class);
		// items are the units shown; the first one's topics now fail to load.
		ContentManager.getInstance().content.items.get(0).dataUrl = "http://www.movieapp.example/units/missing.plist";
		phone.tap(cell(units, R.id.browseunits_listview, 0));
		assertCouldNotLoad(units);
		// The failed topics leave the unit list as it was.
		assertEquals("ANCIENT HISTORY | ", Phone.texts(units.findViewById(R.id.browseunits_listview)));
	}

	private void assertCouldNotLoad(EvveNixActivity screen) {
		// A second lets the failing request end and its dialog appear.
		phone.run(1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Global.getStr("could_not_load_screen_title"), shadowOf(dialog).getTitle().toString());
		// The neutral button closes the dialog, and step runs whatever the click posts.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		phone.step();
		assertSame(screen, phone.current.get());
		// blockEvents back to false means the screen takes taps again after the failure.
		assertFalse(screen.blockEvents);
	}

	@Test
	public void whoMayWatchWhichMovie() {
		phone.start();
		Content content = ContentManager.getInstance().content;
		// Not logged in, nothing bought: the featured movie and the free ones
		assertTrue(content.canWatch("volcanoes"));
		assertTrue(content.canWatch("Rhythm"));
		assertFalse(content.canWatch("Photosynthesis"));
		assertFalse(content.canWatch("Ancient Egypt"));
		// Explorer adds the featured movie's related movies
		UpgradeManager.getInstance().hasExplorer = true;
		assertTrue(content.canWatch("Photosynthesis"));
		// Explorer still leaves Ancient Egypt locked.
		assertFalse(content.canWatch("Ancient Egypt"));
		// Full Access or a login opens everything
		UpgradeManager.getInstance().hasFull = true;
		assertTrue(content.canWatch("Ancient Egypt"));
		// Both purchases are cleared first, so only the login opens Ancient Egypt below.
		UpgradeManager.getInstance().hasFull = UpgradeManager.getInstance().hasExplorer = false;
		ProfileManager.getInstance().loggedIn = true;
		assertTrue(content.canWatch("Ancient Egypt"));
	}
}
