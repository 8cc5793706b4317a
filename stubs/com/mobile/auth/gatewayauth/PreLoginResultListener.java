/* Stand-in for Aliyun's carrier one-key login (gatewayauth) PreLoginResultListener: result of pre-fetching the number (accelerateLoginPage). */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
