/*
 * Holds one line of cart data as strings plus a boolean select flag. Values such as price and num
 * stay as text, so any arithmetic needs parsing by the caller. chicun and pro_id only have setters
 * here, so they cannot be read back through this class.
 */
package pts.LianShang.data;

public class ShoppingCartListItemBean {

	private String chicun;
	private String pro_id;
	private String del;
	private String guige;
	private String id;
	private String img;
	private String name;
	private String num;
	private String partner;
	private String postBase;
	private String price;
	private String yanse;
	/**
	 * Starts false. Unlike the string fields, it is never null before its setter runs, so every
	 * new item counts as unselected until setSelect(true) is called.
	 */
	private boolean select;

	public void setChicun(String chicun) {
		this.chicun = chicun;
	}

	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public String getGuige() {
		return guige;
	}

	public void setGuige(String guige) {
		this.guige = guige;
	}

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPostBase() {
		return postBase;
	}

	public void setPostBase(String postBase) {
		this.postBase = postBase;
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

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
