/*
 * Holds one line of order data as strings. guige, img, name, num, price and yanse have get/set
 * pairs, while id and pro_id can only be written here. Numbers such as price and num stay as text,
 * so callers must parse them before any arithmetic.
 */
package pts.LianShang.data;

public class SureOrderListItemBean {

	private String guige;
	private String img;
	private String name;
	private String num;
	private String price;
	private String yanse;
	private String id;
	private String pro_id;

	public String getGuige() {
		return guige;
	}

	public void setGuige(String guige) {
		this.guige = guige;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getYanse() {
		return yanse;
	}

	public void setYanse(String yanse) {
		this.yanse = yanse;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}
}
