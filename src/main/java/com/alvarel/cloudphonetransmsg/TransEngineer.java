/*
 * Defines a string-message transport with init, send, connection check and release steps.
 */
package com.alvarel.cloudphonetransmsg;

import android.content.Context;

public interface TransEngineer {

    Boolean init(Context context);

    void sendMsg(String msg);

    Boolean isConnected();

    void release(Context context);
}
