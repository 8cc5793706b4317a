/*
 * Builds one shared facade that forwards application lifecycle callbacks, an environment check and
 * a login call to an IDouYinCloudProxy implementation loaded by reflection. On its first call,
 * getInstance reads the JuHe_DouYinQuanGuanFu_Open value from juhe_config.xml through
 * HYGameSettings' gameActivity and loads the implementation only when that value is switched on.
 * If the value is off or loading fails, iProxy stays null, every forwarder does nothing, and
 * checkDouYinCloudEnv reports false.
 */
package com.nordevik.plugins.douyincloud;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.utils.HYGameSettings;

import org.json.JSONObject;

public class HYGameDouYinCloudPlugin {
	
	/**
	 * Static and shared by all callers; null means the feature is switched off or its
	 * implementation could not be created.
	 */
	private static IDouYinCloudProxy iProxy = null;
	
	public static HYGameDouYinCloudPlugin proxy = null;

	private Activity activity;

	public static HYGameDouYinCloudPlugin getInstance() {
		if (proxy == null) {
			proxy = new HYGameDouYinCloudPlugin();
			String douYinUpload = HYGameXmlTools.readXmlMsg(HYGameSettings.instance().gameActivity,
					"juhe_config.xml", "JuHe_DouYinQuanGuanFu_Open");
			// These values count as off: null, "", "null", "0" and "false". Any other value, such
			// as "1" or "true", tries to load the implementation.
			if (douYinUpload == null || douYinUpload.equals("") || douYinUpload.equals("null") || douYinUpload.equals("0") || douYinUpload.equals("false")) {
				iProxy = null;
				// Returns early without loading anything. Because proxy is already set, later
				// calls skip this block and never read the config again.
				return proxy;
			}
			Log.d("kxd", "JuHe_DouYinQuanGuanFu_Open = " + douYinUpload);
			try {
				// The class is looked up by name, so a build can leave it out and the feature then
				// silently stays off. newInstance needs an accessible no-argument constructor.
				Class<?> clazz = Class.forName("com.nordevik.plugins.douyincloud.HYGameDouYinCloudPlugin_DouYin");
				iProxy = (IDouYinCloudProxy) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				iProxy = null;
			} catch (InstantiationException e) {
				iProxy = null;
			} catch (IllegalAccessException e) {
				iProxy = null;
			} catch (IllegalArgumentException e) {
				iProxy = null;
			} 
		}
		return proxy;
	}
	
	public void applicationOnCreate(Context context, JSONObject map) {
		if (iProxy == null) {
			return;
		}
		iProxy.applicationOnCreate(context, map);
	}
	
	public void applicationOnTerminate(Context context) {
		if (iProxy == null) {
			return;
		}
		iProxy.applicationOnTerminate(context);
	}

	public void applicationOnConfigurationChanged(Context context, Configuration newConfig) {
		if (iProxy == null) {
			return;
		}
		iProxy.applicationOnConfigurationChanged(context, newConfig);
	}
	
	public void applicationAttachBaseContext(Context context){
		if (iProxy == null) {
			return;
		}
		iProxy.applicationAttachBaseContext(context);
	}
	
	public boolean checkDouYinCloudEnv() {
		if (iProxy == null) {
			// With no implementation loaded, the environment is reported as unavailable instead of
			// failing.
			return false;
		}
		return iProxy.checkDouYinCloudEnv();
	}
	public void douYinCloudLogin() {
		if (iProxy == null) {
			return;
		}
		iProxy.douYinCloudLogin();
	}
}
