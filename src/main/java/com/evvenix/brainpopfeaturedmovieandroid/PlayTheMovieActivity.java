/*
 * Plays a movie in a VideoView, taking the URL from the current history item (the about-us movie
 * or the current topic's movie), and shows an end screen with a replay button when playback
 * completes. onCreate picks the header and the navigation buttons from that item and from login
 * and upgrade state, then either starts playback or, for an item marked finished, goes straight to
 * the end screen. The playback position is kept in two places: the history item, through
 * setMovieData, and the position field, which onPause records and onResume restores. The
 * waitForResume runnable polls every 100 ms until playback visibly moves, then hides the loading
 * screen. ProgressBack can instead download a file to external storage on a background thread and
 * play it from there.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayTheMovieActivity extends EvveNixActivity implements EvveNixControllerInterface {

	VideoView	videoView;
	/**
	 * Playback offset in milliseconds, captured in onPause and used by onResume and waitForResume.
	 */
	int	position = 0;
	/**
	 * Set only by startMovie; the replay button seeks the existing video when true and calls
	 * startMovie when false.
	 */
	private boolean	_playedMovie = false;
	/**
	 * Whether playback was running at the last onPause, so onResume knows to restart it.
	 */
	private boolean _wasPlaying = false;
	EvveNixMediaController mc;
	public Handler	handler = new Handler();
	public String fileUrl;

	
	/**
	 * Hides the loading screen once playback has moved clearly away from the saved position,
	 * otherwise re-posts itself. With position 5000: pos 5150 while playing hides it, pos 4400
	 * hides it (5000 - 4400 = 600 > 500), and pos 5050 polls again in 100 ms.
	 */
	public Runnable	waitForResume = new Runnable() {
		@Override
		public void run() {
			
			int pos = 0;
			if(videoView != null)
				pos = videoView.getCurrentPosition();
			
			if( (pos > position + 100 && videoView.isPlaying() ) || position - pos > 500) {
				showLoadingScreen(false);
			} else {
				handler.postDelayed(waitForResume,100);
			}
		}
	};
	
	private int savedHeight = 0;
	private float savedWeight = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Logger.write("Saved height = " + savedHeight);

		// A null history item is handled as a regular topic movie throughout this class.
		ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
		boolean isAboutUs = false;
		if( data == null ) {
			isAboutUs = false;
		} else {
			isAboutUs = "about_us_movie".equals(data.screen);
		}
		
		setButton(0,"main_menu");
		
		// Add the features common to all activities.
		loadContent(R.id.playthemovie_layout,R.layout.playthemovie_layout);
		

		ImageView	pb = (ImageView) findViewById(R.id.playthemovie_loader);
        Global.setupLoadingView(pb);
        Global.setPosition(pb,265,265,70,70);
		
		videoView = (VideoView) findViewById(R.id.playthemovie_videoview);
		mc = new EvveNixMediaController(this,videoView);
		mc.setControllerInterface(this);
		EvveNixMediaController.addControls(this,R.id.playthemovie_videocontainer,mc,R.drawable.all_button_fullscreen);

		// The about-us branch offers browse_movies in slot 2 when the item came from free movies
		// or is null, and free_movies otherwise.
		if( isAboutUs ) {
			
			setHeader("play_the_movie");
			setButton(1,"more_evvenix");
			if( data == null ) {
				setButton(2,"browse_movies");
			} else {
				if( data.cameFromFreeMovies ) {
					setButton(2,"browse_movies");
				} else {
					setButton(2,"free_movies");
				}
			}
			
			Global.getBreadCrumbTrail(R.id.playthemovie_breadcrumb,this, isAboutUs);
		} else {
			
			// Slot 2 shows free_movies for items from free movies. Guests without the full upgrade
			// get todays_movies with the explorer upgrade and browse_movies without it. Everyone
			// else gets related_movies.
			setHeader(data != null && data.isFeatured ? "featured_movie" : "play_the_movie");
			setButton(1,"take_the_quiz");
			if( data == null ) {
				if( !ProfileManager.getInstance().loggedIn && !UpgradeManager.getInstance().hasFull ) {
					if( UpgradeManager.getInstance().hasExplorer ) {
						setButton(2,"todays_movies");
					} else {
						setButton(2,"browse_movies");
					}
				} else {
					setButton(2,"related_movies");
				}
			} else {		
				if( data.cameFromFreeMovies ) {
					setButton(2,"free_movies");
				} else if( !ProfileManager.getInstance().loggedIn && !UpgradeManager.getInstance().hasFull ){
					if( UpgradeManager.getInstance().hasExplorer ) {
						setButton(2,"todays_movies");
					} else {
						setButton(2,"browse_movies");
					}					
				} else {
					setButton(2,"related_movies");
				}
			}
			
			Global.getBreadCrumbTrail(R.id.playthemovie_breadcrumb,this);
		}
		
		setButton(3,"search");
		
		// A finished item shows the end screen without loading the video, so _playedMovie stays
		// false and replay goes through startMovie.
		if( data == null  ) {
			startMovie();
		} else {
			if( data.isFinished == false) {
				startMovie();
			} else {
				showProgression(false);
				finishedMovie();
			}
		}
	}
	
	public void startMovie() {
		
		ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
		String movieUrl = "";
		
		if( data == null ) {
			movieUrl = ContentManager.getInstance().content.currentTopic.movieUrl;
		} else {
			if( "about_us_movie".equals(data.screen) ) {
				movieUrl = ContentManager.getInstance().content.basicContent.aboutUsUrl;
			} else {
				movieUrl = ContentManager.getInstance().content.currentTopic.movieUrl;
			}
		}
		
		Uri video = Uri.parse(movieUrl);
		
		Logger.write("Starting movie with url " + movieUrl );
		
		Logger.write("BwainPOPVideo", "Starting to load video " + movieUrl);

		// Taps inside the 600 by 600 area, scaled by Global.getPx, toggle the controller. Every
		// touch event is consumed.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
					if( event.getAction() == MotionEvent.ACTION_DOWN) {
						if( event.getX() > 0 && event.getY() > 0 && event.getX() < Global.getPx(600) && event.getY() < Global.getPx(600)) {
							mc.toggleController();
						}
						return true;
					}
					return true;
				}
			});
			
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
  			
  			@Override
  			public void onCompletion(MediaPlayer mp) {
  				finishedMovie();
  				
  				Logger.write("BwainPOP", "Finished playing movie");
  			}
  		});

		// Only MEDIA_ERROR_SERVER_DIED shows a dialog; other errors just hide the spinner.
		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
		
				switch(what) {
				
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						error(Global.getStr("video_playback_error_dialog_title"),
						Global.getStr("error_dialog_video_playback_error_server_message"));
						
						break;
						
					default:
						break;
				}
				
				
				showProgression(false);
				
				return true;
			}
		});

	
  		// Repeats the seek to the saved movieTime once the media is prepared, hides the spinner
  		// and enables the controller.
  		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
				videoView.seekTo( data != null ? data.movieTime : 0 );
				showProgression(false);
				mc.setEnabled(true);
				Global.trackPage("");
			}	
  		});
  		
		videoView.setVideoURI(video);
		videoView.seekTo( data != null ? data.movieTime : 0 );
		
	    videoView.start();
	    
	    Logger.write("STARTING VIDEO");
	    
	    // The spinner stays up until onPrepared or onError hides it.
	    showProgression(true);
	    
	    _playedMovie = true;
	    mc.setEnabled( true );
	}

	@Override 
	protected void onDestroy() {		
		super.onDestroy();
	}
	
    @Override
    protected void onResume() {
        super.onResume(); 

        if( _wasPlaying ) {
        	
        	mc.hide();
        	videoView.seekTo( position );
        	videoView.start();
  
        	// Covers the restart with the loading screen until waitForResume sees the position
        	// move.
        	showLoadingScreen(true);
        	handler.postDelayed(waitForResume,100);
        	
        	Logger.write("wasPlaying, so starting video");
        	
        } else {
        	videoView.seekTo( position );
        	mc.hide();
        }

    }
	
    @Override
    protected void onPause() {
    	
    	super.onPause();

    	// Drops any pending poll so it does not run while the activity is paused.
    	handler.removeCallbacks(waitForResume);
    	// Read before pause(), which would make isPlaying false.
    	_wasPlaying = videoView.isPlaying();
    	// Zeroed first so that an exception from pause or getCurrentPosition leaves 0 rather than
    	// a stale offset.
    	position = 0;
    	try {
    		videoView.pause();
    		position = videoView.getCurrentPosition();
    	} catch( Exception e ) { }

    	// When the activity is only pausing, the controller is shown without a timeout and its
    	// play/pause icon is refreshed.
    	if( this.isFinishing() == false ) {
    		mc.show(0);
    		mc.updatePausePlay();
    	}
    }
    
    @Override
    public void onStop() {
    	
    	super.onStop();
    	// Playback is released only when the activity is going away for good, so a plain stop can
    	// resume later.
    	if( this.isFinishing() ) {
    		videoView.stopPlayback();
    	}
    }
	
	
    
	/**
	 * Also sets blockEvents: true while the spinner is visible, false once it is hidden.
	 */
	public void showProgression( boolean show ) {

		ImageView pb = (ImageView) findViewById(R.id.playthemovie_loader);
		
		if( show ) {
			blockEvents = true;
			Global.setupLoadingView(pb);
			pb.setVisibility(View.VISIBLE);
			
			Logger.write("Setting pb position");
		} else {
			blockEvents = false;
			pb.clearAnimation();
			pb.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void showLoadingScreen( boolean show ) {
		
		// The spinner is hidden first so it never shows on top of the loading screen.
		showProgression(false);
		super.showLoadingScreen(show);
	}
	
	/**
	 * Resets the stored time to 0 and marks the item finished, so that returning to it opens the
	 * end screen.
	 */
	public void finishedMovie() {
		
		ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
		if( data != null )
			data.setMovieData(0, true);
		
		mc.hide();
		
		ImageView background = new ImageView(this);
		background.setBackgroundResource(R.drawable.all_background_endscreen);
		Global.setPosition(background,0,0,600,600);
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setFillAfter(true);
		alpha.setStartTime(0);
		alpha.setDuration(400);
		background.startAnimation(alpha);
		// Ids 99 and 100 let the replay handler find and remove both overlays from the container.
		background.setId(99);
		
		RelativeLayout	r = (RelativeLayout) findViewById(R.id.playthemovie_videocontainer);
		r.addView(background);
		
		final ImageButton	replay = new ImageButton(this);
		replay.setBackgroundResource( Global.getLanguageDrawable("button_replay_the_movie") );
		Global.setPosition(replay,75,102,450,396);
		
		// The pivot (225, 198) is the centre of the 450 by 396 button, so it grows from its
		// middle. The 800 ms offset starts it after the background's 400 ms fade.
		ScaleAnimation scale = new ScaleAnimation(0,1,0,1,Global.getPx(225),Global.getPx(198));
		EvveNixOvershootInterpolator interpolator = new EvveNixOvershootInterpolator(1.1f);
		scale.setInterpolator(interpolator);
		scale.setFillAfter(true);
		scale.setStartOffset(800);
		scale.setDuration(400);
		replay.startAnimation(scale);
		replay.setId(100);
		replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				Global.getInstance().playClick();
				
				RelativeLayout	r = (RelativeLayout) findViewById(R.id.playthemovie_videocontainer);
				View background = r.findViewById(99);
				View replay = r.findViewById(100);
				r.removeView(background);
				r.removeView(replay);
				
				if( _playedMovie ) {
					videoView.seekTo(0);
					videoView.start();	
				} else {
					startMovie();
				}
			}
		});
		
		r.addView(replay);
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void fullscreen() {
		
		gotoZoomPlayer();
	}
	
	@Override
	public void tryingLeave() {
		
		videoView.pause();
	}

	@Override
	public void cancelLeave() {
		
		videoView.start();
	}
	
	/**
	 * Leaving needs no confirmation only while paused. tryingLeave pauses during the confirmation
	 * and cancelLeave resumes.
	 */
	@Override
	public boolean canLeave() {
		return !videoView.isPlaying();
	}
	
	@Override
	public String leaveTitle() {
		return Global.getStr("confirm_exit_evvenix_movie_title");
	}
	
	@Override
	public String leaveDescription() {
		return Global.getStr("confirm_exit_evvenix_movie_message");
	}

	/**
	 * Stores the current position with finished set to false, so the next screen can resume from
	 * it.
	 */
	@Override
	public void saveScreenState() {
		
		ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
		if( data != null )
			data.setMovieData(videoView.getCurrentPosition(), false);
	}
	
