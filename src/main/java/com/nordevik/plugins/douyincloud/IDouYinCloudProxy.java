/*
 * Defines the hooks a proxy implements for application create, terminate, configuration change and
 * base-context attach. It also declares an environment check and a login trigger.
 */
package com.nordevik.plugins.douyincloud;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONObject;

public interface IDouYinCloudProxy {
	public void applicationOnCreate(Context context, JSONObject map);

	public void applicationOnTerminate(Context context);

	public void applicationOnConfigurationChanged(Context context, Configuration newConfig);

	public void applicationAttachBaseContext(Context context);

	public boolean checkDouYinCloudEnv();

	public void douYinCloudLogin();
}
