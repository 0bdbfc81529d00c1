/*
 * Shows a tree of Node items as an indented list with checkboxes and no creation controls. The
 * constructor flattens the tree depth-first into allsCache, which holds every node, and into alls,
 * the rows currently visible. ExpandOrCollapse and setExpandLevel rebuild alls from allsCache, and
 * the ListView reads only alls. Ticking a box sets the same state on every descendant, and
 * getSeletedNodes gathers checked nodes from the full tree.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.adapter.Node;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter{
	/**
	 * Every node in pre-order; it is never filtered, so it is the source for selection and
	 * re-filtering.
	 */
	private List<Node> allsCache= new ArrayList<Node>();;
	/**
	 * Visible rows; all positions used by this adapter index this list.
	 */
	private List<Node> alls= new ArrayList<Node>();;
	private LayoutInflater lif;
	private Context con;
	/**
	 * Set in the constructor so the checkbox listeners can notify the adapter instead of
	 * themselves.
	 */
	private SelectAdapter oThis;
	private boolean hasCheckBox=true;
	
	public SelectAdapter(Context con, List<Node> lst){
		oThis=this;
		this.con=con;
		lif=(LayoutInflater)this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addRootNode(lst);
	}
	
	private void addRootNode(List<Node> lstItem){
		for(Node it:lstItem)
		{
			addNode(it);
		}
	}
	/**
	 * Pre-order: a parent with children B and C gives parent, B, C, the order every later filter
	 * keeps.
	 */
	private void addNode(Node it){
		alls.add(it);
		allsCache.add(it);
		if(it.isLeaf())
			return;
		for(int i=0;i<it.getChildren().size();i++)
		{
			Node item=it.getChildren().get(i);
			addNode(item);
		}
	}
	/**
	 * Pushes chk to the node and every descendant; ancestors stay as they were.
	 */
	private void checkNode(Node no,boolean chk){
		no.setChecked(chk);
		int i;

		for(i=0;i<no.getChildren().size();i++)
		{
			Node child=no.getChildren().get(i);
					checkNode(child,chk);
		}
		
	}

	/**
	 * Reads allsCache, so a checked node counts even while a collapsed parent hides it.
	 */
	public List<Node> getSeletedNodes(){
		List<Node> rec = new ArrayList<Node>();
		for(int i=0;i<allsCache.size();i++){
			Node no=allsCache.get(i);
			if(no.isChecked()){
				rec.add(no);
			}
		}
		return rec;
	}
	private void filterNode(){
		alls.clear();
		for(int i=0;i<allsCache.size();i++){
			Node no=allsCache.get(i);
			// A root stays in the list even if isParentCollapsed reports true.
			if(!no.isParentCollapsed()||no.isRoot()){

				alls.add(no);
			}
		}
	}
	/**
	 * Returns null for a non-leaf row, so callers can treat only leaves as picks.
	 */
	public Node backNode(int posSel){
		Node itemR=null;
		Node it=alls.get(posSel);
		if(it.isLeaf())
			itemR=it;

		return itemR;
	}
	public void setCheckBox(boolean chk){
		hasCheckBox=chk;
	}
	/**
	 * Level 2 expands levels 0 and 1, shows level-2 nodes collapsed and leaves out anything
	 * deeper.
	 */
	public void setExpandLevel(int level){
		alls.clear();
		for(int i=0;i<allsCache.size();i++){
			Node no=allsCache.get(i);
			if(no.getLevel()<=level){
				if(no.getLevel()<level){
					no.setExpanded(true);
				}else{
					no.setExpanded(false);
				}
				
				alls.add(no);
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * A leaf row has nothing to show or hide, so it is ignored.
	 */
	public void ExpandOrCollapse(int posSel){
		Node node=alls.get(posSel);
		if(node!=null&&!node.isLeaf()){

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
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.listview_tree, null);
			holder=new ViewHolder();
			holder.chbSelect=(CheckBox)convertView.findViewById(R.id.tree_checkbox);
			holder.tvText=(TextView)convertView.findViewById(R.id.tree_tv);
			holder.listviewTreelayout = (RelativeLayout)convertView.findViewById(R.id.listview_tree_layout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Node n=alls.get(position);
		// Attached again on each bind since the row may be recycled; the node comes from the tag
		// set below.
		holder.chbSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View buttonView) {
					Node tag = (Node) buttonView.getTag();
					checkNode(tag, ((CheckBox) buttonView).isChecked());
					oThis.notifyDataSetChanged();
			}
		});
		
		if(n!=null){
			// Refreshed on every bind so the listener acts on this row's node and not on a
			// recycled one.
			holder.chbSelect.setTag(n);
			holder.chbSelect.setChecked(n.isChecked());
				// Shown only when both the node and the adapter-wide switch allow a checkbox.
				if (n.hasCheckBox()&&hasCheckBox) {
					holder.chbSelect.setVisibility(View.VISIBLE);
				} else {
					holder.chbSelect.setVisibility(View.GONE);
				}

			holder.tvText.setText(n.getText());
		}
		// Indents 35 px per level, e.g. 105 px at level 3.
		convertView.setPadding(35 * n.getLevel(), 3, 3, 3);
		return convertView;
	}	
	
	public class ViewHolder{
        CheckBox chbSelect;
        ImageView ivIcon;
        TextView tree_image;
        ImageView ivExEc;
        TextView tvText;
        RelativeLayout listviewTreelayout;
    }
	 public void setExpandedCollapsedIcon(int id_expand, int id_collapse) {
		}
}
