/*
 * Lets the user choose subject, publisher and grade from dropdown popups filled from LoginManager
 * data, then fetches a tree of arithmetic items from the server and shows it as an expandable,
 * checkable list. The last confirmed choices are kept in the "config" preferences; on the next
 * open they are restored and the tree is fetched at once. With nothing saved, each level is
 * auto-filled when it has exactly one option. The network callback stores the returned content in
 * groupJsonArray and posts GET_DATA to the handler, which builds the tree in setData. The confirm
 * button joins the checked leaves' text and values into comma-separated strings, saves the choices
 * and returns the strings to the calling activity.
 */
package com.briverix.reading.activity.arithmetic;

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
import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.adapter.SelectAdapter;
import com.briverix.reading.adapter.GradeAdapter;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.PublishAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMath extends Activity implements OnClickListener{
	private ListView treeListView;
	private ImageView back;
	private TextView title;
	/**
	 * Holds the checked leaves' text for the result; null until onClick appends the first leaf,
	 * and appended to rather than reassigned afterwards.
	 */
	private String text;
	private String result;
	/**
	 * Holds the checked leaves' values, built the same way as text and returned as the "ename"
	 * extra.
	 */
	private String ename;
	private Button button;
	/**
	 * type becomes "3" only when the subject is 数学 and is sent as the "type" query parameter; it
	 * stays null if that never happens.
	 */
	private String subject, publisher, type;
	private TextView Subject, publish, Grade;
	/**
	 * An empty string means no tree content is held, and sentQuery fetches only in that state;
	 * choosing a grade or a failed parse in setData resets it.
	 */
	private String groupJsonArray = "";
	/**
	 * Shared by all three popups: each popup's builder replaces it, and that popup's item handler
	 * reads the tapped row from it by position.
	 */
	private List<String> numberList;
	/**
	 * The popup currently shown; each show method replaces it, and the item handlers dismiss
	 * whichever one is current.
	 */
	private PopupWindow pw;
	private ListView listview;
	private MyAdapter adapter;

	/** context */
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, so the order of these two
		// calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_math_tree_layout);
		title = (TextView) findViewById(R.id.arithtree_title_textview);
		button = (Button) findViewById(R.id.arithtree_ok_bt);
		back = (ImageView) findViewById(R.id.arithtree_back_bt);
		button.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//返回
				SelectMath.this.finish();
			}
		});
		// init must run first because initTreeChoose and the listeners below write to and use the
		// three selector labels it looks up.
		init();
		initTreeChoose();
		title.setText("选择算式");
		button.setText("确定");
		Subject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the adapter also makes the confirm button's guard return early until a
				// new tree is loaded.
				if (treeListView!=null) {//切换科目时清空已选列表
					treeListView.setAdapter(null);
				}
				showSubjectDialog();
			}
		});
		publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (treeListView!=null) {
					treeListView.setAdapter(null);
				}
				showPublishDialog();
			}
		});
		Grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showGradeDialog();
			}
		});
		// A row tap lets the SelectAdapter show or hide that node's children by position.
		treeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectAdapter adapter = (SelectAdapter) parent.getAdapter();
				adapter.ExpandOrCollapse(position);
			}
		});
	}
	private void initTreeChoose() {
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		String ktype = preferences.getString("kou-suan-xuan-type", "");
		String kpublisher = preferences.getString("kou-suan-xuan-publisher",
				"");
		String kgrade = preferences.getString("kou-suan-xuan-grade", "");
		if (!"".equals(ktype)) {//首次进入后保持所选科目自动填充
			// Only a saved type of "3" restores the subject label; with any other value the label
			// keeps its placeholder text, and subject is read from it.
			if (ktype.equals("3")) {
				type = "3";
				Subject.setText("数学");
			}
			subject = Subject.getText().toString();

			publish.setText(kpublisher);
			publisher = publish.getText().toString();

			Grade.setText(kgrade);
			// groupJsonArray is still empty during onCreate, so this call always sends the
			// request.
			sentQuery();
		}else{
			numberList = LoginManager.getInstance(context).getSubjectData("'数学'");
			if (numberList!=null && numberList.size()==1) {//只有一个选项时自动填充
				String name = numberList.get(0);
				if (name.equals("数学")) {
					type = "3";
				}
				Subject.setText(name);
				subject = Subject.getText().toString();
				
				// Each level is checked only after the one above has been auto-filled, so the
				// query is sent only when subject, publisher and grade all had a single option.
				numberList = LoginManager.getInstance(context).getPublishData(subject);
				if (numberList!=null && numberList.size()==1) {
					String publishName = numberList.get(0);
					publish.setText(publishName);
					publisher = publish.getText().toString();
					
					numberList = LoginManager.getInstance(context).getGradeData(subject,publisher);
					if (numberList!=null && numberList.size()==1) {
						String gradeName = numberList.get(0);
						Grade.setText(gradeName);
						sentQuery();
					}
				}
			}
		}
	}
	protected void showGradeDialog() {//显示年级
		initGradeData();
		// The popup's list is as wide as the screen and 400 pixels tall; it is anchored under the
		// grade label.
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);//获取焦点，点击屏幕空白处自动隐藏
		pw.showAsDropDown(Grade, 0, 0);
	}
	/**
	 * Builds a new list for the grade popup each time it opens. If the subject or publisher text
	 * is empty, it returns before setting an adapter, so the popup shows an empty list. The
	 * placeholder labels set in init are not empty, so they pass this check.
	 */
	private void initGradeData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		
		subject = Subject.getText().toString();
		publisher = publish.getText().toString();
		if (subject.equals("") || publisher.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getGradeData(subject,publisher);
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String name = numberList.get(arg2);
				Grade.setText(name);

				// Clearing the stored content lets sentQuery get past its guard and fetch the tree
				// for the newly chosen grade.
				groupJsonArray = "";
				sentQuery();
				pw.dismiss();
			}
		});
		listview.setAdapter(new GradeAdapter(context,numberList));
	}
	protected void showPublishDialog() {//显示出版社
		initPublishData();
		// Width wraps the content here, unlike the grade popup; the height is 400 pixels.
		pw = new PopupWindow(listview,
				LayoutParams.WRAP_CONTENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);//获取焦点，点击屏幕空白处自动隐藏
		pw.showAsDropDown(publish, 0, 0);
	}
	private void initPublishData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		
		subject = Subject.getText().toString();
		if (subject.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getPublishData(subject);
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the label changes; publisher is read from the label again when the grade
				// popup opens, and no query is sent until a grade is chosen.
				String name = numberList.get(arg2);
				publish.setText(name);

				pw.dismiss();
			}
		});
		listview.setAdapter(new PublishAdapter(context,numberList));
	}
	private void showSubjectDialog() {//显示科目
		initSubjectData();
		pw = new PopupWindow(listview,
				LayoutParams.WRAP_CONTENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());// 需要BackgroundDrawable、及其子类才能监听到屏幕其他位置触摸消失事件
		pw.setFocusable(true);//获取焦点，点击屏幕空白处自动隐藏
		pw.showAsDropDown(Subject, 0, 0);
	}
	private void initSubjectData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		
		// Same subject lookup as initTreeChoose; the argument keeps its single quotes.
		numberList = LoginManager.getInstance(context).getSubjectData("'数学'");
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String name = numberList.get(arg2);
				// Only 数学 is accepted: it sets type and the label and closes the popup. Any other
				// subject shows a toast and leaves the popup open.
				if (name.equals("数学")) {
					type = "3";
					
					Subject.setText(name);
					pw.dismiss();;
				}else {Toast.makeText(SelectMath.this,"该科目没有算式选择", Toast.LENGTH_SHORT).show();}
			}
		});
	}
	/**
	 * Reads numberList again on every call, so it always shows the list most recently loaded into
	 * that field.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numberList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null and 0 here; the item handlers use the row position with numberList
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A recycled view is reused only if it is a LinearLayout; anything else causes a new
			// row to be inflated and tagged with its holder.
			if (view != null && view instanceof LinearLayout) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(SelectMath.this, R.layout.number_item, null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
				view.setTag(holder);
			}
			holder.tv_number.setText(numberList.get(pos));
			return view;
		}
	}

	static class ViewHolder {
		TextView tv_number;
	}

	private static final int INIT_FAIL = 0;
	private static final int GET_DATA = 1;
	/**
	 * Created on the main thread, so the network callback's messages run setData and show toasts
	 * on that thread. handleMessage does not read msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FAIL:
				Toast.makeText(SelectMath.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case GET_DATA:
				setData();
				break;
			default:
				Toast.makeText(SelectMath.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing while groupJsonArray holds content. Otherwise it shows a cancellable progress
	 * dialog and POSTs id, type, publisher and grade to the tree endpoint. A successful response
	 * with code "01" stores the content and posts GET_DATA; every other result posts INIT_FAIL or
	 * shows a toast.
	 */
	private void sentQuery() {
		if ("".equals(groupJsonArray)) {
			final ProgressDialog programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载列表……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
			String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ResourceAction.a?showTree";
			RequestParams params = new RequestParams();
			// The id is the value stored in shared preferences under the key named by
			// shared_key_id, or an empty string if none is stored.
			params.addQueryStringParameter("id", CommonUtil
					.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
			params.addQueryStringParameter("type", type);
			try {
				// The publisher parameter combines subject and publisher; for example, subject 数学
				// and publisher A give "数学(A)", UTF-8 URL-encoded.
				params.addQueryStringParameter("publisher", URLEncoder.encode(subject+"("+publisher+")","utf-8"));
				params.addQueryStringParameter("grade", URLEncoder.encode(Grade.getText().toString(),"utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils();
			// The socket read timeout is 15000 ms, which is 15 seconds.
			httpUtils.configSoTimeout(15000);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							programDialog.dismiss();
							// 请求超时
							Toast.makeText(context, "请求超时",Toast.LENGTH_SHORT)
									.show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// 获取请求网络状态码
							int statusCode = arg0.statusCode;
							if (200 == statusCode) {
								// 请求成功
								programDialog.dismiss();
								try {
									JSONObject objectResult = new JSONObject(arg0.result);
									// Only the code "01" counts as success; other codes, missing
									// fields and unparsable bodies all end as INIT_FAIL.
									if ("01".equals(objectResult.getString("code"))) {
										/*将"*"替换成乘号"×"，将"\div"替换成除号"÷"*/
										groupJsonArray = objectResult.getString("content").replace("*", "×").replace("\\div", "÷");
										Message msg = new Message();
										msg.what = GET_DATA;
										handler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = INIT_FAIL;
										msg.obj = "return code is ->" + objectResult.getString("code");
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									Message msg = new Message();
									msg.what = INIT_FAIL;
									msg.obj = "exception is ->" + e.getMessage();
									handler.sendMessage(msg);

								}
							} else {
								Message msg = new Message();
								msg.what = INIT_FAIL;
								msg.obj = "status code  ->" + statusCode;
								handler.sendMessage(msg);
							}
							programDialog.dismiss();
						}
					});
		}
	}
	/**
	 * Looks up the three selector labels and the tree list, and sets the placeholder texts that
	 * initTreeChoose and the popups later read back.
	 */
	private void init() {
		Subject = (TextView) findViewById(R.id.select_subject_tv);
		publish = (TextView) findViewById(R.id.select_publish_tv);
		Grade = (TextView) findViewById(R.id.select_grade_tv);
		Subject.setText("学科");
		publish.setText("出版社");
		Grade.setText("年级");
		treeListView = (ListView) findViewById(R.id.arithtree_list);
	}
	/**
	 * Builds the tree in array order, with hash mapping keys to nodes and each record looked up by
	 * its pid. A parent record with no match becomes a root stored under its own id; with a match
	 * it becomes a child of the matched node. A non-parent record with no match becomes a root
	 * stored under its pid; with a match it becomes a checkbox leaf that is not stored. For
	 * example, [{id:a,isparent:1},{id:b,pid:a,isparent:0}] gives root a with checkbox child b.
	 */
	private void setData() {
		Map<String, Node> hash = new HashMap<String, Node>();
		List<Node> list = new ArrayList<Node>();
		try {
			JSONArray jsonArray = new JSONArray(groupJsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonNode = new JSONObject(jsonArray.getJSONObject(i).toString());
				Node treenode = hash.get(jsonNode.get("pid"));
				if ("1".equals(jsonNode.getString("isparent"))) {
					if (treenode == null) {
						treenode = new Node(jsonNode.get("name").toString(),
								jsonNode.getString("eanme"), "", jsonNode.get("id").toString());
						treenode.setIcon("-1");
						hash.put(jsonNode.get("id").toString(), treenode);
						list.add(treenode);
					} else{
						Node child = new Node(jsonNode.get("name").toString(),
								jsonNode.getString("eanme"),
								"", jsonNode.get("id").toString());
						child.setParent(hash.get(jsonNode.get("pid")));
						child.setIcon("-1");
						treenode.add(child);
						hash.put(jsonNode.get("id").toString(), child);
					}
				}else {//非父结点：挂在父结点下时带复选框（叶子结点）
					if (treenode == null) {
						treenode = new Node(jsonNode.get("name").toString(),
								jsonNode.getString("eanme"),"",jsonNode.get("id").toString());
						// Stored under pid, not id, so later records with the same pid attach
						// under this node.
						hash.put(jsonNode.get("pid").toString(), treenode);
						list.add(treenode);
					}else {
						Node child = new Node(jsonNode.get("name").toString(),
								jsonNode.getString("eanme"),"",jsonNode.get("id").toString());
						child.setParent(treenode);
						child.setCheckBox(true);
						treenode.add(child);
					}
				}
			}
			// Turns checkboxes on and sets the expand level to 0 before the tree replaces whatever
			// list was shown.
			SelectAdapter adapter = new SelectAdapter(this, list);
			adapter.setCheckBox(true);
			adapter.setExpandLevel(0);
			treeListView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A parse failure clears the content so that the next grade choice fetches again, and
			// posts INIT_FAIL for the toast.
			groupJsonArray = "";
			handler.sendEmptyMessage(INIT_FAIL);
		}
	}
	/**
	 * Handles only the confirm button, because the back button has its own listener.
	 */
	@Override
	public void onClick(View v) {
		if (treeListView==null || treeListView.getAdapter()==null) {
			return;
		}
		List<Node> list = ((SelectAdapter) treeListView.getAdapter()).getSeletedNodes();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				// Only leaves add to the result. For example, checked leaves "3×4" and "5+6" build
				// text "3×4,5+6,", and ename is built the same way from their values.
				if (node.isLeaf()) {
					if (text==null) {
						text = node.getText();
					}else {
						text += node.getText();
					}
					text+=",";
					
					if (ename==null) {
						ename = node.getValue();
					}else {
						ename+=node.getValue();
					}
					ename+=",";
				}
			}
			// If only non-leaf nodes were checked, text is still null here, so the user gets a
			// toast and nothing is returned.
			if (text == null) {
				Toast.makeText(getApplicationContext(), "请选择准确的算式", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Drops the trailing comma added after the last leaf.
			result = text.substring(0, text.length() - 1);
			// Only one branch runs. In the second, "8\div2" first becomes "8\2" and then "8÷2".
			if (result.contains("*")) {
				result = result.replace("*", "×");
			}else if(result.contains("\\div")){
				result = result.replace("div", "");
				result = result.replace("\\", "÷");
			}
			// ename cannot be null here, because every leaf that extends text also extends ename.
			ename = ename.substring(0, ename.length() - 1);
			if (text == null || "".equals(text)) {
				Toast.makeText(getApplicationContext(), "请选择准确的算式", Toast.LENGTH_SHORT)
						.show();
			} else {
				SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences("config", 
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				// These values are what initTreeChoose restores on the next open; the grade is
				// read from its label.
				edit.putString("kou-suan-xuan-type", type);
				edit.putString("kou-suan-xuan-publisher", publisher);
				edit.putString("kou-suan-xuan-grade", Grade.getText().toString());
				edit.commit();
				/*创建一个新的Intent对象 */
				Intent intent = new Intent();
				/*使用Intent对象的putExtra()方法保存要返回的值 */
				intent.putExtra("result", result);
				intent.putExtra("ename", ename);
				/*使用setResult()方法将结果返回给父Activity   注意setResult方法一定要在finish的上面*/
				setResult(Activity.RESULT_OK, intent);
				// finish closes the screen and returns the intent with result and ename to the
				// calling activity.
				finish();
			}
		}
	}
}
