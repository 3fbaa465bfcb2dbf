/*
 * Holds a collect list under list_collectList with count, rows, message and returns strings; count
 * can be set but has no getter, and unset fields read null.
 */
package pts.LianShang.data;

import java.util.List;

public class PdcCollectListBean {

	private String count;
	/**
	 * The list lives under list_collectList rather than list as in PdcListBean and MyOrderBean, so
	 * code following their pattern must use this name.
	 */
	private List<PdcCollectListItemBean> list_collectList;
	private String message;
	private String returns;
	private String rows;

	public void setCount(String count) {
		this.count = count;
	}

	public List<PdcCollectListItemBean> getList_collectList() {
		return list_collectList;
	}

	public void setList_collectList(List<PdcCollectListItemBean> list_collectList) {
		this.list_collectList = list_collectList;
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
