package pts.LianShang.data;

/**
 * Same shape as PdcListItemBean, except the second price is named yj_price here and price_yj
 * there.
 */
public class PdcCollectListItemBean {

	private String id;
	private String img;
	private String name;
	private String price;
	private String renqi;
	private String shiyong;
	private String yj_price;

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

	public String getYj_price() {
		return yj_price;
	}

	public void setYj_price(String yj_price) {
		this.yj_price = yj_price;
	}
}
