/*
 * Holds an integer rectangle with a relative flag and two static helpers that scale it through
 * DeviceManager. transformToReal also offsets by the screen origin and maps y through
 * DeviceManager.getY, while transformToRelative only scales all four values. Both return a new
 * rect with relative false and leave the input untouched.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class CGRect {

	public int x;
	public int y;
	public int w;
	public int h;
	
	public boolean relative;
	
	public CGRect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.relative = false;
	}
	
	public CGRect(int x, int y, int w, int h, boolean relative) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.relative = relative;
	}

	public static CGRect transformToReal(CGRect rect) {

		int sx = DeviceManager.screenX;
		int sy = DeviceManager.screenY;

		CGRect newRect = new CGRect(sx + DeviceManager.scale(rect.x), sy + DeviceManager.getY(rect.y), DeviceManager.scale(rect.w), DeviceManager.scale(rect.h));
		return newRect;
	}

	public static CGRect transformToRelative(CGRect rect) {
		CGRect newRect = new CGRect(DeviceManager.scale(rect.x), DeviceManager.scale(rect.y), DeviceManager.scale(rect.w), DeviceManager.scale(rect.h));
		return newRect;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + w + ", " + h + ")";
	}
}
