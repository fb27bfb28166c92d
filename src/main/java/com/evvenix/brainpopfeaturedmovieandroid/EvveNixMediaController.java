/*
 * Runs a custom on-screen control bar for a VideoView: a play/pause button, a position seek bar
 * with elapsed and total time labels, a fullscreen button, and a volume seek bar with an icon tied
 * to the music stream. addControls builds the view tree inside an Activity's RelativeLayout and
 * passes the widgets to setUIElements, which wires the listeners and leaves the bar hidden. rshow
 * and rhide switch every widget's visibility, notify the controller interface and start or stop
 * the timed work. That work runs on two Handlers: _handler for the once-per-second progress
 * refresh and the auto-hide, and _timer for a volume poll while the bar is shown. Both Handlers
 * bind to the Looper of the thread that constructs the controller, so it must be built on a thread
 * with a Looper, normally the UI thread.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Formatter;
import java.util.Locale;

public class EvveNixMediaController {
	private final Context _context;
	private VideoView _player;
	/**
	 * Starts at -1, which a stream volume never equals, so the first updateVolume always moves the
	 * volume bar.
	 */
	private int _lastVolumeSetting = -1;
	private ImageView _volButton;
	/**
	 * Picks one of four icons from the music-stream volume as a fraction of its maximum: 0 gives
	 * icon 0, below 0.33 gives icon 1, below 0.66 gives icon 2, anything else icon 3. For example,
	 * max 15 and vol 5 gives 0.333, which is not below 0.33, so icon 2 is shown.
	 */
	private void updateVolume() {
		AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol == 0) _volButton.setImageResource(R.drawable.all_volume_icon_0);
		else if (vol/(float)max < 0.33) _volButton.setImageResource(R.drawable.all_volume_icon_1);
		else if (vol/(float)max < 0.66) _volButton.setImageResource(R.drawable.all_volume_icon_2);
		else _volButton.setImageResource(R.drawable.all_volume_icon_3);
		// The bar only moves when the volume differs from the last value seen or set by a drag.
		// This keeps the once-per-second poll from snapping a bar the user just dragged back to
		// the volume's coarser position.
		if (_lastVolumeSetting != vol) {
			_volSeekBar.setProgress(vol/(float)max);
			_lastVolumeSetting = vol;
		}
	}
	public void setVideoView(VideoView player) {
		_player = player;
		updatePausePlay();
	}
	public EvveNixMediaController(Context context, VideoView v) {
		_context = context;
		_player = v;
	}
	private static final int    sDefaultTimeout     = 3000;
	private static final int    FADE_OUT            = 1;
	private static final int    SHOW_PROGRESS       = 2;
	/**
	 * Kept separate from _handler so the volume poll can be cancelled with removeCallbacks without
	 * touching pending progress or fade messages.
	 */
	private final Handler _timer = new Handler();
	/**
	 * Reschedules itself every second. Removing any pending copy first keeps the poll from
	 * doubling up when rshow posts it again while one is still queued.
	 */
	private final Runnable _checkVolume = new Runnable() {
	    public void run() {
	        updateVolume();
	        _timer.removeCallbacks(_checkVolume);
	        _timer.postDelayed(_checkVolume, 1000);
	    } 
	};
		/**
		 * Must be set before setUIElements: that method calls rhide while _isShowing is true, and
		 * rhide calls hide() on this interface.
		 */
		private EvveNixControllerInterface _controllerInterface = null;
		private ImageButton _fullscreenButton;
		private View _shadow, _topShadow;
		public boolean allowShow = false;
		private TextView _currentTime, _endTime;
		private ImageButton _pauseButton;
		private boolean _isDragging;
		/**
		 * FADE_OUT hides the bar. SHOW_PROGRESS refreshes it and reschedules itself for the next
		 * whole second of playback, so the labels change on time. For example, at position 12,340
		 * ms the delay is 1000 - 340 = 660 ms. The loop stops while the user drags, while the bar
		 * is hidden, or while the video is paused, until something sends SHOW_PROGRESS again.
		 */
		private final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int pos;
				switch (msg.what) {
					case FADE_OUT:
						rhide();
						break;
					case SHOW_PROGRESS:
						pos = setProgress();
						if (!_isDragging && _isShowing && _player.isPlaying()) {
							msg = obtainMessage(SHOW_PROGRESS);
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
						break;
				}
			}
		};
		/**
		 * During a drag the bar is held visible for an hour (3,600,000 ms) and the periodic
		 * refresh is cancelled, so the player's position does not fight the thumb.
		 */
		private final EvveNixSeekBar.OnSeekBarChangeListener _seekBarListener = new EvveNixSeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(EvveNixSeekBar bar) {
				rshow(3600000);
				_isDragging = true;
				_handler.removeMessages(SHOW_PROGRESS);
			}

			public void onProgressChanged(EvveNixSeekBar bar, float progress,
					boolean fromUser) {
				if (!fromUser) {
					// We're not interested in programmatically generated changes to
					// the progress bar's position.
					return;
				}

				// The progress value is a fraction of the duration. For example, a duration of
				// 120,000 ms at progress 0.25 seeks to 30,000 ms and the label shows 00:30.
				long duration = _player.getDuration();
				long newposition = (long) (duration * progress);
				_player.seekTo((int) newposition);
				if (_currentTime != null)
					_currentTime.setText(stringForTime((int) newposition));
			}

			// _isDragging is cleared before setProgress, because setProgress returns early and
			// changes nothing while it is set.
			public void onStopTrackingTouch(EvveNixSeekBar bar) {
				_isDragging = false;
				setProgress();
				updatePausePlay();
				rshow(sDefaultTimeout);

				// Ensure that progress is properly updated in the future.
				_handler.sendEmptyMessage(SHOW_PROGRESS);
			}
		};
				/**
				 * Has no fromUser check, so every progress callback the volume bar delivers sets
				 * the stream volume. The cast truncates: max 15 at 0.5 gives 7. Recording the
				 * value in _lastVolumeSetting stops the next poll from moving the bar.
				 */
				private final EvveNixSeekBar.OnSeekBarChangeListener _volSeekBarListener = new EvveNixSeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(EvveNixSeekBar bar) {
						rshow(3600000);
					}

					public void onProgressChanged(EvveNixSeekBar bar, float progress,
							boolean fromUser) {
						AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
						int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int newvol = (int)(max * progress);
						Logger.write("BwainPOPVideo", "Changed vol to " + newvol);
						_lastVolumeSetting = newvol;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newvol, AudioManager.FLAG_VIBRATE);
					}

					public void onStopTrackingTouch(EvveNixSeekBar bar) {
						rshow(sDefaultTimeout);
					}
				};
				private EvveNixSeekBar _volSeekBar;
	/**
	 * toggleController does nothing until setEnabled(true) is called.
	 */
	private boolean _enabled = false;
		/**
		 * Shared by every stream volume formatting call; stringForTime empties it first, because
		 * the Formatter appends to it.
		 */
		StringBuilder mFormatBuilder = new StringBuilder();
	Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	/**
	 * Starts true because rhide only acts while showing, and setUIElements relies on that to run
	 * the full hide path.
	 */
	private boolean _isShowing = true;
	/**
	 * Stores the widgets and wires the listeners, then forces the hidden state: _isShowing is set
	 * true before rhide so the hide actually runs. Any of the two shadow views may be null.
	 */
	public void setUIElements(EvveNixSeekBar seekBar, TextView currentTime,
			TextView endTime, ImageButton pauseButton,
			ImageButton fullscreenButton, View shadow, 
			EvveNixSeekBar volBar, View topshadow, ImageView volButton) {
		_seekBar = seekBar;
		_currentTime = currentTime;
		_endTime = endTime;
		_pauseButton = pauseButton;
		_fullscreenButton = fullscreenButton;
		_topShadow = topshadow;
		_volSeekBar = volBar;
		_volButton = volButton;
		_fullscreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_controllerInterface.fullscreen();

			}
		});
		_seekBar.setOnSeekBarChangeListener(_seekBarListener);
		_volSeekBar.setOnSeekBarChangeListener(_volSeekBarListener);
		_shadow = shadow;
		_pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePause();
			}
		});
		_isShowing = true;
		rhide();
		updateVolume();
	}

	private EvveNixSeekBar _seekBar;

	/**
	 * Returns the current position in ms, or 0 with nothing updated when there is no player or a
	 * drag is in progress. The seek bar gets position/duration only when the duration is positive.
	 * The time labels are refreshed either way.
	 */
	private int setProgress() {
		if (_player == null || _isDragging) {
			return 0;
		}
		int position = _player.getCurrentPosition();
		int duration = _player.getDuration();
		if (_seekBar != null) {
			if (duration > 0) {
				_seekBar.setProgress(position / (float)duration);
				int percent = _player.getBufferPercentage();
				_seekBar.setSecondaryProgress(0.001f+(float)percent/100);
			}
			int percent = _player.getBufferPercentage();
			_seekBar.setSecondaryProgress(-0.001f+(float)percent/100);
			Logger.write("Secondy = " + percent*10);
		}

		if (_endTime != null)
			_endTime.setText(stringForTime(duration));
		if (_currentTime != null)
			_currentTime.setText(stringForTime(position));

		return position;
	}

	/**
	 * Formats milliseconds as H:MM:SS when there is at least one hour, otherwise MM:SS. For
	 * example, 3,725,000 ms becomes 3725 s and then 1:02:05; 65,000 ms becomes 01:05.
	 */
	private String stringForTime(int timeMs) {
	    int totalSeconds = timeMs / 1000;

	    int seconds = totalSeconds % 60;
	    int minutes = (totalSeconds / 60) % 60;
	    int hours   = totalSeconds / 3600;

	    mFormatBuilder.setLength(0);
	    return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
	            : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise. It is a no-op before
	 * setUIElements supplies the button.
	 */
	public void updatePausePlay() {
		if (_pauseButton == null)
			return;

		if (_player.isPlaying())
			_pauseButton.setBackgroundResource(R.drawable.all_button_pause);
		else
			_pauseButton.setBackgroundResource(R.drawable.all_button_play);
	}

	public void togglePause() {
		doPauseResume();
		if (_pauseButton != null)
			_pauseButton.requestFocus();
	}

	/**
	 * Pausing calls show with timeout 0, which cancels any pending fade so the bar stays up.
	 * Resuming uses the default 3-second fade.
	 */
	public void doPauseResume() {
		if (_player.isPlaying()) {
			_player.pause();
			show(0); // show until hide is called
		} else {
			_player.start();
			show(); // start timeout for hide
		}
		updatePausePlay();
	}

	public void setControllerInterface(
			EvveNixControllerInterface controllerInterface) {
		_controllerInterface = controllerInterface;
	}

	public void toggleMediaControlsVisibility() {
	}

	public void hide() {
		rhide();
	}

	/**
	 * Acts only while showing. It cancels the progress loop and the volume poll and hides each
	 * widget that was supplied. It also clears the backgrounds of children 1–3 of the LinearLayout
	 * three levels above the volume icon, which in addControls are the controls row, the volume
	 * row and the bottom pad. A pending FADE_OUT message is left in place. _isShowing becomes
	 * false even if IllegalArgumentException was caught.
	 */
	public void rhide(){
		Logger.write("BwainPOPVideo", "hide()!?!?!");
		if (_isShowing) {
			try {
				_handler.removeMessages(SHOW_PROGRESS);
				_timer.removeCallbacks(_checkVolume);
				_controllerInterface.hide();
				if (_pauseButton != null) {
					_pauseButton.setVisibility(View.INVISIBLE);
				}
				if (_endTime != null)
					_endTime.setVisibility(View.INVISIBLE);
				if (_currentTime != null)
					_currentTime.setVisibility(View.INVISIBLE);
				if (_seekBar != null)
					_seekBar.setVisibility(View.INVISIBLE);
				if (_fullscreenButton != null)
					_fullscreenButton.setVisibility(View.INVISIBLE);
				if (_shadow != null)
					_shadow.setVisibility(View.INVISIBLE);
				if (_volSeekBar != null)
					_volSeekBar.setVisibility(View.INVISIBLE);
				if (_topShadow != null)
					_topShadow.setVisibility(View.INVISIBLE);
				if (_volButton != null)
					_volButton.setVisibility(View.INVISIBLE);
				if (_volButton != null) {
					if (_volButton.getParent() != null) {
						if (_volButton.getParent().getParent() != null) {
							if(_volButton.getParent().getParent().getParent() != null){
							LinearLayout l = ((LinearLayout)(_volButton.getParent().getParent().getParent()));
							LinearLayout c1 = (LinearLayout)(l.getChildAt(1));
							LinearLayout c2 = (LinearLayout)(l.getChildAt(2));
							FrameLayout c3 = (FrameLayout)(l.getChildAt(3));
							c1.setBackgroundDrawable(null);
							c2.setBackgroundDrawable(null);
							c3.setBackgroundDrawable(null);
							Logger.write("All is good");}else{
								Logger.write("Last is null");
							}
						}else{
							Logger.write("Second parent null");
						}
					}else{
						Logger.write("First parent null");
					}
				} else {
					Logger.write("Volbutton is null");
				}
			} catch (IllegalArgumentException ex) {
				Logger.write("BwainPOPVideo", "MediaController already removed");
			}
			_isShowing = false;
		}
	}

	public boolean isShowing() {
		return _isShowing;
	}

	public void show() {
		rshow();
	}

	public void rshow() {
		rshow(sDefaultTimeout);
	}

	public void show(int timeout) {
		rshow(timeout);
	}

	/**
	 * When hidden, it refreshes progress, starts the volume poll after 500 ms, makes the widgets
	 * visible and paints the three rows black. That step needs the view tree from addControls,
	 * with the volume icon three parents below the stack. The steps after the if run on every
	 * call.
	 */
	public void rshow(int timeout){
		Logger.write("BwainPOPVideo", "SHOW?!");
		if (!_isShowing) {
			setProgress();
			if (_pauseButton != null) {
				_pauseButton.requestFocus();
			}
			_timer.postDelayed(_checkVolume, 500);
			updateVolume();
			_controllerInterface.show();
			_isShowing = true;
			if (_pauseButton != null) {
				_pauseButton.setVisibility(View.VISIBLE);
			}
			if (_endTime != null)
				_endTime.setVisibility(View.VISIBLE);
			if (_currentTime != null)
				_currentTime.setVisibility(View.VISIBLE);
			if (_seekBar != null)
				_seekBar.setVisibility(View.VISIBLE);
			if (_fullscreenButton != null)
				_fullscreenButton.setVisibility(View.VISIBLE);
			if (_shadow != null)
				_shadow.setVisibility(View.VISIBLE);
			if (_volSeekBar != null)
				_volSeekBar.setVisibility(View.VISIBLE);
			if (_topShadow != null)
				_topShadow.setVisibility(View.VISIBLE);
			if (_volButton != null)
				_volButton.setVisibility(View.VISIBLE);
			LinearLayout l = ((LinearLayout)(_volButton.getParent().getParent().getParent()));
			LinearLayout c1 = (LinearLayout)(l.getChildAt(1));
			LinearLayout c2 = (LinearLayout)(l.getChildAt(2));
			FrameLayout c3 = (FrameLayout)(l.getChildAt(3));
			c1.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
			c2.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
			c3.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.black));}
		// A timeout of 0 cancels the pending fade and keeps the bar up. Any other value replaces
		// the pending fade, so each call restarts the countdown.
		updatePausePlay();

		// cause the progress bar to be updated even if _isShowing
		// was already true.  This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		_handler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = _handler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			_handler.removeMessages(FADE_OUT);
			_handler.sendMessageDelayed(msg, timeout);
		} else {
			_handler.removeMessages(FADE_OUT);
		}
	}

	/**
	 * Only the pause button and the seek bar are disabled. The flag also gates toggleController.
	 */
	public void setEnabled(boolean enabled) {
		if (_pauseButton != null)
			_pauseButton.setEnabled(enabled);
		if (_seekBar != null)
			_seekBar.setEnabled(enabled);
		_enabled = enabled;
	}
	/**
	 * Flips between hidden and shown with the default timeout, and does nothing while disabled.
	 */
	public void toggleController() {
		Logger.write("BwainPOPVideo", "Trying to toggle controls, state = "
				+ _isShowing);
		if (_enabled)
			if (_isShowing)
				rhide();
			else
				rshow(sDefaultTimeout);
	}
	/**
	 * context must be an Activity, and videoHolderId the id of a RelativeLayout in it.
	 */
	public static void addControls(Context context, int videoHolderId,
			EvveNixMediaController mc, int fullscreenDrawableId) {
		RelativeLayout rl = (RelativeLayout) ((Activity) context)
				.findViewById(videoHolderId);
		// Stacks four children vertically: a filler with weight 1 that takes the leftover height,
		// the controls row, the volume row and a bottom pad. rhide and rshow cast children 1–3 of
		// this stack, so changing the order or the types breaks them.
		LinearLayout toplayout = Global.getLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0, LinearLayout.VERTICAL);
		FrameLayout topfiller = Global.getFrameLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		LinearLayout volumelayer = Global.getLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(50), 0, LinearLayout.HORIZONTAL);
		LinearLayout controlslayer = Global.getLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(70), 0, LinearLayout.HORIZONTAL);
		FrameLayout bottompad = Global.getFrameLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(55), 0);
		bottompad.setTag("ControlsBottomPad");
		rl.addView(toplayout);
		toplayout.addView(topfiller);
		toplayout.addView(controlslayer);
		toplayout.addView(volumelayer);
		toplayout.addView(bottompad);
		RelativeLayout volleft = Global.getRelativeLayout(context, Global.getPx(255), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout volseek = Global.getRelativeLayout(context, Global.getPx(155), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout volright = Global.getRelativeLayout(context, Global.getPx(190), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout seekleft = Global.getRelativeLayout(context, Global.getPx(140), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout seekseek = Global.getRelativeLayout(context, Global.getPx(320), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout seekright = Global.getRelativeLayout(context, Global.getPx(140), LinearLayout.LayoutParams.MATCH_PARENT, 0);
		EvveNixSeekBar seekBar = new EvveNixSeekBar(context, 320, 70, 13, 20);
		EvveNixSeekBar volBar = new EvveNixSeekBar(context, 155, 50, 6, 10);
		ImageView volbutton = new ImageView(context);
		volbutton.setImageResource(R.drawable.all_volume_icon_3);
		volbutton.setTag("VolumeIcon");
		Global.setPosition(volbutton, 200, 5, 40, 40);
		ImageButton fullscreenButton = new ImageButton(context);
		// With fullscreen off, the button gets zero size and no background but still has its click
		// listener.
		if (Global.fullscreenEnabled) {
			Global.setPosition(fullscreenButton, 70, 15, 40, 40);
			fullscreenButton.setBackgroundResource(fullscreenDrawableId);
		} else {
			Global.setPosition(fullscreenButton, 70, 15, 0, 0);
			fullscreenButton.setBackgroundDrawable(null);
		}
		fullscreenButton.setScaleType(ScaleType.FIT_XY);
		fullscreenButton.setTag("FullscreenButton");
		ImageButton pauseButton = new ImageButton(context);
		Global.setPosition(pauseButton, 30, 15, 40, 40);
		pauseButton.setScaleType(ScaleType.FIT_XY);
		TextView currentTime = new TextView(context);
		currentTime.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.white));
		Global.setPosition(currentTime, 100, 0, 40, 70);
		currentTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		currentTime.setTypeface(Global.interstate_black_condensed);
		currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(15));
		TextView endTime = new TextView(context);
		endTime.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.white));
		Global.setPosition(endTime, 5, 0, 70, 70);
		endTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		endTime.setTypeface(Global.interstate_black_condensed);
		endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(15));
		// These weight-1 frames sit at both ends of each row and split the spare width, centering
		// the fixed-width middle sections.
		FrameLayout v1 = new FrameLayout(context);
		v1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		FrameLayout v2 = new FrameLayout(context);
		v2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		FrameLayout c1 = new FrameLayout(context);
		c1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		FrameLayout c2 = new FrameLayout(context);
		c2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		volumelayer.addView(v1);
		volumelayer.addView(volleft);
		volumelayer.addView(volseek);
		volumelayer.addView(volright);
		volumelayer.addView(v2);
		controlslayer.addView(c1);
		controlslayer.addView(seekleft);
		controlslayer.addView(seekseek);
		controlslayer.addView(seekright);
		controlslayer.addView(c2);
		controlslayer.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.border));
		seekseek.setGravity(Gravity.CENTER);
		volseek.setGravity(Gravity.CENTER);
		volleft.addView(volbutton);
		volseek.addView(volBar);
		seekleft.addView(pauseButton);
		seekleft.addView(currentTime);
		seekseek.addView(seekBar);
		seekseek.setClipChildren(false);
		seekright.addView(fullscreenButton);
		seekright.addView(endTime);
		// The shadows are passed as null, so rhide and rshow skip them. The views are attached
		// before this call, so rhide can reach the stack through the volume icon's parents.
		mc.setUIElements(seekBar, currentTime, endTime, pauseButton,
				fullscreenButton, null, volBar, null, volbutton);
	}
}
