/*
 * Shows the free movies as a horizontal strip of seven cells, each with a header image and three
 * movie columns, covering 21 entries of the content's freeMovies list. The custom scroll view
 * reports each scroll change to scrolling, which turns the left edge into a movie slot and asks
 * the slot and its neighbours to load. loadImage sends a slot to its cell, which builds that
 * column's views and starts AQuery downloads for the preview and the icon. The preview's result
 * arrives in doCallback, which records the column state in imageLoaded. Touching a preview or its
 * bottom bar highlights the bar, and a release inside opens the movie. When the activity stops
 * while finishing, every cell recycles its bitmaps and drops its view arrays.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.net.HttpURLConnection;

public class FreeMoviesActivity extends EvveNixActivity {
	
/**
 * Activity to show the Free Movies subject.  
 *
 * The positions were designed for a larger original, so most of them
 * are scaled by 2/3 to accomodate this.
 *
 * It is basically a horizontal scroll view, and the tricky part is to load
 * the movie previews depending on the scroll position.  
 *
 * There is a callback from the scroll view that lets us do this.  Then we
 * decode the image bitmaps.
 */
		
	public class FreeMoviesCell extends RelativeLayout {
		
		/**
		 * Column load states. loadImage starts a download only from IDLE or FAILED, so a failed
		 * column is tried again on a later scroll.
		 */
		public static final int SUCCESS = 0;
		public static final int FAILED = 1;
		public static final int LOADING = 2;
		public static final int IDLE = 3;
		
		public boolean blockLoaded = false;			// indicates that some topic is loaded in this block
		public int imageLoaded[] = new int[3];		// load state per column: SUCCESS, FAILED, LOADING or IDLE	

		/**
		 * Created with the cell, so delayed highlight runnables run on the thread that built it.
		 * All three columns share this handler, so removeCallbacksAndMessages(null) cancels a
		 * pending highlight for any column of the cell.
		 */
		Handler timerHandler = new Handler();
		/**
		 * Shared by the three columns of the cell, not kept per column.
		 */
		boolean waiting = false;					// a touch down is waiting to show the pressed state
		Context context;
		   
		/**
		 * Ranges over 0..6. It picks this cell's header quadruple in positions and its movies
		 * index*3 to index*3+2.
		 */
		public int index;
			
		// The cell is composed of the header and columns.
		
		// header
	    private final ImageView headerBackImage;
	    private final ImageView headerImage;
	      
	    // columns
		private final BitmapAjaxCallback callbacks[] = new BitmapAjaxCallback[3];
		private ImageView moviePreviews[] = new ImageView[3];			// These get cleared to avoid memory leaks
		private ProgressBar moviePreviewProgressBars[] = new ProgressBar[3];
		private ImageView icons[] = new ImageView[3];					// These get cleared to avoid memory leaks
		private ProgressBar iconProgressBars[] = new ProgressBar[3];
		private View backs[] = new View[3];
		private ImageView bottomBackDisks[] = new ImageView[3];			// These get cleared to avoid memory leaks
		private View bottomBacks[] = new View[3];
		/**
		 * Transparent views laid over each preview. They take touches for the column.
		 */
		private View screenshotCovers[]	= new View[3];
		private TextView titles[] = new TextView[3];
		   
		protected FreeMoviesCell(int index, Context context) {
			super(context);
			
			this.context = context;
			this.index = index;
			// Each cell is 1568 wide and placed every 1572 units, leaving a 4-unit gap between
			// cells. Cell 6 starts at 9432 and ends at 11000.
			Global.setPosition(this, 1572*index, 0, 1568, 638);
					        
			// Header
			headerBackImage = new ImageView(context);
		    Global.setPosition(headerBackImage, 0, 0, 1568, 136);
		    headerBackImage.setImageResource(Global.getLanguageDrawable("header_free_movies_background"));
		    headerBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    addView(headerBackImage);
		    
		    headerImage = new ImageView(context);
		    // Reads quadruple index as x, y, width, height, and the int cast truncates. For cell
		    // 0, 33*0.6666666 is about 21.99 and becomes 21, and 941 becomes 627.
		    Global.setPosition(headerImage, 
		    				   (int)(positions[4*index]*0.6666666f),
		    				   (int)(positions[4*index + 1]*0.6666666f),
		    				   (int)(positions[4*index + 2]*0.6666666f),
		    				   (int)(positions[4*index + 3]*0.6666666f));
			// The decode size uses the unscaled width and height times Global.getScalingFactor(),
			// not the 2/3 values used for the view.
			Global.setScaledBitmap(context, headerImage, "header_free_" + Global.getSubjectImageName(index) + "_compact", Global.language, (int)(positions[4*index + 2]*Global.getScalingFactor()), (int)(positions[4*index + 3]*Global.getScalingFactor()));
		    headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    addView(headerImage);
		   
		    // Column i starts at i*524 and is 520 wide, so the columns sit at 0, 524 and 1048, and
		    // the last one ends at 1568, the cell width.
		    for(int i=0;i<3;i++) {
		    	backs[i] = new View(context);
		    	// Same rectangle as the preview and cover added later, so this coloured panel
		    	// shows until a preview arrives.
		    	Global.setPosition(backs[i], i*524, 140, 520, 390);
		        backs[i].setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.header));
		        addView(backs[i]);
		        
		        LinearLayout titleBox = Global.getLinearLayout(context, 100, 100, 0, LinearLayout.HORIZONTAL);
		        titleBox.setGravity(Gravity.CENTER_VERTICAL);

		        bottomBacks[i] = new View(context);
		    	Global.setPosition(bottomBacks[i], i*524, 534, 520, 104);
		    	bottomBacks[i].setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.free_back));   
		    	
		    	addView(bottomBacks[i]);
		    	
		    	bottomBackDisks[i] = new ImageView(context);
		    	
		        Global.setPosition(bottomBackDisks[i], i*524 + 12, 552, 74, 74);
		        bottomBackDisks[i].setImageResource(R.drawable.all_background_free_movies_disk);
		        bottomBackDisks[i].setScaleType(ImageView.ScaleType.FIT_XY);
		        addView(bottomBackDisks[i]);
		        
		       	titles[i] = new TextView(context);
		       	titles[i].setTypeface(Global.interstate_black, Typeface.NORMAL);
		       	titles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(34));
		       	titles[i].setGravity(Gravity.CENTER_VERTICAL);
		       	titles[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		       	titles[i].setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.freemovies_title));
		       	// The movie index is index*3+i, so cell 6 column 2 reads entry 20, and freeMovies
		       	// needs at least 21 entries here.
		       	titles[i].setText(ContentManager.getInstance().content.freeMovies.get(index*3+i).title.toUpperCase());
		       	titleBox.addView(titles[i]);
			    // The title box starts 97 units into the column, to the right of the 74-unit disk
			    // at offset 12.
			    Global.setPosition(titleBox, i*524 + 97, 534, 408, 104);
		        addView(titleBox);
		        
		        // Every column starts IDLE, so the first scrolling call can start its load.
		        imageLoaded[i] = FreeMoviesCell.IDLE;	        
		    }
		}
		
		public void clearImage(ImageView im) {
	        removeView(im);
	        release(im);
		}
		
		/**
		 * Called from onStop only when finishing. clearImage runs on the arrays before they are
		 * nulled. After this, loadImage, doCallback or releaseImageData on this cell would
		 * dereference null arrays.
		 */
		public void clear() {
		    for(int i=0;i<3;i++) {
		    	clearImage(icons[i]);
		        clearImage(moviePreviews[i]);
		        clearImage(bottomBackDisks[i]);
		        
		        if (screenshotCovers[i] != null) {
		        	// The cover stays attached but loses any colour.
		        	screenshotCovers[i].setBackgroundColor(Color.TRANSPARENT);
		        }

		        callbacks[i] = null;	        
		    }
			
		    backs = null;
		    moviePreviews = null;
		    moviePreviewProgressBars = null;
		    icons = null;
		    iconProgressBars = null;
		    bottomBacks = null;
		    bottomBackDisks = null;
		    titles = null;
			
		    clearImage(headerBackImage);
		    clearImage(headerImage);
		}
		
		/**
		 * Repeated scroll events while a column is LOADING or has reached SUCCESS do nothing, so a
		 * column's views are built once per successful load. After FAILED, setImageData builds
		 * them again.
		 */
		public void loadImage(int pos) {
			if (imageLoaded[pos] != FreeMoviesCell.LOADING && imageLoaded[pos] != FreeMoviesCell.SUCCESS ) {
				imageLoaded[pos] = FreeMoviesCell.LOADING;
				setImageData(pos);
			}
		}
		
		// Loaded images are kept until the cell is cleared
		public void unloadImage(int pos) {
		}

	    /**
	     * A null ImageView only recycles the bitmap and returns. imageLoaded is left unchanged.
	     */
	    public void doCallback(String url, ImageView iv, Bitmap bm, AjaxStatus status, int pos) {
	    	if (iv == null) {
	    		Logger.write("BwainPOPBitmapManager","iv was null for " + url);
	    		if (bm != null) {
		    		Logger.write("BwainPOPBitmapManager","bm is being recycled " + url);
	    			bm.recycle();
	    		}
	    		return;
	    	}
	    	
	        Logger.write("BwainPOPBitmapManager","FreeMovies: callback for " + url + " with status " + status.getCode() + " bitmap = " + bm + " iv = " + iv + " index = " + index + "," + pos);

	        // Only HTTP 200 counts as success. Any other code marks the column FAILED and removes
	        // its views.
	        if (status.getCode() == HttpURLConnection.HTTP_OK) {
	        	
	        	if (moviePreviews[pos] != null) {
		            imageLoaded[pos] = FreeMoviesCell.SUCCESS;
		            
		            int dstWidth = Global.getPx(520);
		            int dstHeight = Global.getPx(390);

		            // Scales only when getPx maps 520 design units below 520. For example, with a
		            // result of 347 the bitmap is redrawn at 347 by getPx(390), and the downloaded
		            // one is recycled.
		            if( dstWidth < 520 ) { 
		                Logger.write("BwainPOPBitmapManager","Resizing bitmap to " + dstWidth + ", " + dstHeight);
		            	moviePreviews[pos].setImageBitmap(Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true));
		            	bm.recycle();
		            } else {
		            	moviePreviews[pos].setImageBitmap(bm);
		            }
	        	}
	            
	            // The preview progress bar is hidden even when the preview view is gone.
	            if (moviePreviewProgressBars[pos] != null) {
	            	moviePreviewProgressBars[pos].setVisibility(View.GONE);
	            }	            
	        } else {
	        	imageLoaded[pos] = FreeMoviesCell.FAILED;
	        	releaseImageData(pos);
	        }
	    }
	    
	    /**
	     * Removes all five column views and recycles the preview and icon bitmaps. It nulls the
	     * progress bars so showLoadingScreen skips them. The recycled image views stay referenced
	     * until setImageData replaces them.
	     */
	    public void releaseImageData(int i) {
	        removeView(moviePreviews[i]);
	        removeView(moviePreviewProgressBars[i]);
	        removeView(icons[i]);
	        removeView(iconProgressBars[i]);
	        removeView(screenshotCovers[i]);
	    	
	        release(moviePreviews[i]);
	        release(icons[i]);

	        moviePreviewProgressBars[i] = null;
	        iconProgressBars[i] = null;
	        
	        if (Global.MANUAL_GC) {
	        	System.gc();
	        }	        
	    }
	    
	    /**
	     * Expects the drawable to be a BitmapDrawable or null. Any other drawable type throws
	     * ClassCastException at the cast.
	     */
	    public void release(ImageView v) {
	    	if (v != null) {
		    	BitmapDrawable bd = (BitmapDrawable) v.getDrawable();
		    	if (bd != null) {
		    		Bitmap bm = bd.getBitmap();
		    		if (bm != null) {
		    			bm.recycle();
		    		}
		    	}
	    	}
	    }

		/**
		 * Builds the column's views and starts both downloads. Each column gets its own callback
		 * so doCallback learns which column finished. callbacks[i] keeps it referenced while the
		 * load runs.
		 */
		public void setImageData(final int i) {
	        // Each case captures a fixed column number, so doCallback receives the right pos.
	        switch(i) {
	            case 0: callbacks[0]=new BitmapAjaxCallback(){
	                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	                	doCallback(url, iv, bm, status, 0);
	                }
	            };
	            break;
	            case 1: callbacks[1]=new BitmapAjaxCallback(){
	                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	                	doCallback(url, iv, bm, status, 1);
	                }
	            };
	            break;
	            case 2: callbacks[2]=new BitmapAjaxCallback(){
	                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	                	doCallback(url, iv, bm, status, 2);
	                }
	            };
	            break;
	        }
	        
	        moviePreviews[i] = new ImageView(context);
	        Global.setPosition(moviePreviews[i], i*524, 140, 520, 390);
	        addView(moviePreviews[i]);
	        
	        // Added after the preview so it lies on top and receives the touches over it.
	        screenshotCovers[i] = new View(context);
	        Global.setPosition(screenshotCovers[i], i*524, 140, 520, 390);
	        screenshotCovers[i].setBackgroundColor(Color.TRANSPARENT);
	        addView(screenshotCovers[i]);
	        
	        // One listener serves both the cover and the bottom bar of column i.
	        OnTouchListener listener = new View.OnTouchListener() {
	  
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = true;
					
					float x = event.getX();
					float y = event.getY();
					
					Logger.write("Event, code = " + event.getAction());
					
					Rect visibleRect = new Rect();
					// Touches are tested against the part of the view currently visible in its own
					// coordinates. A finger moving off the view, or the view scrolled out of
					// sight, counts as outside.
					v.getLocalVisibleRect(visibleRect);
					boolean inside = visibleRect.contains((int)x, (int)y);
	
					Logger.write("Event, code = " + event.getAction());

					// A press inside highlights the bar only after 100 ms. A down followed within
					// that time by a cancel, such as when the scroll view takes over the gesture,
					// clears waiting and removes the runnable before it fires.
					if (event.getAction() == MotionEvent.ACTION_DOWN && inside) {
						waiting = true;
						Runnable r = new Runnable() {
							@Override
							public void run() {
								bottomBacks[i].setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.free_back_pressed)); 	
			                    waiting = false;
							}
						};
						timerHandler.postDelayed(r, 100);
					} else {
						// While a highlight is pending, moves inside are swallowed. Leaving the
						// area, up or cancel end the wait, drop the cell's pending messages and
						// fall through to set the colour directly. A tap with up at 50 ms never
						// shows the pressed colour but still opens the movie.
						if (waiting) {			
							if (!inside) {
								waiting = false;
							}
							
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
								waiting = false;
							}
							
							if (waiting) return consumed; // swallow
							timerHandler.removeCallbacksAndMessages(null);
						}
		
						
						// The bar is pressed only for a move or down inside. Up, cancel and other
						// actions show the normal colour.
						boolean down = false;
						if (event.getAction() == MotionEvent.ACTION_CANCEL)	down = false;
						if (event.getAction() == MotionEvent.ACTION_UP) down = false;
						if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) down = inside;
						
						if (down) {
							bottomBacks[i].setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.free_back_pressed));    
						} else {    
							bottomBacks[i].setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.free_back));   
						}
						
						// Up inside opens movie index*3+i, and false is returned for that event.
						if (event.getAction() == MotionEvent.ACTION_UP && inside) {		
							Global.getInstance().playClick();
									
							// Opens the movie for this slot. For example, cell 2 column 1 opens
							// movie 7.
							gotoTopic(index*3+i);
							consumed = false;
						}
					}
					
	 				return consumed;
				}		
			};
	
			screenshotCovers[i].setOnTouchListener(listener);
			bottomBacks[i].setOnTouchListener(listener);
				
	        moviePreviewProgressBars[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	        moviePreviewProgressBars[i].setIndeterminateDrawable(getResources().getDrawable(R.drawable.all_evvenix_progress_indeterminate));
	        Global.setPosition(moviePreviewProgressBars[i], i*524+246, 140+176, 40, 40);
	        addView(moviePreviewProgressBars[i]);
	        
	        // Uses the activity's aq, which is null after a finishing onStop. The two false flags
	        // turn off AQuery's memory and file caching for the preview, and the result reaches
	        // doCallback through callbacks[i].
	        aq.id(moviePreviews[i]).progress(moviePreviewProgressBars[i]).image(ContentManager.getInstance().content.freeMovies.get(index*3+i).moviePreviewIconUrl, false, false, 0, 0, callbacks[i]);
	        Logger.write("BwainPOPBitmapManager","Loading image " + ContentManager.getInstance().content.freeMovies.get(index*3+i).moviePreviewIconUrl);

	        icons[i] = new ImageView(context);
	        Global.setPosition(icons[i], i*524 + 9, 534 + 12, 80, 80);
	        addView(icons[i]);	       
	        
	        iconProgressBars[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	        iconProgressBars[i].setIndeterminateDrawable(getResources().getDrawable(R.drawable.all_evvenix_progress_indeterminate));
	        Global.setPosition(iconProgressBars[i], i*524 + 29, 534 + 32, 40, 40);
	        addView(iconProgressBars[i]);
	
	        // The icon load has no callback, so its outcome never changes imageLoaded.
	        aq.id(icons[i]).progress(iconProgressBars[i]).image(ContentManager.getInstance().content.freeMovies.get(index*3+i).iconUrl, false, false);
		}
	}
	
	/**
	 * Seven quadruples of x, y, width and height, one per cell header, in the larger design units
	 * before the 2/3 scaling.
	 */
	private final int[] positions= {33, 36, 941, 129,
									39, 34, 1599, 134,
									43, 42, 938, 122,
									58, 37, 695, 133,
									35, 42, 1428, 122,
									55, 42, 878, 122,
									38, 36, 2008, 136};
	
	
	/**
	 * Copied over positions in onCreate when the language is Mexican.
	 */
	private final int[] positions_mx = 	{33, 15, 912, 160,
										 33, 15, 1878, 159,
										 33, 15, 1460, 159,
										 33, 15, 812, 159,
										 33, 15, 1299, 159,
										 33, 15, 1551, 159,
										 33, 15, 1783, 159};
	
	
	/**
	 * Seven cells give 21 movie slots, and slot p lives in cell p/3, column p%3.
	 */
	private FreeMoviesCell[] list = new FreeMoviesCell[7];
	private RelativeLayout cellHolder;					// This holds the cells
	private EvveNixHorizontalScrollView sv;			// This is the scrollable view

	private AQuery aq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setHeader("free_movies");
		setButton(0, "main_menu");
		setButton(1, "more_evvenix");
		setButton(2, "browse_movies");
		setButton(3, "search");
		
		// Must run before the cells are constructed, because the FreeMoviesCell constructor reads
		// positions. The final array still allows its contents to be overwritten.
		if (Global.isLanguage(Global.LanguageMexican)) {
			for(int i=0;i<28;i++) {
				positions[i] = positions_mx[i];
			}
		}
		
		loadContent(R.id.freemovies_layout, R.layout.freemovies_layout);

		LinearLayout content = (LinearLayout)findViewById(R.id.freemovies_layout);
		
		sv = new EvveNixHorizontalScrollView(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sv.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.border));
		sv.setFadingEdgeLength(0);
		content.addView(sv);

		// Seven cells at 1572 units each make 11004. Subtracting the trailing 4-unit gap leaves
		// 11000, the right edge of cell 6.
		cellHolder = Global.getRelativeLayout(this, Global.getPx(11004)-Global.getPx(4), Global.getPx(638), 0);// -4 gets rid of the gap
		sv.addView(cellHolder);

		// Create the cells
		for(int i=0;i<7;i++) {
			list[i] = new FreeMoviesCell(i, this);					   
		}
		for(int i=0;i<7;i++) {
			cellHolder.addView(list[i]);
		}	
		
		// Loads the slots visible at the start, since the scroll view reports nothing until it
		// moves. With l=0 the slot is 0, so slots 0 and 1 load, and -1 is dropped by the range
		// check.
		scrolling(0, 0, 0, 0);
	}
    
	// Used to determine which image blocks to load or to release
    // We get called every time soemthing scrolls
    // Then we see if we have to load or deload which cells
    public void scrolling(int l, int t, int oldl, int oldt) {
    	// Adds half a column, 262, so the slot changes when a column's midpoint passes the left
    	// edge. With getPx as identity and l=1600, i=1862, so pos is 1, inpos is 290 and the slot
    	// is 3, and slots 2, 3 and 4 load.
    	int i = l+Global.getPx(262);

    	int pos = i/Global.getPx(1572);
    	int inpos = i%Global.getPx(1572);
    	int moviepos = inpos/Global.getPx(524);
    		
    	moviepos += pos*3;
    	// The cell's unloadImage does nothing, so loaded previews stay until clear.
    	unloadImage(moviepos-2);		
    	loadImage(moviepos-1);
    	loadImage(moviepos);
    	loadImage(moviepos+1);
    	unloadImage(moviepos+2);
    }
	
	// Hides the progress bars of the cells while the loading screen is shown
	public void showLoadingScreen(boolean show) {
		// Progress bars are hidden only when the loading screen appears, and they are not shown
		// again when it goes away.
		if (show) {
			for(int i=0;i<7;i++) {
				for(int j=0; j<3;j++) {
					if (list[i].moviePreviewProgressBars[j] != null ) {
						list[i].moviePreviewProgressBars[j].setVisibility(View.GONE);
					}
					if (list[i].iconProgressBars[j] != null) {
						list[i].iconProgressBars[j].setVisibility(View.GONE);
					}
				}
			}
		}
		super.showLoadingScreen(show);
	}
	
	public void loadImage(int pos) {
		// Accepts the 21 slots 0 to 20 and drops the out-of-range neighbours that scrolling asks
		// for at either end.
		if (pos >= 0 && pos <= 20) {
			list[pos/3].loadImage(pos%3);
		}		
	}
	
	public void unloadImage(int pos) {
		if (pos >= 0 && pos <= 20) {
			list[pos/3].unloadImage(pos%3);
		}		
	}
	
	// Want to clear up memory leaks etc cleanup when closing
	public void onStop() {
		super.onStop();
		// A stop that is not finishing keeps all cells and bitmaps, so returning to the screen
		// reuses the loaded previews.
		if (isFinishing()) {
			aq= null;
			for(int i=0;i<7;i++) {
				list[i].clear();
			}
			list = null;
		}
	}

	public void gotoTopic(int topicnr) {
		Content.Topic t = ContentManager.getInstance().content.freeMovies.get(topicnr);
		// The screen state is saved before the movie screen is entered.
		saveScreenState();
		ContextDataMovie data = new ContextDataMovie("play_the_movie",
															 new Item(t.title,
																 t.iconUrl,
																 t.dataUrl),
															 false,
															 false);
		data.cameFromFreeMovies = true;
	    ScreenManager.getInstance().gotoScreen(this, data);
	}
	
	public int localTest() {
		// When getRndInt is non-negative, this picks movie 0 to 20. One time in eight, on
		// getRndInt()%8 == 0, the parent's test runs instead, and otherwise 0 is returned after
		// navigating.
		int movie = Global.getRndInt()%21;
		
		if (Global.getRndInt()%8 == 0) {
			return super.localTest();
		} else {
			Content.Topic t = ContentManager.getInstance().content.freeMovies.get(movie);
			didTest("Going to topic " + t.title);
			gotoTopic(movie);
		}
		
		return 0;
	}

	
	// Reports scroll changes so the visible movie previews get loaded
	public class EvveNixHorizontalScrollView extends HorizontalScrollView {

		public EvveNixHorizontalScrollView(Context context) {
			super(context); 
		}
		
		public EvveNixHorizontalScrollView(Context context, AttributeSet attrs) {
			super(context, attrs); 
		}

		public EvveNixHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle); 
		}
		
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Calls the enclosing activity's scrolling before the superclass handles the change.
			scrolling(l, t, oldl, oldt);
        	super.onScrollChanged(l, t, oldl, oldt);        
        }
	}
	
}
