/*
 * Splits an int into decimal digits, least significant first; zero or a negative value gives an
 * empty Vector.
 */
package happy.util;

import java.util.Vector;

/**
 * <p>
 * 一个整数的分拆工具，比如123可以分拆为1，2，3
 */
public class DigitsConverter {

	/**
	 * 分拆数字到各个单位，从个位开始依次存入vector中，比如103，vector的数据应该是：<br>
	 * [3,0,1]
	 */
	public static Vector splitDigits(int value) {
		Vector v = new Vector(4, 2);

		int i = value;
		while (i > 0) {
			int j = i % 10;
			i = (i / 10);
			v.add(j);
		}
		return v;
	}
}
