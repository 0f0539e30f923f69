package com.zalveren.live.readpool;

import com.zalveren.live.surface.dao.MusicItemInfo;

/**
 * Description:更新bean播放的总进度和播放进度
 */
public interface UpdateCallback {

	/**
	 * 更新播放进度和速度
	 */
	public void startProgress(MusicItemInfo item, int currenttimes);
}
