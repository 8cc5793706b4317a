/*
 * Keeps one process-wide instance that picks a message transport and forwards calls to it. init
 * builds the candidate list (TransBdEngineer, then TransGyEngineer) when it is absent, initializes
 * each in order, and keeps the first that succeeds. isConnected and sendMsg then delegate to that
 * engine and do nothing before a successful init. release tears down the chosen engine and drops
 * the list, so a later init rebuilds it.
 */
package com.alvarel.cloudphonetransmsg;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class QcpTransMsgSDK {

    private TransEngineer transEngineer;
    private ArrayList<TransEngineer> engineers;

    /**
     * volatile keeps the double-checked locking in getInstance from exposing a partly constructed
     * instance to another thread.
     */
    private volatile static QcpTransMsgSDK transManager;

    public static QcpTransMsgSDK getInstance(){
        if(transManager == null){
            synchronized (QcpTransMsgSDK.class){
                if(transManager == null){
                    transManager = new QcpTransMsgSDK();
                }
            }
        }
        return transManager;
    }

    public Boolean init(Context context){
        boolean isSuccess = false;
        if(context == null){
            Log.d("QcpTransMsgSdk","init context is Empty!");
            return false;
        }

        // The list is null after release, so this rebuilds it for a re-init.
        if(engineers == null || engineers.isEmpty()){
            initTransEngineers();
        }

        // The first engineer that initializes successfully is used
        for (TransEngineer engineer : engineers) {
            Boolean isCurSuccess = engineer.init(context);
            if(isCurSuccess){
                this.transEngineer = engineer;
                isSuccess = true;
                break;
            }
        }

        // Stays false when no candidate succeeds, leaving any earlier transEngineer in place.
        return isSuccess;
    }

    private void initTransEngineers(){
        engineers = new ArrayList<>();
        engineers.add(new TransBdEngineer());
        engineers.add(new TransGyEngineer());
    }

    public boolean isConnected() {
        return transEngineer != null && transEngineer.isConnected();
    }

    public void sendMsg(final String msg){
        if(transEngineer != null){
            transEngineer.sendMsg(msg);
        }
    }

    public void release(Context context){
        if(transEngineer != null){
            transEngineer.release(context);
            transEngineer = null;
        }

        if(engineers != null ){
            engineers.clear();
            engineers = null;
        }
    }

}
