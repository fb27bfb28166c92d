/*
 * History entry for the search screen, holding the search field text and the keyword; only values
 * that are not null are logged.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextDataSearch extends ContextData
{
	public String searchField;
	public String searchKeyword;
	
	ContextDataSearch(String screen)
	{
		super(screen);
		searchField = null;
		searchKeyword = null;
	}
	
	/**
	 * Each argument replaces the stored value, so passing null clears that field; a non-null value
	 * is stored as a new String copy.
	 */
	public void setSearchData(String field, String keyword)
	{
		searchField = (field == null) ? null : new String(field);
		searchKeyword = (keyword == null) ? null : new String(keyword);
		if (searchField != null) Logger.write("BwainPOPHistory", "setting searchField = " + searchField + ".");
		if (searchKeyword != null) Logger.write("BwainPOPHistory", "setting searchKeyword = " + searchKeyword + ".");
	}

	@Override
	public void log()
	{
		super.log();
		if (searchField != null) Logger.write("BwainPOPHistory", "searchField = " + searchField + ".");
		if (searchKeyword != null) Logger.write("BwainPOPHistory", "searchKeyword = " + searchKeyword + ".");
	}
}
