/*
 * Slides a panel layout back to full width. The constructor first resets the panel's frame margins
 * to zero and its width to fill its parent, then plays a translation built from the given type and
 * value pairs over the given duration. Building the object is enough to start the animation.
 */
package com.cyteno.senaprism;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CloseAnimation extends TranslateAnimation implements Animation.AnimationListener {
	
	private LinearLayout mainLayout;
	int panelWidth;
	
	public CloseAnimation(LinearLayout panel, int panelWidth, int durationMillis,
	          int fromXType, float fromXValue, int toXType, float toXValue,
	          int fromYType, float fromYValue, int toYType, float toYValue) {
		
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		
		mainLayout = panel;
		this.panelWidth = panelWidth;
		
		setDuration(durationMillis);
		// With fill-after off, the view is drawn at its laid-out position once the translation
		// ends, and the constructor has already set that position to full width.
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		
		// The panel must sit in a FrameLayout, or this cast throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		
		params.rightMargin = 0;
		params.leftMargin = 0;
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		mainLayout.setLayoutParams(params);
		mainLayout.requestLayout();
		
		mainLayout.startAnimation(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
