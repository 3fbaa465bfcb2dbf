/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or an empty
 * string if hashing throws.
 */
package pts.LianShang.control;

import java.security.MessageDigest;

/**
 * MD5 加密
 */
public class MDCode {

	/**
	 * 32位小写的MD5值
	 */
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 keeps leading zeros: byte 0x0a becomes 10a, and dropping the
				// first digit leaves 0a.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
