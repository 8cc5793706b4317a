/*
 * Holds one locally stored account and its flags. Sorting a list of these with Collections.sort
 * puts the most recent logintime first, which is how HYGameFloatDialog picks the current account.
 */
package com.nordevik.utils;

/**
 * @desc: 本地保存的账号信息, 按登录时间排序(最近登录的在前)
 *
 */
public class HYGameUserInfo implements Comparable<HYGameUserInfo> {
    /**
     * The only public field, so callers may read it directly or through getUsername.
     */
    public String username = "";
    private String password = "";
    private long logintime = 0;
    private boolean isBind = false;
    private boolean isTourist = false;
    private boolean isPhone = false;
    private boolean isSMRZSuccess = false;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public boolean isTourist() {
        return isTourist;
    }

    public void setTourist(boolean isTourist) {
        this.isTourist = isTourist;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public boolean isSMRZSuccess() {
        return isSMRZSuccess;
    }

    public void setIsSMRZSuccess(boolean isSMRZSuccess) {
        this.isSMRZSuccess = isSMRZSuccess;
    }

    /**
     * Compares the longs explicitly rather than subtracting them into an int, so large timestamps
     * cannot overflow. For example, 2000 against 1000 returns -1 and puts 2000 first. Equal times
     * return 0, and the stable Collections.sort then keeps their input order.
     */
    @Override
    public int compareTo(HYGameUserInfo another) {
        //最近登录的排在前面
        if (logintime > another.logintime) {
            return -1;
        } else if (logintime < another.logintime) {
            return 1;
        }
        return 0;
    }
}
