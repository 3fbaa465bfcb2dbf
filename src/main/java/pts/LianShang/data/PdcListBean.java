/*
 * Holds a list of PdcListItemBean entries with count, rows, message and returns strings, all with
 * getters and setters; every field is null until set.
 */
package pts.LianShang.data;

import java.util.List;

public class PdcListBean {

	private String count;
	private String message;
	private String returns;
	private String rows;
	/**
	 * getList returns this stored list itself, so changes made through it show in the bean.
	 */
	private List<PdcListItemBean> list;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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

	public List<PdcListItemBean> getList() {
		return list;
	}

	public void setList(List<PdcListItemBean> list) {
		this.list = list;
	}
}
