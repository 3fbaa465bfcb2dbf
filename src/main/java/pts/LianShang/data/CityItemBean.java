/*
 * Holds a city name with its id and parentCity, all strings stored as given; tid can be set but
 * has no getter, and unset fields read null.
 */
package pts.LianShang.data;

public class CityItemBean {

	private String city;
	private String id;
	private String parentCity;
	private String tid;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentCity() {
		return parentCity;
	}

	public void setParentCity(String parentCity) {
		this.parentCity = parentCity;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
