/*
 * Defines a two-way result, isPhone or notPhone, neither taking arguments.
 */
package com.nordevik.interfaces;

public interface HYGamePhoneCb {
	public void isPhone();

	public void notPhone();
}
