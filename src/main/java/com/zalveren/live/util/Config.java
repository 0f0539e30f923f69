/*
 * Holds one string constant, implicitly public, static and final as an interface field.
 */
package com.zalveren.live.util;

public interface Config {

	// /////////////////////////// 存储名字相关信息
	public static final String key_login_user = "_HG*&IT^_456434";

}