/**
 * Saves the position first so the zoom activity can continue from it, flags ScreenManager for a
 * new screen with a splash, then finishes this activity.
 */
public void gotoZoomPlayer() {
		
		Intent i = null;
		
		saveScreenState();
		
		try {
			i = new Intent(this,Class.forName("com.evvenix.brainpopfeaturedmovieandroid.PlayTheMovieZoomActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		ScreenManager.getInstance().startingNewScreen = true;
		ScreenManager.getInstance().doSplash = true;
		startActivity(i);	
		finish();
	}

	public int getTestDelay() {
		
		// Result in milliseconds. A random value of 37 gives 7 * 1000 + 1000 = 8000; non-negative
		// values give 1000 to 10000.
		return Global.getRndInt() % 10 * 1000 + 1000;
	}
	
	/**
	 * Writes the download to the Video folder on external storage and points fileUrl at it. Any
	 * exception is printed and leaves fileUrl null.
	 */
	public void DownloadFile(String fileURL, String fileName) {
	    try {

	    	String RootDir = android.os.Environment.getExternalStorageDirectory() + File.separator +"Video";
	    	File RootFile=new File(RootDir);
	    	// mkdir creates only the last folder and does nothing if it already exists.
	    	RootFile.mkdir();
	    	Log.d("DONE", "DOWNLOADING TO " + RootDir);
            URL url = new URL(fileURL);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();


            FileOutputStream f = new FileOutputStream(new File(RootFile,fileName));
            
            // Assigned before the body is copied, and reset to null by the catch if the copy
            // fails.
            fileUrl = android.os.Environment.getExternalStorageDirectory() + File.separator +"Video" +File.separator + fileName;
            
            
            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) > 0) {
                f.write(buffer,0, len);
            }
            f.close();
            in.close();
            c.disconnect();

	    	Log.d("DONE", "DOWNLOADED TO " + RootDir);
	    	
        } catch (Exception e) {
                e.printStackTrace();
                fileUrl = null;
        }
	}	

	/**
	 * doInBackground runs DownloadFile off the UI thread with the first argument, saving it as
	 * Sample.mp4. onPostExecute then either plays the file or reports an error on the UI thread.
	 */
	class ProgressBack extends AsyncTask<String, String, String> {

		ProgressDialog PD;
		String theFileUrl;
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... url) {
	    	Log.d("DONE", "DOWNLOADING");
	    	 DownloadFile(url[0], "Sample.mp4");
	          return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.d("DONE", "DONE DOWNLOADING");
	    	hideLoading();
	    	// A null fileUrl means DownloadFile threw, so an error dialog is shown instead of
	    	// playback.
	    	if( fileUrl == null ) {
	    		error(Global.getStr("video_playback_error_dialog_title"), Global.getStr("server_error_message"));
	    		return;
	    	}
			Uri uri = Uri.parse(fileUrl);
			videoView.setVideoURI(uri);
		    videoView.start();
		    
		    Logger.write("STARTING VIDEO");
		    
		    showProgression(true);
	    }
	 }		
}
