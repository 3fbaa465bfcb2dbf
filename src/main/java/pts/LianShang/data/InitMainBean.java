/*
 * Immutable pair of a position id and a display value, both strings fixed at construction.
 */
package pts.LianShang.data;

/**
 * 导航按钮名称（位置、名称）
 */
public class InitMainBean {

	private String positionID;
	private String value;

	public InitMainBean(String positionID, String value) {
		this.positionID = positionID;
		this.value = value;
	}

	public String getPositionID() {
		return positionID;
	}

	public String getValue() {
		return value;
	}
}
