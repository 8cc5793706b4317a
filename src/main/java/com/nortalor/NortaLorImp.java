/*
 * Gathers analytics data for an Android app and posts it as JSON through a shared web-API
 * singleton. One instance, reached through instance(), keeps the activity and debug flag from
 * initImp, plus the account, channel-user and role ids and a mutable super-property object. Each
 * setter and reporter reads the activity that initImp stored and returns early when
 * HyAppApis.getAppId yields null for it. eventImp builds an event payload from device presets,
 * super properties, ids and the caller's properties, while setUserPropertyImp posts a
 * user-property payload and keeps the merged result for getUserPropertyApi.
 */
package com.nortalor;

import android.app.Activity;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;
import com.nortalor.tools.HyAppApis;
import com.nortalor.tools.NortaLorUtils;
import com.nortalor.tools.NortaLorWebApi;
import com.nortalor.tools.HyDeviceApis;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NortaLorImp {

    private Activity activity;
    private String accountId;
    private String channelUserId;
    private String roleId;
    private JSONObject superProperty;
    private JSONObject userProperty;
    public String debugMode;

    /**
     * Created on the first instance() call and shared by every later caller.
     */
    public static NortaLorImp imp = null;

    public static NortaLorImp instance(){
        if(imp == null){
            imp = new NortaLorImp();
        }
        return imp;
    }
    /*
    初始化
     */
    public void initImp(Activity activity, String debugMode){
        this.activity = activity;
        this.debugMode = debugMode;
        // Activity and debugMode are stored before the app-id check, so later calls see them even
        // when that check fails.
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        try {
            // A JSONException raised while building the preset properties is rethrown unchecked.
            getPreSetProperties();
        }catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
    /*
    设置accountId
     */
    public void setAccountIdImp(String accountId){
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        // Switching to a different account clears the super properties and role id, so later
        // events carry none of the previous account's values; setting the same id again changes
        // nothing. A null argument after a non-null id counts as a change and clears the id as
        // well.
        if(this.accountId == null){
            this.accountId = accountId;
        }else if(!this.accountId.equals(accountId)){
            this.superProperty = null;
            this.roleId = null;
            this.accountId = accountId;
        }

    }
    /*
    设置channelUserId
    */
    public void setChannelUserIdImp(String channelUserId){
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        this.channelUserId = channelUserId;
    }
    /*
    设置角色id
     */
    public void setRoleIdImp(String roleId){
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        // A different role drops the super properties but keeps the account id; a first role, or
        // the same role again, only stores the id.
        if(this.roleId == null){
            this.roleId = roleId;
        }else if(!this.roleId.equals(roleId)){
            this.superProperty = null;
            this.roleId = roleId;
        }else {
            this.roleId = roleId;
        }
    }
    /*
    上报事件
     */
    public void eventImp(String event_name, JSONObject event_property){
        // Logging happens before the app-id check, so events are logged even when nothing is
        // posted; the server reply is ignored by the empty callback.
        Log.d("NortaLor","event_name = "+event_name +", event_property = "+event_property);
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }
        try {
            JSONObject json = getEventProperties(event_name,event_property);
            NortaLorWebApi.instance().doPostAction(activity,json, new NortaLorWebResult() {
                @Override
                public void result(String res) {
                }
            });
        }catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
    /*
    设置用户属性
     */
    public void setUserPropertyImp(JSONObject user_property){
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        try {
            JSONObject rootJson = new JSONObject();
            rootJson.put("type", "reportUser");
            rootJson.put("eventName", "用户属性");

            JSONObject dataJson = new JSONObject();
            dataJson.put("#action_type", "userSet");
            dataJson.put("zl_distinct_id", HyDeviceApis.getDeviceID(activity));
            long time = System.currentTimeMillis();
            dataJson.put("zl_update_time", NortaLorUtils.getTimeFormate(time, null));
            dataJson.put("zl_client_time", NortaLorUtils.getTimeFormate(time, null));

            JSONObject preSetJson;
            // When super properties exist, preSetJson is that same object, so the account_id,
            // channel_userid and role_id written below are also stored in this.superProperty. A
            // null accountId or channelUserId makes org.json's put remove that key rather than
            // store null.
            if(this.superProperty!=null){
                preSetJson = this.superProperty;
            }else {
                preSetJson = new JSONObject();

            }
            preSetJson.put("account_id", this.accountId);
            preSetJson.put("channel_userid", this.channelUserId);
            if (this.roleId != null) {
                preSetJson.put("role_id", this.roleId);
            }
            // The ids are copied first and the caller's keys second, so the caller wins on a
            // clash, e.g. account_id "a1" from the ids and "a2" in user_property gives "a2".
            // user_property must not be null, since keys() is called on it.
            JSONObject mergedObj = new JSONObject();
            Iterator<String> preSetKeys = preSetJson.keys();
            Iterator<String> userPropertyKeys = user_property.keys();
            while(preSetKeys.hasNext()) {
                String tmp_key = preSetKeys.next();
                mergedObj.put(tmp_key,preSetJson.get(tmp_key));
            }
            while (userPropertyKeys.hasNext()){
                String tmp_key = userPropertyKeys.next();
                mergedObj.put(tmp_key,user_property.get(tmp_key));
            }
            // Kept for getUserPropertyApi; it is a new top-level object, so later changes to the
            // super properties do not alter it.
            this.userProperty =mergedObj;
            dataJson.put("properties", mergedObj);
            rootJson.put("data", dataJson);
            Log.d("NortaLor","UserProperties = "+rootJson.toString());
            NortaLorWebApi.instance().doPostAction(activity,rootJson, new NortaLorWebResult() {
                @Override
                public void result(String res) {

                }
            });
        } catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
    /*
    设置自定义属性
     */
    public void setSuperPropertyApi(JSONObject superProperty){
        Log.d("NortaLor","setSuperPropertyApi, , befroe set = "+this.superProperty);
        Log.d("NortaLor","setSuperPropertyApi, , superProperty = "+superProperty);
        if(HyAppApis.getAppId(activity) == null){
            return;
        }
        // Each incoming key is merged into the stored object, replacing any old value under the
        // same key. When nothing is stored yet, the caller's object itself is kept, so later
        // merges and setUserPropertyImp write into that same instance.
        if(this.superProperty!=null){
            Iterator<String> superKeys = superProperty.keys();
            while(superKeys.hasNext()) {
                String superKey = superKeys.next();
                try {
                    this.superProperty.put(superKey,superProperty.get(superKey));
                }catch (JSONException e){
                    // A key that fails is only printed, and the loop goes on with the next key.
                    e.printStackTrace();
                }
            }
        }else {
           this.superProperty = superProperty;
        }
        Log.d("NortaLor","setSuperPropertyApi, , after set = "+this.superProperty);
    }
    /*
    拼接上报参数
     */
    private JSONObject getEventProperties(String event_name, JSONObject event_property) throws JSONException {
        // The order of the layers decides which value wins for a shared key: device presets, then
        // super properties, then distinct id, timestamps and ids, then event_property last. For
        // example, a super property account_id "old" with this.accountId "new" sends "new", and an
        // account_id in event_property overrides both. event_property must be non-null.
        JSONObject rootJson = new JSONObject();
        rootJson.put("type", "reportEvent");
        rootJson.put("eventName", event_name);

        JSONObject dataJson = getPreSetProperties();

        if(this.superProperty!=null){
            Iterator<String> superKeys = this.superProperty.keys();
            while (superKeys.hasNext()){
                String superKey = superKeys.next();
                dataJson.put(superKey,this.superProperty.get(superKey));
            }
        }
        dataJson.put("zl_distinct_id", HyDeviceApis.getDeviceID(activity));
        long time = System.currentTimeMillis();
        // Both timestamps come from a single currentTimeMillis reading, so update time and client
        // time are always equal.
        dataJson.put("zl_update_time", NortaLorUtils.getTimeFormate(time, null));
        dataJson.put("zl_client_time", NortaLorUtils.getTimeFormate(time, null));
        if (this.roleId != null) {
            dataJson.put("role_id", this.roleId);
        }
        // If accountId or channelUserId is null, put removes the key, which also drops any
        // same-named key copied from the super properties.
        dataJson.put("account_id", this.accountId);
        dataJson.put("channel_userid", this.channelUserId);

        Iterator<String> eventKeys = event_property.keys();
        while (eventKeys.hasNext()){
            String eventKey = eventKeys.next();
            dataJson.put(eventKey,event_property.get(eventKey));
        }

        rootJson.put("data", dataJson);
        Log.d("NortaLor","EventProperties = "+rootJson.toString());
        return rootJson;
    }
    /*
    预制属性信息
     */
    public JSONObject getPreSetProperties() throws JSONException {
        // Builds a new snapshot of device and app details on each call; zl_lib_version is a fixed
        // string rather than a value read from the app.
        JSONObject preSetProperties = new JSONObject();
        preSetProperties.put("zl_os_version", HyDeviceApis.getSystemVersion());
        preSetProperties.put("zl_manufacturer", HyDeviceApis.getDeviceBrand());
        preSetProperties.put("zl_os", HyDeviceApis.getOsType());
        preSetProperties.put("zl_device_id", HyDeviceApis.getDeviceID(activity));
        preSetProperties.put("zl_screen_height", HyDeviceApis.getScreenHeight(activity));
        preSetProperties.put("zl_screen_width", HyDeviceApis.getScreenWidth(activity));
        preSetProperties.put("zl_device_model", HyDeviceApis.getDeviceModel());
        preSetProperties.put("zl_device_type", HyDeviceApis.getDeviceType(activity));
        preSetProperties.put("zl_app_version", HyAppApis.getAppVersionName(activity));
        preSetProperties.put("zl_bundle_id", HyAppApis.getBundleId(activity));
        preSetProperties.put("zl_lib", "Android");
        preSetProperties.put("zl_lib_version", "1.0.4");
        preSetProperties.put("zl_network_type", HyDeviceApis.getNetworkType(activity));
        preSetProperties.put("zl_carrier", HyDeviceApis.getCarrier(activity));
        preSetProperties.put("zl_zone_offset", HyDeviceApis.getZoneOffset());
        preSetProperties.put("zl_install_time", HyAppApis.getAppInstallTime(activity));
        preSetProperties.put("zl_simulator", HyDeviceApis.getIsEmulator(activity));
        preSetProperties.put("zl_system_language", HyDeviceApis.getSystemLanguageType(activity));
        preSetProperties.put("zl_mem", HyDeviceApis.getTotalMemory(activity));
        return preSetProperties;
    }

    /**
     * Returns the stored object itself, so changes the caller makes to it alter what later events
     * send.
     */
    public JSONObject getSuperPropertyApi() {
        return this.superProperty;
    }

    public JSONObject getUserPropertyApi() {
        return this.userProperty;
    }

}
