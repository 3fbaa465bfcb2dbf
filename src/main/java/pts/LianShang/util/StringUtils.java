package pts.LianShang.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为空（null 或只有空白）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isPhone(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/**
	 * 价格保留两位小数；为空、不是数字或不大于0时返回""（价格面议）
	 */
	public static String getPrice(String price) {
		if (isEmpty(price)) {
			return "";
		}
		try {
			BigDecimal value = new BigDecimal(price.trim());
			if (value.signum() <= 0) {
				return "";
			}
			return value.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
