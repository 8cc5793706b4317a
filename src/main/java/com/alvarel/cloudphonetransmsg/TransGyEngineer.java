/*
 * Carries outgoing messages through NzMsgTransSdk. init creates the SDK object and registers a
 * callback that only logs received messages and send confirmations. It reports success only if the
 * SDK init returns true and the SDK already says it is connected. sendMsg wraps the text in a JSON
 * envelope, stamps it with the current time, and sends it only while connected, logging failures
 * instead of throwing. release only logs, leaving the SDK object in place.
 */
package com.alvarel.cloudphonetransmsg;

import android.content.Context;
import android.util.Log;

import com.nz.msgtranslib.NzMsgObj;
import com.nz.msgtranslib.NzMsgTransSdk;

import org.json.JSONObject;

public class TransGyEngineer implements TransEngineer{

    private NzMsgTransSdk nzMsgTransSdk;
    @Override
    public Boolean init(Context context) {
        try {
            // Each init call replaces any earlier SDK object.
            nzMsgTransSdk = new NzMsgTransSdk();
            NzMsgTransSdk.NzMsgTransInterface nzMsgTransInterface = new NzMsgTransSdk.NzMsgTransInterface(){

                @Override
                public void onReceiveMsg(NzMsgObj nzMsgObj) {
                    Log.d("QcpTransMsgSdk","gy onReceiveMsg nzMsgObj : " + nzMsgObj);
                }

                @Override
                public void onMsgSendSuccess() {
                    Log.d("QcpTransMsgSdk","gy onMsgSendSuccess");
                }
            };

            boolean isSuccess = nzMsgTransSdk.init(context.getPackageName(), nzMsgTransInterface);
            Log.d("QcpTransMsgSdk","gy init isSuccess " + isSuccess + ",  isConnected  " + nzMsgTransSdk.isConnected());

            // The connection is checked right after init, so an SDK that is not yet connected
            // makes this return false and QcpTransMsgSDK skips this engine.
            return isSuccess && nzMsgTransSdk.isConnected();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void sendMsg(final String msg) {
        try {
            if(isConnected()) {
                JSONObject jsonObject = new JSONObject();
                // For msg "abc" the content becomes {"type":"PAY","data":"abc"}.
                jsonObject.put("type","PAY");
                jsonObject.put("data",msg);

                String content = jsonObject.toString();
                NzMsgObj nzMsgObj = new NzMsgObj();
                nzMsgObj.setMsg(content);
                nzMsgObj.setTs(System.currentTimeMillis());

                nzMsgTransSdk.sendMsg(nzMsgObj);
            }else{
                Log.e("QcpTransMsgSdk", "gy sendMsg failed! nzMsgTransSdk is null or nzMsgTransSdk isn't connected");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "gy sendMsg failed! error : " + e.getMessage());
        }
    }

    @Override
    public Boolean isConnected() {
        return nzMsgTransSdk!=null && nzMsgTransSdk.isConnected();
    }

    @Override
    public void release(Context context) {
        Log.e("QcpTransMsgSdk", "gy release");
    }
}
