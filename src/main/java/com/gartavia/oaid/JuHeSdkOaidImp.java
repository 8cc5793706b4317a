/*
 * Lazily creates a singleton that forwards OAID calls to an IOaid implementation loaded by
 * reflection, or falls back to no-ops. The first getInstance call reads JuHe_AD_GID from
 * juhe_config.xml, and a null, empty, "null" or "0" value leaves the delegate null. With no
 * delegate, initOaid reports an empty string and getOaid returns the value given to setOaid.
 */
package com.gartavia.oaid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gartavia.callback.JHStrCb;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSdkOaidImp {
    public static JuHeSdkOaidImp juHeSdkOaidImp;

    private static IOaid iOaid;

    private Activity activity;

    private String oaid;

    private JuHeSdkOaidImp() {
    }

    public static JuHeSdkOaidImp getInstance(Context mCtx) {
        // The context is only read on the first call, and later calls ignore it.
        if (juHeSdkOaidImp == null) {
            juHeSdkOaidImp = new JuHeSdkOaidImp();
            String gid = JuHeXmlTools.readXmlMsg(mCtx, "juhe_config.xml", "JuHe_AD_GID");
            Log.d("kxd", "gid = " + gid);
            if (gid == null || "".equals(gid) || "null".equals(gid) || "0".equals(gid)) {
                Log.d("kxd", "不需要用到oaid");
                iOaid = null;
                return juHeSdkOaidImp;
            } else {
                Log.d("kxd", "需要用到oaid gid = " + gid);
            }
            String oaidName = "Oaid";

            // The implementation class is loaded by name so it can be left out of builds that don't need it
            Class<?> clazz = null;
            try {
                // This resolves "com.gartavia.oaid.JuHeSdkOaidImp_Oaid". If the class is missing
                // or cannot be created, iOaid stays null and every method takes the fallback path.
                clazz = Class.forName("com.gartavia.oaid.JuHeSdkOaidImp_" + oaidName);
                try {
                    iOaid = (IOaid) clazz.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return juHeSdkOaidImp;
    }

    public void applicationInit(Context mCtx) {
        if (iOaid == null) {
            return;
        }
        iOaid.applicationInit(mCtx);
    }

    public void initOaid(Activity activity, JHStrCb myStrCb) {
        if (iOaid == null) {
            myStrCb.finish("");
            return;
        }
        iOaid.initOaid(activity, myStrCb);
    }

    public String getOaid() {
        if (iOaid == null) {
            if (oaid == null){
                return "";
            }
            return oaid;
        }
        // While a delegate exists, a value stored through setOaid is ignored.
        return iOaid.getOaid();
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
