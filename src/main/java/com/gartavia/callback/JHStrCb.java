/*
 * Defines a callback that receives one string when an operation finishes.
 */
package com.gartavia.callback;

public interface JHStrCb {
	public void finish(String str);
}
