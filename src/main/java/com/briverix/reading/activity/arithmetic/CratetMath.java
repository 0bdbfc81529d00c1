/*
 * Screen where the user picks subject, publisher and grade, loads a knowledge-point tree from the
 * server for that choice, and submits the checked items with their counts to have arithmetic
 * questions produced. The three pickers are popup lists filled from LoginManager. Picking a grade
 * clears groupJsonArray and calls sentQuer, whose HTTP callback stores the returned content and
 * posts what=1 to the handler, which runs setData to build Node trees into a CreateAdapter. The
 * set f is handed to that adapter, and the confirm button reads it as id_count entries and posts
 * them to the server. On success the choice is saved to the "config" preferences, which
 * initTreeChoose reads on the next launch to skip the pickers, and the result is returned to the
 * caller.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.adapter.CreateAdapter;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生成算式界面
 */

public class CratetMath extends Activity implements OnClickListener {

	/**
	 * These three text views also hold the current choice: their text is read back into subject
	 * and publisher and sent with requests, so init's placeholder labels stay in force until a
	 * pick replaces them.
	 */
	private TextView Subject;// 学科
	private TextView publish;// 出版社
	private TextView Grade;// 年级
	private ImageView back;
	private TextView title;
	private Button button;
	/**
	 * Rows of whichever popup was built last; each popup's item listener indexes this field, so
	 * opening another popup replaces the list that earlier listeners read.
	 */
	private List<String> numberList;
	private PopupWindow pw;
	private ListView listview;
	private MyAdapter adapter;
	private EditText edit;
	private ListView treeListView;
	private String subject;
	private String publisher;
	/**
	 * Sent as the server's "type" parameter; it is only ever set to "4", when the subject is 数学,
	 * and stays null until then.
	 */
	private String type;
	private Context context = this;
	/**
	 * Tree JSON from the last successful showTree request; sentQuer only sends when this is empty,
	 * so it acts as a cache and must be reset to "" before a new query.
	 */
	private String groupJsonArray = "";
	
