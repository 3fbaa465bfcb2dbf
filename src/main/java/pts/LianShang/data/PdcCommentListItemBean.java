/*
 * Holds one comment entry as the strings huifu, name, num, pinglun and time, each stored as given;
 * id can be set but has no getter. num stays text, so numeric use needs parsing.
 */
package pts.LianShang.data;

public class PdcCommentListItemBean {

	private String huifu;
	private String name;
	private String num;
	private String pinglun;
	private String time;
	private String id;

	public String getHuifu() {
		return huifu;
	}

	public void setHuifu(String huifu) {
		this.huifu = huifu;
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

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setId(String id) {
		this.id = id;
	}
}
