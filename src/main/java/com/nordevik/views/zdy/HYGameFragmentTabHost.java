/*
 * A FragmentTabHost with the usual two constructors, whose reaction to touch-mode changes is
 * switched off.
 */
package com.nordevik.views.zdy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class HYGameFragmentTabHost extends FragmentTabHost {

    private static final String TAG = "MyFragmentTabHost";

    public HYGameFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HYGameFragmentTabHost(Context context) {
        super(context);
    }

    /**
     * The empty body replaces the inherited handler, so entering or leaving touch mode runs none
     * of the superclass's tab-host logic.
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {

    }
}
