/*
 * Lets the user pick a subject, publisher and grade from cascading drop-down lists, then fetches
 * the matching resource tree from the server and shows it as a checkable tree. The confirm button
 * returns the checked leaves as comma-joined names and ids. The options for each drop-down come
 * from LoginManager. When a level offers exactly one option, it is filled in automatically and the
 * next level is tried. The HTTP callback stores the returned JSON in groupJsonArray and posts to
 * the handler, which builds the tree in setData. The last confirmed choice is saved in the
 * "config" preferences and restored on the next launch.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the confirm button (right_btn); every other view gets its
 * own anonymous listener in onCreate.
 */
public class Activity_select extends Activity implements View.OnClickListener {

	private ImageView left_back; // 返回按钮
	private Button right_btn; // 确定按钮
	private TextView title; // 标题
	private TextView Subject; // 科目
	private TextView publish; // 版本
	private TextView Grade; // 年级
	private ListView treeListView; // 树形列表
	/**
	 * Comma-joined names of the checked leaves, built in onClick.
	 */
	private String text;
	/**
	 * Comma-joined ids of the checked leaves, built in onClick and saved as "lang-du-kewai-rid".
	 */
	private String rid;
	/**
	 * Options currently shown in the open popup; each popup's click handler reads this field at
	 * click time, so it must still hold the list that popup displays.
	 */
	private List<String> numberList;
	private MyAdapter adapter;
	/**
	 * The popup's list view; initSubjectData, initPublishData and initGradeData each replace it
	 * with a new one.
	 */
	private ListView lv;
	/**
	 * The open popup; replaced on every open and dismissed by the item click handlers.
	 */
	private PopupWindow pw;
	private String publisher;
	private String subject;
	/**
	 * Subject code sent to the server and saved to preferences: "1" for 语文, "5" for 英语, null if
	 * neither was ever chosen.
	 */
	private String type;// 科目
	/**
	 * Ids from the last confirmed selection; setData uses them to decide which folders start
	 * expanded.
	 */
	private List<String> ridList;
	private String result;

