// Stand-in for Google Analytics v3's Tracker: nothing is sent; a hit is only logged.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

import com.evvenix.brainpopfeaturedmovieandroid.Logger;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Logger.write("Analytics", "would send " + hit);
	}
}
