/*
 * Maps each character of a string to the lowercase first letter of its pinyin: it encodes the
 * character in GB2312, turns the two bytes into an area-position code and finds which letter's
 * range in AREA_CODES holds it.
 */
package pts.LianShang.control;

/**
 * 取汉字拼音首字母（按GB2312一级汉字的区位码）
 */
public class GetFirstSpell {
	// 各字母第一个汉字的区位码，最后为一级汉字的末尾
	private static final int[] AREA_CODES = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z' };

	/**
	 * 每个汉字的拼音首字母（小写），其他字符原样保留
	 */
	public static String getSpells(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(getSpell(str.charAt(i)));
		}
		return sb.toString();
	}

	private static char getSpell(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2) {
				return Character.toLowerCase(ch);
			}
			// Example: bytes 0xB0 0xA1 give (176-160)*100 + (161-160) = 1601, which lies in [1601,
			// 1637) and so maps to a.
			int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= AREA_CODES[i] && code < AREA_CODES[i + 1]) {
					return LETTERS[i];
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Single-byte characters come back lowercased; two-byte codes outside every range, and
		// encoding failures, return the character unchanged.
		return ch;
	}
}
