/*
 * Drives the search screen under Robolectric against the local content server. That server's
 * search returns the topics holding the keyword in their title or description, in topic file-name
 * order, and its search terms feed the typing suggestions. openSearch reaches the screen from the
 * main menu, search types a query and presses the search key, and message reads and closes the
 * newest alert. The last test calls Content's parsers directly, with no screen.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.movieapp.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * JUnit builds a new SearchTest for every test method, so each test drives its own Phone from
	 * a fresh start.
	 */
	private final Phone phone = new Phone();

	private SearchTopicsActivity openSearch() {
		// The tests rely on the main menu's button4 opening SearchTopicsActivity.
		phone.tap(phone.start().findViewById(R.id.button4));
		return phone.waitFor(SearchTopicsActivity.class);
	}

	/** Types the text and presses the keyboard's search key. */
	private SearchTopicsActivity search(SearchTopicsActivity s, String text) {
		s.autoComplete.setText(text);
		s.autoComplete.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return phone.waitFor(SearchTopicsActivity.class);
	}

	private static String message() {
		// getLatestAlertDialog gives null when no alert has been created, so a missing dialog
		// fails here with an exception rather than a failed assertion.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.dismiss();
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	@Test
	public void aSearchShowsItsResultsAndAResultOpens() {
		// With "e", every topic whose title or description holds an e in either case comes back;
		// the list shows the titles upper-cased, each followed by " | ".
		SearchTopicsActivity s = search(openSearch(), "e");
		assertEquals("ANCIENT EGYPT | FRACTIONS | HEALTHY EATING | PARTS OF SPEECH | PHOTOSYNTHESIS | RHYTHM | SIMPLE MACHINES | VOLCANOES | ",
			Phone.texts(s.listView));
		ViewGroup row = (ViewGroup) s.listView.getChildAt(3);
		assertNotNull(((ImageView) row.getChildAt(1).findViewById(0)).getDrawable());
		phone.tap(row.getChildAt(0));
		phone.waitFor(MoviePreviewActivity.class);
		assertEquals("Simple Machines", ContentManager.getInstance().content.currentTopic.title);
		// Back must restore the search screen with the typed text and its results, which the next
		// test shows are loaded again from the server.
		phone.back();
		s = phone.waitFor(SearchTopicsActivity.class);
		assertEquals("e", s.autoComplete.getText().toString());
		assertTrue(Phone.texts(s.listView).startsWith("ANCIENT EGYPT | FRACTIONS | "));
	}

	@Test
	public void aSearchScreenWhoseResultsFailToLoadSaysSo() throws Exception {
		phone.tap(((ViewGroup) search(openSearch(), "e").listView.getChildAt(3)).getChildAt(0));
		phone.waitFor(MoviePreviewActivity.class);
		// The server's search fails; Back loads the search screen's results again
		Field f = ContentServer.class.getDeclaredField("server");
		f.setAccessible(true);
		HttpServer server = (HttpServer) f.get(null);
		// HttpServer routes a request to the context with the longest matching path prefix, so
		// this one answers searches ahead of "/", with status 500 and no body (-1).
		server.createContext("/search/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
		try {
			phone.back();
			phone.run(1000);
			assertEquals(Global.getStr("could_not_load_screen_title") + ": " + Global.getStr("could_not_load_screen_message"), message());
			assertTrue(phone.current.get() instanceof MoviePreviewActivity);
		} finally {
			// createContext throws if "/search/" is already bound, and the shared server would
			// otherwise keep failing searches in later tests, so the context is always removed.
			server.removeContext("/search/");
		}
	}

	@Test
	public void aFirstLetterOffersTheTermsThatStartWithItAndAPickSearches() {
		SearchTopicsActivity s = openSearch();
		// AutoCompleteTextView shows its drop-down only while it has focus in a focused window,
		// hence the shown window and the focus request.
		phone.showWindow();
		s.autoComplete.requestFocus();
		s.autoComplete.setText("p");
		// Filtering finishes on a later message, so one step must run before the popup is checked.
		phone.step();
		assertTrue(s.autoComplete.isPopupShowing());
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Parts of Speech | Photosynthesis | ", Phone.texts(list));
		phone.tap(list.getChildAt(1));
		s = phone.waitFor(SearchTopicsActivity.class);
		assertEquals("Photosynthesis", s.autoComplete.getText().toString());
		assertEquals("PHOTOSYNTHESIS | ", Phone.texts(s.listView));
	}

	@Test
	public void anEmptySearchAndOneWithoutMatchesSayWhy() {
		SearchTopicsActivity s = openSearch();
		phone.tap(s.findViewById(R.id.searchtopics_searchbutton));
		assertEquals("Search: Please type a word to search for.", message());
		s = search(s, "zebra");
		assertEquals("Search: No movies found for \"zebra\".", message());
		assertNotNull(s.findViewById(R.id.searchtopics_mainview).findViewWithTag("Moby_Search"));
	}

	@Test
	public void theTypedCommandsShowMemoryMailAndRestart() {
		SearchTopicsActivity s = search(openSearch(), "mem");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("memory"));
		search(s, "DmpDebug");
		// Intent.createChooser keeps its target in EXTRA_INTENT, so the first intent sent outside
		// the app is read as a chooser wrapping the mail.
		Intent mail = phone.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Memory class: "));
		// Typed by hand rather than through search, which would wait for a search screen that
		// never returns once the app restarts from its splash.
		s.autoComplete.setText("rstrtpp");
		s.autoComplete.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		phone.step();
		assertTrue(phone.current.get() instanceof SplashActivity);
		phone.waitFor(MainMenuActivity.class);
	}

	@Test
	public void searchResultsAndTermsFromGoodAndBrokenAnswers() {
		Content c = new Content();
		assertTrue(c.setSearchResults("{\"results\":[{\"name\":\"A\",\"icon_path\":\"i\",\"url\":\"u\"}]}"));
		assertEquals("u", c.items.get(0).dataUrl);
		assertFalse(c.setSearchResults("<html>"));
		assertFalse(c.setSearchResults("{\"results\":[{\"name\":\"B\"}]}"));
		// A failed parse leaves no items, not even those from the earlier good answer.
		assertEquals(0, c.items.size());
		assertTrue(c.setSearchResults("{\"results\":[]}"));
		c.setSearchTerms("Art^^Bats^");
		// Terms split at each ^: the empty term between two carets is kept, the one after the
		// trailing caret is not.
		assertEquals(Arrays.asList("Art", "", "Bats"), c.searchTerms);
	}
}
