/*
 * Static logging helpers: tag constants, an in-memory buffer of the last 50 appended lines that is
 * also written to a file, and a memory report string. Each write overload fills in level V and tag
 * BPOP where they are missing and ends in write(int, String, String), whose body is empty, so
 * these calls produce no output. appendLog is separate and does both the buffering and the file
 * append.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class Logger
{
	public static final String BPOP = "BwainPOP";
	public static final String BPOPH = "BwainPOPHistory";
	public static final String BPOPBM = "BwainPOPBitmapManager";
	public static final String BPOPL = "BwainPOPLife";
	public static final String BPOPT = "BwainPOPTest";
	public static final String BPOPV = "BwainPOPVideo";
	public static final String BPOPMEM = "BwainPOPMemory";
	public static final String BPBUTTONS = "BwainPOPButtons";
	public static final String BPOPLL = "BwainPOPLoginLogout";
	
	/**
	 * Shared by appendLog and getLastLines, with the oldest line at index 0.
	 */
	public static ArrayList <String> lastLines = new ArrayList<String> ();
	
	public static void clearLog ()
	{
	
	}
	
	/**
	 * Joins the buffered lines with newlines and none after the last; an empty buffer gives "".
	 */
	public static String getLastLines () 
	{
		String rval = "";
		
		for (int i = 0; i < lastLines.size(); i++) {
			rval += lastLines.get(i);
			if (i != lastLines.size()-1) {
				rval += "\n";
			}
		}
		
		return rval;
	}
	
	public static void appendLog(String text) 
	{          
		lastLines.add(text);
		// Keeps at most 50 lines by dropping the oldest after each add.
		if (lastLines.size() > 50) {
			lastLines.remove(0);
		}
		// A relative path, resolved against the process's working directory.
		File logFile = new File("sdcard/log.txt");
		if (!logFile.exists())
		{
		   // A failed create only prints the stack trace; the append below is still tried.
		   try
		   {
		      logFile.createNewFile();
		   } 
		   catch (IOException e)
		   {
		      e.printStackTrace();
		   }
		}
		
		try
		{
		    //BufferedWriter for performance, true to set append to file flag
		    BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
		     buf.append(text);
		     buf.newLine();
		     // Closing flushes the buffered text; an IOException before this line skips the close.
		     buf.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
	}
	
	public static String memoryString ()
	{
		ActivityManager activityManager = (ActivityManager) EvveNixApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		Runtime rt = Runtime.getRuntime();
		
		long maxMemory = rt.maxMemory(); 
		// Native heap figures divide by 1048576.0, giving fractional megabytes.
		Double allocatedHeapMemory = new Double (Debug.getNativeHeapAllocatedSize() / 1048576.0);
		Double availableHeapMemory = new Double(Debug.getNativeHeapSize() / 1048576.0);
		Double freeHeapMemory = new Double(Debug.getNativeHeapFreeSize() / 1048576.0);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		// The Java heap figures divide by the int 1048576 before becoming Double, so they are
		// whole megabytes: 3,500,000 bytes shows as "3.00MB".
		String s =       " memoryClass: " + Integer.toString(activityManager.getMemoryClass()) +
		       " maxMemory: " + Long.toString(maxMemory) +
		       " NATIVE HEAP: allocated " + df.format(allocatedHeapMemory) + "MB of " + df.format(availableHeapMemory) + "MB (" + df.format(freeHeapMemory) + "MB free)" +
		       " MEMORY: allocated: " +  df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double (Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double (Runtime.getRuntime().freeMemory()/1048576))+"MB free)";

		return s;
	}
	
	/**
	 * Level codes for write; V is what the shorter overloads pass.
	 */
	public static final int V = 1;
	public static final int D = 2;
	public static final int I = 3;
	public static final int W = 4;
	public static final int E = 5;
	
	private static final String _tag = BPOP;
	
	private static final boolean LOG_VERBOSE = true;
	private static final boolean LOG_DEBUG = true;
	private static final boolean LOG_INFO = true;
	private static final boolean LOG_WARNING = true;
	private static final boolean LOG_ERROR = true;
		
	public static void logMemory () {
		write (BPOPMEM, memoryString ());
	}
	
	/**
	 * Defaults the level to V and keeps the given tag.
	 */
	public static void write (String tag, String message)
	{
		write (V, tag, message);
	}
		
	public static void write (String message)
	{
		write (V, _tag, message);
	}
		
	public static void write (int type, String message)
	{
		write ( type, _tag, message);
	}
 
	public static void write (int type, String tag, String message) {
	}
}
