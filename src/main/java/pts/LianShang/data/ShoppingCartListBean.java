/*
 * Wraps one response as a list of ShoppingCartListItemBean plus message and returns strings. All
 * three start null. getList hands back the stored list reference, so changes made through it show
 * up here.
 */
package pts.LianShang.data;

import java.util.List;

public class ShoppingCartListBean {

	private List<ShoppingCartListItemBean> list;
	private String message;
	private String returns;

	public List<ShoppingCartListItemBean> getList() {
		return list;
	}

	public void setList(List<ShoppingCartListItemBean> list) {
		this.list = list;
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
