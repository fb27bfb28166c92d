/*
 * Checks detectScreenSize on one Robolectric activity over four calls in a row: a tall screen, a
 * 4:3 screen, a flat screen and a call with zeros. The calls share Global's static fields and
 * preferences, so each expectation depends on the calls before it, the last one most of all.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

	@Test
	public void detectScreenSizeFitsTheDesignToTheScreenAndKeepsIt() {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();

		// Tall screen: factor 2, both bars at their full 170
		Global.detectScreenSize(a, 1200, 1972);
		// 1200 / 600 = 2, and (1972 / 2 - 646) / 2 = 170, so both bars are full.
		assertEquals(1200, Global.get_W());
		assertEquals(1972, Global.get_H());
		assertEquals(170f, Global.headerHeight, 0.01f);
		assertEquals(170f, Global.flexibleButtonHeight, 0.01f);
		assertFalse(Global.moreSquareLayout);
		assertEquals(200, Global.getPx(100));
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, Global.getWH(RelativeLayout.LayoutParams.MATCH_PARENT));

		View v = new View(a);
		Global.setPosition(v, 10, 20, 300, 40);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// Each du is 2 px, so 10, 20, 300 and 40 become 20, 40, 600 and 80.
		assertEquals(20, p.leftMargin);
		assertEquals(40, p.topMargin);
		assertEquals(600, p.width);
		assertEquals(80, p.height);

		SharedPreferences prefs = a.getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		// The preferences hold the sizes just measured.
		assertEquals(1200, prefs.getInt("width", 0));
		assertEquals(1972, prefs.getInt("height", 0));
		assertEquals(1200, prefs.getInt("screenwidth", 0));
		assertEquals(1972, prefs.getInt("screenheight", 0));
		assertEquals(170f, prefs.getFloat("header", 0), 0.01f);

		// 4:3 screen: the bars shrink below 100 and the more square layout is used
		Global.detectScreenSize(a, 768, 1000);
		assertEquals(768, Global.get_W());
		assertEquals(1000, Global.get_H());
		// 768 / 600 = 1.28, and (1000 / 1.28 - 646) / 2 = 67.6, which is under 100.
		assertEquals(67.6f, Global.headerHeight, 0.1f);
		assertTrue(Global.moreSquareLayout);

		// Too flat for bars of 40: fitted by height, narrower than the screen
		Global.detectScreenSize(a, 1000, 600);
		// The bar would be negative and is raised to 40; 600 px over 726 du gives 0.826 and _W
		// 496.
		assertEquals(496, Global.get_W());
		assertEquals(600, Global.get_H());

		// A size of 0 works the button bar out again from the sizes kept
		Global.flexibleButtonHeight = 0;
		// flexibleButtonHeight was zeroed so the check shows it is worked out again: 600 / (496 /
		// 600) - 646 - 40 = 39.8.
		Global.detectScreenSize(a, 0, 0);
		assertEquals(40f, Global.flexibleButtonHeight, 0.5f);
		// Zeros save nothing, so the preferences still show the flat screen.
		assertEquals(1000, prefs.getInt("screenwidth", 0));
	}
}
