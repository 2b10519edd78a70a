/*
 * Slides a panel layout aside and then fixes it in place. The translation plays, and when it ends
 * the listener gives the panel a left margin of panelWidth, a width of mainWidth and left gravity,
 * so it stays where the animation left it. With a zero duration, those same params are applied at
 * once and no animation starts. Constructing the object starts it.
 */
package com.cyteno.senaprism;

import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class OpenAnimation  extends TranslateAnimation implements Animation.AnimationListener {
	
	private LinearLayout mainLayout;
	int panelWidth;
	int mainWidth;
	
	public OpenAnimation(LinearLayout panel, int panelWidth, int durationMillis, int mainWidth, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		
		mainLayout = panel;
		this.panelWidth = panelWidth;
		this.mainWidth = mainWidth;
		
		setDuration(durationMillis);
		
		// With no duration the final layout is applied at once instead of animating
		if (durationMillis == 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
			
			params.leftMargin = this.panelWidth;
			params.width = this.mainWidth;
			params.gravity = Gravity.LEFT;
			
			
			mainLayout.setLayoutParams(params);
			mainLayout.requestLayout();
		} else {
			// Fill-after is off because onAnimationEnd moves the real layout to the end position
			// instead.
			setFillAfter(false);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(this);
			
			mainLayout.startAnimation(this);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// These are the same params as the zero-duration branch, so both paths end in one layout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		
		params.leftMargin = this.panelWidth;
		params.width = mainWidth;
		params.gravity = Gravity.LEFT;
		
		mainLayout.clearAnimation();
		mainLayout.setLayoutParams(params);
		mainLayout.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
