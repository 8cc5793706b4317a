/* Stand-in for Aliyun's carrier one-key login (gatewayauth) TokenResultListener: receives the results (env check, page shown, token) as JSON strings TokenRet reads. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
