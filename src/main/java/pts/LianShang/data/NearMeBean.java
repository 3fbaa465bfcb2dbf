/*
 * Holds one nearby entry: address, amounts, distance, logo and name as strings, plus an int id.
 */
package pts.LianShang.data;

public class NearMeBean {

	private String address;
	private String amounts;
	private String distance;
	private String logo;
	private String name;
	/**
	 * id is the only int field, so it reads 0 before setId, while the strings read null; distance
	 * stays text, so sorting by it needs parsing first.
	 */
	private int id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
