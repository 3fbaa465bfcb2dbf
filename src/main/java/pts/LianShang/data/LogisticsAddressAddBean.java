/*
 * Holds the message and returns strings from adding a logistics address, each null until set.
 */
package pts.LianShang.data;

public class LogisticsAddressAddBean {

	private String message;
	private String returns;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
	}
}
