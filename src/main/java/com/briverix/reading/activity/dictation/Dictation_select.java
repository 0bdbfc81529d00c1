/*
 * Lets the user pick subject, publisher and grade from local data in dropdown popups, then loads
 * the matching resource tree from the server and returns the checked leaf resources to the calling
 * activity. Each popup rebuilds the shared lv and numberList fields, so whichever popup opened
 * last owns them. Picking a grade resets groupJsonArray and calls SentQuest; its POST result
 * reaches the handler, which calls setData to fill treeListView with a TreeAdapter. The confirm
 * button (onClick) joins the checked leaves into separated strings, saves the choice under
 * "ting-xie-*" keys in the "config" preferences and finishes with RESULT_OK. On the next launch
 * initTreeChoose reads those keys back to restore the choice and reload the tree.
 */
package com.briverix.reading.activity.dictation;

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
import android.view.Window;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听写的界面
 */
public class Dictation_select extends Activity implements View.OnClickListener {
	private ImageView left_back;
	private TextView title;
	private TextView Subject;
	private String publisher;
	private TextView publish;
	private ListView treeListView;
	private TextView Grade;
	private String text;
	private String url;// 点击完成传回url
	private String rid;
	private String spell;// 拼音
	private Button right_btn;
	private String subject;
	private PopupWindow pw;// 弹出式菜单
	/**
	 * Options of whichever popup was built last (subjects, publishers or grades); the item
	 * listeners and MyAdapter read this field when they run, so opening another popup replaces
	 * what they see.
	 */
	private List<String> numberList;
	private ListView lv;
	private MyAdapter adapter;
	/**
	 * Sent as the "type" query parameter and saved as "ting-xie-type"; it is only ever set to "2",
	 * when the subject is 语文, and stays null otherwise.
	 */
	private String type;
	/**
	 * Ids restored from the comma-joined "ting-xie-rid" preference, e.g. "3,7" becomes ["3", "7"].
	 */
	private List<String> ridList;
	/**
	 * init must run before initTreeChoose and before the listeners below are attached, because
	 * both dereference the views it looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tree_acticity);
		title = (TextView) findViewById(R.id.bzzy_title_tv);
		title.setText("听写");
		// 完成的位置显示出来
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		init();
		initTreeChoose();
		/**
		 * 点击返回按钮，返回到上一级页面
		 */
		left_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 点击科目按钮事件
		 */
		Subject.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Clearing the tree before the subject or publisher changes hides resources that
				// no longer match the selection.
				if (treeListView != null)
				treeListView.setAdapter(null);

