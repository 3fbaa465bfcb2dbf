package pts.LianShang.data;

import java.util.List;

/**
 * The address fields come flat, not as a nested bean. count can be set but not read. list and
 * list_post are separate lists that may each be null.
 */
public class SureOrderBean {

	private String address_address;
	private String address_id;
	private String address_name;
	private String address_tel;
	private String message;
	private String post;
	private String price;
	private String returns;
	private String count;
	private List<SureOrderListItemBean> list;
	private List<PostListItemBean> list_post;

	public String getAddress_address() {
		return address_address;
	}

	public void setAddress_address(String address_address) {
		this.address_address = address_address;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getAddress_tel() {
		return address_tel;
	}

	public void setAddress_tel(String address_tel) {
		this.address_tel = address_tel;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public void setCount(String count) {
		this.count = count;
	}

	public List<SureOrderListItemBean> getList() {
		return list;
	}

	public void setList(List<SureOrderListItemBean> list) {
		this.list = list;
	}

	public List<PostListItemBean> getList_post() {
		return list_post;
	}

	public void setList_post(List<PostListItemBean> list_post) {
		this.list_post = list_post;
	}
}
