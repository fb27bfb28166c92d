/*
 * Tests the quiz and the high scores. One test answers the featured quiz through Phone up to the
 * scores table. Others check HighScoreManager by building new managers, which read back what was
 * saved, and save and reload a topic parsed from a stub plist. answer finds answer buttons by
 * their index field, played counts sound playbacks through the SoundPool shadow, and table strips
 * cells that would make the expected strings unstable.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Searches only the direct children and fails the test if no button has that index.
	 */
	static View answer(RelativeLayout r, int index) {
		for (int i = 0; i < r.getChildCount(); i++) {
			if (r.getChildAt(i) instanceof QuizManager.standardQuizButton && ((QuizManager.standardQuizButton) r.getChildAt(i)).index == index) {
				return r.getChildAt(i);
			}
		}
		throw new AssertionError("No answer " + index);
	}

	/** How often the app's sound pool played that sound. */
	static int played(int sound) throws ReflectiveOperationException {
		// sounds is a private field of Global; playbacks are counted per resource id on that
		// pool's shadow.
		Field f = Global.class.getDeclaredField("sounds");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(Global.getInstance())).getResourcePlaybacks(sound).size();
	}

	static String table(Phone phone) {
		// Drops every cell of three capital letters, a space, digits and the separator, such as
		// "ABC 12 | ".
		return Phone.texts(phone.current.get().findViewById(R.id.seeyourscores_layout)).replaceAll("[A-Z]{3} \\d+ \\| ", "");
	}

	@Test
	public void theFeaturedQuizIsAnsweredThroughToTheScoresTable() throws Exception {
		Phone phone = new Phone();
		MainMenuActivity menu = phone.start();
		// Child 2 of the main menu bar opens the quiz, child 4 the scores and child 6 MORE.
		phone.tap(((LinearLayout) menu.findViewById(R.id.mainmenu_buttonbar)).getChildAt(2));
		RelativeLayout r = (RelativeLayout) phone.waitFor(TakeTheQuizActivity.class).findViewById(R.id.takethequiz_content);
		// Phone.texts lists the answer buttons before the question.
		String first = "Magma | Lava | Ash | Granite | What is melted rock under the ground called? | ";
		assertEquals(first, Phone.texts(r));
		// A wrong try plays its animation and stays; the right answer after it does not count
		phone.tap(answer(r, 2));
		assertNotNull(r.findViewWithTag("animation"));
		phone.run(3000);
		assertEquals(first, Phone.texts(r));
		assertEquals(1, played(R.raw.wrong));
		int[] right = { 0, 1, 3, 0, 2, 1, 0, 1, 2, 3 };
		for (int q = 0; q < 10; q++) {
			// Child 12's background is expected to be the numbered image all_question_1 to
			// all_question_10.
			assertEquals(Global.getResId("all_question_" + (q + 1), R.drawable.class), shadowOf(r.getChildAt(12).getBackground()).getCreatedFromResId());
			if (q == 1) {
				// Leaving mid-quiz asks first; No stays on the question
				phone.back();
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Leave the quiz", shadowOf(d).getTitle().toString());
				d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				phone.step();
			}
			phone.tap(answer(r, right[q]));
			phone.run(3000);
		}
		assertEquals("You got 9 of 10 right (90%) | Enter your name | ", Phone.texts(r));
		// Ten right answers were tapped, so the right sound played ten times even though one
		// answer did not count.
		assertEquals(10, played(R.raw.right));
		((EditText) ((LinearLayout) r.getChildAt(2)).getChildAt(0)).setText("Ann");
		phone.tap(r.getChildAt(r.getChildCount() - 1));
		phone.waitFor(SeeYourScoresActivity.class);
		assertEquals("VOLCANOES | ANN | 90% | 90% | 90% | 90% | ", table(phone));
	}

	@Test
	public void theScoresTableShowsTheKeptScoresNewestFirstAndItsMenuEmptiesIt() {
		// The first Phone only resets the singletons; the second starts fresh ones, so the scores
		// it shows must come back from what was saved.
		new Phone();
		Item fractions = new Item("Fractions", "http://www.movieapp.example/images/icons/fractions.png", null);
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Ann", fractions, 6));
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Bob", fractions, 9));
		Phone phone = new Phone();
		MainMenuActivity menu = phone.start();
		phone.tap(((LinearLayout) menu.findViewById(R.id.mainmenu_buttonbar)).getChildAt(4));
		SeeYourScoresActivity scores = phone.waitFor(SeeYourScoresActivity.class);
		// Bob, added last, is listed first; 6 and 9 out of 10 show as 60% and 90%, and 75% is (60
		// + 90) / 2.
		assertEquals("FRACTIONS | BOB | 90% | FRACTIONS | ANN | 60% | 90% | 90% | 75% | ", table(phone));
		shadowOf(scores).clickMenuItem(R.id.menu_reset_highscores);
		phone.waitFor(SeeYourScoresActivity.class);
		assertEquals("0% | 0% | 0% | ", table(phone));
		assertEquals(0, new HighScoreManager().highScores.size());
	}

	@Test
	public void aBetterScoreReplacesTheSameNameAndTopicALowerOneIsAddedAndTwentyAreKept() {
		new Phone();
		HighScoreManager h = HighScoreManager.getInstance();
		Item t = new Item("Volcanoes", "icon", "data");
		h.addScore(new HighScoreManager.HighScore("Ann", t, 5));
		h.addScore(new HighScoreManager.HighScore("Bob", t, 7));
		// ANN and volcanoes differ only in case yet replace Ann's 5, so names and topics match
		// without regard to case; the better score ends up after Bob.
		h.addScore(new HighScoreManager.HighScore("ANN", new Item("volcanoes", "icon", "data"), 8));
		// What a restart reads back
		h = new HighScoreManager();
		assertEquals("[Bob 7, Ann 8]", list(h));
		// A lower score for the same name and topic is added as a new entry and does not replace
		// the 8.
		h.addScore(new HighScoreManager.HighScore("Ann", t, 3));
		assertEquals("[Bob 7, Ann 8, Ann 3]", list(new HighScoreManager()));
		// 3 + 18 makes 21 entries; 20 are kept, and the oldest, Bob 7, is the one dropped, leaving
		// Ann 8 first.
		for (int i = 0; i < 18; i++) {
			h.addScore(new HighScoreManager.HighScore("Cy" + i, t, 1));
		}
		assertEquals("Ann 8", list(new HighScoreManager()).substring(1, 6));
		assertEquals(20, new HighScoreManager().highScores.size());
	}

	/**
	 * Needs at least one score; with none, substring(2) on the empty string throws.
	 */
	static String list(HighScoreManager h) {
		String s = "";
		for (HighScoreManager.HighScore hs : h.highScores) {
			s += ", " + hs.name + " " + hs.score;
		}
		return "[" + s.substring(2) + "]";
	}

	@Test
	public void aRestoredTopicKeepsItsQuestionsAndRelatedMovies() throws Exception {
		new Phone();
		ContentManager cm = ContentManager.getInstance();
		// Topic is an inner class, so it is built through the content object.
		cm.content.currentTopic = cm.content.new Topic();
		// The path is relative to the working directory the tests run in.
		cm.content.currentTopic.setData((NSDictionary) PropertyListParser.parse(new File("stubs/content/topics/fractions.plist")));
		// As a failed screen load does
		cm.saveState();
		cm.reloadState();
		assertEquals(10, cm.content.currentTopic.quiz.questions.size());
		assertEquals(2, cm.content.currentTopic.relatedMovies.size());
		// Saved into another topic, then that one purged and loaded again
		Content.Topic copy = cm.content.new Topic();
		cm.content.currentTopic.save(copy);
		assertEquals(10, copy.quiz.questions.size());
		assertEquals(2, copy.relatedMovies.size());
		copy.purge();
		copy.load(cm.content.currentTopic);
		assertEquals(10, copy.quiz.questions.size());
	}
}
