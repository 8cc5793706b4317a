/*
 * Defines an OAID provider: application setup, per-activity init with a string callback, then
 * lookup.
 */
package com.gartavia.oaid;

import android.app.Activity;
import android.content.Context;

import com.gartavia.callback.JHStrCb;

public interface IOaid {
    void applicationInit(Context mCtx);

    void initOaid(Activity activity, JHStrCb myStrCb);

    String getOaid();
}
