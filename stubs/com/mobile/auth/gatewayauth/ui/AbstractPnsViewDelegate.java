/* Stand-in for Aliyun's carrier one-key login (gatewayauth) AbstractPnsViewDelegate: the host's hook on a registered layout once the auth page has inflated it. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
