/*
 * Holds a comment list with count and rows strings; rows can be set but has no getter, and getList
 * returns the stored list itself.
 */
package pts.LianShang.data;

import java.util.List;

public class NewsCommentListBean {

	private String count;
	private List<NewsCommentListItemBean> list;
	private String rows;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<NewsCommentListItemBean> getList() {
		return list;
	}

	public void setList(List<NewsCommentListItemBean> list) {
		this.list = list;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
