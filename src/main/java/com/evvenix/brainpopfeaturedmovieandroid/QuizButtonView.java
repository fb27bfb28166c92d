/*
 * Draws a filled circle with a text string centred inside it. numberCircle builds the view,
 * creates both paints and sets square layout params from the width converted by Global.getPx. The
 * colour setters change a paint and redraw. A view made with only the constructor has no paints,
 * so it needs the factory before it is drawn.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class QuizButtonView extends View
{
	public String digit;
	public int width;
	public int fontSize;
	public int digitColor;
	public int circleColor;
	
	private Paint circlePaint;
	private Paint textPaint;
	
	public QuizButtonView(Context context) {
		super(context);
	}
	
	public static QuizButtonView numberCircle(Context context, String digit, int w, int textSize, int circleColor, int textColor)
	{
		QuizButtonView circle = new QuizButtonView(context);
		
		circle.digit = digit;
		circle.width = Global.getPx(w);
		
		circle.textPaint = new Paint();
		circle.textPaint.setTypeface(Global.interstate_black);
		circle.textPaint.setTextSize(Global.getPx(textSize));
		circle.textPaint.setColor(textColor);
        circle.textPaint.setTextAlign(Paint.Align.CENTER);
        circle.textPaint.setAntiAlias(true);
        
		circle.circlePaint = new Paint();
		circle.circlePaint.setAntiAlias(true);
		circle.circlePaint.setColor(circleColor);
		
		circle.setLayoutParams(new ViewGroup.LayoutParams(circle.width, circle.width));
		
		circle.invalidate();
		
		return circle;
	}

	public void setCircleColor(int c)
	{
		circlePaint.setColor(c);
		invalidate();
	}
	
	public void setTextColor(int c)
	{
		textPaint.setColor(c);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The baseline is moved down by half of (ascent + descent), and ascent is negative. For
		// example, with width 100, ascent -30 and descent 10, yPos = 50 - (-20/2) = 60, which
		// centres the glyphs vertically.
		int yPos = (int) ((width/2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ; 
		
		canvas.drawCircle(width/2, width/2, width/2, circlePaint);
		canvas.drawText(digit, (width/2), yPos, textPaint);
	}
			
}
