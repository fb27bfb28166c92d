/*
 * Base history entry: a screen name plus two float UI values, with dataSet telling whether those
 * values were stored; subclasses add more fields and extend log.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextData
{
	public String screen;
	public boolean dataSet;
	public float UIData1;
	public float UIData2;
	
	ContextData(String screen)
	{
		this.screen = screen;
		dataSet = false;
		UIData1 = 0;
		UIData2 = 0;
	}
	
	public void setUIData(float data1, float data2, boolean set)
	{
		UIData1 = data1;
		UIData2 = data2;
		dataSet = set;
		Logger.write("BwainPOPHistory", "setting UI data1: " + data1 + " data2: " + data2 + " set: " + set);
	}
	
	public void log()
	{
		Logger.write("BwainPOPHistory", "screen: " + screen + ".");
	}
}
