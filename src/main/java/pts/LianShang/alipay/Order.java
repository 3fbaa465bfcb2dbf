/*
 * Carries the strings for one payment order: subject, body, order id, price, and the notify URL,
 * seller id, partner and key fields suffixed _zfb. Each value is stored and returned as given,
 * with no parsing or checks, so price stays text and any field reads null until set.
 * public_key_zfb can be set, but this class offers no getter for it.
 */
package pts.LianShang.alipay;

/**
 * 支付宝订单信息
 */
public class Order {

	private String subject;
	private String body;
	private String orderId;
	private String price;
	private String notify_url_zfb;
	private String seller_id_zfb;
	private String partner_zfb;
	private String private_key_zfb;
	private String public_key_zfb;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNotify_url_zfb() {
		return notify_url_zfb;
	}

	public void setNotify_url_zfb(String notify_url_zfb) {
		this.notify_url_zfb = notify_url_zfb;
	}

	public String getSeller_id_zfb() {
		return seller_id_zfb;
	}

	public void setSeller_id_zfb(String seller_id_zfb) {
		this.seller_id_zfb = seller_id_zfb;
	}

	public String getPartner_zfb() {
		return partner_zfb;
	}

	public void setPartner_zfb(String partner_zfb) {
		this.partner_zfb = partner_zfb;
	}

	public String getPrivate_key_zfb() {
		return private_key_zfb;
	}

	public void setPrivate_key_zfb(String private_key_zfb) {
		this.private_key_zfb = private_key_zfb;
	}

	public void setPublic_key_zfb(String public_key_zfb) {
		this.public_key_zfb = public_key_zfb;
	}
}
