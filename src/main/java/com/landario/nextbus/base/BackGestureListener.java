/*
 * Turns a long rightward fling into closing the activity.
 */
package com.landario.nextbus.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The swipe-back gesture: a fling to the right, mostly horizontal, closes the activity. Every
 * other event is left to the views.
 */
public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int MIN_DISTANCE = 120;
	private final BaseActivity activity;

	public BackGestureListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without a start event no distance can be measured, so the fling is declined.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The fling must go more than 120 px right and be over twice as wide as it is tall: dx
		// 150, dy 60 closes (150 > 120); dx 150, dy 80 does not (150 < 160).
		if (dx > MIN_DISTANCE && Math.abs(dx) > 2 * Math.abs(dy)) {
			activity.finish();
			return true;
		}
		return false;
	}
}
