/*
 * Draws a custom seek bar as four children of a RelativeLayout: background bar, secondary-progress
 * bar, progress bar and a round thumb. They are added in that order, so later views draw on top.
 * init computes all geometry from the control size, bar height and thumb radius. setProgress and
 * setSecondaryProgress take fractions from 0 to 1 to resize the bars and move the thumb. Touches
 * on the whole layout go through _dragListener, which turns horizontal movement into a clamped
 * fraction and reports it to the replaceable listener.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class EvveNixSeekBar extends RelativeLayout {

	private int _margin;
	private int _width;
	private int _height;
	private int _barHeight;
	private int _thumbRadius;
	private int _barWidth;
	private int _barX;
	private int _barY;
	
	private float _progress;
	private float _secondaryProgress;
	private Context _context;
	
	private View _backgroundView;
	private View _progressView;
	private View _secondaryProgressView;
	private Button _thumb;
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		_listener = listener;
	}
	
	/**
	 * The thumb's left edge is margin + barWidth * progress and the bar starts at margin + radius,
	 * so the thumb's center sits on the progress bar's end. There is no clamping here; only the
	 * touch path clamps.
	 */
	public void setProgress(float progress) {
		Global.setPosition(_thumb, _margin + (int)(_barWidth * progress), _margin, _thumbRadius * 2, _thumbRadius * 2);
		Global.setPosition(_progressView, _barX, _barY, (int)(_barWidth * progress), _barHeight);
		_progress = progress;
	}
	
	float getProgress() {
		return _progress;
	}
	
	public void setSecondaryProgress(float secondaryProgress) {
		Global.setPosition(_secondaryProgressView, _barX, _barY, (int)(_barWidth * secondaryProgress), _barHeight);
		_secondaryProgress = secondaryProgress;
	}
	
	float getSecondaryProgress() {
		return _secondaryProgress;
	}
	
	/**
	 * A class with empty methods rather than an interface, so callers override only the callbacks
	 * they need.
	 */
	public static class OnSeekBarChangeListener {
		public void onProgressChanged(EvveNixSeekBar seekBar, float progress, boolean fromUser) {}
		public void onStartTrackingTouch(EvveNixSeekBar seekBar) {}
		public void onStopTrackingTouch(EvveNixSeekBar seekBar) {}
	}
	
	private OnTouchListener _dragListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			// The action is not masked, so secondary-pointer events match none of these cases.
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.write("DOWN");
				_listener.onStartTrackingTouch(EvveNixSeekBar.this);
				break;				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				_listener.onStopTrackingTouch(EvveNixSeekBar.this);
				Logger.write("UP");
				break;
			case MotionEvent.ACTION_MOVE:
				// x is divided by the scaling factor before being compared with _margin and
				// _barWidth, so those fields are in unscaled units. With margin 4, radius 16 and
				// bar width 360, an unscaled x of 200 gives (200 - 20) / 360 = 0.5.
				float scaling = Global.getScalingFactor();
				float currPos = x / scaling;
				currPos -= _margin + _thumbRadius;
				float perc = currPos / _barWidth;
				// Clamps drags past either end of the bar to 0 or 1.
				if(perc > 1.0f) perc = 1.0f;
				if(perc < 0.0f) perc = 0.0f;
				setProgress(perc);
				_listener.onProgressChanged(EvveNixSeekBar.this, perc, true);
				Logger.write("Position = " + x);
				break;
			}
			return true;
		}
	};
	
	/**
	 * A no-op default lets touches work before a listener is set; passing null to the setter makes
	 * the next touch throw.
	 */
	protected OnSeekBarChangeListener _listener = new OnSeekBarChangeListener();
	
	/**
	 * w and h are the whole control.
	 */
	private void init(int w, int h, int barHeight, int thumbRadius) {

		_progress = 0f;
		_secondaryProgress = 0f;

		_width = w;
		_height = h;
		_barHeight = barHeight;
		_thumbRadius = thumbRadius;
		
		// The margin centers the thumb vertically and is reused as the horizontal inset. For w
		// 400, h 40, bar height 6 and radius 16: margin 4, bar width 360, barX 20, barY 17.
		_margin = _height / 2 - _thumbRadius;
		_barWidth = _width - (_margin + _thumbRadius) * 2;
		_barX = _margin + _thumbRadius;
		_barY = (_height - _barHeight) / 2;
		
		_backgroundView = new View(_context);
		Global.setPosition(_backgroundView, _barX, _barY, _barWidth, _barHeight);
		_backgroundView.setBackgroundColor(_context.getResources().getColor(R.color.seekback));

		_secondaryProgressView = new View(_context);
		Global.setPosition(_secondaryProgressView, _barX, _barY, 0, _barHeight);
		_secondaryProgressView.setBackgroundColor(_context.getResources().getColor(R.color.seeksecond));
		
		_progressView = new View(_context);
		Global.setPosition(_progressView, _barX, _barY, 0, _barHeight);
		_progressView.setBackgroundColor(_context.getResources().getColor(R.color.seekcolor));

		setOnTouchListener(_dragListener);
		
		// create thumb
		ShapeDrawable whiteOval = new ShapeDrawable(new OvalShape());
		whiteOval.setIntrinsicHeight(_thumbRadius * 2);
		whiteOval.setIntrinsicWidth(_thumbRadius * 2);
		whiteOval.getPaint().setColor(_context.getResources().getColor(R.color.white));

		ShapeDrawable colorOval = new ShapeDrawable(new OvalShape());
		colorOval.setIntrinsicHeight(_thumbRadius * 2);
		colorOval.setIntrinsicWidth(_thumbRadius * 2);
		colorOval.getPaint().setColor(_context.getResources().getColor(R.color.seekcolor));

		// The thumb bitmap is a full white circle with a colored circle drawn over it, inset by m
		// on each side. m is radius / 6 with a minimum of 2, so radius 16 gives 2 and radius 30
		// gives 5.
		Bitmap resultingBitmap = Bitmap.createBitmap(_thumbRadius * 2, _thumbRadius * 2, Bitmap.Config.ARGB_8888);
		Canvas comboCanvas = new Canvas(resultingBitmap);
		
		whiteOval.setBounds(0, 0, comboCanvas.getWidth(), comboCanvas.getHeight());
		
		int m = _thumbRadius / 6 < 2 ? 2 : _thumbRadius / 6;
		colorOval.setBounds(m, m, comboCanvas.getWidth() - m, comboCanvas.getHeight() - m);

		whiteOval.draw(comboCanvas);
		colorOval.draw(comboCanvas);
		comboCanvas.save();
		
		BitmapDrawable bd = new BitmapDrawable(_context.getResources(), resultingBitmap);
				
		_thumb = new Button(_context);
		_thumb.setClickable(false);

		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(StateSet.WILD_CARD,  bd);

		_thumb.setBackgroundDrawable(stateDrawable);
		// Starts the thumb at progress 0, the left end of the bar.
		Global.setPosition(_thumb, _margin, _margin, _thumbRadius * 2, _thumbRadius * 2);
		Global.setPosition(this, 0, 0, w, h);
		
		// Add order sets drawing order: the progress bar covers the secondary bar, and the thumb
		// covers both.
		addView(_backgroundView);
		addView(_secondaryProgressView);
		addView(_progressView);
		addView(_thumb);
		
	}

	/**
	 * _context is assigned before init because init builds every child view and color from it.
	 */
	public EvveNixSeekBar(Context context, int width, int height,
			int barHeight, int thumbRadius) {
		super(context);
		_context = context;
		init(width, height, barHeight, thumbRadius);
	}

}
