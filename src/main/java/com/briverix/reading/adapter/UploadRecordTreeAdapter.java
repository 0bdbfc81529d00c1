/*
 * Shows a tree of Node objects as a flat ListView, with expand and collapse, single selection by
 * checkbox, audio playback of leaf recordings and deletion through a server request. The
 * constructor flattens the roots depth-first into allsCache, the full list, and alls, the visible
 * rows. setExpandLevel, ExpandOrCollapse and a successful delete rebuild or trim alls and then
 * call notifyDataSetChanged. getView binds each row and installs listeners that share prevh,
 * prePersion and playingNode to track the one row whose audio is started. Deletion runs deleteLib,
 * then a confirm dialog, then sentDeleteQuery, using the Delid that the delete click sets just
 * before.
 */
package com.briverix.reading.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecordTreeAdapter extends BaseAdapter{
	private Context con;
	/**
	 * Rows now shown, in the same order as allsCache. getCount, getItem and getView all index into
	 * this list.
	 */
	private List<Node> alls;
	/**
	 * Every node, each parent before its children. Filtering never changes it; only a successful
	 * delete removes from it.
	 */
	private List<Node> allsCache;
	private UploadRecordTreeAdapter oThis = this;
	// 是否选择框添加
	private boolean hasCheckBox = true;// 是否设置按钮
	private LayoutInflater lif;
	private View preView = null;
	private PlayerManage player = PlayerManage.getInstance(null);
	/**
	 * Position string of the row whose audio was last started, or empty when none. It is cleared
	 * when playback completes.
	 */
	private String prePersion ="";
	/**
	 * Holder of the last started row, whose icons are reset when another row starts playing.
	 */
	private ViewHolder prevh;
	/**
	 * Node of the last started row. getView compares against it so a rebound row still shows its
	 * pause icon.
	 */
	private Node playingNode;
	private View.OnClickListener ocl;
	
	public UploadRecordTreeAdapter(Context con, List<Node> rootNodes) {
		super();
		this.con = con;
		lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allsCache = new ArrayList<Node>();
		alls = new ArrayList<Node>();
		addRootNode(rootNodes);
	}
	private void addRootNode(List<Node> rootNodes) {
		for (Node n : rootNodes) {
			addNode(n);
		}
	}
	/**
	 * Adds nodes in preorder. For example, root A with children B (which has child C) and D is
	 * added as A, B, C, D.
	 */
	private void addNode(Node n) {
		alls.add(n);
		allsCache.add(n);
		if (n.isLeaf())
			return;
		int size = n.getChildren().size();
		for (int i = 0; i < size; i++) {
			addNode(n.getChildren().get(i));
		}
	}
	public void addClickPlay(View.OnClickListener ocl){
		this.ocl = ocl;
	}
	private void checkNode(Node n, boolean b) {
		n.setChecked(b);
	}
	/**
	 * Scans allsCache rather than alls, so checked nodes hidden under a collapsed parent are
	 * returned too.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> result = new ArrayList<Node>();
		int size = allsCache.size();
		for (int i = 0; i < size; i++) {
			Node n = allsCache.get(i);
			if (n.isChecked()) {
				result.add(n);
			}
		}
		return result;
	}
	/**
	 * Keeps roots and every node whose isParentCollapsed is false. Because allsCache is in
	 * preorder, the kept rows stay in tree order.
	 */
	private void filterNode() {
		alls.clear();
		int size = allsCache.size();
		for (int i = 0; i < size; i++) {
			Node n = allsCache.get(i);
			if (!n.isParentCollapsed() || n.isRoot()) {
				alls.add(n);
			}
		}
	}
	/**
	 * Returns the node at a visible position when it is a leaf, and null for a branch.
	 */
	public Node backNode(int i){
		  Node n= alls.get(i);
				if(n.isLeaf()){
		  return n;
				}
			  return null;
		 }
	public void setCheckBox(boolean bl) {
		hasCheckBox = bl;
	}
	/**
	 * Nodes above the level are expanded, nodes at the level are shown collapsed, and deeper nodes
	 * are hidden. For example, with level 1 the level-0 nodes are expanded, level-1 nodes are
	 * shown collapsed and level-2 nodes are left out.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		int size = allsCache.size();
		for (int i = 0; i < size; i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * A leaf is ignored. A position outside alls makes get throw before the null check.
	 */
	public void ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
			this.notifyDataSetChanged();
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
		// The id is the visible position, so it changes whenever rows are filtered or deleted.
		return position;
	}
	public class ViewHolder {
		RelativeLayout listviewTreelayout;
		ImageView ivIcon;
		ImageView ivExEc;
		CheckBox chbSelect;
		public ImageView delete_image;
		TextView tree_image;
		TextView tree_image_pasue;
		TextView tvText;
		/**
		 * Visible position as a string, compared with prePersion to tell whether the same row is
		 * clicked again.
		 */
		String persion;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row. The persion value and the delete tag are set on
		// every bind, so a reused row refers to the position it now shows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lif.inflate(R.layout.listview_tree, null);
			holder.chbSelect = (CheckBox) convertView.findViewById(R.id.tree_checkbox);
			holder.tree_image = (TextView) convertView.findViewById(R.id.tree_image);
			holder.delete_image = (ImageView) convertView.findViewById(R.id.tree_delete_image);
			holder.tree_image.setTag(holder);
			holder.tree_image_pasue = (TextView) convertView.findViewById(R.id.tree_image_pasue);
			holder.tree_image_pasue.setTag(holder);
			holder.tvText = (TextView) convertView.findViewById(R.id.tree_tv);
			// Single selection: checking a box unchecks every other checked node.
			// preView remembers the last checked box.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((CheckBox) v).isChecked()){
						Node cn = (Node) v.getTag();
						for (Node pren : getSeletedNodes()) {
							checkNode(pren, false);
						}
						checkNode(cn, true);
						preView = v;
						oThis.notifyDataSetChanged();
					}else{
						preView = null;
						Node cn = (Node) v.getTag();
						checkNode(cn, false);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete button carries its position, which the delete listener passes on to
		// deleteLib.
		holder.delete_image.setTag(position);
		holder.persion = "" + position;
		final Node n = alls.get(position);
		if (n != null) {
			holder.chbSelect.setTag(n);
			holder.chbSelect.setChecked(n.isChecked());
			if (n.hasCheckBox() && hasCheckBox)
				holder.chbSelect.setVisibility(View.VISIBLE);
			else
				holder.chbSelect.setVisibility(View.INVISIBLE);
			holder.tvText.setText(n.getText());
			if(n.isLeaf()){
				// The pause icon shows only for the node that was last started while the player is
				// playing.
				boolean playing = n == playingNode && player.isPlaying();
				holder.tree_image_pasue.setVisibility(playing ? View.VISIBLE : View.GONE);
				// A leaf with an empty url has no recording, so play and delete are hidden but
				// still take up their space.
				if(!"".equals(n.getUrl())){
					holder.tree_image.setVisibility(playing ? View.GONE : View.VISIBLE);
					holder.delete_image.setVisibility(View.VISIBLE);
				}else{
					holder.tree_image.setVisibility(View.INVISIBLE);
					holder.delete_image.setVisibility(View.INVISIBLE);
				}
				// These listeners are reinstalled on every bind, so each one captures the node the
				// row now shows.
				holder.delete_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						  // the record id is the part of the node id before the first '-'
						  String id=n.getId();
						  String [] ids=id.split("-");
						  Delid=ids[0];
					      deleteLib(Integer.valueOf(v.getTag().toString()));
					}
				});
				holder.tree_image_pasue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // prePersion is left unchanged, so the next play click on this row
						 // resumes rather than restarting.
						 player.pause();
						 ViewHolder vh = (ViewHolder)v.getTag();
						 vh.tree_image.setVisibility(View.VISIBLE);
						 v.setVisibility(View.GONE);
					}
				});
				holder.tree_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						 final ViewHolder vh = (ViewHolder)v.getTag();
						 vh.tree_image.setVisibility(View.GONE);
						 vh.tree_image_pasue.setVisibility(View.VISIBLE);
						 // For the same row while the player is paused, it calls play() instead
						 // of restarting the stream. Otherwise the previous row's icons are reset
						 // and the player stops.
						 if(prePersion.equals(vh.persion) && !player.isPlaying()){
							  player.play();
						 }else{
								  prePersion =  vh.persion;
								  // Only when the player is playing are the previous row's icons
								  // reset and the player stopped. A paused previous row keeps its
								  // pause icon hidden already.
								  if(player.isPlaying()){
										prevh.tree_image.setVisibility(View.VISIBLE);
										prevh.tree_image_pasue.setVisibility(View.GONE);
										player.stop();
								  }
								  prevh = vh;
								  playingNode = n;
								  // The stream address is the study file base url followed by the
								  // node's value.
								  final String audioUrl = CommonUrl.getStudyFileUrl(con.getApplicationContext())+n.getValue();
							      try{
							    	  final ProgressDialog programDialog = new ProgressDialog(con);
							          programDialog.setMessage("正在缓冲中……");
							    	  programDialog.setCanceledOnTouchOutside(false);
							    	  programDialog.setCancelable(true);
							    	  programDialog.show();
									  player = PlayerManage.getInstance(null);
									  // playUrl runs off the UI thread. The dialog is dismissed
									  // both after it returns and when the player reports it is
									  // prepared.
									  new Thread(new Runnable() {
											@Override
											public void run() {
												player.playUrl(audioUrl);
												programDialog.dismiss();
											}
										}).start();
									  // On completion prePersion is cleared, so clicking the same
									  // row again starts the stream from the beginning.
									  player.setOnCompletion(new MediaPlayer.OnCompletionListener(){
											@Override
											public void onCompletion(MediaPlayer mp) {
												player.stop();
												prePersion = "";
												v.setVisibility(View.VISIBLE);
												vh.tree_image_pasue.setVisibility(View.GONE);
											}
										});
									  player.setOnPrepared(new MediaPlayer.OnPreparedListener(){
											@Override
											public void onPrepared(MediaPlayer mp) { 
												programDialog.dismiss();
												mp.start();
											}
										});
							      }catch(Exception e){
							    	  e.printStackTrace();
							      }
						 }
					}
				});
		     }else{
		    	 holder.delete_image.setVisibility(View.GONE);
		    	 holder.tree_image.setVisibility(View.GONE);
		    	 holder.tree_image_pasue.setVisibility(View.GONE);
		     }
				// Indents by 35 pixels per level; for example, a level-2 node gets 70 pixels of
				// left padding.
				convertView.setPadding(35 * n.getLevel(), 3, 3, 3);
		}
		return convertView;
	}
	public void setExpandedCollapsedIcon(int groupPosition, int childPosition) {
	}
	private String Delid;
	/**
	 * Only the confirm button sends the request; cancel just closes the dialog.
	 */
	protected void deleteLib(final int position) {
		new AlertDialog.Builder(con)
				.setTitle("删除录音")
				.setMessage("你确认要删除题库的录音文件")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								sentDeleteQuery(position);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {}
						}).show();
	}
	private void sentDeleteQuery(final int position){
		// The node is captured now, so the callback removes it by identity even if the list has
		// changed while the request was pending.
		final Node deleted = alls.get(position);
		// Sends a POST with the record id as a query string parameter.
		String url = CommonUrl.getStudyBaseUrl(con.getApplicationContext()) + "/Recording.a?deleteLib";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", Delid);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ee, String arg1) {
						Toast.makeText(con.getApplicationContext(), ee.getMessage(),
						Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Rows are removed only for HTTP status 200 with code "01". A body that is
						// not valid JSON only prints the exception and shows no message.
						if (200 == arg0.statusCode) {
							try {
								JSONObject qjson = new JSONObject(arg0.result);
								if ("01".equals(qjson.getString("code"))) {
									// Removes the visible row, and the same node from the full list.
									alls.remove(deleted);
									allsCache.remove(deleted);
									oThis.notifyDataSetChanged();
									Toast.makeText(con.getApplicationContext(), "删除成功",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(con.getApplicationContext(), "删除失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
