/*
 * Defines a single no-argument notification for an open-from-box event.
 */
package com.gartavia.callback;

public interface OnBoxOpenListener {
	public void openFromBox();
}
