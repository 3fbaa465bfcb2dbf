/*
 * Holds a category option with digest, id and title strings; img can be set but has no getter, and
 * unset fields read null.
 */
package pts.LianShang.data;

public class OptionPartnerItemBean {

	private String digest;
	private String id;
	private String title;
	private String img;

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
