/*
 * Defines a no-argument callback signalling that a step has completed.
 */
package com.nordevik.interfaces;

public interface HYGameCb {
	public void complete();
}
