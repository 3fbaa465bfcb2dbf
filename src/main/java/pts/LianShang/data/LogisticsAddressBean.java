package pts.LianShang.data;

import java.util.List;

/**
 * One page of addresses. count and rows can only be set, since they have no getters.
 * list_itemBeans stays null until it is set.
 */
public class LogisticsAddressBean {

	private String count;
	private String rows;
	private List<LogisticsAddressListItemBean> list_itemBeans;
	private String message;
	private String returns;

	public void setCount(String count) {
		this.count = count;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public List<LogisticsAddressListItemBean> getList_itemBeans() {
		return list_itemBeans;
	}

	public void setList_itemBeans(List<LogisticsAddressListItemBean> list_itemBeans) {
		this.list_itemBeans = list_itemBeans;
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
