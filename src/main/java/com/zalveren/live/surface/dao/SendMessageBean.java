/*
 * Base holder for a plain message's sender id, room id and type, kept protected for subclasses and
 * with no accessors.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

/**
 * 此基类中 消息类型为普通消息时类型时 封装
 *
 *
 */
public class SendMessageBean implements Serializable {
	private static final long serialVersionUID = -3740013065027292726L;

	/**
	 * 发送消息的对象ID
	 */
	protected int uid;
	/**
	 * 直播间的ID
	 */
	protected int roomid;
	/**
	 * 消息类型
	 */
	protected short type;

}
