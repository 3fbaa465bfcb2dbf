/*
 * Holds four text fields, content, message, returns and name, each stored as given and null until
 * set; name has a setter but no getter.
 */
package pts.LianShang.data;

public class AboutUsBean {

	private String content;
	private String message;
	private String returns;
	private String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setName(String name) {
		this.name = name;
	}
}
