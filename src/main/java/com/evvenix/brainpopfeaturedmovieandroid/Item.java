/*
 * Plain holder for a browsable item: either a named topic with icon and data URLs and a
 * subjectIndex of -1, or a subject reference carrying only subjectIndex. A copy constructor
 * duplicates either kind, copying strings when they are not null.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class Item {
		public String iconUrl;
		public String dataUrl;
		public String name;
		public int subjectIndex;
	
		Item (String name, String iconUrl, String dataUrl) {
			this.name = name != null ? new String (name) : null;
			this.iconUrl = iconUrl != null ? new String (iconUrl) : null;
			this.dataUrl = dataUrl != null ? new String (dataUrl) : null;
			this.subjectIndex = -1;
		}
		
		/**
		 * Builds a subject-only reference; the name and URLs stay null.
		 */
		Item (int subjectIndex) {
			this.subjectIndex = subjectIndex;
			name = null;
			dataUrl = null;
			iconUrl = null;
		}
		
		
		Item (Item c) {
			this.subjectIndex = c.subjectIndex;
			this.name = c.name != null ? new String(c.name) : null;
			this.iconUrl = c.iconUrl != null ? new String(c.iconUrl) : null;
			this.dataUrl = c.dataUrl != null ? new String(c.dataUrl) : null;
		}
		
		
};
