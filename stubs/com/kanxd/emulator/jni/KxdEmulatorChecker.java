/* Stand-in for kanxd's native emulator check (a JNI library): the answer comes from the System property "emulator" (default false). */
package com.kanxd.emulator.jni;

import android.content.Context;

public class KxdEmulatorChecker {

    public static boolean isEmulator(Context context) {
        return Boolean.parseBoolean(System.getProperty("emulator", "false"));
    }
}
