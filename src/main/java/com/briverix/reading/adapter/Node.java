package com.briverix.reading.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the textbook/word trees shown by TreeAdapter and the arithmetic tree adapters.
 * text is the label, value what the screens hand back (an id, a url or a spelling), url the audio
 * path of a leaf ("" for none) and id the server's node id. The screens link nodes themselves with
 * setParent and add; a node without a parent is a root. A level-0 node is a root, its children are
 * level 1, and so on.
 */
public class Node {
	private String text;
	private String value;
	private String url;
	private String id;
	private String icon;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean isChecked;
	private boolean isExpanded;
	private boolean hasCheckBox = true;
	private String createCount;
	private boolean isCreate;

	public Node(String text, String value, String url, String id) {
		this.text = text;
		this.value = value;
		this.url = url;
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}

	/** "-1" means the row shows no icon. */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void add(Node child) {
		children.add(child);
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** True when any ancestor is collapsed, so the node is hidden. */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		return !parent.isExpanded() || parent.isParentCollapsed();
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/** The number of equations to generate for this node (arithmetic tree), as typed. */
	public String getCreateCount() {
		return createCount;
	}

	public void setCreateCount(String createCount) {
		this.createCount = createCount;
	}

	/** Whether equations have been generated for this node. */
	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}
}
