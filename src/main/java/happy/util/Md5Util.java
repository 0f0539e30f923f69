/*
 * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase hex
 * characters, or an empty string if MD5 is unavailable.
 */
package happy.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String key) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(key.getBytes());
			byte[] bytes = md5.digest();
			StringBuffer b = new StringBuffer("");
			for (int i = 0; i < bytes.length; i++) {
				int a = bytes[i];
				// Signed bytes are shifted into 0–255, and values below 16 get a leading zero, so
				// -1 becomes "ff" and 10 becomes "0a".
				if (a < 0)
					a = 256 + a;
				if (a < 16)
					b.append("0");
				b.append(Integer.toHexString(a));
			}

			result = b.toString();

		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		return result;
	}
}
