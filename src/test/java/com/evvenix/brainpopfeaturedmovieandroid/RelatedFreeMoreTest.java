/*
 * Covers the routes to movies other than the featured one: today's movies after a recorded
 * Explorer purchase, the free movies strip while logged out, the MORE screen with its about text,
 * links and movie, and the upgrade screen. Each test builds a Phone, taps its way in and ends,
 * where a movie plays, with assertPlays. Links to other apps are checked through the intents Phone
 * collects in outside.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.evvenix.brainpopfeaturedmovieandroid.purchasing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatedFreeMoreTest {

	/** The movie screen plays that movie once the phone has it ready. */
	static void assertPlays(Phone phone, String url) {
		// movie prepares the video; waitFor then makes sure the movie screen is in front and not
		// loading.
		VideoView video = phone.movie(60000);
		// Only the main movie screen passes here; the fullscreen one would time out.
		phone.waitFor(PlayTheMovieActivity.class);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void anExplorerOwnerOpensTodaysMoviesAndPlaysARelatedMovie() {
		Phone phone = new Phone();
		// Recorded after the Phone constructor, which clears the store's record, and before start,
		// so the app sees the purchase.
		IabHelper.recordPurchase("evvenix_explorer");
		phone.start();
		phone.tap(phone.nav(1));
		RelatedMoviesActivity related = phone.waitFor(RelatedMoviesActivity.class);
		// The history's current item is expected to name the todays_movies screen.
		assertEquals("todays_movies", HistoryManager.getInstance().getCurrentItem().screen);
		Bitmap header = ((BitmapDrawable) ((ImageView) related.findViewById(R.id.header_imageview)).getDrawable()).getBitmap();
		// The header bitmap was made from another bitmap, which was made from the resource, hence
		// the two shadows.
		assertEquals(R.drawable.en_header_todays_movies, shadowOf(shadowOf(header).getCreatedFromBitmap()).getCreatedFromResId());
		assertEquals("VOLCANOES | PHOTOSYNTHESIS | HEALTHY EATING | SIMPLE MACHINES | ", Phone.texts(related.findViewById(R.id.relatedmovies_content)));
		phone.tap(phone.find("PHOTOSYNTHESIS"));
		assertPlays(phone, "http://www.movieapp.example/movies/photosynthesis.mp4");
	}

	@Test
	public void aFreeMoviePlaysWhileLoggedOut() {
		Phone phone = new Phone();
		phone.tap(((ViewGroup) phone.start().findViewById(R.id.mainmenu_buttonbar)).getChildAt(6)); // MORE
		phone.tap(phone.waitFor(MoreEvveNixActivity.class).findViewById(0)); // the free-movies button
		FreeMoviesActivity free = phone.waitFor(FreeMoviesActivity.class);
		// The free movies layout's first child holds the horizontal strip of subject cells; the
		// strip's parent is what scrolls.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) free.findViewById(R.id.freemovies_layout)).getChildAt(0)).getChildAt(0);
		assertEquals(7, strip.getChildCount());
		FreeMoviesActivity.FreeMoviesCell first = (FreeMoviesActivity.FreeMoviesCell) strip.getChildAt(0);
		FreeMoviesActivity.FreeMoviesCell fourth = (FreeMoviesActivity.FreeMoviesCell) strip.getChildAt(3);
		assertEquals(FreeMoviesActivity.FreeMoviesCell.SUCCESS, first.imageLoaded[1]);
		// Only the cells in view load at first; the fourth stays idle until it is scrolled to.
		assertEquals(FreeMoviesActivity.FreeMoviesCell.IDLE, fourth.imageLoaded[1]);
		// Scrolled to the fourth subject, its movies load
		((ViewGroup) strip.getParent()).scrollTo(fourth.getLeft(), 0);
		phone.run(1000);
		assertEquals(FreeMoviesActivity.FreeMoviesCell.SUCCESS, fourth.imageLoaded[1]);
		phone.tap(Phone.find(fourth, "FRACTIONS"));
		assertPlays(phone, "http://www.movieapp.example/movies/fractions.mp4");
	}

	@Test
	public void moreShowsAboutUsPlaysItsMovieAndOpensTheLinks() {
		Phone phone = new Phone();
		phone.tap(((ViewGroup) phone.start().findViewById(R.id.mainmenu_buttonbar)).getChildAt(6)); // MORE
		MoreEvveNixActivity more = phone.waitFor(MoreEvveNixActivity.class);
		WebView about = (WebView) ((ViewGroup) more.findViewById(R.id.morebrainpop_aboutustextholder)).getChildAt(1);
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("<h3>About us</h3><p>We make short animated movies"));
		ViewGroup footer = (ViewGroup) more.findViewById(R.id.morebrainpop_footer);
		for (int i = 0; i < 3; i++) { // Facebook, Twitter, contact
			phone.tap(footer.getChildAt(i));
		}
		assertEquals(Intent.ACTION_VIEW, phone.outside.get(0).getAction());
		assertEquals("https://facebook.example/movieapp", phone.outside.get(0).getDataString());
		assertEquals("https://twitter.example/movieapp", phone.outside.get(1).getDataString());
		// Contact is sent as a chooser intent wrapping the mail intent.
		Intent mail = phone.outside.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, phone.outside.get(2).getAction());
		assertEquals("contact@movieapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		phone.tap(more.findViewById(1)); // the large about button
		assertPlays(phone, "http://www.movieapp.example/movies/about.mp4");
	}

	@Test
	public void buyingExplorerLeavesTheUpgradeScreenOutOfTheHistory() {
		Phone phone = new Phone();
		MainMenuActivity menu = phone.start();
		// As a locked movie's subscribe button opens it
		ScreenManager.getInstance().gotoScreen(menu, "upgrade");
		UpgradeActivity upgrade = phone.waitFor(UpgradeActivity.class);
		// Recorded before the tap so that the purchase is already there when Explorer's button is
		// pressed.
		IabHelper.recordPurchase("evvenix_explorer");
		ViewGroup l = (ViewGroup) upgrade.findViewById(R.id.subscription_layout);
		phone.tap(l.getChildAt(1)); // Explorer's button
		phone.waitFor(RelatedMoviesActivity.class);
		// Back from the related movies is expected to land on the main menu, skipping the upgrade
		// screen.
		phone.back();
		phone.waitFor(MainMenuActivity.class);
	}
}
