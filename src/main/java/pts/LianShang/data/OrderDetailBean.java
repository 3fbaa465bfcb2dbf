/*
 * Holds one order's details: address, contact, tel, post, code, remark, status, time, type and
 * price, the fields alipay_pid, partner, partner_rsa, rsa, alipay_user, body and http_return,
 * partner_id, the message and returns pair, and an ArrayList of OrderDetailPdcItemBean lines.
 * Every value except the list is a string kept as given; nothing is parsed or validated here.
 */
package pts.LianShang.data;

import java.util.ArrayList;

public class OrderDetailBean {

	private String address;
	private String alipay_pid;
	private String body;
	private String code;
	private String contact;
	private String http_return;
	private String id;
	private String message;
	private String partner;
	private String partner_rsa;
	private String post;
	/**
	 * price is text, so callers must parse it before doing arithmetic.
	 */
	private String price;
	private String returns;
	/**
	 * status is a string, so any check against it is a string comparison.
	 */
	private String status;
	private String tel;
	private String time;
	private String type;
	/**
	 * alipay_user, partner_id, remark and rsa have setters only, so other code can store them but
	 * cannot read them back through this class.
	 */
	private String alipay_user;
	private String partner_id;
	private String remark;
	private String rsa;
	/**
	 * The field is declared as ArrayList rather than List, so setList accepts no other List type;
	 * getList returns the stored list itself, and it is null until set.
	 */
	private ArrayList<OrderDetailPdcItemBean> list;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getHttp_return() {
		return http_return;
	}

	public void setHttp_return(String http_return) {
		this.http_return = http_return;
	}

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

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRsa(String rsa) {
		this.rsa = rsa;
	}

	public ArrayList<OrderDetailPdcItemBean> getList() {
		return list;
	}

	public void setList(ArrayList<OrderDetailPdcItemBean> list) {
		this.list = list;
	}
}
