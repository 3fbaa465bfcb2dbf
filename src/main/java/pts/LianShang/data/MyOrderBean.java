/*
 * Holds an order list with count, rows, message and returns strings; count can be set but has no
 * getter, and getList returns the stored list itself, not a copy.
 */
package pts.LianShang.data;

import java.util.List;

public class MyOrderBean {

	private String count;
	private List<MyOrderListItemBean> list;
	private String message;
	private String returns;
	private String rows;

	public void setCount(String count) {
		this.count = count;
	}

	public List<MyOrderListItemBean> getList() {
		return list;
	}

	public void setList(List<MyOrderListItemBean> list) {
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

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
