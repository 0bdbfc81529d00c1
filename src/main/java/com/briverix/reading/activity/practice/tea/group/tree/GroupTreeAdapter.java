/*
 * Shows a tree of GroupTreeNode objects as a flat, indented list with optional check boxes. The
 * constructor walks each given root depth-first, so allsCache holds every node in pre-order and
 * alls holds the rows currently shown. Both lists share the same node objects, and the rows read
 * their state from the nodes' expanded and checked flags. Calls to setExpandLevel or
 * ExpandOrCollapse rebuild alls from allsCache and refresh the view, while a check-box click marks
 * a node and its descendants. Until one of those calls, every node is listed.
 */
package com.briverix.reading.activity.practice.tea.group.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;

import java.util.ArrayList;
import java.util.List;

public class GroupTreeAdapter extends BaseAdapter{

	/**
	 * Every node in pre-order, never filtered; it is the source for rebuilding the visible rows
	 * and for collecting checked nodes.
	 */
	private List<GroupTreeNode> allsCache = new ArrayList<GroupTreeNode>();
	/**
	 * Rows currently shown; the positions passed to getView, backNode and ExpandOrCollapse index
	 * this list.
	 */
	private List<GroupTreeNode> alls = new ArrayList<GroupTreeNode>();
	private Context con;
	private LayoutInflater lif;
	private GroupTreeAdapter oThis = this;
	/**
	 * Adapter-wide switch; a row shows its check box only when this and the node's own flag are
	 * both true.
	 */
	private boolean hasCheckBox = true;

	public GroupTreeAdapter(Context con, List<GroupTreeNode> allNodes) {
		this.con = con;
		lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addRootNode(allNodes);
	}
	
	private void addRootNode(List<GroupTreeNode> nodes) {
		for (GroupTreeNode groupTreeNode : nodes) {
			addNode(groupTreeNode);
		}
	}
	
	/**
	 * Adds the node before recursing into its children in list order, so a parent always comes
	 * before its subtree; e.g. root A with children B and C gives A, B, C.
	 */
	private void addNode(GroupTreeNode node) {
		alls.add(node);
		allsCache.add(node);
		if (node.isLeaf()) {
			return;
		}
		int len = node.getChildren().size();
		for (int i=0;i<len;i++) {
			addNode(node.getChildren().get(i));
		}
	}
	
	private View.OnClickListener ocl;
	public void addClickPlay(View.OnClickListener ocl) {
		this.ocl = ocl;
	}

	/**
	 * Applies the flag to the node and its whole subtree; ancestors are left unchanged.
	 */
	private void checkNode(GroupTreeNode node, boolean ic) {
		node.setChecked(ic);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), ic);
		}
	}

	/**
	 * Reads allsCache, so checked nodes hidden under a collapsed parent are included, in
	 * pre-order.
	 */
	public List<GroupTreeNode> getSeletedNodes() {
		List<GroupTreeNode> sn = new ArrayList<GroupTreeNode>();
		int leng = allsCache.size();
		for (int i = 0; i < leng; i++) {
			GroupTreeNode node = allsCache.get(i);
			if (node.isChecked()) {
				sn.add(node);
			}
		}
		return sn;
	}

	private void filterNode() {
		alls.clear();
		int leng = allsCache.size();
		for (int i = 0; i < leng; i++) {
			GroupTreeNode node = allsCache.get(i);
			// A non-root node stays only when every ancestor is expanded; roots always stay,
			// because a collapsed root reports itself as collapsed and would otherwise vanish.
			if (!node.isParentCollapsed() || node.isRoot()) {
				alls.add(node);
			}
		}
	}

	/**
	 * Returns the row's node only for a leaf and null for a parent; a position outside alls
	 * throws.
	 */
	public GroupTreeNode backNode(int position) {
		GroupTreeNode node = alls.get(position);
		if (node.isLeaf()) {
			return node;
		} else {
			return null;
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * Nodes shallower than level are marked expanded; nodes at exactly level are shown and marked
	 * collapsed. With level 1, roots are expanded and their children listed.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		int leng = allsCache.size();
		for (int i = 0; i < leng; i++) {
			GroupTreeNode node = allsCache.get(i);
			if (node.getLevel() <= level) {
				node.setExpanded(node.getLevel() < level);
				alls.add(node);
			}
		}
		notifyDataSetChanged();
	}

	public void ExpandOrCollapse(int position) {
		GroupTreeNode n = alls.get(position);
		if (n != null) {
			// Leaves have nothing to show or hide, so toggling them is skipped.
			if (n.isLeaf()) {
				return;
			}
			n.setExpanded(!n.isExpanded());
			// Visibility is recomputed from allsCache rather than by inserting or removing the
			// subtree, so nested nodes keep their own expanded flags when a parent reopens.
			filterNode();
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		CheckBox chbSelect;
		TextView tvText;
		ImageView ivIcon;
		ImageView ivExEc;
	}
	
	public void setExpandedCollapsedIcon(int expandedId, int collapsedId){
		
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and wires a row only when no recycled view is offered; the listener is set once
		// per row view and finds its node through the check box's tag.
		if (view == null) {
			vh = new ViewHolder();
			view = lif.inflate(R.layout.group_tree_item, null);
			vh.chbSelect = (CheckBox) view.findViewById(R.id.tree_checkbox);
			vh.ivIcon = (ImageView) view.findViewById(R.id.tree_icon);
			vh.ivExEc = (ImageView) view.findViewById(R.id.tree_expand);
			vh.ivExEc.setTag(vh);
			vh.tvText = (TextView) view.findViewById(R.id.tree_text);
			vh.chbSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tag holds whichever node this recycled row was last bound to, since it
					// is reset on every bind.
					GroupTreeNode itemNode = (GroupTreeNode) v.getTag();
					checkNode(itemNode, ((CheckBox) v).isChecked());
					// Refreshes all rows so the descendants' boxes show the new state.
					oThis.notifyDataSetChanged();
				}
			});
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		GroupTreeNode items = alls.get(position);
		if (items != null) {
			vh.chbSelect.setTag(items);
			vh.chbSelect.setChecked(items.isChecked());
			if (items.hasCheckBox() && hasCheckBox) {
				vh.chbSelect.setVisibility(View.VISIBLE);
			} else {
				vh.chbSelect.setVisibility(View.GONE);
			}
			vh.tvText.setText(items.getText());
			if (items.isLeaf()) {
				vh.ivIcon.setImageResource(R.mipmap.ic_tree_child);
				vh.ivExEc.setVisibility(View.GONE);
			} else {
				vh.ivExEc.setVisibility(View.VISIBLE);
				vh.ivIcon.setImageResource(R.mipmap.ic_tree_parent);
				if (items.isExpanded()) {
					vh.ivExEc.setImageResource(R.mipmap.ic_tree_expand);
				} else {
					vh.ivExEc.setImageResource(R.mipmap.ic_tree_merge);
				}
			}
			// Indents by 30 pixels per level; e.g. a level 2 node gets a left padding of 60.
			view.setPadding(items.getLevel() * 30, 3, 3, 3);
		}
		return view;
	}

}
