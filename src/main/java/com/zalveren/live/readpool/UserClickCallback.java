package com.zalveren.live.readpool;

/**
 * Description:点击用户头像
 */
public interface UserClickCallback {
	/**
	 * 用户点击
	 */
	public void UserClick(int clickuid);
}
