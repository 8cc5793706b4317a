/* Stand-in for Aliyun's carrier one-key login (gatewayauth) PnsReporter: the SDK's logging switch. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    boolean isLoggerEnable() {
        return loggerEnable;
    }
}
