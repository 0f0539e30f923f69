/*
 * Command codes passed to communicate, plus setters for anchor mode and for the room's handler.
 */
package com.zalveren.live.service;

import com.zalveren.live.base.BaseActivity;

/**
 * @category roomactivity间接通讯接口
 */
public interface IRoomService {
	/**
	 * The codes run consecutively from 1001 to 1008.
	 */
	int ENTER_ROOM = 0x3e9;
	int QUIT_ROOM = 0x3ea;
	int ENTER_ROOM_SUCCESS = 0x3eb;
	int ENTER_ROOM_FAIL = 0x3ec;
	int PARSE_BEAN = 0x3ed;
	int UPDATE_USERLIST = 0x3ee;
	int BEFANS = 0x3ef;
	int TIMEOUT = 0x3f0;

	void communicate(int command);

	void isAnchor(boolean isAnchor);

	void setRoomHandler(BaseActivity.BaseHandler handler);
}
