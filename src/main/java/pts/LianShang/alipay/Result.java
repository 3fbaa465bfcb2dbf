/*
 * Splits a semicolon-joined payment result and keeps the braced text of the resultStatus, memo and
 * result segments; a null input or an absent segment leaves that field null.
 */
package pts.LianShang.alipay;

/**
 * 支付结果：resultStatus={...};memo={...};result={...}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus must be tested before result, because it also starts with result and
			// would otherwise land in the last branch.
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: memo={ok} has a prefix length of 6 and its last brace at 8, giving ok; with no
		// closing brace, end is -1 and the value is empty.
		int end = content.lastIndexOf("}");
		return end < prefix.length() ? "" : content.substring(prefix.length(), end);
	}
}
