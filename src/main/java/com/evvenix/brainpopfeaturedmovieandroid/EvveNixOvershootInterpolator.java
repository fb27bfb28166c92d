/*
 * Replaces the overshoot curve with tension·(1−(t³·f−1)²): zero at t=0, peaking at tension where
 * t³·f=1, and ending at exactly 1.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.view.animation.OvershootInterpolator;

public class EvveNixOvershootInterpolator extends OvershootInterpolator {
    private final float tension;
    private final float tensionFactor;
    
    EvveNixOvershootInterpolator(float tension) {
        this.tension = tension;
        // Makes (f−1)² equal 1−1/tension, so the curve lands on 1 at t=1.
        tensionFactor = (float) (Math.sqrt(1.0 - 1.0/tension) + 1.0);
    }

    public float getInterpolation(float t) {
        return tension * (1.0f - (t*t*t*tensionFactor-1.0f)*(t*t*t*tensionFactor-1.0f));
    }  
        
}
