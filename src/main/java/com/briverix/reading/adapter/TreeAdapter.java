/*
 * Presents a tree of Node objects as a flat list. The constructor walks the roots depth-first into
 * allsCache, which holds every node. alls holds only the visible subset and is rebuilt by
 * filterNode or setExpandLevel when expansion changes. Checking a row's box spreads that state
 * down its subtree, and getSeletedNodes reads the checked nodes back from the full cache. Leaf
 * rows with a url get play and pause controls that drive the shared PlayerManage instance.
 * prePersion, prevh and playingNode remember the last row played, so tapping a paused row resumes
 * it and tapping a different row stops the previous one first.
 */
package com.briverix.reading.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形适配器
 */

public class TreeAdapter extends BaseAdapter {

	private Context con;

	private LayoutInflater lif;

	private List<Node> allsCache = new ArrayList<Node>(); //缓存所有数据（包含那些被遮蔽的数据）
	private List<Node> alls = new ArrayList<Node>(); //展示用数据（被遮蔽的除外），相当于过滤后的
	private TreeAdapter oThis = this;
	private boolean hasCheckBox = true;
	private PlayerManage player;
	private View.OnClickListener ocl;

	
	/**
	 * 初始化树形适配器
	 * @param con
	 * @param list
	 */
	public TreeAdapter(Context con, List<Node> list) {
		this.con = con;
		lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		player = PlayerManage.getInstance(null);
		addRootNode(list);
	}

	private void addRootNode(List<Node> list) {
		for (Node node : list) {
			addNode(node); //递归增加节点
		}
	}

	/**
	 * Adds a parent before its children, so the flat order matches the drawn tree. For example,
	 * root A with children B and C is stored as A, B, C.
	 */
	private void addNode(Node node) {
		alls.add(node); //组装展示所有数据
		allsCache.add(node); //组装缓存所有数据
		if (node.isLeaf())
			return;
		int size = node.getChildren().size();
		for (int i = 0; i < size; i++) {
			addNode(node.getChildren().get(i));
		}
	}

	/**
	 * 设置点击监听
	 * @param ocl
	 */
	public void addClickPlay(View.OnClickListener ocl){
		this.ocl = ocl;
	}
	/**
	 * 点选一个点（自动选择次点所有字节点）
	 *  
	 * @param n
	 * @param isChecked
	 */
	private void checkNode(Node n, boolean isChecked) {
		// Recurses into every descendant. A node with an empty child list only sets its own flag.
		n.setChecked(isChecked);
		for (int i = 0; i < n.getChildren().size(); i++)
			checkNode(n.getChildren().get(i), isChecked);
	}


	/**
	 * 返回所有的选处节点
	 * @return
	 */
	public List<Node> getSeletedNodes() {
		List<Node> selectedNode = new ArrayList<Node>();
		// Scans allsCache rather than alls, so checked nodes hidden under a collapsed parent are
		// still returned.
		for (int i = 0, size = allsCache.size(); i < size; ++i) {
			Node n = allsCache.get(i);
			if (n.isChecked()) // 根据复选框是否选中判断
				selectedNode.add(n);
		}
		
		return selectedNode;
	}

	/**
	 * 过滤节点
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0, size = allsCache.size(); i < size; ++i) {
			Node n = allsCache.get(i);
			// A node stays visible when isParentCollapsed is false or when it is a root. Copying
			// in allsCache order keeps children directly after their parent.
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}
	
	/**
	 * 根据位置返回叶子节点，非叶子节点返回null
	 * @return
	 */
	public Node backNode(int position) {
		// position indexes the visible list alls, not allsCache.
		Node n = alls.get(position);
		if(n.isLeaf()){
			return n;
		}else{
			return null;
		}
	}
	
