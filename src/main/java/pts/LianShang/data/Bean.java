/*
 * Immutable item for a list dialog, filled only through the constructors; desc is stored but has
 * no getter.
 */
package pts.LianShang.data;

/**
 * 列表对话框的选项（id、标题、说明、价格、最高价格）
 */
public class Bean {

	private String id;
	private String title;
	private String desc;
	private String price;
	private String price_max;

	public Bean(String id, String title, String desc, String price) {
		// The four-argument form sets price_max to an empty string rather than null.
		this(id, title, desc, price, "");
	}

	public Bean(String id, String title, String desc, String price, String price_max) {
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.price = price;
		this.price_max = price_max;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_max() {
		return price_max;
	}
}
