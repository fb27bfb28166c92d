/*
 * Plays a movie full-size in a VideoView, resumes it from the time stored in the current history
 * item, and hands control back to the screen flow when the movie ends, fails or is left. onCreate
 * picks the URL, sets up the touch, completion, error and prepared listeners, and shows the
 * loading screen. onPrepared seeks to the stored time and starts a timer that writes the playback
 * position back every second. onPause records the position and whether the movie was playing;
 * onResume seeks back and, if it was playing, uses waitForResume to keep the loader up until
 * playback moves. Every way out goes through onBackPressed, which finishes and calls resumeScreen.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayTheMovieZoomActivity extends Activity implements EvveNixControllerInterface, LoadCallback {
	VideoView videoView;
	EvveNixMediaController mc;
	/**
	 * Playback position in milliseconds, captured in onPause, sought to in onResume and compared
	 * against by waitForResume.
	 */
	int position = 0;
    public Handler handler = new Handler();
	
    // Keeps the loading screen up until playback has actually moved past the resume position
    public Runnable waitForResume = new Runnable() {
        @Override
        public void run() {
            int pos = 0;
            if(videoView != null)
            	pos = videoView.getCurrentPosition();
            // With position 10000, a playing position of 10150 hides the loader, and so does 9400
            // (600 ms behind). A position of 10050 posts another check in 100 ms.
            if( (pos > position + 100 && videoView.isPlaying() ) || position - pos > 500) {
                showLoadingScreen(false);
            } else {
                handler.postDelayed(waitForResume, 100);
            }
        }
    };
    
    public AlertDialog error_dialog;
    /**
     * True while the loading screen is shown, and dispatchTouchEvent then swallows every touch.
     */
    public boolean blockEvents = false;
    /**
     * Set at the end of the first onResume, so the controller is shown only on later resumes and
     * not at launch.
     */
    private boolean _didResume = false;
    /**
     * Filled by saveScreenState with the latest movie history item; onCreate works with its own
     * local variable of the same name instead.
     */
    ContextDataMovie data;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playthemoviezoom_layout);
		
		// Stops the app kill timer that onPause starts when the screen is left without finishing.
		ScreenManager.getInstance().stopKillAppTimer();
		
		// Clears the record of the last stopped activity, which onStop sets and onDestroy clears
		// while it still points here.
		Global.lastStopped = null;
		
		
		videoView = (VideoView)findViewById(R.id.video_view);
		mc = new EvveNixMediaController( this, videoView );
		mc.setControllerInterface( this );
		EvveNixMediaController.addControls(this, R.id.videoview_container, mc, R.drawable.all_button_normalscreen );
		
    	// Plays the about-us movie only when the history item's screen is "about_us_movie";
    	// otherwise, including when there is no history item, it plays the current topic's movie.
    	ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();
    	
    	String movieUrl;
    	
    	if(data == null) {
    		movieUrl = ContentManager.getInstance().content.currentTopic.movieUrl;
    	} else if("about_us_movie".equals(data.screen)) {
        	movieUrl = ContentManager.getInstance().content.basicContent.aboutUsUrl;
    	} else {
    		movieUrl = ContentManager.getInstance().content.currentTopic.movieUrl;
    	}
    	
        Uri uri = Uri.parse( movieUrl );
        videoView.setVideoURI(uri);
        videoView.start();
        
        videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Logger.write("BwainPOPVideo", "touch event" + event.getAction() + " x = " + event.getX() + " y = " + event.getY());
				// Only a press inside the 600 by 600 area, converted by Global.getPx, toggles the
				// controls. Returning true consumes every touch on the video, so those touches
				// never reach the activity's onTouchEvent.
				if(event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > 0 && event.getY() > 0 && event.getX() < Global.getPx(600) && event.getY() < Global.getPx(600)) {
					mc.toggleController();
				}
				

				return true;
			}
		});
        

		// Called when playback reaches the end of the movie
		videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp ) {
				// Playback completed: mark the movie finished at time 0 and go back to the movie screen,
				// which shows its end screen (the main menu when there is no history item).
				ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();
				if(data != null)
					data.setMovieData(0, true);
				onBackPressed();

				Logger.write( "BwainPOP", "Finished playing movie" );
			}
		} );
        
        videoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
        	
        	@Override
        	public boolean onError( MediaPlayer mp, int what, int extra ) {
        		// A server-died error gets its own message; any other error shows the generic
        		// server message with the what and extra codes appended.
        		switch( what ) {
        			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        				showError( Global.getStr( "video_playback_error_dialog_title" ), Global.getStr( "error_dialog_video_playback_error_server_message" ) );
        				break;
        				
        			default:
        				showError( Global.getStr( "video_playback_error_dialog_title" ), Global.getStr( "server_error_message" ) + " # " + what + "," + extra + ".)" );
        				break;
        		}
        		// Returning true marks the error as handled, so VideoView neither shows its own
        		// dialog nor calls the completion listener. The controls stay disabled afterwards.
        		showLoadingScreen(false);
        	    mc.setEnabled(false);
        		return true;
        	}
        	
        } );
        
        videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared( MediaPlayer mp ) {
				ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();
				// Seeks again here because the seeks made in onCreate can come before the player
				// is ready; with no history item it starts at 0.
				videoView.seekTo(data != null ? data.movieTime : 0);
				updateTime = new Timer();
				
				
				// The first save runs after 3 s and then every second. It is posted to the UI
				// thread because a TimerTask runs on the timer's own thread and saveScreenState
				// reads the VideoView. onPause cancels this timer.
				updateTime.schedule(new TimerTask() {
					
					@Override
					public void run() {
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								saveScreenState();
							}
						});
						
					}
				}, 3000, 1000);
				
				// The controls are enabled and the loader hidden only once the media is ready.
				mc.setEnabled( true );
				showLoadingScreen(false);
			}
		} );

        videoView.requestFocus();
        videoView.seekTo(data != null ? data.movieTime : 0);
        videoView.start();
        videoView.seekTo(data != null ? data.movieTime : 0);
        // The loading screen shown here blocks all touches until onPrepared, onError or
        // waitForResume hides it.
        showLoadingScreen(true);
        moveControls( this.getResources().getConfiguration().orientation );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent e ) {
		
		// A press that reaches the activity, meaning one no view consumed, leaves the zoomed
		// screen through fullscreen.
		switch( e.getAction() ) {
		
			case MotionEvent.ACTION_DOWN:
				fullscreen();
				break;
				
			case MotionEvent.ACTION_UP:
				break;
				
				
			case MotionEvent.ACTION_MOVE:
				break;
				
		}
		
		return super.onTouchEvent(e);
	}
	
	public void showError( String title, String message ) {
		// The dialog is kept in error_dialog so the Close listener can dismiss it before leaving
		// the screen through onBackPressed.
		error_dialog = new AlertDialog.Builder( PlayTheMovieZoomActivity.this )
    	.setMessage(message)
		.setTitle(title)
		.setNeutralButton( "Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				error_dialog.dismiss();
				onBackPressed();
			}
		})
		.create();
		error_dialog.show();
	}
		

	/**
	 * Shows or hides the progress image and sets blockEvents to match, so touches are ignored for
	 * exactly as long as the loader is visible.
	 */
	public void showLoadingScreen( boolean show ) {
		ImageView pb = (ImageView)findViewById( R.id.playthemoviezoom_progressbar );
		
		if(show) {
			blockEvents = true;
			Global.setupLoadingView(pb);
			pb.setVisibility( View.VISIBLE );
			Logger.write("Setting pb position");
		} else {
			blockEvents = false;
			pb.clearAnimation();
			pb.setVisibility( View.INVISIBLE );
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(blockEvents)
			return true;
		else
			return super.dispatchTouchEvent(event);
	}
	
    @Override
	public void show() {
    }

	@Override
	public void hide() {
	}

	@Override
	public void fullscreen() {
        // Stores the current time in the history item before leaving, so the next screen can
        // resume from the same point.
        saveScreenState();
        
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Reached from the back key, movie completion, the error dialog and fullscreen. It
		// finishes first and then navigates.
		finish();
		Logger.write( "BACK PRESSED" );
		resumeScreen();
	}
	
    public void resumeScreen() { 
		// doSplash is set before either branch. With a history index above 0 and a current item,
		// the code lowers the index by one and calls goForward. Otherwise it goes to a main_menu
		// item.
		ScreenManager.getInstance().doSplash = true;
		ContextDataItem data = new ContextDataItem( "main_menu", null, true , false );
		if(HistoryManager.getInstance().historyIndex > 0) {
			
			Logger.write("BwainPOPHistory", "historyIndex = " + HistoryManager.getInstance().historyIndex);
			ContextData cd = HistoryManager.getInstance().getCurrentItem();
			if(cd != null) {
				HistoryManager.getInstance().historyIndex--;
	    		ScreenManager.getInstance().goForward( this );
			} else {
	    		ScreenManager.getInstance().gotoScreen( this, data );
			}
		} else {
    		ScreenManager.getInstance().gotoScreen( this, data );
		}
    }
	
    private Timer updateTime = null;
    
    public void saveScreenState() {
		if(videoView != null) {
			ContextData cd = HistoryManager.getInstance().getCurrentItem();
			// Writes only when the current item is a ContextDataMovie, and always with the
			// finished flag false. Completion is the only place that passes true.
			if(cd != null && cd instanceof ContextDataMovie) {
				data = (ContextDataMovie)cd;
		        data.setMovieData(videoView.getCurrentPosition(), false);
		        Logger.write("BwainPOP", "movieTime in zoom: " + videoView.getCurrentPosition());
			}
		}

    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears lastStopped only while it still refers to this instance, so a record of a newer
		// stopped activity is kept.
		if(Global.lastStopped == this)
			Global.lastStopped = null;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition( R.anim.quick_in, R.anim.quick_out );
		ScreenManager.getInstance().moviePreview = false;
		ScreenManager.getInstance().stopKillAppTimer();
		
		if(_didResume) {
	        mc.show();
		}
		
		// If the movie was playing when paused, it restarts from the saved position behind the
		// loader, and waitForResume removes the loader once playback has moved. Otherwise it only
		// seeks and hides the controller.
		if(_wasPlaying) {
			mc.updatePausePlay();
	        videoView.seekTo(position);
	        showLoadingScreen(true);
	        handler.postDelayed(waitForResume, 100);
	        videoView.start();
		} else {
	        videoView.seekTo(position);
	        mc.hide();
		}     
		_didResume = true;
    }
	
	private boolean _wasPlaying = false;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the resume poller and the save timer while paused. Only onPrepared creates
		// updateTime again.
		handler.removeCallbacks(waitForResume);
		if(updateTime != null) {
			updateTime.cancel();
		}
		updateTime = null;
		
		// Read before pause(), which stops playback.
		_wasPlaying = videoView.isPlaying();
		
		// position stays 0 if pausing or reading the position throws.
		position = 0;
		
		try {
			videoView.pause();
			position = videoView.getCurrentPosition();
		} catch(Exception e) {
			
		}
		
		// When the activity is only being backgrounded, it starts the kill timer (stopped again in
		// onResume) and shows the controller with the current play or pause state.
		if(!isFinishing()) {
			ScreenManager.getInstance().startKillAppTimer(this);
			mc.show( 0 );
			mc.updatePausePlay();
		}
	}
	

	public void moveControls( int orientation ) {
		RelativeLayout v = (RelativeLayout)findViewById( R.id.videoview_container );
		FrameLayout fl = (FrameLayout)v.findViewWithTag( "ControlsBottomPad" );
		if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
			// The ControlsBottomPad frame gets a height of 230 converted pixels in portrait and 25
			// in landscape, which moves the controls up or down.
			fl.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, Global.getPx( 230 ), 0 ) );
		} else {
			fl.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, Global.getPx( 25 ), 0 ) );
		}
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		
		// Saves the position before handling the change.
		saveScreenState();
		
		// we don't kill the activity, just resize it for the new orientation
		super.onConfigurationChanged( newConfig );	
		moveControls( newConfig.orientation );

	}

	@Override
	public void success( String ID ) {
		// Result of a login callback: hides the loader and shows a success toast.
		showLoadingScreen(false);
		Logger.write("BwainPOPLoginLogout", "Success: " + ID);
		Toast toast = Toast.makeText( this, Global.getStr("login_successful_again_message"), Toast.LENGTH_LONG );
		toast.show();

	}

	@Override
	public void failure( String ID ) {
		showLoadingScreen(false);
		Logger.write("BwainPOPLoginLogout", "Failure: " + ID);
		
		// Appends ProfileManager's message, or the unknown-error text when that message is null.
		Toast toast = Toast.makeText( this, Global.getStr("error_could_not_log_back_in") + (ProfileManager.getInstance().message != null ? ProfileManager.getInstance().message : Global.getStr("error_unknown_message")), Toast.LENGTH_LONG );
		toast.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the player only when finishing, so an activity that is stopped but kept alive
		// can still resume from position.
		if(isFinishing()) {
			videoView.stopPlayback();
			Logger.write("BwainPOPLife", "onStop and finishing: " + this );
		} else {
			Logger.write("BwainPOPLife", "onStop: " + this );
		}
		// Records this activity and the stop time for code that checks the last stopped screen.
		Global.lastStopped = this;
		Global.lastStoppedTime = System.currentTimeMillis();
		
	}

}
