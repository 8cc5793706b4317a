/* Stand-in for Aliyun's carrier one-key login (gatewayauth) AuthUIControlClickListener: clicks on the auth page's own controls (700002 login button, 700003 privacy checkbox; jsonString carries isChecked). */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