	/**
	 * Moves network results onto the views: what 1 builds the tree through setData, and any other
	 * value shows the load-failure toast; msg.obj is not read here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 加载列表数据
				setData();
				break;
			case 0:
				Toast.makeText(CratetMath.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(CratetMath.this, "加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Shared with CreateAdapter through setLids; onClick reads each entry as "id_count", for
	 * example "12_5".
	 */
	public Set<String> f = new HashSet<String>();
	/**
	 * Comma-joined ids and counts built from f in onClick, kept pair by pair in the same order.
	 */
	private String lid = "";
	private String count = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crate_math_tree_layout);
		// init must run first because initTreeChoose writes to the text views it looks up.
		init();
		initTreeChoose();
		button.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("生成算式");
		button.setText("确定");
		Subject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the old tree so it is not shown against a different subject or publisher;
				// a grade change instead replaces the tree once new data arrives.
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showSubjectDialog();
			}
		});
		publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showPublishDialog();
			}
		});
		Grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGradeDialog();
			}
		});
		// Rows exist only after setData installed a CreateAdapter, so the cast holds whenever an
		// item can be tapped.
		treeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((CreateAdapter) parent.getAdapter()).ExpandOrCollapse(position);
			}
		});

	}

	/**
	 * 判断是否能否显示树
	 */
	private void initTreeChoose() {
		// Two ways to fill the pickers without user input: the choice saved after a previous
		// successful generation, or the database offering exactly one option at each level.
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		String readType = sp.getString("kou-suan-sheng-type", "");
		String readPublisher = sp.getString("kou-suan-sheng-publisher", "");
		String readGrade = sp.getString("kou-suan-sheng-grade", "");
		// With a saved type other than "4", Subject keeps its placeholder text, which then becomes
		// subject, and type stays null.
		if (!"".equals(readType)) {
			if (readType.equals("4")) {
				type ="4";
				Subject.setText("数学");
			}
			subject = Subject.getText().toString();
			publish.setText(readPublisher);
			publisher = publish.getText().toString();
			Grade.setText(readGrade);
			sentQuer();
		} else {
			numberList = LoginManager.getInstance(context).getSubjectData(
					"'数学'");
			// Each level is filled only when exactly one option exists; with two publishers, for
			// example, it stops there and the user picks.
			if (numberList != null && numberList.size() == 1) {
				String string = numberList.get(0);
				if (string.equals("数学"))
					type = "4";
				Subject.setText(string);
				subject = Subject.getText().toString();
				numberList = LoginManager.getInstance(context).getPublishData(subject);
				if (numberList != null && numberList.size() == 1) {
					String string2 = numberList.get(0);
					publish.setText(string2);
					publisher = publish.getText().toString();
					numberList = LoginManager.getInstance(context).getGradeData(subject, publisher);
					if (numberList != null && numberList.size() == 1) {
						String string3 = numberList.get(0);
						Grade.setText(string3);
						sentQuer();
					}
				}
			}
		}

	}

	/**
	 * 显示年级Dialog
	 */
	protected void showGradeDialog() {
		initGradeData();
		// Unlike the other two popups, this one has a fixed height of 400 pixels instead of
		// WRAP_CONTENT.
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		// Giving the popup a background lets outside touches dismiss it on older Android versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		pw.setFocusable(true);
		pw.showAsDropDown(Grade, 0, 0);
	}

	/**
	 * 初始化年级的Dialog
	 */
	private void initGradeData() {
		listview = new ListView(this);
		// 设置ListView的背景
		listview.setBackgroundResource(R.drawable.listview_background);
		// 将listview的分割线去掉
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// 设置滚动条不显示
		listview.setVerticalScrollBarEnabled(false);
		subject = Subject.getText().toString();
		publisher = publish.getText().toString();
		// Only empty text skips loading, leaving the popup with no adapter; init's placeholder
		// labels are not empty, so they are passed to getGradeData as they are.
		if (subject.equals("") || publisher.equals("")) {
		} else {
			numberList = LoginManager.getInstance(context).getGradeData(subject,
					publisher);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String string = numberList.get(position);
					Grade.setText(string);

					// Clears the cached tree so that sentQuer actually sends a request for the
					// newly picked grade.
					groupJsonArray = "";
					sentQuer();
					pw.dismiss();
				}
			});
			GradeAdapter gAdapter = new GradeAdapter(context, numberList);
			listview.setAdapter(gAdapter);
			gAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示出版社Dialog
	 */
	protected void showPublishDialog() {
		initPublishData();
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		pw.setFocusable(true);
		pw.showAsDropDown(publish, 0, 0);
	}

	/**
	 * 初始化出版社的数据
	 */
	private void initPublishData() {
		listview = new ListView(this);
		// 设置ListView的背景
		listview.setBackgroundResource(R.drawable.listview_background);
		// 将listview的分割线去掉
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// 设置滚动条不显示
		listview.setVerticalScrollBarEnabled(false);
		subject = Subject.getText().toString();
		if (subject.equals("")) {
			return;
		} else {
			numberList = LoginManager.getInstance(context).getPublishData(
					subject);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A publisher pick only updates the label; no tree is requested until a grade
					// is chosen.
					String string = numberList.get(position);
					publish.setText(string);
					pw.dismiss();
				}
			});
			PublishAdapter pAdapterP = new PublishAdapter(context, numberList);
			listview.setAdapter(pAdapterP);
		}

	}

	
	
	private void showSubjectDialog() {
		initSubjectData();
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		pw.setFocusable(true);
		pw.showAsDropDown(Subject, 0, 0);
	}

	/**
	 * 初始化的学科Dialog的数据
	 */
	private void initSubjectData() {
		listview = new ListView(this);
		// 设置ListView的背景
		listview.setBackgroundResource(R.drawable.listview_background);
		// 将listview的分割线去掉
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// 设置滚动条不显示
		listview.setVerticalScrollBarEnabled(false);
		// The lookup is limited to 数学, and the click handler below accepts only that subject,
		// showing a toast for anything else.
		numberList = LoginManager.getInstance(context).getSubjectData("'数学'");
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String string = numberList.get(position);
				if (string.equals("数学")) {
					type = "4";
					Subject.setText(string);
					pw.dismiss();
				} else {
					Toast.makeText(CratetMath.this, "该科目不在此选项内",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 
	 * 获取数据
	 */
	private void sentQuer() {
		// Skipped while a tree is cached, so repeated calls with the same cached data send
		// nothing.
		if ("".equals(groupJsonArray)) {
			final ProgressDialog programDialog = new ProgressDialog(CratetMath.this);
			programDialog.setMessage("正在加载列表……");
			programDialog.setCanceledOnTouchOutside(false);
			// Backing out of the dialog only hides it; the request keeps running and its callback
			// still fires.
			programDialog.setCancelable(true);
			programDialog.show();			
			String requrl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ResourceAction.a?showTree";
			RequestParams params = new RequestParams();
			// The user id comes from shared preferences under the shared_key_id string resource,
			// defaulting to "".
			params.addQueryStringParameter(
					"id",
					CommonUtil.getSharedPreferences(
							context.getApplicationContext()).getString(
							getResources().getString(R.string.shared_key_id),
							""));
			params.addQueryStringParameter("type",type);
			try {
				// Subject and publisher are joined as "subject(publisher)", for example 数学 with X
				// becomes "数学(X)", then URL-encoded as UTF-8.
				params.addQueryStringParameter("publisher", URLEncoder.encode(
						subject+ "(" + publisher + ")", "utf-8"));
				params.addQueryStringParameter("grade", URLEncoder.encode(
						Grade.getText().toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java runtime must support, so this branch is not
				// expected to run.
				e.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, requrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							programDialog.dismiss();
							Toast.makeText(context, "加载列表失败",
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg) {
							// Success needs both HTTP 200 and a body code of "01"; every other
							// outcome ends in a what=0 message.
							if (HttpStatus.SC_OK == arg.statusCode) {
								programDialog.dismiss();
								try {
									JSONObject ret = new JSONObject(arg.result);
									if ("01".equals(ret.getString("code"))) {
										groupJsonArray = ret
												.getString("content");
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "return code is ->"
												+ ret.getString("code");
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
								msg.obj = "status code  ->" + arg.statusCode;
								handler.sendMessage(msg);
							}
							// Covers the non-200 and error paths; Dialog.dismiss does nothing when
							// the dialog is already gone.
							programDialog.dismiss();
						}
					});
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.arithtree_title_txt);
		button = (Button) findViewById(R.id.arithtree_ok_btn);
		back = (ImageView) findViewById(R.id.arithtree_back_btn);
		Subject = (TextView) findViewById(R.id.create_subject_tv);
		publish = (TextView) findViewById(R.id.create_publish_tv);
		Grade = (TextView) findViewById(R.id.create_grade_tv);

		Subject.setText("学科");
		publish.setText("出版社");
		Grade.setText("年级");
		// 树形列表
		treeListView = (ListView) findViewById(R.id.arithtree_listview);
	}

	/**
	 * 设置树列表显示
	 */
	private void setData() {

		// gNodes maps ids to nodes so that children can find their parent, which works only when a
		// parent appears in the array before its children; nodes holds the roots given to the
		// adapter.
		Map<String, Node> gNodes = new HashMap<String, Node>();
		List<Node> nodes = new ArrayList<Node>();
		try {
			JSONArray ja = new JSONArray(groupJsonArray);
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = new JSONObject(ja.getJSONObject(i).toString());
				Node pNode = gNodes.get(jo.get("pid"));
				// Entries with isparent "1" become branch nodes registered under their id with
				// icon "-1"; when their parent is unknown they become roots.
				if ("1".equals(jo.getString("isparent"))) {
					if (pNode == null) {
						Node gnode = new Node(jo.get("name").toString(),
								jo.getString("eanme"), "", jo.get("id")
										.toString());
						gnode.setIcon("-1");
						gNodes.put(jo.get("id").toString(), gnode);
						nodes.add(gnode);
					} else {
						Node cnode = new Node(jo.get("name").toString(),
								jo.getString("eanme"), "", jo.get("id")
										.toString());
						cnode.setParent(gNodes.get(jo.get("pid")));
						cnode.setIcon("-1");
						pNode.add(cnode);
						gNodes.put(jo.get("id").toString(), cnode);
					}
				} else {
					if (pNode == null) {
						Node gnode = new Node(jo.get("name").toString(),
								jo.getString("eanme"), "", jo.get("id")
										.toString());
						gNodes.put(jo.get("pid").toString(), gnode);
						nodes.add(gnode);
					} else {
						// Leaves under a known parent get a checkbox and are not registered in
						// gNodes, so nothing can attach beneath them.
						Node snode = new Node(jo.get("name").toString(),
								jo.getString("eanme"), "", jo.get("id")
										.toString());
						snode.setParent(pNode);
						snode.setCheckBox(true);
						pNode.add(snode);
					}
				}
			}
			// The count dialog is CreateAdapter's own ("生成" on each leaf); TreeListener is not used.
			CreateAdapter adapter = new CreateAdapter(this, nodes);
			// Expands the first level on display and hands the shared set f to the adapter, from
			// which onClick reads the selection.
			adapter.setCheckBox(true);
			// 扩展第一级节点
			adapter.setExpandLevel(1);
			adapter.setLids(f);
			treeListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the cache on a parse failure lets the next grade pick request the tree
			// again.
			groupJsonArray = "";
			Toast.makeText(CratetMath.this, "加载列表失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Opens an input dialog for the number of formulas, storing its EditText in the edit field;
	 * both buttons go to l, which takes no action, so the entered text is not read here.
	 */
	public class TreeListener implements OnClickListener {

		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					break;
				case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框

					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onClick(View v) {
			edit = new EditText(context);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("算式数个数").setView(edit)
					.setPositiveButton("确定", l)
					.setNegativeButton("取消", l).show();
		}
	}

	/**
	 * Returns the screen's density scale factor, for example 2.0 on an xhdpi display.
	 */
	public float getDisplayDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	
	@Override
	public void onClick(View v) {
		// For f = {"12_5","30_10"} the loop builds "12,30," and "5,10,", trimmed below to "12,30"
		// and "5,10"; every entry must contain an underscore. With an empty set the toast shows,
		// lid stays "" and the method returns.
		Object[] selected = f.toArray();
		if (selected.length == 0) {
			Toast.makeText(this, "请选择有效的题目", Toast.LENGTH_SHORT).show();
		}
		lid = "";
		count = "";
		for (int i = 0; i < selected.length; i++) {
			lid += selected[i].toString().split("_")[0];
			lid += ",";

			count += selected[i].toString().split("_")[1];
			count += ",";
		}
		if (lid == null || "".equals(lid)) {
			return;
		}
		// Drops the trailing comma; this is safe because the empty case returned just above.
		lid = lid.substring(0, lid.length() - 1);
		count = count.substring(0, count.length() - 1);
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在成成算式……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String requrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ArithmeticAction.a?produceCalc";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", lid);
		params.addQueryStringParameter("count", count);
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry and socket timeout are both 10 seconds; any failure, timeout or not, shows
		// the "请求超时" toast.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.configSoTimeout(10 * 1000);
		httpUtils.send(HttpMethod.POST, requrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						programDialog.dismiss();
						Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg) {
						if (HttpStatus.SC_OK == arg.statusCode) {
							try {
								JSONObject ret = new JSONObject(arg.result);
								if ("01".equals(ret.getString("code"))) {
									programDialog.dismiss();
									JSONObject content = ret
											.getJSONObject("content");
									// The content's Resources array is handed back to the caller
									// as a string extra named "result".
									JSONArray string = content.getJSONArray("Resources");

									// 返回上一级页面前完成保存操作
									SharedPreferences sp = getApplicationContext()
											.getSharedPreferences(
													"config",
													Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									edit.putString("kou-suan-sheng-type", type);
									edit.putString("kou-suan-sheng-publisher",
											publisher);
									edit.putString("kou-suan-sheng-grade", Grade
											.getText().toString());
									edit.commit();

									// 告诉上一级页面数据获取完毕，可以进入下一个页面
									Intent intent = new Intent();
									intent.putExtra("result", string.toString());
									setResult(RESULT_OK, intent);

									finish();
								} else {
									programDialog.dismiss();
									// Maps the error code to a string resource, for example code
									// "05" to R.string.c05, falling back to c00 when getIdentifier
									// finds none and returns 0.
									int resId = getResources().getIdentifier(
											"c" + ret.getString("code").toString(),
											"string", getPackageName());
									Toast.makeText(
											context,
											resId != 0 ? resId : R.string.c00,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								programDialog.dismiss();
								Toast.makeText(context, "生成算式失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							programDialog.dismiss();
							Toast.makeText(context, "生成算式失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 学科Dialog的Adapter
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads numberList at draw time, so it reflects whatever list the subject popup last
			// loaded.
			return numberList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows are reused only when they are LinearLayouts carrying a ViewHolder tag;
			// otherwise number_item is inflated afresh.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(CratetMath.this, R.layout.number_item,
						null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			}
			holder.tv_number.setText(numberList.get(position));
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Unused by the click listener, which indexes numberList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Caches the row's text view in the view tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_number;
	}
}
