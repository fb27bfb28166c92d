/*
 * Declares three argument-less callbacks with no return values; the interface keeps no state of
 * its own.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

/**
 * The screen that holds an EvveNixMediaController: told when the controls show or hide, and when
 * the fullscreen button is pressed.
 */
public interface EvveNixControllerInterface {
	public void show();
	public void hide();
	public void fullscreen();
}