	/**
	 * Empty string means nothing is loaded, so sentQuery only fetches while this is ""; callers
	 * that want fresh data reset it first.
	 */
	private String groupJsonArray = ""; // 返回的目录json
	private Context context;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// what 1 means groupJsonArray was just filled; msg.obj with the failure detail is not
			// read here.
			switch (msg.what) {

			case 0: // 显示错误消息
				Toast.makeText(Activity_select.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1: // 设置数据
				setData();
				break;

			default:
				Toast.makeText(Activity_select.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// init() must run before initTreeChoose, because the latter writes to the Subject, publish
		// and Grade views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_acticity);
		this.context = this;
		title = (TextView) findViewById(R.id.bzzy_title_tv);
		title.setText("录音");
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		init();

		initTreeChoose();

		left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Subject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the old tree when subject or publisher is about to change, since it no
				// longer matches the choice; the grade popup skips this because picking a grade
				// rebuilds the tree anyway.
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showSubjectDialog();
			}
		});

		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showPublishDialog();
			}
		});

		Grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGradeDialog();
			}
		});

		treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter here is always the TreeAdapter set in setData, because the list is
				// only clickable after setData has filled it.
				TreeAdapter tree = (TreeAdapter) parent.getAdapter();
				tree.ExpandOrCollapse(position);
			}
		});

	}

	/**
	 * 判断第一次进入界面的选择项
	 */
	private void initTreeChoose() {

		// A non-empty saved type means a selection was confirmed before, so all four saved values
		// are restored and the tree is fetched at once.
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("config", MODE_PRIVATE);
		String type = settings.getString("lang-du-kewai-type", "");
		String publish = settings.getString("lang-du-kewai-publisher", "");
		String grade = settings.getString("lang-du-kewai-grade", "");
		if (!type.equals("")) { // 判断用户是否首次开启应用
			// Example: saved "12,15" gives ridList ["12","15"]. Arrays.asList returns a fixed-size
			// list, so nothing may add to it later.
			ridList = Arrays.asList(settings.getString("lang-du-kewai-rid", "").split(","));
			// Any other saved code leaves this.type unset and the subject text unchanged.
			if (type.equals("1")) { // 判断用户最后选择的科目
				this.type = "1";
				Subject.setText("语文");
			} else if (type.equals("5")) {
				this.type = "5";
				Subject.setText("英语");
			}
			subject = Subject.getText().toString();

			this.publish.setText(publish);
			this.publisher = this.publish.getText().toString();

			this.Grade.setText(grade);
			sentQuery();

		} else {
			// First run: auto-fill each level only while it has exactly one option, and stop at
			// the first level with none or several, leaving the rest for the user.
			ridList = new ArrayList<String>();

			// Queried with only the single quoted subject name, so at most that subject can be
			// auto-picked here.
			numberList = LoginManager.getInstance(context).getSubjectData("'语文'"); // 科目数据
			if ((numberList != null) && (numberList.size() == 1)) { // 判断科目数据是否是1个，用户没点击的时候的默认处理
				String text = numberList.get(0);
				if (text.equals("语文")) {
					this.type = "1";
				} else if (text.equals("英语")) {
					this.type = "5";
				}
				Subject.setText(text);

				subject = Subject.getText().toString();
				numberList = LoginManager.getInstance(context).getPublishData(subject);
				if ((numberList != null) && (numberList.size() == 1)) { // 判断版本数据是否是1个，用户没点击的时候的默认处理
					text = numberList.get(0);
					// 文本变版本
					this.publish.setText(text);

					publisher = this.publish.getText().toString();
					numberList = LoginManager.getInstance(context).getGradeData(subject, publisher);
					if ((numberList != null) && (numberList.size() == 1)) { // 判断年级数据是否是1个，用户没点击的时候的默认处理
						text = numberList.get(0);
						Grade.setText(text);
						sentQuery();
					}
				}
			}
		}
	}

	protected void onDestroy() {

		// 停止播放音频
		PlayerManage manage = PlayerManage.getInstance(null);
		// getInstance(null) is called only to reach the shared player so playback stops when the
		// screen goes away.
		if (manage.isPlaying()) {
			manage.stop();
		}

		// 清楚handler
		if (handler != null) {
			// Drops pending messages, so a response that arrives late does not run setData on a
			// destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	/**
	 * 请求访问网络函数
	 */
	protected void sentQuery() {

		// Only fetches while nothing is cached; groupJsonArray starts as "", so the first call
		// from initTreeChoose always goes out.
		if ("".equals(groupJsonArray)) {

			final ProgressDialog programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载词组列表……");
			programDialog.setCanceledOnTouchOutside(false); // 设置除了progress外点击外面不可取消。
			// Back can still cancel the dialog, but the request keeps running and may fill the
			// tree later.
			programDialog.setCancelable(true);
			programDialog.show();

			String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/ResourceAction.a?showTree";

			RequestParams params = new RequestParams();
			SharedPreferences sp = CommonUtil.getSharedPreferences(context.getApplicationContext());
			String userID = sp.getString(getResources().getString(R.string.shared_key_id), "");
			params.addQueryStringParameter("id", userID);
			params.addQueryStringParameter("type", type);
			try {
				// The server takes subject and publisher as one value, e.g. subject "英语" and
				// publisher "P" give "英语(P)" before encoding.
				String grade = subject + "(" + publisher + ")";
				params.addQueryStringParameter("publisher",
						URLEncoder.encode(grade, "utf-8"));
				params.addQueryStringParameter("grade", URLEncoder.encode(Grade
						.getText().toString(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
			}

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						public void onFailure(HttpException e, String msg) {

							programDialog.dismiss();
							Toast.makeText(context, "加载列表失败",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Success needs both HTTP 200 and a JSON "code" of "01"; every other
							// outcome posts what = 0, which only shows a toast.
							if (200 == responseInfo.statusCode) {
								programDialog.dismiss();
								try {
									System.out.println("tree-------"
											+ responseInfo.result);
									JSONObject jsonObject1 = new JSONObject(
											responseInfo.result);

									if ("01".equals(jsonObject1
											.getString("code"))) {

										// Cached here on the callback, but the tree itself is
										// built on the handler via message 1.
										groupJsonArray = jsonObject1
												.getString("content");

										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);

									} else {

										Message msg = new Message();
										msg.what = 0;
										msg.obj = "return code is ->"
												+ jsonObject1.getString("code");
										handler.sendMessage(msg);

									}

								} catch (Exception e) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "exception is ->"
											+ e.getMessage();
									handler.sendMessage(msg);
								}

							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "status code  ->"
										+ responseInfo.statusCode;
								handler.sendMessage(msg);
							}

							programDialog.dismiss();
						}

					});
		}
	}

	/**
	 * 年级事件函数
	 */
	protected void showGradeDialog() { // 年级

		initGradeData();

		// Fixed height of 400 pixels, unlike the wrap-content subject and publisher popups, so a
		// long grade list scrolls.
		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true); // 设置其他地方点击消失
		pw.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		pw.setFocusable(true); // 设置可获得焦点，否则弹出菜单点击无反应
		pw.showAsDropDown(Grade, 0, 0);

	}

	/**
	 * 加载年级数据函数
	 */
	private void initGradeData() { // 年级数据

		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background); // 背景
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setVerticalScrollBarEnabled(false); // 去滚动条
		subject = Subject.getText().toString();
		publisher = publish.getText().toString();

		// With no subject or publisher chosen, lv keeps no adapter, and showGradeDialog opens an
		// empty popup.
		if (subject.equals("") || publisher.equals("")) {
			return;
		}

		numberList = LoginManager.getInstance(context).getGradeData(subject, publisher);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				String text = numberList.get(position);
				Grade.setText(text); // 文本变年级
				// Clears the cache so sentQuery fetches the tree for the newly chosen grade rather
				// than skipping.
				groupJsonArray = "";
				sentQuery(); // 请求访问网络函数
				pw.dismiss();
			}
		});

		GradeAdapter numberAdapter = new GradeAdapter(context, numberList);
		lv.setAdapter(numberAdapter);
	}

	/**
	 * 版本事件函数
	 */
	protected void showPublishDialog() { // 版本
		initPublishData();

		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true); // 设置其他地方点击消失
		pw.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		pw.setFocusable(true); // 设置可获得焦点，否则弹出菜单点击无反应
		pw.showAsDropDown(publish, 0, 0);
	}

	/**
	 * 加载版本数据函数
	 */
	private void initPublishData() { // 版本数据

		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background); // 背景
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setVerticalScrollBarEnabled(false); // 去滚动条
		subject = Subject.getText().toString(); // 获取科目文本

		// With no subject chosen, the popup opens empty, because lv gets no adapter.
		if (subject.equals("")) {
			return; // 如果文本为空则返回
		}

		// 若文本不为空则运行以下代码
		numberList = LoginManager.getInstance(context).getPublishData(subject); // 更改版本数据
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String text = numberList.get(position); // 赋值

				// 文本变版本
				publish.setText(text);
				pw.dismiss();
			}
		});

		PublishAdapter numberAdapter = new PublishAdapter(context, numberList);
		lv.setAdapter(numberAdapter);
	}

	/**
	 * 科目事件函数
	 */
	private void showSubjectDialog() {
		initSubjectData();

		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true); // 设置其他地方点击消失
		pw.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		pw.setFocusable(true); // 设置可获得焦点，否则弹出菜单点击无反应
		pw.showAsDropDown(Subject, 0, 0);
	}

	private void initSubjectData() {
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background); // 背景
		lv.setDividerHeight(1);
		lv.setVerticalScrollBarEnabled(false); // 去滚动条
		// Lists both subjects, unlike the single-subject query used on first run.
		numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
		adapter = new MyAdapter();

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				String text = numberList.get(position);

				if (text.equals("语文")) {
					type = "1";
				} else if (text.equals("英语")) {
					type = "5";
				}else{
					Toast.makeText(Activity_select.this, "该科目没有录音资源", Toast.LENGTH_SHORT).show();
					return;
				}

				// 文本变科目
				Subject.setText(text);
				subject = text;
				// Cascade as on first run: when the subject has exactly one publisher, and that
				// publisher exactly one grade, both are filled in and the tree is fetched fresh.
				numberList = LoginManager.getInstance(context).getPublishData(text); // 获取版本数据
				if (numberList != null && numberList.size() == 1) {
					text = numberList.get(0); // 版本列表的第一个
					publish.setText(text);
					publisher = text;
					numberList = LoginManager.getInstance(context).getGradeData(Subject.getText().toString(), publish.getText().toString()); // 获取年级数据
					if (numberList != null && numberList.size() == 1) { // 年级只有一个的时候
						text = numberList.get(0);
						Grade.setText(text);
						groupJsonArray = "";
						sentQuery();
					}
				}
				pw.dismiss();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Lists the subject options in numberList; the click handler reads numberList by position,
		 * so getItem and getItemId are not needed and return placeholders.
		 */
		@Override
		public int getCount() {

			return numberList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled view is reused only when it is a LinearLayout that carries a ViewHolder
			// tag; otherwise a fresh number_item row is inflated.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				holder = new ViewHolder();
				convertView = View.inflate(Activity_select.this,
						R.layout.number_item, null);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_number.setText(numberList.get(position));
			return convertView;
		}

		class ViewHolder {

			TextView tv_number;

		}
	}

	private void init() {
		left_back = (ImageView) findViewById(R.id.left_back_img);
		Subject = (TextView) findViewById(R.id.subject_tv);
		publish = (TextView) findViewById(R.id.publish_tv);
		Grade = (TextView) findViewById(R.id.grad_tv);
		treeListView = (ListView) findViewById(R.id.id_tree);
	}

	private void setData() {
		// Builds the tree from a flat JSON array of rows with id, pid, name, isparent and url. A
		// parent must appear before its children, or the children become roots.
		try {
			HashMap<Object, Node> map = new HashMap<>();
			List<Node> mDatas = new ArrayList<>();


			JSONArray jsonArray = new JSONArray(groupJsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = new JSONObject(jsonArray.getJSONObject(i).toString());

				// The parent is found by looking up the row's pid in map, which holds folders and
				// some root leaves keyed by id.
				Node node = map.get(json.get("pid"));

				// A folder with no known parent becomes a root; the "-1" icon marks folders, and
				// the folder is registered under its id so later rows can attach to it.
				if ("1".equals(json.getString("isparent")) && node == null) {
					node = new Node(json.get("name").toString(), json.get("id").toString(), "", json.getString("id"));
					node.setIcon("-1");
					map.put(json.get("id").toString(), node);
					mDatas.add(node);
				} else if ("1".equals(json.getString("isparent")) && node != null) {
					Node n = new Node(json.get("name").toString(), json.get("id").toString(), "", json.getString("id"));
					n.setParent(map.get(json.get("pid")));
					n.setIcon("-1");
					node.add(n);
					map.put(json.get("id").toString(), n);
				} else if (ridList.contains(json.get("id").toString())) {

					if (node == null) {
						Node n = new Node(json.get("name").toString(), json.get("id").toString(), "", json.getString("id"));
						// A leaf with no known parent becomes a root and is registered under its
						// pid, so later rows with the same pid attach to it.
						map.put(json.get("pid").toString(), n);
						mDatas.add(n);
					} else {
						// An attached leaf carries its url where folders carry their id, and it
						// gets a checkbox.
						Node n = new Node(json.get("name").toString(), json.get("url").toString(), json.get("url").toString(), json.getString("id"));
						node.setExpanded(true);
						n.setParent(node);
						n.setCheckBox(true);
						node.add(n);
					}
				} else {
					if (node == null) {
						Node n = new Node(json.get("name").toString(), json.get("id").toString(), "", json.getString("id"));
						map.put(json.get("pid").toString(), n);
						mDatas.add(n);
					} else {
						Node n = new Node(json.get("name").toString(), json.get("url").toString(), json.get("url").toString(), json.getString("id"));
						n.setParent(node);
						n.setCheckBox(true);
						node.add(n);
					}
				}
			}

			TreeAdapter adapter = new TreeAdapter(this, mDatas);
			adapter.setCheckBox(true);
			// Shows the first two levels on open; folders expanded above stay open as well.
			adapter.setExpandLevel(2);
			treeListView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		// Nothing happens until setData has installed a tree.
		if (treeListView == null || treeListView.getAdapter() == null) return;
		List<Node> mDatas = ((TreeAdapter) treeListView.getAdapter())
				.getSeletedNodes();

		if (mDatas == null || mDatas.size() <= 0) return;
		text = null;
		rid = null;
		// Only checked leaves count; checked folders are skipped. Example: leaves "A" (id 3) and
		// "B" (id 7) give text "A,B," and rid "3,7,".
		for (int i = 0; i < mDatas.size(); i++) {
			Node node = mDatas.get(i);
			if (node.isLeaf()) {
				if (text == null) {
					text = node.getText();
				} else {
					text += node.getText();
				}
				text+=",";
				if (rid == null) {
					rid = node.getId();
				} else {
					rid += node.getId();
				}
				rid+=",";
			}
		}
		if(text == null||"".equals(text)){
			Toast.makeText(getApplicationContext(), "请选择准确的录音资源", Toast.LENGTH_SHORT).show();
			return;
		}

		// Removes the trailing comma, giving "A,B" and "3,7" in that example.
		result = text.substring(0, text.length() - 1);
		rid = rid.substring(0, rid.length() - 1);

		// Saves the choice that initTreeChoose restores on the next launch; the subject is not
		// stored, only its type code.
		SharedPreferences.Editor settings = getApplicationContext().getSharedPreferences("config",MODE_PRIVATE).edit();
		settings.putString("lang-du-kewai-rid", rid);
		settings.putString("lang-du-kewai-type", type);
		settings.putString("lang-du-kewai-publisher", publisher);
		settings.putString("lang-du-kewai-grade", Grade.getText().toString());
		settings.commit();

		Intent intent = new Intent();

		intent.putExtra("result", result);
		intent.putExtra("rid", rid);
		// The caller receives the names as "result" and the ids as "rid".
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}


}
