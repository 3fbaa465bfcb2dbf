/*
 * Holds the text fields returned for a newly added order: order id, price, body and type, the
 * partner and partner_rsa values, alipay_pid, http_return, and the message and returns pair also
 * found in the other result beans. Nothing is parsed, so price stays a string and every field is
 * null until its setter runs. alipay_user and rsa can be set but have no getters here.
 */
package pts.LianShang.data;

public class AddOrderBean {

	private String alipay_pid;
	private String body;
	private String http_return;
	private String message;
	private String order_id;
	private String partner;
	private String partner_rsa;
	private String price;
	private String returns;
	private String type;
	private String alipay_user;
	private String rsa;

	public String getAlipay_pid() {
		return alipay_pid;
	}

	public void setAlipay_pid(String alipay_pid) {
		this.alipay_pid = alipay_pid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getHttp_return() {
		return http_return;
	}

	public void setHttp_return(String http_return) {
		this.http_return = http_return;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPartner_rsa() {
		return partner_rsa;
	}

	public void setPartner_rsa(String partner_rsa) {
		this.partner_rsa = partner_rsa;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAlipay_user(String alipay_user) {
		this.alipay_user = alipay_user;
	}

	public void setRsa(String rsa) {
		this.rsa = rsa;
	}
}
