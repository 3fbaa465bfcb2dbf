/*
 * Holds the outcome of adding to the cart as three strings, id, message and returns, each null
 * until set and stored without checks.
 */
package pts.LianShang.data;

public class AddShoppingCartResultBean {

	private String id;
	private String message;
	private String returns;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
