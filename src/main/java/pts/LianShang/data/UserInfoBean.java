/*
 * Holds one user-info response as strings: mmessage, name, photo, returns, tel and uname, each
 * with a get/set pair. Nothing is validated or converted. Every field is null until set and keeps
 * whatever text the setter receives.
 */
package pts.LianShang.data;

public class UserInfoBean {

	private String mmessage;
	private String name;
	private String photo;
	private String returns;
	private String tel;
	private String uname;

	public String getMmessage() {
		return mmessage;
	}

	public void setMmessage(String mmessage) {
		this.mmessage = mmessage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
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
}
