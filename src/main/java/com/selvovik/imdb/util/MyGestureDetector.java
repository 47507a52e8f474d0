/*
 * Turns fling gestures into left or right callbacks, ignoring flings that are too short, too slow
 * or too far from horizontal.
 */
package com.selvovik.imdb.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	
	private MoveLeftRightInterface leftRight;
	
	public MyGestureDetector(MoveLeftRightInterface leftRight) {
		this.leftRight = leftRight;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// ignore flings that move too far vertically
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
			// e1 is where the fling starts. A start x of 300 and an end x of 200 give 100, which
			// is above 50, so the fling counts as right to left.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {          
				leftRight.rightToLeft();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
				leftRight.leftToRight();
			}
		} catch (Exception e) {
			// errors are ignored
		}
		
		// Returns false even after a callback, so the fling is never reported as consumed.
		return false;
	}

}
