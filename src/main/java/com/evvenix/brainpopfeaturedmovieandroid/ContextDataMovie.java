/*
 * History entry for a movie screen. It adds playback time, a finished flag and whether the user
 * came from free movies; both constructors reset all three.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextDataMovie extends ContextDataItem
{
	public boolean isFinished;
	public int movieTime;
	public boolean cameFromFreeMovies;
	
	ContextDataMovie(String screen, Item item, boolean isFeatured, boolean usesPath)
	{
		super(screen, item, isFeatured, usesPath);
		isFinished = false;
		movieTime = 0;
		cameFromFreeMovies = false;
	}

	ContextDataMovie(ContextDataItem d)
	{
		super(d);
		isFinished = false;
		movieTime = 0;
		cameFromFreeMovies = false;
	}
	
	public void setMovieData(int movieTime, boolean isFinished, boolean cameFromFreeMovies)
	{
		this.cameFromFreeMovies = cameFromFreeMovies;
		this.movieTime = movieTime;
		this.isFinished = isFinished;
	}
	
	/**
	 * Updates the time and finished state while keeping the stored cameFromFreeMovies value.
	 */
	public void setMovieData(int movieTime, boolean isFinished)
	{
		setMovieData(movieTime, isFinished, cameFromFreeMovies);			
	}	
}