				showSubjectDialog();
			}

		});
		publish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (treeListView != null)
				treeListView.setAdapter(null);
				showPublishDialog();
			}

		});
		// Unlike the other two selectors, this one keeps the current tree until a grade is
		// actually picked, and the pick then reloads it.
		Grade.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showGradeDialog();
			}

		});

	}

	/**
	 * 弹出年级的pw
	 */
	protected void showGradeDialog() {
		// lv must be built first because the PopupWindow wraps that new ListView; the height is
		// fixed at 400 pixels, and the background drawable together with outside-touchable lets
		// taps outside close the popup.
		initGradeData();
		// 设置pw
		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true); // 设置可以获取焦点
		pw.showAsDropDown(Grade, 0, 0);
	}

	private void initGradeData() {
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);

		lv.setDividerHeight(1);
		lv.setVerticalScrollBarEnabled(false);
		// 设置pw中的listview的点击事件。
		subject=Subject.getText().toString();
		publisher=publish.getText().toString();
		// Grades depend on both subject and publisher, so with either label empty the popup opens
		// with no items and no click listener.
		if (subject.equals("") || publisher.equals("")) {
			return;
		}
		numberList= LoginManager.getInstance(context).getGradeData(subject,publisher);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 将选择好的数据填充回去
				String data = numberList.get(arg2);
				Grade.setText(data);
				// Emptying groupJsonArray is what lets SentQuest send a new request; without it a
				// second grade choice would keep the old tree.
				groupJsonArray="";
				SentQuest();
				pw.dismiss();
			}

		});
		lv.setAdapter(new GradeAdapter(context,numberList));
	}

	/**
	 * 弹出出版社的pw
	 */
	protected void showPublishDialog() {
		initPublishData();
		// 设置pw
		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true); // 设置可以获取焦点
		pw.showAsDropDown(publish, 0, 0);
	}

	private void initPublishData() {
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);

		lv.setDividerHeight(1);
		lv.setVerticalScrollBarEnabled(false);
		// 设置pw中的listview的点击事件。
		subject=Subject.getText().toString();
		// Publishers are looked up per subject, so without a subject the popup opens empty.
		if (subject.equals("")) {
			return;
		}
		numberList= LoginManager.getInstance(context).getPublishData(subject);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 将选择好的数据填充回去
				String data = numberList.get(arg2);
				publish.setText(data);
				pw.dismiss();
			}

		});
		lv.setAdapter(new PublishAdapter(context,numberList));
	}

	/**
	 * Field initialisers run during construction, so this reference to the activity is ready
	 * before onCreate; it serves the database lookups and the adapters.
	 */
	private Context context = this;

	/**
	 * 从数据库中获取科目数据,并显示在pw中。
	 */
	private void showSubjectDialog() {
		initSubjectData();
		// 设置pw
		pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true); // 设置可以获取焦点
		pw.showAsDropDown(Subject, 0, 0);
	}

	private void initSubjectData() {
		lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.listview_background);

		lv.setDividerHeight(1);
		lv.setVerticalScrollBarEnabled(false);
		 // MyAdapter renders these subject names, where the other two popups use their own adapter
		 // classes.
		 numberList= LoginManager.getInstance(context).getSubjectData("'语文'");
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// 设置pw中的listview的点击事件。
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 将选择好的数据填充回去
				String data = numberList.get(arg2);
				// Only 语文 is accepted; any other subject shows a toast saying it has no audio
				// resources and leaves the popup open.
				if (data.equals("语文")) {
					type = "2";
					Subject.setText(data);
					pw.dismiss();
				} else {
					Toast.makeText(Dictation_select.this, "该科目没有录音资源", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Stops any audio the shared PlayerManage is still playing before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 每次关闭页面的时候，判断一下此时是否有音频正在播放，如果有，关闭该音频
		PlayerManage mPlayerManage = PlayerManage.getInstance(null);
		if (mPlayerManage.isPlaying()) {
			mPlayerManage.stop();
		}
		super.onDestroy();
	}

	/**
	 * 只有在还没有加载目录（groupJsonArray为空）时才向服务器请求目录
	 */
	private void SentQuest() {
		// groupJsonArray is the guard: while it holds a loaded tree this method does nothing, so
		// callers reset it to "" to force a reload.
		if ("".equals(groupJsonArray)) {
			final ProgressDialog programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载列表……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
			String URL = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ResourceAction.a?showTree";
			RequestParams params = new RequestParams();
			SharedPreferences share = CommonUtil.getSharedPreferences(context.getApplicationContext());
			String id = share.getString(context.getResources().getString(R.string.shared_key_id), "");
			params.addQueryStringParameter("id", id);

			params.addQueryStringParameter("type", type);
			try {
				// The publisher parameter combines subject and publisher, e.g. subject 语文 and
				// publisher X are sent URL-encoded as 语文(X); an encoding exception is only
				// printed, and any parameter after the failing one is not added.
				params.addQueryStringParameter("publisher", URLEncoder.encode(subject + "(" + publisher + ")", "utf-8"));
				params.addQueryStringParameter("grade", URLEncoder.encode(Grade.getText().toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtils httpUtil = new HttpUtils();
			httpUtil.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

				public void onFailure(HttpException error, String msg) {
					programDialog.dismiss();
				}

				public void onSuccess(ResponseInfo<String> info) {
					if (200 == info.statusCode) {
						programDialog.dismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							// Code "01" means success: the tree content is stored first, then
							// handler message 1 makes setData run on the main thread.
							if ("01".equals(jsonObject.getString("code"))) {
								groupJsonArray = jsonObject.getString("content");// 得到目录的树结构的内容
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);

							} else {
								// Any other code maps to a string resource named "c" plus the
								// code, e.g. code "05" looks up R.string.c05, falling back to
								// R.string.c00 when no such resource exists.
								int resId = getResources().getIdentifier(
										"c" + jsonObject.getString("code"), "string", getPackageName());
								Toast.makeText(
										Dictation_select.this, resId != 0 ? resId : R.string.c00,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "exception is ->" + e.getMessage();
							handler.sendMessage(msg);
						}
					} else {
						// A non-200 status, like a parse failure above, goes to handler message 0,
						// which shows the load-failure toast.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "status code  ->" + info.statusCode;
						handler.sendMessage(msg);
					}

					programDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Restores the last confirmed choice when one was saved; otherwise it fills each level only
	 * while the database offers exactly one option, and requests the tree only when subject,
	 * publisher and grade all got filled.
	 */
	private void initTreeChoose() {
		// 如果之前已经选过资源，那么，将之前的资源数据返回
		SharedPreferences share = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
		String type_share = share.getString("ting-xie-type", "");// 2是语文
		String publisher_share = share.getString("ting-xie-publisher", "");
		String grade_share = share.getString("ting-xie-grade", "");
		// A saved type marks an earlier confirmation; the stored publisher and grade are shown as
		// saved, while the subject label is only filled when the type is "2".
		if (!type_share.equals("")) {
			String ridtmp = share.getString("ting-xie-rid", "");
			ridList = Arrays.asList(ridtmp.split(","));
			if (type_share.equals("2")) {
				type = "2";
				Subject.setText("语文");
			}
			subject=Subject.getText().toString();
			publish.setText(publisher_share);
			publisher=publish.getText().toString();
			Grade.setText(grade_share);
			SentQuest();
		}else if((numberList=LoginManager.getInstance(context).getSubjectData("'语文'"))!=null&&numberList.size()==1){
			String data = numberList.get(0);
			if (data.equals("语文")) {
				type = "2";
			}
			Subject.setText(data);
			subject=Subject.getText().toString();
			numberList=LoginManager.getInstance(context).getPublishData(subject);
			if(numberList!=null&&numberList.size()==1){
				data=numberList.get(0);
				publish.setText(data);
				publisher=publish.getText().toString();
				numberList=LoginManager.getInstance(context).getGradeData(subject, publisher);
				if(numberList!=null&&numberList.size()==1){
					data=numberList.get(0);
					Grade.setText(data);
					SentQuest();
				}
			}
		}
	}

	private void init() {
		left_back = (ImageView) findViewById(R.id.left_back_img);
		Subject = (TextView) findViewById(R.id.subject_tv);
		publish = (TextView) findViewById(R.id.publish_tv);
		Grade = (TextView) findViewById(R.id.grad_tv);
		treeListView = (ListView) findViewById(R.id.id_tree);
		treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 展开或折叠点击的节点
				TreeAdapter adapter = (TreeAdapter) arg0.getAdapter();
				adapter.ExpandOrCollapse(position);
			}
		});
		getApplication().getSharedPreferences("config", MODE_PRIVATE);
	}

	/**
	 * Turns the flat JSON array in groupJsonArray into Node objects, finding each item's parent by
	 * looking up its "pid" in the map; a child that comes before its parent in the array therefore
	 * becomes a root. A JSON error is printed and the list keeps its previous adapter.
	 */
	private void setData() {
		/**
		 * 根据服务器返回的目录数据构建资源树
		 */
		HashMap<String, Node> tree = new HashMap<String, Node>();
		List<Node> nodes = new ArrayList<Node>();
		try {
			JSONArray array = new JSONArray(groupJsonArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json_parent = new JSONObject(array.getJSONObject(i).toString());
				Node node_parent = tree.get(json_parent.get("pid"));
				// Nodes with isparent "1" are registered under their own id so later children can
				// attach to them. Root leaves are registered under their own id, and leaves get a
				// checkbox when they have a parent.
				if ("1".equals(json_parent.getString("isparent"))) {
					if (node_parent == null) {
						Node node = new Node(json_parent.get("name").toString(), json_parent.get("spell").toString(),
								json_parent.get("url").toString(), json_parent.getString("id"));
						node.setIcon("-1");
						tree.put(json_parent.get("id").toString(), node);
						nodes.add(node);
					} else {
						Node node = new Node(json_parent.get("name").toString(), json_parent.get("spell").toString(),
								json_parent.get("url").toString(), json_parent.getString("id"));
						node.setParent(tree.get(json_parent.get("pid")));
						node.setIcon("-1");
						node_parent.add(node);
						tree.put(json_parent.get("id").toString(), node);
					}
				} else {
					if (node_parent == null) {
						Node node = new Node(json_parent.get("name").toString(), json_parent.get("spell").toString(),
								json_parent.get("url").toString(), json_parent.getString("id"));
						tree.put(json_parent.get("id").toString(), node);
						nodes.add(node);
					} else {
						Node node = new Node(json_parent.get("name").toString(), json_parent.get("spell").toString(),
								json_parent.get("url").toString(), json_parent.getString("id"));
						node.setParent(node_parent);
						node.setCheckBox(true);
						node_parent.add(node);
					}
				}
			}
			// Checkboxes are enabled and the tree opens expanded to level 1; tapping a row toggles
			// it through the listener set in init.
			TreeAdapter adapter = new TreeAdapter(this, nodes);
			adapter.setCheckBox(true);
			adapter.setExpandLevel(1);
			treeListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw "content" string of the last successful tree request; "" means no tree is loaded and is
	 * the only state in which SentQuest sends a request.
	 */
	private String groupJsonArray = "";
	/**
	 * Created as a field on the main thread, so handleMessage runs there: what 1 builds the tree,
	 * while 0 and any other value show a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(Dictation_select.this, "加载列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setData();
				break;

			default:
				Toast.makeText(Dictation_select.this, "加载列表失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Handles the confirm button; nothing happens until a tree is loaded and at least one checked
	 * node is a leaf.
	 */
	public void onClick(View v) {
		if (treeListView != null && treeListView.getAdapter() != null) {
			List<Node> seletedNode = ((TreeAdapter) treeListView.getAdapter()).getSeletedNodes();
			if (seletedNode != null && seletedNode.size() > 0) {
				// Resetting all four strings to null lets the loop tell the first leaf from later
				// ones that get appended.
				text = url = spell = rid = null;
				for (int i = 0; i < seletedNode.size(); i++) {
					Node n = seletedNode.get(i);
					// Each leaf appends its text plus a space, and its url, value and id each plus
					// a comma; leaves A (id 3) and B (id 7) give text "A B " and rid "3,7," before
					// the trailing separators are cut below.
					if (n.isLeaf()) {// 只收集叶子节点
						if (text == null) {
							text = n.getText();
						} else {
							text += n.getText();
						}
						text += " ";
						if (url == null) {
							url = n.getUrl();
						} else {
							url += n.getUrl();
						}
						url += ",";
						if (spell == null) {
							spell = n.getValue();
						} else {
							spell += n.getValue();
						}
						spell += ",";
						if (rid == null) {
							rid = n.getId();
						} else {
							rid += n.getId();
						}
						rid += ",";
					}
				}
				// text stays null only when no checked node was a leaf; then nothing is saved and
				// the activity stays open.
				if (text == null) {
					return;
				}
				// Removes the single trailing separator from each string, e.g. "3,7," becomes
				// "3,7".
				if (!text.equals("")) {
					text = text.substring(0, text.length() - 1);
				}
				if (!"".equals(rid)) {
					rid = rid.substring(0, rid.length() - 1);
				}
				if (!spell.equals("")) {
					spell = spell.substring(0, spell.length() - 1);
				}
				if (!url.equals("")) {
					url = url.substring(0, url.length() - 1);
				}
				// 缓存选过的资源，方便下次默认显示
				SharedPreferences usershare = getApplicationContext().getSharedPreferences("config", 0);
				SharedPreferences.Editor editor = usershare.edit();// 获取编辑器
				editor.putString("ting-xie-rid", rid);
				editor.putString("ting-xie-type", type);
				editor.putString("ting-xie-publisher", publisher);
				editor.putString("ting-xie-grade", Grade.getText().toString());
				editor.commit();// 提交修改
				Intent intent = new Intent();
				intent.putExtra("result", text);// 选择存取得资源名称
				intent.putExtra("rids", rid);// 选中资源所对应的id集合用逗号分开
				intent.putExtra("url", url);// 选中资源所对应的url，用逗号分开
				intent.putExtra("spell", spell);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Shows one number_item row per numberList entry, reading the field at call time; getItem and
	 * getItemId return placeholders because the click listener reads numberList by position
	 * itself.
	 */
	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return numberList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only when it is a LinearLayout; its tag then carries the
			// ViewHolder stored when it was inflated.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(Dictation_select.this, R.layout.number_item, null);
				holder = new ViewHolder();

				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			}
			holder.tv_number.setText(numberList.get(position));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_number;
	}

}
