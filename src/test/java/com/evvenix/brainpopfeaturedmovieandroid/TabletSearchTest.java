/*
 * On a tablet-sized screen, selected by the Config qualifiers, the search screen carries subject
 * labels in its main view; tapping the one at MATH's place must open its units.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-xlarge")
public class TabletSearchTest {
	private final Phone phone = new Phone();

	@Test
	public void aSubjectLabelUnderTheSearchOpensItsUnits() {
		phone.tap(phone.start().findViewById(R.id.button4));
		ViewGroup main = (ViewGroup) phone.waitFor(SearchTopicsActivity.class).findViewById(R.id.searchtopics_mainview);
		// Only the main view's direct children are counted.
		int labels = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			labels += main.getChildAt(i) instanceof LabelButton ? 1 : 0;
		}
		assertEquals(7, labels);
		// MATH is centred at (313, 503) in design units
		phone.tap(main, Global.getPx(313), Global.getPx(503));
		// MATH's units screen lists a single unit, NUMBERS.
		assertEquals("NUMBERS | ", Phone.texts(phone.waitFor(BrowseUnitsActivity.class).findViewById(R.id.browseunits_listview)));
	}
}
