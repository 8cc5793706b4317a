/* Stand-in for nz's NzMsgTransSdk: the message channel to the cloud phone the game runs on (a device). Connected only when the System property "cloudphone.gy" is "connected"; sent messages are recorded and printed. */
package com.nz.msgtranslib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NzMsgTransSdk {

    /** Every message text sent over the channel, in order. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private NzMsgTransInterface listener;
    private boolean connected;

    public interface NzMsgTransInterface {
        void onReceiveMsg(NzMsgObj nzMsgObj);

        void onMsgSendSuccess();
    }

    public boolean init(String packageName, NzMsgTransInterface listener) {
        this.listener = listener;
        connected = "connected".equals(System.getProperty("cloudphone.gy"));
        Log.d("kxd", "NzMsgTransSdk init " + packageName + ", connected = " + connected);
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMsg(NzMsgObj nzMsgObj) {
        if (!connected) {
            Log.e("kxd", "NzMsgTransSdk sendMsg: not connected");
            return;
        }
        sent.add(nzMsgObj.getMsg());
        System.out.println("[cloudphone.gy] " + nzMsgObj.getMsg());
        if (listener != null) listener.onMsgSendSuccess();
    }
}
