/*
 * Holds one shop item as plain strings. address, id, logo, name, tel and uname each have a getter
 * and a setter. level and operate only have setters, so this class offers no way to read back what
 * is stored in them. Every field is null until its setter runs.
 */
package pts.LianShang.data;

public class ShopCollectListItemBean {

	private String address;
	private String id;
	private String logo;
	private String name;
	private String tel;
	private String uname;
	private String level;
	private String operate;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}
}
