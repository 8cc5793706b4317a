/*
 * Holds integer codes that callers pass to select an extended interface request.
 */
package com.gartavia.utils;

/**
 * 扩展接口常量
 */
public class JuHeExtendTypes {

    public static final int Get_LeiDian_Vip_Info = 1000;//获取雷电聚合-游戏内会员信息
}
