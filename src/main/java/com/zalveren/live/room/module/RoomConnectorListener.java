/*
 * Outcomes RoomConnector reports: bad reply, ended show, or server string found.
 */
package com.zalveren.live.room.module;

public interface RoomConnectorListener {
	void paramsError();
	void finish();
	void connectWebSuccess(String ipString);
}
