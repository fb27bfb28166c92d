package com.evvenix.brainpopfeaturedmovieandroid;

public class Item {
		public String iconUrl;
		public String dataUrl;
		public String name;
		public int subjectIndex;
	
		/**
		 * Strings are copied when not null. subjectIndex -1 marks an item that is not a subject.
		 */
		Item (String n, String i, String d) {
			this.name = n != null ? new String (n) : null;
			this.iconUrl = i != null ? new String (i) : null;
			this.dataUrl = d != null ? new String (d) : null;
			this.subjectIndex = -1;
		}
		
		/**
		 * A subject-only item, with every string left null.
		 */
		Item (int s) {
			subjectIndex = s;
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
