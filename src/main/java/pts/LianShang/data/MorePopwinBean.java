package pts.LianShang.data;

/**
 * 更多弹窗的选项（id、图标、文字）
 */
public class MorePopwinBean {

	/**
	 * Cannot be changed: all fields are set once in the constructor and there are no setters.
	 */
	private String id;
	private int image;
	private String text;

	public MorePopwinBean(String id, int image, String text) {
		this.id = id;
		this.image = image;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public int getImage() {
		return image;
	}

	public String getText() {
		return text;
	}
}
