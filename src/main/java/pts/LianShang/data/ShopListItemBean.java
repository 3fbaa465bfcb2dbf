/*
 * Holds one shop entry as plain strings, with get/set pairs for address, id, logo, name and
 * operate. level can only be set, so a caller cannot read it back through this class. Every field
 * starts null until its setter runs.
 */
package pts.LianShang.data;

public class ShopListItemBean {

	private String address;
	private String id;
	private String logo;
	private String name;
	private String operate;
	private String level;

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

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
