/*
 * Receives the horizontal swipe direction detected by the gesture listener.
 */
package com.selvovik.imdb.util;

public interface MoveLeftRightInterface {
	
	void leftToRight();
	
	void rightToLeft();
	
}
