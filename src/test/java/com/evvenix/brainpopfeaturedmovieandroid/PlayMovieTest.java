/*
 * Tests the movie screens through Phone: featured starts the app, taps the main menu's play_button
 * view and has movie prepare a 60 s video. Controls appear only after the video is tapped, and
 * control finds them by their position inside the control bar. Completion and error events are
 * fired by hand through the VideoView shadow's listeners, with a step after each so the app
 * reacts. Dialogs are read as the latest alert dialog, and positions and playing state come from
 * the VideoView.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayMovieTest {
	/**
	 * The address the featured movie is expected to play from.
	 */
	static final String VOLCANOES = "http://www.movieapp.example/movies/volcanoes.mp4";
	/**
	 * JUnit builds a new instance for each test method, so every test gets a fresh Phone and
	 * freshly reset singletons.
	 */
	Phone phone = new Phone();

	/** The featured movie playing, from the main menu's preview. */
	VideoView featured() {
		phone.tap(phone.start().getWindow().getDecorView().findViewWithTag("play_button"));
		return phone.movie(60000);
	}

	/** A control: row 1 holds pause, time, seek bar, fullscreen and end time; row 2 the volume. */
	View control(int row, int cell, int i) {
		// Climbs three parents from the view tagged FullscreenButton to the container whose
		// children are the rows. Row 1, cell 1 holds the pause button at 0 and the time at 1; cell
		// 2 holds the seek bar; cell 3 holds the fullscreen button at 0 and the end time at 1.
		View top = (View) phone.current.get().getWindow().getDecorView().findViewWithTag("FullscreenButton").getParent().getParent().getParent();
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) top).getChildAt(row)).getChildAt(cell)).getChildAt(i);
	}

	/**
	 * Reads text from row 1 only: text(1, 1) is the current time and text(3, 1) the end time.
	 */
	String text(int cell, int i) {
		return ((TextView) control(1, cell, i)).getText().toString();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void thePreviewAndTheMovieButtonPlayTheFeaturedMovie() {
		VideoView v = featured();
		assertEquals(VOLCANOES, shadowOf(v).getVideoURIString());
		assertTrue(v.isPlaying());
		TextView crumbs = phone.current.get().findViewById(R.id.playthemovie_breadcrumb);
		assertEquals("Science > Earth Science > Volcanoes", crumbs.getText().toString());
		Spanned trail = (Spanned) crumbs.getText();
		// Characters 12 to 13 fall inside "Earth Science", the middle crumb, which is expected to
		// be coloured breadcrumb_unit.
		assertEquals(crumbs.getResources().getColor(R.color.breadcrumb_unit), trail.getSpans(12, 13, ForegroundColorSpan.class)[0].getForegroundColor());

		phone.back();
		// Back during playback asks first; the positive button leaves the movie.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainMenuActivity menu = phone.waitFor(MainMenuActivity.class);
		phone.tap(menu.findViewById(R.id.mainmenu_button1));
		assertEquals(VOLCANOES, shadowOf(phone.movie(60000)).getVideoURIString());
	}

	@Test
	public void theControlsPauseSeekAndSetTheVolume() {
		VideoView v = featured();
		View pause = control(1, 1, 0);
		// Controls start hidden, show on a tap and hide again after 3 s of playing.
		assertEquals(View.INVISIBLE, pause.getVisibility());
		phone.tap(v);
		assertEquals(View.VISIBLE, pause.getVisibility());
		phone.run(3000);
		assertEquals(View.INVISIBLE, pause.getVisibility());
		// Shows the controls again so that the pause button can be tapped.
		phone.tap(v);
		phone.tap(pause);
		assertFalse(v.isPlaying());
		assertEquals(R.drawable.all_button_play, shadowOf(pause.getBackground()).getCreatedFromResId());
		// While paused the controls stay up, even after 4 s.
		phone.run(4000);
		assertEquals(View.VISIBLE, pause.getVisibility());
		phone.tap(pause);
		assertTrue(v.isPlaying());

		phone.drag(control(1, 2, 0), 0.5f);
		// Dragging to half the bar of a 60 000 ms movie seeks to 30 000 ms, allowing 600 ms either
		// way.
		assertEquals(30000, v.getCurrentPosition(), 600);
		assertEquals("00:30", text(1, 1));
		assertEquals("01:00", text(3, 1));

		AudioManager audio = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
		ImageView icon = (ImageView) control(2, 1, 0);
		// Dragging the volume bar to 0 is expected to mute the music stream and show volume icon
		// 0; dragging to 1 sets the maximum and icon 3.
		phone.drag(control(2, 2, 0), 0f);
		phone.run(1000);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.all_volume_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
		phone.drag(control(2, 2, 0), 1f);
		phone.run(1000);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.all_volume_icon_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theEndScreenReplaysFromTheStart() {
		VideoView v = featured();
		v.seekTo(60000);
		// Seeks to the end and fires completion by hand; the app is expected to add a replay view
		// with id 100.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		phone.step();
		View replay = phone.current.get().findViewById(100);
		assertNotNull(replay);
		phone.tap(replay);
		assertNull(phone.current.get().findViewById(100));
		assertEquals(0, v.getCurrentPosition());
		assertTrue(v.isPlaying());
	}

	@Test
	public void fullscreenPlaysOnAtTheSameTime() {
		VideoView v = featured();
		// Fullscreen is expected to carry 20 000 ms to the zoom screen, and the way back to carry
		// 25 000 ms.
		v.seekTo(20000);
		phone.tap(v);
		phone.tap(control(1, 3, 0));
		VideoView zoom = phone.movie(60000);
		assertEquals(VOLCANOES, shadowOf(zoom).getVideoURIString());
		assertEquals(20000, zoom.getCurrentPosition());
		zoom.seekTo(25000);
		phone.tap(zoom);
		phone.tap(control(1, 3, 0));
		v = phone.movie(60000);
		assertEquals(25000, v.getCurrentPosition());
		assertTrue(v.isPlaying());
	}

	@Test
	public void withNoHistoryItemTheMovieEndsAndPlaysFullscreen() {
		VideoView v = featured();
		// With the history emptied before the end, a movie that ends in fullscreen is expected to
		// go back to the main menu.
		HistoryManager.getInstance().clear();
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		phone.step();
		phone.tap(phone.current.get().findViewById(100));
		phone.tap(v);
		phone.tap(control(1, 3, 0));
		VideoView zoom = phone.movie(60000);
		assertEquals(VOLCANOES, shadowOf(zoom).getVideoURIString());
		shadowOf(zoom).getOnCompletionListener().onCompletion(null);
		phone.waitFor(MainMenuActivity.class);
	}

	@Test
	public void leavingAPlayingMovieAsksFirst() {
		VideoView v = featured();
		v.seekTo(20000);
		// button4 is expected to ask before leaving a playing movie and to pause it meanwhile; No
		// resumes, Yes goes to topic search, and Back returns at 20 000 ms.
		phone.tap(phone.current.get().findViewById(R.id.button4));
		assertEquals(Global.getStr("confirm_exit_evvenix_movie_title"), shadowOf(dialog()).getTitle());
		assertFalse(v.isPlaying());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.step();
		assertTrue(v.isPlaying());
		assertTrue(phone.current.get() instanceof PlayTheMovieActivity);

		phone.tap(phone.current.get().findViewById(R.id.button4));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.waitFor(SearchTopicsActivity.class);
		phone.back();
		assertEquals(20000, phone.movie(60000).getCurrentPosition());
	}

	@Test
	public void aPlaybackErrorShowsADialog() {
		VideoView v = featured();
		shadowOf(v).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		phone.step();
		assertEquals(Global.getStr("video_playback_error_dialog_title"), shadowOf(dialog()).getTitle());
		assertTrue(dialog().isShowing());
	}

	@Test
	public void seekFractionsTimeLabelsAndLeavingWhenPaused() {
		phone.tap(phone.start().getWindow().getDecorView().findViewWithTag("play_button"));
		// 3 725 000 ms is 3600 s + 120 s + 5 s, so the time labels switch to hours as 1:02:05.
		VideoView v = phone.movie(3725000);
		phone.tap(v);
		// A drag past the end, at 1.2 of the width, is expected to stop at the movie's end; a drag
		// to -0.2 stops at 0.
		phone.drag(control(1, 2, 0), 1.2f);
		assertEquals(3725000, v.getCurrentPosition());
		assertEquals("1:02:05", text(1, 1));
		assertEquals("1:02:05", text(3, 1));
		EvveNixSeekBar bar = (EvveNixSeekBar) control(1, 2, 0);
		phone.drag(bar, 0.5f);
		assertEquals(0.5f, bar.getProgress(), 0.01f);
		// getProgress gives a fraction of the bar, so the position is that fraction of 3 725 000
		// ms, cut to an int.
		assertEquals((int) (3725000 * bar.getProgress()), v.getCurrentPosition());
		phone.drag(control(1, 2, 0), -0.2f);
		assertEquals(0, v.getCurrentPosition());
		assertEquals("00:00", text(1, 1));

		PlayTheMovieActivity p = (PlayTheMovieActivity) phone.current.get();
		// A playing movie cannot be left without asking; once paused, button4 goes straight to
		// topic search.
		assertFalse(p.canLeave());
		phone.tap(control(1, 1, 0));
		assertTrue(p.canLeave());
		phone.tap(p.findViewById(R.id.button4));
		phone.waitFor(SearchTopicsActivity.class);
	}
}
