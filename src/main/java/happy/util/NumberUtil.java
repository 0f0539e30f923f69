/*
 * Tells whether a string parses as a long of at least 1,000,000. Null, non-integer or out-of-range
 * text gives false.
 */
package happy.util;

public class NumberUtil {
	
	/**
	 * 判断字符串是否大于等于百万
	 */
	public static boolean isAtLeastMillion(String str) {
		boolean res = false;
		try {
			long val = Long.parseLong(str);
			if(val >= 1000000) 
				res = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return res;
	}
	
}
