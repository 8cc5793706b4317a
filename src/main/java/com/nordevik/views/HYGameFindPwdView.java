/*
 * Password-recovery screen that adds nothing to HYGameFindPwdMethodsView beyond forwarding its
 * constructor arguments.
 */
package com.nordevik.views;

import android.os.Bundle;

import com.nordevik.views.activitys.ContainerActivity;

public class HYGameFindPwdView extends HYGameFindPwdMethodsView {

    public HYGameFindPwdView(ContainerActivity activity, Bundle bundle) {
        super(activity, bundle);
    }
}
