/*
 * Defines the web reply callback, which HYGameWebApi passes null when a request fails.
 */
package com.nordevik.interfaces;

public interface HYGameWebResult {
	public void result(String res);
}
