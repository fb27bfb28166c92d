/*
 * Plain View subclass with no behaviour of its own; its three constructors pass code, XML and
 * styled arguments straight to View.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BPButton extends View {

	public BPButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public BPButton(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	public BPButton(Context context) {
		super(context);
	}
}
