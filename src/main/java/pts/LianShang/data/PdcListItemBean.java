package pts.LianShang.data;

/**
 * All values are strings, including price, price_yj and renqi.
 */
public class PdcListItemBean {

	private String id;
	private String img;
	private String name;
	private String price;
	private String price_yj;
	private String renqi;
	private String shiyong;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_yj() {
		return price_yj;
	}

	public void setPrice_yj(String price_yj) {
		this.price_yj = price_yj;
	}

	public String getRenqi() {
		return renqi;
	}

	public void setRenqi(String renqi) {
		this.renqi = renqi;
	}

	public String getShiyong() {
		return shiyong;
	}

	public void setShiyong(String shiyong) {
		this.shiyong = shiyong;
	}
}
