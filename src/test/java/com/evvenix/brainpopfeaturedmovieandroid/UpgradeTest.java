package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.evvenix.brainpopfeaturedmovieandroid.purchasing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	Phone phone = new Phone();

	/** ALL MOVIES → Social Studies → Ancient History → Ancient Egypt: the locked movie's preview. */
	MoviePreviewActivity preview() {
		phone.start();
		phone.tap(phone.nav(2));
		phone.tap(((ViewGroup) phone.waitFor(BrowseMoviesActivity.class).findViewById(R.id.browsemovies_subjectlist)).getChildAt(3));
		phone.waitFor(BrowseUnitsActivity.class);
		phone.tap(phone.find("ANCIENT HISTORY"));
		phone.waitFor(BrowseTopicsActivity.class);
		phone.tap(phone.find("ANCIENT EGYPT"));
		return phone.waitFor(MoviePreviewActivity.class);
	}

	/** SUBSCRIBE (UPGRADE for an Explorer owner): the offers. */
	ViewGroup offers() {
		phone.tap(((ViewGroup) preview().findViewById(R.id.moviepreview_subscription)).getChildAt(1));
		return (ViewGroup) phone.waitFor(UpgradeActivity.class).findViewById(R.id.subscription_layout);
	}

	/** The player shows and plays this movie. */
	void plays(String movie) {
		VideoView v = phone.movie(60000);
		assertTrue(phone.current.get() instanceof PlayTheMovieActivity);
		// Gives playback time to start before isPlaying is asked.
		phone.run(500);
		// The movie address is built on the same host name as ContentServer.HOST.
		assertEquals("http://www.movieapp.example/movies/" + movie + ".mp4", shadowOf(v).getVideoURIString());
		assertTrue(v.isPlaying());
	}

	@Test
	public void theStoreAnswersUnpaidAndTheMovieStaysLocked() throws Exception {
		NSDictionary index = (NSDictionary) PropertyListParser.parse(new File("stubs/content/idevice/iphone_index.plist"));
		ViewGroup offers = offers();
		// Each literal backslash-n in the plist descriptions must show as a line break on screen,
		// and each offer text is followed by " | ".
		assertEquals(index.objectForKey("Full_Access_Subsciption_Description").toString().replace("\\n", "\n") + " | "
				+ index.objectForKey("Explorer_Subsciption_Description").toString().replace("\\n", "\n") + " | ", Phone.texts(offers));
		UpgradeActivity upgrade = (UpgradeActivity) phone.current.get();
		for (int select = 0; select < 2; select++) {
			phone.tap(offers.getChildAt(select));
			phone.run(500);
			assertFalse(upgrade.blockEvents);
			assertEquals(upgrade, phone.current.get());
		}
		assertFalse(UpgradeManager.getInstance().hasFull || UpgradeManager.getInstance().hasExplorer);
		phone.back();
		phone.waitFor(MoviePreviewActivity.class);
	}

	@Test
	public void fullAccessBringsBackTheMovieWhichNowPlays() {
		ViewGroup offers = offers();
		IabHelper.recordPurchase("evvenix_full_access");
		phone.tap(offers.getChildAt(0));
		plays("ancient_egypt");
		assertTrue(UpgradeManager.getInstance().hasFull);
	}

	@Test
	public void explorerOpensTodaysMoviesWhoseRelatedMoviesPlay() {
		ViewGroup offers = offers();
		IabHelper.recordPurchase("evvenix_explorer");
		phone.tap(offers.getChildAt(1));
		RelatedMoviesActivity today = phone.waitFor(RelatedMoviesActivity.class);
		assertEquals("VOLCANOES | PHOTOSYNTHESIS | HEALTHY EATING | SIMPLE MACHINES | ", Phone.texts(today.findViewById(R.id.relatedmovies_layout)));
		phone.tap(phone.find("PHOTOSYNTHESIS"));
		plays("photosynthesis");
	}

	@Test
	public void theStoresInventoryGivesAccess() {
		// Explorer, reported by the store: only the upgrade to Full Access is offered
		IabHelper.recordPurchase("evvenix_explorer");
		ViewGroup offers = offers();
		assertEquals(ContentManager.getInstance().content.basicContent.fullAccessSubscriptionDescription + " | ", Phone.texts(offers));
		assertEquals(2, offers.getChildCount());
		// Full Access bought elsewhere: the next screen's inventory query reports it
		IabHelper.recordPurchase("evvenix_full_access");
		phone.back();
		phone.waitFor(MoviePreviewActivity.class);
		phone.back();
		phone.waitFor(BrowseTopicsActivity.class);
		phone.tap(phone.find("ANCIENT EGYPT"));
		plays("ancient_egypt");
	}
}
