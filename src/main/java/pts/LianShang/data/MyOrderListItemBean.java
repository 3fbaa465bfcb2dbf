/*
 * Holds one order row as the strings id, num, price, status, status_id and del, plus an img array
 * and a check flag; time can be set but has no getter.
 */
package pts.LianShang.data;

public class MyOrderListItemBean {

	/**
	 * As a primitive boolean, check starts false and never reads null, unlike the string fields.
	 */
	private boolean check;
	private String del;
	private String id;
	private String num;
	private String price;
	private String status;
	private String status_id;
	/**
	 * The same array is stored and returned; MyOrderImgAdapter accepts such an array and shows
	 * zero images for null.
	 */
	private String[] img;
	private String time;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_id() {
		return status_id;
	}

	public void setStatus_id(String status_id) {
		this.status_id = status_id;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
