package com.gartavia.callback;

public interface JuHeWebResult {
	//请求失败时 result 为 null
	public void result(String result);
}
