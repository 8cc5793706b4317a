/* Stand-in for Unity's UnityPlayer: UnitySendMessage hands a message to a GameObject's method in the engine; here it records and prints each message. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every msg sent to the engine, in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(msg);
        System.out.println("[unity] " + obj + "." + method + " " + msg);
    }
}
