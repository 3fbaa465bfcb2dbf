package pts.LianShang.treelist;

/**
 * 树形列表的一个节点(省、市、区)
 */
public class Element {
	/** 显示的文字 */
	private String contentText;
	/** 级别：0省 1市 2区 */
	private int level;
	private int id;
	/** 父节点id，顶级为-1 */
	private int parendId;
	private boolean hasChildren;
	private boolean isExpanded;

	public Element(String contentText, int level, int id, int parendId,
			boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public int getId() {
		return id;
	}

	public int getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
