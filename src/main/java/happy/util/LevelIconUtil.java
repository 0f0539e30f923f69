/*
 * Maps a user level to a drawable resource id offset from one of two fixed base ids.
 */
package happy.util;

public class LevelIconUtil {

	/**
	 * 等级转换为图标
	 */
	public static int levelToIconRes(int nLevel) {
		int icon = 0;
		
		
		if(nLevel < 0) nLevel = 1;
		else if(nLevel >= 2000) nLevel = 1999;
		
		// 返回 drawable 资源 id
		if(nLevel < 500) {
			// Levels 0–499 step every 50 (offsets 0–9) and 500–1999 step every 100 (offsets 0–14).
			// For example, level 1250 gives the second base plus 7.
			icon = 2131231471 + (nLevel / 50);
		} else {
			icon = 2131231482 + (nLevel / 100 - 5);
		}
		
		return icon;
	}

}
