/*
 * Forwards string messages to an external app's service through a bound Binder channel. init binds
 * the service, and the connection callbacks set the shared channel field when the binder arrives
 * and clear it on disconnect. sendMsg wraps each message in a JSON object of type "PAY" and sends
 * it as UTF-8 bytes. If the bind was accepted but the channel has not arrived yet, the send is
 * deferred once by 100 ms. release unbinds and resets the bind flag so that a later init binds
 * again.
 */
package com.alvarel.cloudphonetransmsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.baidu.cloud.service.IBaiduCloudAppChannel;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class TransBdEngineer implements TransEngineer{

    /**
     * Set by the connection callbacks; null means not connected, which is what isConnected
     * reports.
     */
    private IBaiduCloudAppChannel channel;
    /**
     * True once bindService has accepted the request, even before onServiceConnected runs; sendMsg
     * uses it to tell a pending connection from no binding at all.
     */
    private boolean isBindSuccess = false;
    /**
     * Runs the deferred send on the main looper, the thread that delivers the connection
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()); // 创建 Handler 指定 Looper

    /**
     * 服务连接回调，连接成功后获取通信通道
     */
    final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            channel = IBaiduCloudAppChannel.Stub.asInterface(service);
            Log.d("QcpTransMsgSdk", "bd onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            channel = null;
            Log.d("QcpTransMsgSdk", "bd onServiceDisconnected");
        }
    };

    @Override
    public Boolean init(Context context) {
        try {
            Log.d("QcpTransMsgSdk", "bd init ");
            // Repeat calls return here instead of binding the same connection a second time.
            if(isBindSuccess){
                Log.d("QcpTransMsgSdk", "isBindSuccess return");
                return true;
            }

            Intent intent = new Intent("baidu.cloud.gaming");
            intent.setPackage("com.baidu.cloud.service");
            intent.setClassName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming");
            // A true result only means the request was accepted; the channel is assigned later in
            // onServiceConnected.
            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!result) {
                context.unbindService(connection);
                isBindSuccess = false;
                Log.e("QcpTransMsgSdk","bd bindService failed!");
                return false;
            }else{
                Log.d("QcpTransMsgSdk","bd bindService success!");
                isBindSuccess = true;
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void sendMsg(final String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","PAY");
            jsonObject.put("data",msg);

            String content = jsonObject.toString();
            // Bound but channel not yet available: retry shortly
            if(isBindSuccess && !isConnected()){
                handler.postDelayed(()->{
                    sendBdMsg(content);
                },100);
            }else if(isConnected()){
                sendBdMsg(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "bd sendMsg failed! error : " + e.getMessage());
        }
    }

    private void sendBdMsg(String msg) {
        try {
            // The channel is checked at run time because the deferred call may still find it null,
            // in which case nothing is sent.
            if(channel != null){
                // The returned code is only logged. Exceptions from the remote call are caught
                // below.
                int code = channel.sendCloudAppData(msg.getBytes(StandardCharsets.UTF_8));
                Log.e("QcpTransMsgSdk", "bd sendBdMsg back code : " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "bd sendBdMsg error: " + e.getMessage());
        }
    }

    @Override
    public Boolean isConnected() {
        return channel != null;
    }

    @Override
    public void release(Context context) {
        Log.e("QcpTransMsgSdk", "bd release");
        if (context != null){
            try {
                context.unbindService(connection); // 先解绑
                // Cleared only when unbindService does not throw, so init can bind again
                // afterwards.
                isBindSuccess = false;
            }catch (Exception e){
                e.printStackTrace();
                Log.e("QcpTransMsgSdk", "bd release error : " + e.getMessage());
            }
        }
    }

}
