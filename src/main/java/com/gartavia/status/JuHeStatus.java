/*
 * Keeps one lazily created shared instance whose public fields carry the game activity, server
 * type and channel id between callers.
 */
package com.gartavia.status;

import android.app.Activity;

public class JuHeStatus {
    private static JuHeStatus status=null;
    public Activity gameActivity;
    public String server_type;
    public String channel_id;
    public static JuHeStatus instance(){
        if(status==null){
            status=new JuHeStatus();
        }
        return status;
    }

}
