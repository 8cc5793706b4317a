package com.gartavia.utils;

public class JuHeConstants {

	public static final String JUHE_SDK_VERSION = "3.2.0";

	//聚合服务器地址 (不带末尾的 /)
	public static String SJJH_SERVER_URL = "https://juhe-api.example";

	//上报角色数据的场景, 与游戏 doAction 传来的 type 相同
	public static final String JUHE_DATA_CREATE_ROLE = "createrole";
	public static final String JUHE_DATA_ROLE_LEVELUP = "levelup";
	public static final String JUHE_DATA_ROLE_LOGIN = "loginrole";
}
