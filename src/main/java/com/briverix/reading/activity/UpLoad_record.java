/*
 * Lets the user pick a subject, publisher and grade from drop-down popups, fetches a tree of
 * directories and recording resources for that choice from the server, and shows it as an
 * expandable, checkable list. Confirming returns the first selected node's text and id as the
 * activity result and saves the choice in the "config" preferences, which initTreeChoose reads on
 * the next launch to restore it and query at once. The popups share numberList, lv and pw, each
 * rebuilt when a popup opens. The network callback stores the response in groupJsonArray and hands
 * off to the handler, which calls setData.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.briverix.reading.adapter.GradeAdapter;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.PublishAdapter;
import com.briverix.reading.adapter.UploadRecordTreeAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpLoad_record  extends Activity{

	private ImageView back;
	private Button btn_ok;
	
	private TextView Subject, publish,Grade, upload_ly_title;
	private ListView lv;
	/**
	 * Shared by every popup: each init*Data replaces it, and the item-click listeners read it at
	 * click time, so a click position indexes the list of the most recently opened popup.
	 */
	List<String> numberList;
	Context context = this;
	private UploadAdapter adapter;
	/**
	 * Type code sent by sentQuery; set to "6" for 语文 and "7" for 英语, and empty until a subject is
	 * chosen or restored.
	 */
	private String type = "";// 科目
	/**
	 * The popup currently shown; the item listeners dismiss through this field, so it must point
	 * at the popup that owns the clicked list.
	 */
	PopupWindow pw ;
	private String subject;// 科目
	private String publisher;// 出版社
	private ListView treeListView;
	private String TreeId;
	private String text;
	/**
	 * Raw "content" string from the last successful response, read by setData on the main thread.
	 */
	private String groupJsonArray;
	List<String> ridList;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_record);
		// init must run first because initTreeChoose writes into the views it looks up.
		init();
		initTreeChoose();
		/**
		 * 返回
		 */
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 初始化 科目 控件
		 */
		Subject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the adapter hides the tree built for the previous choice, so okClick
				// returns early until a new query completes.
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showSubjectDialog();
			}
		});
		/**
		 * 初始化 出版社 控件
		 */
		publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showPublishDialog();
			}
		});
		
		/**
		 * 初始化 年级 控件
		 */
		Grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showGradeDialog();
			}
		});
		
		/**
		 * 设置树形列表
		 */
		treeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UploadRecordTreeAdapter adapt = (UploadRecordTreeAdapter) parent.getAdapter();
				adapt.ExpandOrCollapse(position);

			}

		});
		
		
	}
	
	/**
	 * 初始化 科目  年级 出版社 控件为上一次操作状态
	 */
	private void initTreeChoose() {
		// Same preferences file and keys that okClick writes on confirmation.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		String type =sp.getString("upchuan-type", "");
		String publishName=sp.getString("upchuan-publisher", "");
		String grade=sp.getString("upchuan-grade", "");
		if (!type.equals("")) {
			// A saved type other than "6" or "7" leaves this.type empty and Subject on its
			// placeholder, which is then used as the subject name.
			if (type.equals("6")) {
				this.type = "6";
				Subject.setText("语文");
			} else if (type.equals("7")) {
				this.type = "7";
				Subject.setText("英语");
			}
			subject = Subject.getText().toString();
			publish.setText(publishName);
			publisher = publish.getText().toString();
			Grade.setText(grade);
			sentQuery();
		}else {
			// With nothing saved, walks subject, then publisher, then grade, filling a level only
			// when the database offers exactly one value; the query fires only if all three are
			// single. Example: one subject and two publishers fills the subject only and sends no
			// query.
			ridList = new ArrayList<String>();
			numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
			if (numberList != null) {
				if (numberList.size() == 1) {
					String subject = numberList.get(0);
					if (subject.equals("语文")) {
						this.type = "6";
					} else if (subject.equals("英语")) {
						this.type = "7";
					}
					Subject.setText(subject);
					this.subject = Subject.getText().toString();
					numberList = LoginManager.getInstance(context).getPublishData(this.subject);
					if (numberList != null) {
						if (numberList.size() == 1) {
							String publisher = numberList.get(0);
							publish.setText(publisher);
							this.publisher = publish.getText().toString();
							numberList = LoginManager.getInstance(context).getGradeData(this.subject,this.publisher);
							if (numberList != null) {
								if (numberList.size() == 1) {
										grade = numberList.get(0);
										Grade.setText(grade);
										sentQuery();
								}
							}
						}
					}
				}
			}
		}
		
	}

	private void init() {
		upload_ly_title = (TextView) findViewById(R.id.upload_ly_tv);
		upload_ly_title.setText("录音");
		back = (ImageView) findViewById(R.id.upload_back_img);
		btn_ok = (Button) findViewById(R.id.upload_ly_btn);
		Subject = (TextView) findViewById(R.id.upload_subject_tv);
		publish = (TextView) findViewById(R.id.upload_publish_tv);
		Grade = (TextView) findViewById(R.id.upload_grade_tv);
		treeListView = (ListView) findViewById(R.id.ly_tree_list);

		// Placeholder labels; being non-empty, they pass the empty checks in initGradeData and
		// initPublishData and are read as the current subject or publisher until replaced.
		Subject.setText("学科");
		publish.setText("出版社");
		Grade.setText("年级");
		btn_ok.setText("确定");
	}


	protected void showGradeDialog() {
		initGradeData();
		// Unlike the other popups, this one has a fixed height of 400 pixels instead of wrapping
		// its content.
		pw = new PopupWindow(lv, LayoutParams.MATCH_PARENT, 400);
		//点击空白处可以消失
		pw.setOutsideTouchable(true);
		//设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.showAsDropDown(Grade, 0, 0);
		
	}
	
	/**
	 * Created on the main thread, so setData and the toasts run there even though the HTTP
	 * callback posts to it. what 1 builds the tree; any other value shows a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();;
				break;
			case 1:
				setData();
				break;
			default:
				Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops any playback still running before the activity goes away.
		PlayerManage pm = PlayerManage.getInstance(null);
			if (pm.isPlaying()) {
				pm.stop();
		}
		if( handler != null){
		    // Drops queued messages so setData is not run from a message posted before
		    // destruction.
		    handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}

	/**
	 * 初始化 年级 列表数据
	 */
	private void initGradeData() {

		// A fresh ListView is built on every open; if subject or publisher is empty the method
		// returns before setting an adapter and the popup shows an empty list.
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setVerticalScrollBarEnabled(false);
		
		subject = Subject.getText().toString();
		// Refreshes the fields from the labels, which is how a publisher chosen in its popup
		// reaches sentQuery.
		publisher = publish.getText().toString();
		if (subject.equals("")||publisher.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getGradeData(subject,publisher);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Picking a grade triggers the query immediately, whereas picking a subject or
				// publisher only updates its label.
				String grade= numberList.get(arg2);
				Grade.setText(grade);
				//请求树形列表
				sentQuery();
				pw.dismiss();
			}
		});
		lv.setAdapter(new GradeAdapter(context, numberList));
	}

	/**
	 * 请求树形列表
	 */
	protected void sentQuery() {
		// The dialog is dismissed in both callbacks; the back key can also cancel it without
		// stopping the request.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载列表……");
		programDialog.setCanceledOnTouchOutside(false);// 点击窗口外部不取消
		programDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/ResourceAction.a?showTree";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(context.getApplicationContext()).
				getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("type", type);
		try {
			// Subject and publisher are joined as one value, e.g. subject 英语 and publisher ABC
			// give "英语(ABC)", URL-encoded as UTF-8.
			params.addQueryStringParameter("publisher", URLEncoder.encode(subject+"("+publisher+")","utf-8"));
			params.addQueryStringParameter("grade",URLEncoder.encode(Grade.getText().toString(),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						programDialog.dismiss();
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> entity) {
						if (200 == entity.statusCode) {
							// 已从服务器获取到数据
							programDialog.dismiss();
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(entity.result);
								// "01" marks success; the payload is stored and the list is built
								// through the handler rather than in this callback.
								if ("01".equals(jsonObj.getString("code"))) {
									groupJsonArray = jsonObj.getString("content");
									// handler通知更新列表
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									// Other codes are looked up as a string resource named "c"
									// plus the code, e.g. "05" gives c05; 0 means no such
									// resource, so a generic message is shown.
									int resId = getResources()
											.getIdentifier("c"+jsonObj.getString("code"), "string",getPackageName());
									if (resId != 0) {
										Toast.makeText(UpLoad_record.this, resId, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(UpLoad_record.this, "加载列表失败", Toast.LENGTH_SHORT).show();
									}
								}

							} catch (Exception e) {
								Toast.makeText(UpLoad_record.this,"json解析异常", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UpLoad_record.this, "网络异常statusCode:" + entity.statusCode, Toast.LENGTH_SHORT).show();
						}
						// Runs after every success path, so the dialog also closes on a non-200
						// status.
						programDialog.dismiss();
					}

				});

	}

	/**
	 * 弹出出版社选择下拉框
	 */
	protected void showPublishDialog() {
		initPublishData();

		pw = new PopupWindow(lv, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		//点击空白处可以消失
		pw.setOutsideTouchable(true);
		//设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		
		pw.showAsDropDown(publish, 0, 0);
	}

	/**
	 * 初始化 出版社 列表数据
	 */
	private void initPublishData() {

		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setVerticalScrollBarEnabled(false);
		
		subject = Subject.getText().toString();
		if (subject.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getPublishData(subject);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Only the label changes; the grade label and the subject and publisher fields are
				// left as they were.
				String publish = numberList.get(arg2);
					
				UpLoad_record.this.publish.setText(publish);
				
				pw.dismiss();
			}
		});
		lv.setAdapter(new PublishAdapter(context, numberList));
	}
	
	/**
	 * Used only by the subject popup; it reads numberList on each call, so the count follows
	 * whatever list that field holds.
	 */
	private class UploadAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return numberList == null ? 0 : numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled row is reused only if it is a LinearLayout, and its ViewHolder comes from
			// the tag; otherwise number_item is inflated and a new holder attached.
			if (convertView!=null && convertView instanceof LinearLayout) {
				holder=(ViewHolder) convertView.getTag();
			}else {
				convertView=View.inflate(UpLoad_record.this, R.layout.number_item, null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			}
			holder.tv_number.setText(numberList.get(position));;
			return convertView;
		}
		
	}
		
	static class ViewHolder{
		//列表项文字
		TextView tv_number;
	}

	private void showSubjectDialog() {
		initSubjectData();
		pw = new PopupWindow(lv, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		//点击空白处可以消失
		pw.setOutsideTouchable(true);
		//设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		
		pw.showAsDropDown(Subject, 0, 0);
	}
	
	/**
	 * 初始化 科目 列表数据
	 */
	private void initSubjectData() {
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);
		lv.setDividerHeight(1);
		lv.setVerticalScrollBarEnabled(false);
		
		// The query is limited to the two quoted names passed in.
		numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");

		adapter = new UploadAdapter();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				String subject = numberList.get(arg2);
					// Any other subject keeps the popup open and leaves type unchanged.
					if (subject.equals("语文")) {
						type = "6";
					} else if (subject.equals("英语")) {
						type = "7";
					} else {
						Toast.makeText(UpLoad_record.this, "该科目没有录音资源", Toast.LENGTH_SHORT).show();
						return;
					}
				// Publisher and grade labels are not reset when the subject changes.
				Subject.setText(subject);
				pw.dismiss();
			}
		});
	}
	
	private void setData(){
		// Maps node ids to nodes so later entries can find their parent by pid.
		HashMap<String, Node> nodeMaps = new HashMap<String, Node>();
		List<Node> treeNode = new ArrayList<Node>();
		try
		{
		JSONArray obj = new JSONArray(groupJsonArray);
		JSONObject list_obj;
		for (int i = 0; i < obj.length(); i++)
		{
			JSONObject json = obj.getJSONObject(i);
			list_obj = new JSONObject(json.toString());
			// A parent is found only if it appeared earlier in the array; an entry whose pid is
			// unknown becomes a top-level node.
			Node parent = nodeMaps.get(list_obj.get("pid"));
			// isparent "1" marks a directory; anything else is treated as a recording resource.
			if("1".equals(list_obj.getString("isparent")))//目录
			{
				if (parent == null) 
				{
					Node node = new Node(list_obj.get("name").toString(), list_obj.get("id").toString(), "", list_obj.getString("id"));
					node.setIcon("-1");
					node.setCheckBox(false);
					nodeMaps.put(list_obj.get("id").toString(),node);
					treeNode.add(node);
				} else 
				{
					Node node = new Node(list_obj.get("name").toString(), list_obj.get("id").toString(), "", list_obj.getString("id"));
					node.setParent(nodeMaps.get(list_obj.get("pid")));
					node.setIcon("-1");
					parent.add(node);
					nodeMaps.put(list_obj.get("id").toString(), node);
				}
			}else//录音资源
			{
				if(parent == null)
				{
					Node node = new Node(list_obj.get("name").toString(), list_obj.get("id").toString(), "",list_obj.getString("id"));
					// A top-level resource is registered under its own id, so entries sharing
					// its pid stay at the top level.
					nodeMaps.put(list_obj.get("id").toString(), node);
					node.setCheckBox(false);
					treeNode.add(node);
				}else {
					// Resources under a directory carry the url as their second and third
					// arguments, while top-level entries carry the id and an empty third argument.
					Node node = new Node(list_obj.get("name").toString(), list_obj.get("url").toString(),list_obj.get("url").toString(), list_obj.getString("id"));
					node.setParent(parent);
					node.setCheckBox(false);
					parent.add(node);
				}
				}

		}
		UploadRecordTreeAdapter ta = new UploadRecordTreeAdapter(UpLoad_record.this, treeNode);
		ta.setCheckBox(true);
		// Expand level 1 with checkboxes on, so selections can be made from the shown tree.
		ta.setExpandLevel(1);
		treeListView.setAdapter(ta);
		
		
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any parse error leaves no tree, so okClick returns early until a new query succeeds.
			treeListView.setAdapter(null);
			Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 返回选中的录音资源
	 * @param view
	 */
	public void okClick(View view) {
		if (treeListView != null) {
			UploadRecordTreeAdapter ra = (UploadRecordTreeAdapter) treeListView.getAdapter();
			// 列表尚未加载或已被清空
			if (ra == null) {
				return;
			}
			List<Node> selectedNodes = ra.getSeletedNodes();
			// With nothing selected the method does nothing and shows no message.
			if (selectedNodes != null && selectedNodes.size() > 0) {
				this.text = null;
				this.TreeId = null;
				for (int i = 0; i < selectedNodes.size(); i++) {
					Node node = selectedNodes.get(i);
					// text and TreeId are only filled while null, so the first selected node wins.
					// They are reset before each confirmation, so a new selection is used.
					if (this.text  == null) {
						this.text  = node.getText();
					}
					if (this.TreeId == null) {
						this.TreeId = node.getId();
					}
				}
				// A selected node with empty text is refused with a prompt and nothing is saved.
				if (text!=null&&!"".equals(text)) {
					//缓存数据
					SharedPreferences sp = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
					Editor edit = sp.edit();
					// The subject itself is not saved; initTreeChoose derives it from type,
					// publisher from this field and grade from the label.
					edit.putString("upchuan-type", type);
					edit.putString("upchuan-publisher", publisher);
					edit.putString("upchuan-grade", Grade.getText().toString());
					edit.commit();
					
					Intent it = new Intent();
					it.putExtra("TreeText", text);
					it.putExtra("treeId", TreeId);
					// Callers read the choice from the "TreeText" and "treeId" extras.
					this.setResult(Activity.RESULT_OK, it);
					finish();
				}else {
					Toast.makeText(getApplicationContext(), "请选择准确的录音资源", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
