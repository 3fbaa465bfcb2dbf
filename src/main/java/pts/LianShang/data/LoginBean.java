package pts.LianShang.data;

/**
 * Login result. RegisterBean extends this class, so any field added here also shows up in the
 * register result.
 */
public class LoginBean {

	private String message;
	private String returns;
	private String token;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
