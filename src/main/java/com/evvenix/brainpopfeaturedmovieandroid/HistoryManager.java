/*
 * Tracks screen navigation as a list of ContextData plus a cursor, like browser back and forward
 * history. historyIndex is one past the current entry: the current item sits at historyIndex-1, 0
 * means there is no current item, and entries at historyIndex and above are forward history.
 * addToHistory cuts off forward entries before appending, and goBack and goForward only move the
 * cursor. The getters read around the cursor without moving it.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import java.util.ArrayList;

public class HistoryManager {
	private final ArrayList <ContextData> historyStack = new ArrayList <ContextData> ();
	/**
	 * Ranges from 0 to the stack size; it is public, so any direct change must keep it in that
	 * range.
	 */
	public int historyIndex = 0;
	/**
	 * Setting this to -1 turns off the size cap in addToHistory.
	 */
	public static int MAX_HISTORY_SIZE = 50;
	
	/**
	 * Deletes the entry just before the current one and moves the cursor down so it still points
	 * at the same item; e.g. [A,B,C] with historyIndex 3 becomes [A,C] with historyIndex 2.
	 */
	public void removePreviousHistory () {
		int hs = historySize ();
		
		if (hs >= 2) {
			if (historyIndex < 2) {
				Logger.write (Logger.BPOPH, "no previous context to return.");
			}
			else {
				historyStack.remove(historyIndex-2);
				--historyIndex;
			}
		}
		
	}
	
	public void replaceCurrentHistoryWith (ContextData c) {
		if (historyIndex-1 > historyStack.size()) {
			// index is greater than the size of the stack
			return;
		}
		
		// With no current item the stack is reset, so c becomes its only entry and the current
		// one.
		if (historyIndex-1 < 0) {
			historyStack.clear();
			historyStack.add(c);
			historyIndex = 1;
		}
		else {
			// Replaces in place at the cursor and leaves back and forward entries as they are.
			historyStack.remove(historyIndex-1);
			historyStack.add(historyIndex-1, c);
		}
		
		return;
	}
	
	public ContextData getCurrentItem () {
		if (!historyStack.isEmpty()) {
			if (historyIndex == 0) {
				return null;
			}
			return historyStack.get(historyIndex-1);
		}
		else {
			return null;
		}
	}
	
	public void clear () {
		historyStack.clear ();
		historyIndex = 0;
	}
	
	HistoryManager () {
		
	}
	
	public int historySize () {
		return historyStack.size ();
	}
	
	private static HistoryManager instance = null;
	
	public static HistoryManager getInstance () {
		if (instance == null) {
			instance = new HistoryManager ();
		}
		return instance;
	}
	
	public void addToHistory (ContextData c) {
		int hs = historySize ();
		
		// E.g. [A,B,C] with historyIndex 1 (current A) loses C, then B, before the new item is
		// appended.
		if (historyIndex < hs) {
			// remove everything after historyIndex because we are now
			// going down a different history route
			for (int i = hs-1; i > historyIndex-1; i--) {
				historyStack.remove(i);
				Logger.write (Logger.BPOPH, "removed history item at index " + i + ".");
			}
		}
		
		historyStack.add(c);
		++historyIndex;
		
		Logger.write(Logger.BPOPH, "adding screen to stack (new size = " + historySize () + ") with following data:");
		c.log ();
		
		// The check runs after the add, so with the default of 50 the stack holds at most 49
		// entries when this returns. Dropping index 0 shifts everything down, hence the cursor
		// decrement.
		if (historyStack.size() >= MAX_HISTORY_SIZE && MAX_HISTORY_SIZE != -1) {
			Logger.write (Logger.BPOPH, "now removing first item from history, reached max size = " + MAX_HISTORY_SIZE);
			historyStack.remove(0);
			--historyIndex;
		}
	}
	
	/**
	 * Returns the entry before the current one without moving the cursor, or null when there are
	 * fewer than two entries or the cursor is below 2.
	 */
	public ContextData getPreviousContextData () {
		int hs = historySize ();
		
		ContextData c = null; 
		if (hs >= 2) {
			if (historyIndex < 2) {
				Logger.write (Logger.BPOPH, "no previous context to return.");
			}
			else {
				Logger.write (Logger.BPOPH, "returning previous context data at " + (historyIndex-2) + ".");
				c = historyStack.get(historyIndex-2);
			}
		}
		
		return c;
	}
	
	/**
	 * Returns the first forward entry, the one goForward would make current, or null at the end of
	 * the stack.
	 */
	public ContextData getNextContextData () {
		int hs = historySize ();
		
		ContextData c = null;
		if (historyIndex < hs && historyIndex >= 0) {
			Logger.write (Logger.BPOPH, "returning next context data at " + historyIndex + ".");
			c = historyStack.get(historyIndex);
		}
		else {
			Logger.write (Logger.BPOPH, "no next context to return.");
		}
		
		return c;
	}
	
	/**
	 * Removes the top of the stack but leaves historyIndex unchanged. The assert only runs when
	 * Java assertions are enabled.
	 */
	public void popFromStack () {
		int hs = historySize ();
		assert hs != 0 : "popping from stack but stack is empty";
		
		historyStack.remove(hs-1);
		
		Logger.write (Logger.BPOPH, "poppoing item from stack. new stack size = " + historySize());
		
		return;
	}
	
	/**
	 * Only moves the cursor; the entries stay, so getNextContextData and goForward can return to
	 * them.
	 */
	public void goBack () {
		int hs = historySize ();
		assert hs != 0 : "goBack but stack is empty";
		assert historyIndex != 0 : "history index is zero";
		
		--historyIndex;
		
		Logger.write (Logger.BPOPH, "moving one down in history (new historyIndex = " + historyIndex + ").");
	}
	
	public void goForward () {
		int hs = historySize ();
		assert historyIndex <= hs : "historyIndex too large";
		
		if (historyIndex != hs) {
			++historyIndex;
			Logger.write(Logger.BPOPH, "moving one up in history (new historyIndex = " + historyIndex + ").");
		}
	}
};
