/*
 * Runs as a program: main hands the single test method to JUnitCore, prints the failure traces and
 * exits with 0 or 1. start steps the phone until the main menu accepts taps, printing each
 * screen's texts once the next screen replaces it. It then draws the last screen into a PNG; the
 * native graphics mode is what makes the drawing produce real pixels.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: taps the app's icon on the Robolectric phone, follows each screen the app
 * opens, prints it with its visible texts and saves a picture of the last one. Not a test; its
 * name keeps surefire off it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws IOException {
		Phone phone = new Phone();
		Activity shown = phone.launch();
		String texts = "";
		// At most 1200 steps, so a start that never reaches the menu still prints and saves
		// whatever it shows.
		for (int i = 0; i < 1200; i++) {
			phone.step();
			Activity a = phone.current.get();
			// texts still holds what the previous screen showed on the step before, so it is
			// printed under that screen's name.
			if (a != shown) {
				System.out.println("Screen " + shown.getClass().getSimpleName() + ": " + texts);
				shown = a;
			}
			texts = Phone.texts(a.getWindow().getDecorView());
			// The menu counts as ready once blockEvents is off.
			if (a instanceof MainMenuActivity && !((EvveNixActivity) a).blockEvents) {
				break;
			}
		}
		// A further second runs before the last screen is printed and drawn.
		phone.run(1000);
		View screen = shown.getWindow().getDecorView();
		System.out.println("Screen " + shown.getClass().getSimpleName() + ": " + Phone.texts(screen));
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist; the stream is closed even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/last-screen.png");
	}
}
