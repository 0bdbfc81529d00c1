/*
 * Holds one tree item: display text, a value and an id, plus the parent link, the child list and
 * the expanded, checked and check-box flags that the adapter reads. Depth and visibility are not
 * stored but computed by walking parent links upward. Parent and child links are set separately. A
 * caller building a tree must therefore call setParent on the child and add on the parent for
 * levels and child lists to agree.
 */
package com.briverix.reading.activity.practice.tea.group.tree;

import java.util.ArrayList;
import java.util.List;

public class GroupTreeNode {
	
	public GroupTreeNode(String _text, String _value, String _id) {
		this.text = _text;
		this.value = _value;
		this.id = _id;
	}
	
	private GroupTreeNode parent;

	private String id;

	public String getId() {
		return id;
	}
	
	public void setParent(GroupTreeNode parent) {
		this.parent = parent;
	}
	
	public GroupTreeNode getParent() {
		return parent;
	}
	
	private String text;
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	
	private String value;
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	private String icon = "-1";
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	
	public boolean isRoot(){
		return parent==null;
	}

	private List<GroupTreeNode> children = new ArrayList<GroupTreeNode>();

	public List<GroupTreeNode> getChildren() {
		return children;
	}
	
	/**
	 * Skips a child already present by equals, so repeated adds keep one entry; the child's parent
	 * is not set here.
	 */
	public void add(GroupTreeNode n) {
		if (!children.contains(n))
			children.add(n);
	}
	
	public void clear() {
		children.clear();
	}

	public void remove(GroupTreeNode n) {
		if (children.contains(n))
			children.remove(n);
	}

	/**
	 * Removes by position; an index outside the list throws.
	 */
	public void remove(int index) {
		children.remove(index);
	}

	/**
	 * Counts ancestors recursively: a root is 0, its child 1, a grandchild 2.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}
	
	private boolean isChecked = false;
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isChecked() {
		return isChecked;
	}

	private boolean hasCheckBox = true;

	public void setCheckBox(boolean has) {
		hasCheckBox = has;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}
	
	public boolean isLeaf() {
		// A node with no children counts as a leaf, even if children are added to it later.
		return children.size() < 1;
	}

	private boolean isExpanded = false;

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * True when any ancestor is collapsed; a root has no parent, so it reports its own collapsed
	 * state instead.
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return !isExpanded;
		} else {
			if (!parent.isExpanded()) {
				return true;
			} else {
				return parent.isParentCollapsed();
			}
		}
	}

	/**
	 * Tests whether node is any ancestor, not only the direct parent, by climbing parent links; a
	 * root returns false.
	 */
	public boolean isParent(GroupTreeNode node) {
		if (parent == null) {
			return false;
		} else {
			if (node.equals(parent)) {
				return true;
			} else {
				return parent.isParent(node);
			}
		}
	}

}
