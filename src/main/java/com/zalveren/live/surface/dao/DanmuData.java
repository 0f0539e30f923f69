/*
 * Holds one danmu text with its sending user, an optional room id, and public position and
 * isThousand fields set after construction. The two-argument constructor leaves roomId at 0.
 */
package com.zalveren.live.surface.dao;

public class DanmuData {
	public DanmuData(String str, RoomUserSimpleInfo useri) {
		content = str;
		user = useri;
	}

	public DanmuData(String str, int roomid, RoomUserSimpleInfo useri) {
		content = str;
		user = useri;
		roomId= roomid;
	}
	public boolean isThousand=false;
	public String content;
	public int position;
	public RoomUserSimpleInfo user;
	public int roomId = 0;

	@Override
	public String toString() {
		return "DanmuData [content=" + content + ", user=" + user + ", isThousand=" + isThousand + ", position=" + position + "]";
	}

	 
}
