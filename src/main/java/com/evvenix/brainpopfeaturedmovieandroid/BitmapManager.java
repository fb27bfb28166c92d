/*
 * Keeps a list of bitmaps, each paired with the Context that loaded it, and recycles a context's
 * bitmaps when asked. Both bitmap and context are held weakly, so the list does not keep either
 * alive.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapManager {
	private class BitmapReference {
		private WeakReference<Bitmap> bitmapReference;
		private WeakReference<Context> contextReference;
		BitmapReference(Bitmap b,Context c) {
			bitmapReference = new WeakReference<Bitmap>(b);
			contextReference = new WeakReference<Context>(c);
		}
		public Bitmap getBitmap() {
			return bitmapReference.get();
		}
		public Context getContext() {
			return contextReference.get();
		}
	}
	public static final String TAG = "BitmapManager";
	private ArrayList<BitmapReference> _bitmaps = new ArrayList<BitmapReference>();
	/**
	 * Package-private; EvveNixApp creates the single instance.
	 */
	BitmapManager() {}
	
	public void addBitmap(Context context,Bitmap bm) {
		_bitmaps.add(new BitmapReference(bm,context));
	}
	/**
	 * Walks the list backwards so that remove(i) does not shift entries still to be visited. An
	 * entry goes when its context matches or has already been collected; its bitmap is recycled
	 * first if it is still reachable and not yet recycled.
	 */
	public void recycleBitmapsForContext(Context context) {
		Logger.write(TAG,"Bitmaps before: "+_bitmaps.size());
		for (int i=_bitmaps.size()-1;i>-1;i--) {
			BitmapReference b = _bitmaps.get(i);
			Context c = b.getContext();
			boolean shouldRemove = false;
			if (c!=null) {
				if (c.equals(context)) {
					shouldRemove = true;
				}
			} else { 
				shouldRemove = true;
			}
			if (shouldRemove) {
				Bitmap bm = b.getBitmap();
				if (bm!=null) {
					if (!bm.isRecycled()) {
						bm.recycle();
					} 
				}
				_bitmaps.remove(i);
			}
		}
		Logger.write(TAG,"Bitmaps after: "+_bitmaps.size());
	}
}
