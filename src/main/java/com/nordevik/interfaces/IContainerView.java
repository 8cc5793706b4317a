/*
 * Declares the callbacks a hosted view gets from its host: activity results, resume, destroy, key
 * and back presses, permission results, and an int lookup from a path and id.
 */
package com.nordevik.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

public interface IContainerView {
	public void onResult(int requestCode, int resultCode, Intent data);

	public void onDestory();

	public void onResume();

	public int getIdentifier(String path, String id);

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onBackPressed();
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
