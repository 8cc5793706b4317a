/*
 * Keeps process-wide SDK state in one lazily created instance: the game activity, switches
 * delivered by the init response, and the current aggregate-platform and role identifiers. Fields
 * are public and read or written directly by other classes, and the defaults below apply until
 * something overwrites them.
 */
package com.nordevik.utils;

import android.app.Activity;

/**
 * @desc: NordeVik 全局设置
 *
 */
public class HYGameSettings {
    private static HYGameSettings settings = null;

    /**
     * Must be set before the HYGameUtils logo loaders or HYGameFloatDialog.setFloatIcon run, since
     * both dereference it.
     */
    public Activity gameActivity = null;

    //初始化接口下发的开关
    public boolean isOpenDeviceVerification = false;
    public boolean isOpenEmulatorCheck = false;
    public boolean isOpenUserAgent = true;
    public boolean isShowRzxx = true;
    public boolean isOpenPnsLogin = false;
    public boolean isSupportPnsLogin = false;
    public boolean isFirstUsePnsLogin = true;
    public boolean openPicCodeVerify = false;
    public boolean isAlertTerms = false;
    public int activity_exchange_num = 0;
    public boolean is_show_bubbles = false;
    public boolean needShownGiftBubble = false;
    public int registerType = 0;
    public int loginType = 2;

    //聚合及角色信息
    public String jhUserId = "";
    public String jhAppId = "";
    public String jhPackageId = "";
    public String roleId = "";
    public String roleName = "";
    public String serverId = "";
    public String serverName = "";

    public static HYGameSettings instance() {
        if (settings == null) {
            settings = new HYGameSettings();
        }
        return settings;
    }
}
