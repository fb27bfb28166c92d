/*
 * A single no-argument callback, so the outcome itself is never passed.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

/**
 * Told by an ImagePreloader when its bitmap has finished loading, whatever the outcome.
 */
public interface ImagePreloadingHandler {
	public void handlePreloadingResult();
}
