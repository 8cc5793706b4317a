/*
 * Defines a callback fired when permission handling has finished.
 */
package com.nordevik.interfaces;

public interface HYGamePermissionFinished {
	public void onPermissionFinished();
}
