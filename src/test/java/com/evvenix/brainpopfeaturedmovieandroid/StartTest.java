/*
 * Checks that a fresh start ends on the main menu showing the featured movie's title, description
 * and preview image as the local content server serves them.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherIconLeadsThroughTheSplashToTodaysMovie() throws Exception {
		// Read straight from the file the content server serves, so the expected text follows
		// whatever the stub content holds.
		NSDictionary featured = (NSDictionary) PropertyListParser.parse(new File("stubs/content/featured/iphone.plist"));

		MainMenuActivity menu = new Phone().start();

		// The menu shows the title upper-cased.
		assertEquals(featured.objectForKey("Movie_Title").toString().toUpperCase(), ((TextView) menu.findViewById(R.id.mainmenu_featured_title)).getText().toString());
		assertEquals(featured.objectForKey("Movie_Description").toString(), ((TextView) menu.findViewById(R.id.mainmenu_featured_description)).getText().toString());
		// The server's 320 x 180 preview, not the 160 x 90 default screenshot
		Bitmap preview = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.mainmenu_featured_movie_preview)).getDrawable()).getBitmap();
		assertEquals(320, preview.getWidth());
		assertEquals(180, preview.getHeight());
	}
}
