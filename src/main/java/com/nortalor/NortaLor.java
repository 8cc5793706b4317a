/*
 * Static entry points that each forward unchanged to the single NortaLorImp instance, so callers
 * need no reference to it: init with the host activity, then account, role, user properties and
 * named events with JSON properties.
 */
package com.nortalor;

import android.app.Activity;

import org.json.JSONObject;

public class NortaLor {

    public static void init(Activity activity, String debugMode){
        NortaLorImp.instance().initImp(activity, debugMode);
    }

    public static void setAccountId(String accountId){
        NortaLorImp.instance().setAccountIdImp(accountId);
    }

    public static void setRoleId(String roleId){
        NortaLorImp.instance().setRoleIdImp(roleId);
    }

    public static void setUserProperty(JSONObject user_property){
        NortaLorImp.instance().setUserPropertyImp(user_property);
    }

    public static void event(String event_name, JSONObject event_property){
        NortaLorImp.instance().eventImp(event_name, event_property);
    }
}
