/*
 * Loads group and member entries as JSON from the study server, shows them as an expandable tree
 * with checkboxes, and returns the texts of the checked members. The HTTP callback saves the
 * response's "content" into groupJsonArray and signals handler. Handler then either runs setData,
 * which turns the array into Node objects for a TreeAdapter, or shows a failure toast. The confirm
 * button's onClick joins the selected leaves' texts with commas into the "result" extra and closes
 * the screen.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录选择
 */
public class Record_select1 extends Activity implements View.OnClickListener{
	private ListView treeListView;
	private Button right_btn;
	/**
	 * Raw JSON array text; empty until the server reply is accepted, then parsed by setData.
	 */
	private String groupJsonArray = "";
	/**
	 * Message codes: 1 means the data is ready and the tree is built; 0 or any other value gives
	 * the failure toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 0:
				Toast.makeText(Record_select1.this, "加载列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setData();
				break;
			default:
				Toast.makeText(Record_select1.this, "加载列表失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tree_acticity);
		right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		// Assigns treeListView, which the item listener registration below needs to be non-null.
		init();
		treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A row tap expands or collapses that node; this relies on setData having set a
				// TreeAdapter.
				TreeAdapter tree = (TreeAdapter) parent.getAdapter();
				tree.ExpandOrCollapse(position);
			}
		});
		
		// A fetch happens only while groupJsonArray is still empty.
		if(!"".equals(groupJsonArray)) return;
		final ProgressDialog progdia = new ProgressDialog(this);
		progdia.setMessage("正在加载列表……");
		progdia.setCanceledOnTouchOutside(false);
		// The dialog blocks back and outside touches; only the HTTP callbacks dismiss it.
		progdia.setCancelable(false);
		progdia.show();
		String studyBaseUrl = CommonUrl.getStudyBaseUrl(this.getApplicationContext());
		String url = studyBaseUrl + "/FriendProcessAction.a?findMyNoticeGroups&jid=sampleuser";
		HttpUtils http = new HttpUtils();
		// 15000 ms socket timeout.
		http.configSoTimeout(15000);//设置超时时间
		http.send(HttpRequest.HttpMethod.GET, url, 
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progdia.dismiss();
						// The reply is accepted only for status 200 with "code" equal to "01"; any
						// other status, code or a JSON error sends message 0.
						if(200==responseInfo.statusCode){
							try {
								JSONObject json = new  JSONObject(responseInfo.result.toString());
								if ("01".equals(json.getString("code"))) {
									groupJsonArray = json.getString("content");
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what = 0;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
							}
							
						}else{
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progdia.dismiss();
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}
		});
	}

	private void init() {
		treeListView = (ListView) findViewById(R.id.id_tree);
	}
	/**
	 * 设置数据
	 */
	private void setData()
	{
		Map<String,Node> a = new HashMap<String,Node>();
		List<Node> mDatas = new ArrayList<Node>();
		JSONObject json;
		try {
			JSONArray array = new JSONArray(groupJsonArray);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				json = new JSONObject(array.getJSONObject(i).toString());
				// The lookup only finds parents created by earlier entries, so a child listed
				// before its parent is treated as having no parent.
				Node parent = a.get(json.get("pid"));
				
				// Example: {id:"g1",isparent:true,pid:""} becomes a root group, and a later
				// {id:"9",jid:"u2",pid:"g1",isparent:false} becomes a checkable child of g1.
				if(json.getBoolean("isparent")){//父节点
					if(parent==null){//根节点
						Node node1 = new Node(json.get("name").toString(),json.get("id").toString(),"","");
						node1.setIcon("-1");
						a.put(json.get("id").toString(), node1);
						mDatas.add(node1);
					}else{//非根节点
						Node node1 = new Node(json.get("name").toString(),json.get("id").toString(),"","");
						node1.setParent(parent);
						node1.setIcon("-1");
						parent.add(node1);
						a.put(json.get("id").toString(), node1);
					}
				}else{//子节点
					// An orphan member is shown at the top level and registered under its jid.
					if(parent==null){//无父节点
						Node node1 = new Node(json.get("name").toString(),json.get("id").toString(),"","");//无父节点，将节点id作为jid
						a.put(json.get("jid").toString(), node1);
						mDatas.add(node1);
					}else{	//有父节点
						// A member under a group gets a checkbox but is left out of the map, so no
						// entry can be attached below it.
						Node node1 = new Node(json.get("name").toString(),json.get("jid").toString(),"","");
						node1.setParent(parent);
						node1.setCheckBox(true);
						parent.add(node1);
					}
				}
			}
			TreeAdapter mAdapter = new TreeAdapter(this, mDatas);
			mAdapter.setCheckBox(true);
			mAdapter.setExpandLevel(2);
			treeListView.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(Record_select1.this, "加载列表失败", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Clears pending messages so no UI work runs after destruction.
		if(handler!=null) handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private String text = "";//储存选中节点的文本
	@Override
	public void onClick(View v) {
		if(treeListView!=null){
			TreeAdapter myAdapter = (TreeAdapter)treeListView.getAdapter();
			if(myAdapter==null) return;
			List<Node> selectedList = myAdapter.getSeletedNodes();
			// If nothing is selected, the button has no effect.
			if(selectedList!=null && selectedList.size()>0){
				for (int i = 0; i < selectedList.size(); i++) {
					Node node2 = selectedList.get(i);
					// Group nodes are skipped; only leaf texts are collected.
					if (node2.isLeaf()) {
						text += node2.getText();
						text += ",";
					}
				}
				
				// If the selection holds only groups, no text was added and the screen stays open
				// without a result.
				if(text.length()==0) return;
				Intent intent=new Intent();  
				// Removes the final comma, so "A,B," becomes "A,B".
				intent.putExtra("result", text.substring(0,text.length()-1));  
				setResult(RESULT_OK,intent);  
				finish(); 
			}
		}
	}
}
