/*
 * Holds a list of PdcCommentListItemBean entries with count and rows strings; rows has only a
 * setter, and getList hands back the stored list.
 */
package pts.LianShang.data;

import java.util.List;

public class PdcCommentListBean {

	private String count;
	private List<PdcCommentListItemBean> list;
	private String rows;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<PdcCommentListItemBean> getList() {
		return list;
	}

	public void setList(List<PdcCommentListItemBean> list) {
		this.list = list;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
