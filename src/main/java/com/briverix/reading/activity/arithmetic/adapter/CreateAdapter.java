/*
 * Shows a tree of Node items as an indented, flat list with checkboxes, plus a count field and
 * button on leaf rows below level 0. The constructor flattens the tree depth-first into allsCache,
 * which holds every node, while alls holds the rows currently shown. getCount, getItem and getView
 * read alls, which filterNode and setExpandLevel rebuild from allsCache. Ticking a box sets the
 * same state on every descendant. Confirming a number in the button's dialog stores it on the node
 * and as an "id_count" string in lids.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.adapter.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreateAdapter extends BaseAdapter {
	/**
	 * Every node in pre-order; it is never filtered, so selection and re-filtering always start
	 * from it.
	 */
	private List<Node> allsCache = new ArrayList<Node>();
	/**
	 * Visible rows only; every position passed to getView, backNode or ExpandOrCollapse indexes
	 * this list.
	 */
	private List<Node> alls = new ArrayList<Node>();
	private LayoutInflater lif;
	private Context con;
	/**
	 * Used inside the anonymous listeners, where "this" would mean the listener and not the
	 * adapter.
	 */
	private CreateAdapter oThis = this;
	private TextView top_text;
	private boolean hasCheckBox = true;
	private Button cancle,ok;
	private EditText crate_edit;
	private PopupWindow Dialog;
	private View _Layout;
	public Set<String> lids;
	public CreateAdapter(Context con, List<Node> lst) {
		this.con = con;
		lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// At first alls matches allsCache, so every node shows until a filter or an expand level
		// is applied.
		addRootNode(lst);
	}

	private void addRootNode(List<Node> lstItem) {
		for (Node it : lstItem) {
			addNode(it);
		}
	}

	/**
	 * Pre-order: a root A with children B and C gives A, B, C, so each parent comes before its
	 * children and filtering keeps tree order.
	 */
	private void addNode(Node it) {
		alls.add(it);
		allsCache.add(it);
		if (it.isLeaf()) {
			return;
		}
		for (int i = 0; i < it.getChildren().size(); i++) {
			Node item = it.getChildren().get(i);
			addNode(item);
		}
	}

	/**
	 * Only downward: a parent's own state is not changed when one of its children changes.
	 */
	private void checkNode(Node no, boolean chk) {
		no.setChecked(chk);
		int i;

		for (i = 0; i < no.getChildren().size(); i++) {
			Node child = no.getChildren().get(i);
			checkNode(child, chk);
		}

	}

	/**
	 * Reads allsCache, so checked nodes hidden under a collapsed parent are still returned, in
	 * tree order.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> rec = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node no = allsCache.get(i);
			if (no.isChecked()) {
				rec.add(no);
			}
		}
		return rec;
	}

	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node no = allsCache.get(i);
			// Roots always stay; any other node is shown only when isParentCollapsed is false.
			if (!no.isParentCollapsed() || no.isRoot()) {

				alls.add(no);
			}
		}
	}

	/**
	 * Gives the visible node at posSel if it is a leaf, otherwise null.
	 */
	public Node backNode(int posSel) {
		Node itemR = null;
		Node it = alls.get(posSel);
		if (it.isLeaf()) {
			itemR = it;
		}

		return itemR;
	}

	public void setCheckBox(boolean chk) {
		hasCheckBox = chk;
	}

	/**
	 * With level 1, level-0 nodes are marked expanded, level-1 nodes are shown collapsed and
	 * level-2 nodes are left out.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node no = allsCache.get(i);
			if (no.getLevel() <= level) {
				if (no.getLevel() < level) {
					no.setExpanded(true);
				} else {
					no.setExpanded(false);
				}

				alls.add(no);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only non-leaf nodes toggle; after the rebuild, the positions of the rows below this one
	 * move.
	 */
	public void ExpandOrCollapse(int posSel) {
		Node node = alls.get(posSel);
		if (node != null && !node.isLeaf()) {

			node.setExpanded(!node.isExpanded());

			filterNode();

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	public void setLids(Set<String> lids){
		this.lids = lids;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {

			holder = (ViewHolder) convertView.getTag();

		} else {

			holder = new ViewHolder();
			convertView = lif.inflate(R.layout.listview_tree, null);
			convertView.setTag(holder);

			holder.chbSelect = (CheckBox) convertView.findViewById(R.id.tree_checkbox);
			holder.create_layout=(LinearLayout)convertView.findViewById(R.id.create_layout);
			holder.tree_btn=(Button)convertView.findViewById(R.id.tree_btn);
			holder.tree_btn.setText("生成");
			holder.tree_text=(TextView)convertView.findViewById(R.id.tree_text);
			holder.tvText = (TextView) convertView.findViewById(R.id.tree_tv);
		}
		final Node n = alls.get(position);
		// Set again on every bind since rows are recycled; it reads the node from the checkbox tag
		// rather than from the position.
		holder.chbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View buttonView) {

				Node tag = (Node) buttonView.getTag();

				checkNode(tag, ((CheckBox) buttonView).isChecked());

				oThis.notifyDataSetChanged();
			}
		});

		// Each click creates a new EditText, which the dialog listener then reads through the
		// shared field.
		holder.tree_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				edit= new EditText(con);
				// The keyboard is limited to digits, but the text is stored as a string and never
				// parsed.
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				new AlertDialog.Builder(con).setTitle("算式数个数").setView(edit)
				.setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();

			}
			private EditText edit;
			android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						final String str = edit.getText().toString();
						// Empty input leaves the node and lids unchanged.
						if(TextUtils.isEmpty(str)){
							return;
						}
						// The old entry is keyed by the count still on the node, so it has to be
						// removed before setCreateCount overwrites that count.
						lids.remove(n.getId()+"_"+n.getCreateCount());
						n.setCreateCount(str);
						// From the next bind on, the button uses the disabled-style background.
						n.setCreate(true);
						oThis.notifyDataSetChanged();
						// entry format: nodeId_count
						String lid = alls.get(position).getId()+"_"+str;
						// lids must be set through setLids before a count is confirmed. A second
						// count for the same node replaces its earlier entry.
						lids.add(lid);
						break;
					}
				}
			};
			
		});
		if (n != null) {
			// The checkbox listener reads this tag, so it must be refreshed on each bind of a
			// recycled row.
			holder.chbSelect.setTag(n);

			holder.chbSelect.setChecked(n.isChecked());
			// The checkbox shows only when both the node and the adapter allow it.
			if (n.hasCheckBox() && hasCheckBox) {
				holder.chbSelect.setVisibility(View.VISIBLE);
			} else {
				holder.chbSelect.setVisibility(View.GONE);
			}

			holder.tree_text.setText(TextUtils.isEmpty(n.getCreateCount())?"":n.getCreateCount());
			holder.tree_btn.setBackgroundResource(n.isCreate()?R.drawable.btn_style_one_disabled:R.drawable.btn_style_two_focused);

			holder.tvText.setText(n.getText());

			// The count field and button show only on leaf nodes deeper than level 0.
			if (!n.isLeaf() || n.getLevel()<=0)
	        {
				holder.create_layout.setVisibility(View.GONE);
				holder.tree_btn.setVisibility(View.GONE);
	        }
	        else{
	        	holder.create_layout.setVisibility(View.VISIBLE);
	        	holder.tree_btn.setVisibility(View.VISIBLE);
	        }

			// Indents 35 px per level, so a level-2 row gets 70 px of left padding.
			convertView.setPadding(35 * n.getLevel(), 3, 3, 3);
		}
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox chbSelect;
		public LinearLayout create_layout;
		public Button tree_btn;
		public TextView tree_text;
		public TextView tvText;
	}

	public void setExpandedCollapsedIcon(int id_expand, int id_collapse) {
	}
	}