	/**
	 * 设置是否显示checkbox
	 * @param ccb
	 */
	public void setCheckBox(boolean ccb) {
		this.hasCheckBox = ccb;
	}
	/**
	 * 展开到指定层级
	 * @param iLevel
	 */
	public void setExpandLevel(int iLevel){
		// Nodes below iLevel are marked expanded and nodes at iLevel collapsed. For example, with
		// iLevel 1 a level-0 node is expanded, a level-1 node is shown collapsed, and level-2
		// nodes are left out.
		alls.clear(); 
		for (int i = 0, size = allsCache.size(); i < size; ++i) {
			Node n = allsCache.get(i);
			if(n.getLevel()<=iLevel)
			{
				if(n.getLevel() < iLevel)  //更新该节点状态
					n.setExpanded(true);
				else
					n.setExpanded(false);
				
				alls.add(n);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * 展开或折叠树节点
	 * @param iSelected
	 */
	public void ExpandOrCollapse(int iSelected) {
		
		// iSelected indexes alls. Flipping a parent's expanded flag and refiltering shows or hides
		// its whole subtree at once.
		Node n = alls.get(iSelected);

		if (n != null) { // 排除无子元素的节点

			if (n.isLeaf())
				return;
			n.setExpanded(!n.isExpanded());
			filterNode();
			this.notifyDataSetChanged(); // 刷新视图
		}
	}

	

	public void setExpandedCollapsedIcon(int rexId, int colxId) {
		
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
	/**
	 * prePersion is the position string of the row last started, and is empty when there is none.
	 * prevh is that row's holder and playingNode is its node; they are used to reset the earlier
	 * row's icons when another row starts.
	 */
	private String prePersion ="";
	private 	ViewHolder prevh;
	private Node playingNode;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        //如果缓存convertView为空，则需要创建View
        if(convertView == null)
        {
            holder = new ViewHolder();
            //根据自定义的Item布局加载布局
            convertView=lif.inflate(R.layout.listview_tree, null);
            holder.chbSelect = (CheckBox) convertView.findViewById(R.id.tree_checkbox);
            holder.tree_image = (TextView) convertView.findViewById(R.id.tree_image);
            holder.tree_image_pasue = (TextView) convertView.findViewById(R.id.tree_image_pasue);
            holder.tvText = (TextView) convertView.findViewById(R.id.tree_tv);
            // The play and pause views carry the holder in their tag, so each click listener can
            // reach the sibling view in the same row.
            holder.tree_image.setTag(holder);
            holder.tree_image_pasue.setTag(holder);
            // This listener is attached once per inflated row. It reads the node from the tag that
            // is set on every bind, so it follows whichever node the recycled row currently shows.
            holder.chbSelect.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					Node n = (Node) v.getTag(); // 哪个被点击
					checkNode(n, ((CheckBox) v).isChecked()); // 把它所有的子节点选中/取消
					oThis.notifyDataSetChanged(); // 刷新视图
				}
			});
 
            //将创建的View注册给缓存convertView
            convertView.setTag(holder);
        }
        else
        {
            //获取缓存
            holder=(ViewHolder) convertView.getTag();
        }

		Node n = alls.get(position);
		if (n != null) {
			// Compared against prePersion to tell a resume on the same row from a new track.
			holder.persion = position+"";

			holder.chbSelect.setTag(n);//把节点作为参数传入其中
			holder.chbSelect.setChecked(n.isChecked());
			if(n.hasCheckBox() && hasCheckBox)
				holder.chbSelect.setVisibility(View.VISIBLE);
			else 
				holder.chbSelect.setVisibility(View.GONE);
			

			holder.tvText.setText(n.getText());
			
			if(n.isLeaf()){
				// The pause view shows only on playingNode while the player reports playing, and
				// the play view is then hidden. The play view is also hidden for any leaf whose
				// url is empty.
				holder.tree_image_pasue.setVisibility(n == playingNode && player.isPlaying() ? View.VISIBLE : View.GONE);
				if (!"".equals(n.getUrl()))
				{
					if(holder.tree_image_pasue.getVisibility() == View.VISIBLE)
						holder.tree_image.setVisibility(View.GONE);
					else
						holder.tree_image.setVisibility(View.VISIBLE);
				}else
					holder.tree_image.setVisibility(View.GONE);
				
				holder.tree_image_pasue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						player.pause();
						((ViewHolder)v.getTag()).tree_image.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
					}
				});
				
				holder.tree_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHolder vh = (ViewHolder)v.getTag();		
							vh.tree_image.setVisibility(View.GONE);
							vh.tree_image_pasue.setVisibility(View.VISIBLE);
						// Tapping the same row while audio is paused calls play() without reloading
						// the url.
						if(prePersion.equals(vh.persion) && !player.isPlaying())
				          {
				          	
				          player.play();
				          }else
				          {
				        	  // A different row, or the same row while still playing: remember
				        	  // this row, stop any current playback and restore the previous row's
				        	  // play icon before loading the new url.
				        	  prePersion =vh.persion;
				        	if(player.isPlaying())
				        	{
				        		prevh.tree_image.setVisibility(View.VISIBLE);
				        		prevh.tree_image_pasue.setVisibility(View.GONE);
				        		player.stop();
				        	}
				        	prevh = vh;
				        	playingNode = n;
							// The study file base from CommonUrl followed by the node's relative
							// url.
							String audioUrl = CommonUrl.getStudyFileUrl(con.getApplicationContext()) + n.getUrl(); // 音频URL
							try {
								final ProgressDialog 	programDialog = new ProgressDialog(con);
								programDialog.setMessage("正在缓冲中……");
								programDialog.setCanceledOnTouchOutside(false);
								programDialog.setCancelable(true);
								programDialog.show();	
								player = PlayerManage.getInstance(null);
								// playUrl runs off the UI thread. The buffering dialog stays up
								// until onPrepared dismisses it and starts playback.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										player.playUrl(audioUrl);
									}
								}).start();
								
								// On completion the tapped play view reappears and prePersion is
								// emptied, so the next tap on that row reloads the url instead of
								// resuming.
								player.setOnCompletion(new MediaPlayer.OnCompletionListener() {
	
			      					@Override
			      					public void onCompletion(MediaPlayer arg0) {
			      						player.stop();
			      						prePersion = "";
			      						v.setVisibility(View.VISIBLE);
			      						vh.tree_image_pasue.setVisibility(View.GONE);
			      						
			      					}
			      				});
								player.setOnPrepared(new MediaPlayer.OnPreparedListener() {
									
									@Override
									public void onPrepared(MediaPlayer mp) {
										programDialog.dismiss();
										mp.start();
										
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
				          }
					}
				});
			}else {
				holder.tree_image.setVisibility(View.GONE);
				holder.tree_image_pasue.setVisibility(View.GONE);
			}

			// Indents each row 35 pixels per level; for example, a level-2 node gets a left
			// padding of 70.
			convertView.setPadding(35 * n.getLevel(), 3, 3, 3);

		}
		return convertView;
	}
	
	public  class ViewHolder{
		RelativeLayout listviewTreelayout;
		CheckBox chbSelect;
		ImageView ivIcon;
		ImageView ivExEc;
		TextView tvText;
		 TextView tree_image;
		 TextView tree_image_pasue;
		 String persion;
	}


}
