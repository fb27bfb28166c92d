/*
 * Splits the end of a request into success and failure callbacks, each receiving only the
 * request's ID string.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

/**
 * Told how a request ended. The ID names the request, for example "Login", "DeviceInfo" or
 * "Index".
 */
public interface LoadCallback {
	public void success(String ID);
	public void failure(String ID);
}
