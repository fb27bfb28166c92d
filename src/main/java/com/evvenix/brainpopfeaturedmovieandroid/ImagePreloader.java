/*
 * Downloads one image URL through AQuery into an off-screen ImageView, keeps the resulting Bitmap
 * and reports progress through a state code. The constructor builds the view and the callback, and
 * load starts the request and marks it LOADING. The callback then sets SUCCESS or FAILURE and
 * notifies the handler. assign ties the preloader to a Context through a weak reference, and
 * release(Context) frees the bitmap only when asked by that same context or with null.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ImagePreloader 
{
    public static final int SUCCESS = 0;    
    public static final int LOADING = 1;    
    public static final int FAILURE = 2;    
    public static final int IDLE = 3;    
    public static final int CANCELLED = 4;    
    public static final String PRELOADING = "Preloading";
	
    /**
     * Set by assign and cleared by the constructor; release leaves it as it is.
     */
    public boolean assigned = false;
    public BitmapAjaxCallback callback = null;
	public ImageView iv = null;
	public String url = null;
	public Bitmap bitmap = null;
	public int state = IDLE;
	private ImagePreloadingHandler _handler = null;
	/**
	 * Weak, so holding a preloader does not keep the assigning Context from being
	 * garbage-collected; getContext then returns null.
	 */
	private WeakReference<Context> _context;
	public int id = -1;
	public Context getContext () {
		return _context == null ? null : _context.get ();
	}
	
	public void assign(Context context) {
		_context = new WeakReference<Context> (context);
		assigned = true;
	}
	
	/**
	 * Returns true only when it released. A null argument releases unconditionally; otherwise the
	 * argument must equal the assigned context.
	 */
	public boolean release (Context context) {
	
       	if (context == null) {
       		Logger.write (Logger.BPOPBM, "trying release for context " + context + "... context = null so do it (for " + getContext() + ")");	
       		release ();
       		return true;
       	}
       	else {
       		if (_context == null) {
       			Logger.write (Logger.BPOPBM, "trying release for context " + context + "... _context = null so DONT do it (for)");
       			return false;
       		}
       		else {
       			if (!context.equals(_context.get())) {
       				Logger.write (Logger.BPOPBM, "trying release for context " + context + "... context != _context so DONT do it (for " + _context.get() + ")");
              		return false;  
       			}
       			else {
       				Logger.write (Logger.BPOPBM, "trying release for context " + context + "... context = _context so do it (for " + _context.get() + ")");
       				release();
       				return true;
       			}
       		}
       	}
    }
    
    /**
     * Recycles the bitmap so its pixel memory is freed at once, so any view still drawing it must
     * have dropped it first. state is not reset here.
     */
    public void release ( ) {
     	url = null;
    	iv = null;
		if (bitmap != null) {
			bitmap.recycle ();
		}
		bitmap = null;
		callback = null;
		_context = null;
        _handler = null;
    }

	public ImagePreloader (Context context, String url, ImagePreloadingHandler handler) {
		_handler = handler;
		this.url = url;
		state = IDLE;
		// This view is only a load target for AQuery and is not added to any layout here.
		iv = new ImageView (context);
		setCallback ();
		assigned = false;
	}
	
	
	public void setCallback () {
		Logger.write (Logger.BPOPBM, "Setting callback for " + this);
		callback = new BitmapAjaxCallback() {
			@Override
			public void callback (String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					Logger.write (Logger.BPOPBM, "AQuery: callback for " + url + " with status " + status.getCode() + " bitmap = " + bm + " iv = " + iv);
					// Only HTTP 200 counts as success. Any other code discards a delivered bitmap
					// and records FAILURE.
					if (status.getCode() == HttpURLConnection.HTTP_OK) {
						ImagePreloader.this.state = SUCCESS;
						ImagePreloader.this.bitmap = bm;
					}
					else {
						if (bm != null) {
							bm.recycle();
						}
						ImagePreloader.this.state = FAILURE;
					}
					
					// The handler gets no arguments, so the result is left in state and bitmap for
					// it to read.
					if (_handler != null) {
						_handler.handlePreloadingResult ();
					}
					
					return;
			}
		};
	}
		
	public void load (AQuery aq) {
		state = LOADING;
		Logger.write (Logger.BPOPBM, "Starting load for " + url + " in imageview " + iv);
		// Both boolean flags are false and the two int arguments are 0; the result arrives in
		// callback.
		aq.id(iv).image(url, false, false, 0, 0, callback);
		return;
	}	
    
};
