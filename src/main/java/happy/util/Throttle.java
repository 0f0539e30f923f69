package happy.util;

/**
 * 调用间隔限制
 */
public class Throttle {
	
	/**
	 * Shared by every caller; starts at 0, so the first call always passes.
	 */
	static long lastTime;//上一次通过的时间
	/**
	 * @param interval 间隔(毫秒)
	 * @return true: 间隔未到
	 */
	public static boolean isThrottled(int interval)
	{
		boolean result = false;
		
		if ((System.currentTimeMillis() - lastTime) < interval)//间隔没有达到
		{
			result = true;
		}
		else
		{
			// Updated only when a call passes, so throttled calls do not push the window. Interval
			// 500: calls at t and t+300 are blocked/passed as pass, blocked; t+500 passes.
			lastTime = System.currentTimeMillis();
		}
		return result;
	}

}
