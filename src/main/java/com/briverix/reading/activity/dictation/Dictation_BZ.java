/*
 * Screen for setting a dictation assignment. The user picks classes in a bottom popup, picks
 * vocabulary in a separate selection screen, and writes a remark; the confirm button then submits
 * everything in one HTTP POST. The class list is built in onCreate from JSON kept in shared
 * preferences. The chosen class ids and names are restored from the "config" preferences in
 * initView and saved back there when the popup is confirmed. The vocabulary choice returns through
 * onActivityResult. Submission runs only once both treeRid and id are non-empty, and the screen
 * closes when the server reports success.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.briverix.reading.adapter.Level_Adapter;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the chosen class ids in id (comma-joined) and the chosen word ids in treeRid; these two
 * fields are what saveDictation sends.
 */
public class Dictation_BZ extends Activity implements OnClickListener {

	private Context context;
	private TextView dictation_title_tv;
	private TextView bj_tv;// 班级文字
	private TextView bj_edit;// 班级
	private TextView ch_tv, ch_change;// 词汇文字,词汇
	private EditText ch_et;
	private TextView sm_tv;// 说明文字
	private EditText sm_et;// 说明内容
	private Button right;// 确定按钮

	private ImageView left_back;
	private String text = "";
	private String stext = "";
	private String id = "";
	private String treeRid = "";
	private PopupWindow Dialog;
	private View _Layout;

	private ListView level_listview;
	/** ArrayList封装数据 */
	private ArrayList<ClassLevel> classList;

	private String result;
	private String worksDetails;
	private List<String> cidArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dictation_bzzy);
		// initView must run before the JSON read, because it sets context, creates classList and
		// fills cidArr, all of which are used below.
		initView();

		// 从本地保存的JSON获取班级数据源
		try {
			JSONObject jsonObj = new JSONObject(
					CommonUtil.getSharedPreferences(this.context.getApplicationContext()).getString(
							this.context.getResources().getString(
									R.string.shared_key_json), ""));
			JSONArray classArr = jsonObj.getJSONObject("content").getJSONArray("classes");
			int classList_size = classArr.length();

			// Both branches build the same class list; this one also checks whether the previously
			// saved class selection still matches the current classes.
			if (cidArr != null && cidArr.size() > 0) {

				// Counts how many saved cids are found among the current classes.
				int temp = 0;
				for (int i = 0; i < classList_size; i++) {
					ClassLevel mClassLevel = new ClassLevel();
					String s = classArr.getJSONObject(i).getString("cid");
					if (cidArr.contains(s))// 匹配成功
					{
						temp++;
					}
					mClassLevel.setCid(s);
					String CnameString = classArr.getJSONObject(i).getString("cname");
					mClassLevel.setCname(CnameString);
					classList.add(mClassLevel);
				}

				// If not every saved cid is found, the saved selection is dropped. For example,
				// with saved ids "3,7" and only class 3 present, temp is 1 against a size of 2.
				// The "config" preferences keep the old values until the popup is confirmed again.
				if (temp != cidArr.size()) {
					id = "";
					bj_edit.setText(id);
				}
			}

			else {
				for (int i = 0; i < classArr.length(); i++) {
					ClassLevel mClassLevel = new ClassLevel();
					String s = classArr.getJSONObject(i).getString("cid");
					mClassLevel.setCid(s);
					String CnameString = classArr.getJSONObject(i).getString("cname");
					mClassLevel.setCname(CnameString);
					classList.add(mClassLevel);
				}
			}

		} catch (Exception e) {
			// A missing or malformed stored JSON leaves classList empty, or holding only the
			// entries added before the failure, and the popup shows just those.
			e.printStackTrace();
		}

		ch_change.setOnClickListener(this);
		bj_edit.setOnClickListener(this);
		ch_et.setOnClickListener(this);
		sm_et.setOnClickListener(this);
		right.setOnClickListener(this);
		left_back.setOnClickListener(this);
	}

	// XML初始化布局
	private void initView() {
		context = this;

		classList = new ArrayList<ClassLevel>();

		dictation_title_tv = (TextView) findViewById(R.id.dictation_title_tv);
		dictation_title_tv.setText("听写助手");
		bj_tv = (TextView) findViewById(R.id.bj_tv);
		bj_edit = (TextView) findViewById(R.id.bj_edit);
		bj_tv.setText("班级:");
		ch_tv = (TextView) findViewById(R.id.ch_tv);
		ch_et = (EditText) findViewById(R.id.ch_et);
		ch_tv.setText("词汇:");
		sm_tv = (TextView) findViewById(R.id.sm_tv);
		sm_et = (EditText) findViewById(R.id.sm_et);
		sm_tv.setText("作业说明:");
		right = (Button) findViewById(R.id.right_button);
		right.setText("确定");
		left_back = (ImageView) findViewById(R.id.left_back_image);
		ch_change = (TextView) findViewById(R.id.ch_change);

		SharedPreferences sp = getApplication().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Restores the comma-joined class ids saved by the popup's confirm handler.
		id = sp.getString("bztxCid", "");
		cidArr = Arrays.asList(id.split(","));
		bj_edit.setText(sp.getString("bztxCname", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_image:
			finish();
			break;
		case R.id.bj_edit:
			showDialog();
			break;
		case R.id.ch_change:
			Intent intent = new Intent();
			intent.setClass(Dictation_BZ.this, Dictation_select.class);
			// onActivityResult reads the result without checking request code 1 or the result
			// code.
			startActivityForResult(intent, 1);
			break;
		case R.id.right_button:
			// treeRid is checked first, so if neither vocabulary nor class has been chosen, the
			// vocabulary prompt is the one shown.
			if (!"".equals(treeRid) && treeRid != null) {
				if (!"".equals(id) && id != null) {
					saveDictation();
				} else {
					Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请选择词汇", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 点击提交，保存单词作业
	 */
	private void saveDictation() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交……");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		worksDetails = sm_et.getText().toString();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningAction.a?doSave";
		RequestParams params = new RequestParams();
		// The "id" parameter takes the value stored under shared_key_id, not the class ids, which
		// go in "cids".
		params.addQueryStringParameter("id", CommonUtil
				.getSharedPreferences(this.context.getApplicationContext()).getString(
						this.context.getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("rids", treeRid);
		params.addQueryStringParameter("cids", id);
		params.addQueryStringParameter("type", "1");
		try {
			// The remark is URL-encoded before being added. If encoding throws, no remark
			// parameter is sent.
			params.addQueryStringParameter("remark", URLEncoder.encode(worksDetails, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				// On failure the screen stays open, so the user can submit again.
				Toast.makeText(Dictation_BZ.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				// Both 200 and 0 count as success. Any other status only closes the progress
				// dialog, with no message shown.
				if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					Dictation_BZ.this.finish();
				}
			}
		});
	}

	/**
	 * Returns the scale factor used to turn dp into pixels in showDialog.
	 */
	public float getDisplayDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private void showDialog() {

		// 获取布局
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_Layout = inflater.inflate(R.layout.select_level, null);
		level_listview = (ListView) _Layout.findViewById(R.id.level_listview);
		// A new popup and adapter are built on each call, but they share the same ClassLevel
		// objects. Checked flags set in an earlier opening therefore stay on those objects.
		level_listview.setAdapter(new Level_Adapter(Dictation_BZ.this, classList));
		Dialog = new PopupWindow(_Layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Dialog.setFocusable(true);// 只有设置这个成功时，popwindow点击外面或者按back建才会消失
		Dialog.setBackgroundDrawable(new ColorDrawable(0xffffffff));// 白色#ffffffff
		Dialog.setOutsideTouchable(false);
		Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘不会遮盖输入框

		// 适配dp
		float density = getDisplayDensity();
		Dialog.setWidth(LayoutParams.MATCH_PARENT);
		// The height is 250 dp in pixels; for example, a density of 2.0 gives 500 px.
		Dialog.setHeight((int) (250 * density));
		Dialog.showAtLocation((View) findViewById(R.id.dictation_bz_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 全局布局id

		// 确定取消按钮
		Button cancel_Btu = (Button) _Layout.findViewById(R.id.cancle_btn);
		Button confirm = (Button) _Layout.findViewById(R.id.ok_btn);

		cancel_Btu.setText("取消");
		confirm.setText("确定");

		cancel_Btu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the names and cids of the checked classes, each followed by a comma. With
				// classes A (cid 3) and B (cid 7) checked, this gives "A,B," and "3,7,".
				text = "";
				String ids = "";
				if (classList != null && classList.size() > 0) {
					for (int i = 0; i < classList.size(); i++) {
						if (classList.get(i).isIschecked()) {

							text += classList.get(i).getCname().toString();
							ids += classList.get(i).getCid().toString();
							text += ",";
							ids += ",";
						}
					}
				}

				// With nothing checked the popup stays open and id keeps its previous value.
				if (text.equals("")) {
					return;
				}
				// Removes the trailing comma, so the example becomes "A,B" and "3,7".
				stext = text.substring(0, text.length() - 1);
				id = ids.substring(0, ids.length() - 1);

				bj_edit.setText(stext);
				// Saves the selection so that initView can restore it the next time this screen
				// opens.
				SharedPreferences sp = getApplication().getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("bztxCid", id);
				editor.putString("bztxCname", stext);

				editor.commit();
				Dialog.dismiss();
			}
		});

		level_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row's checkbox and the model's flag together. The confirm handler
				// reads only the model flag, so both must stay in step.
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				ClassLevel person = (ClassLevel) parent.getAdapter().getItem(position);

				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					person.setIschecked(false);

				} else {
					checkbox.setChecked(true);
					person.setIschecked(true);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data intent, the earlier vocabulary selection is kept.
		if (data == null) {
			return;
		}
		// "result" is the text shown in the vocabulary field, and "rids" holds the ids that are
		// later sent as "rids".
		result = data.getExtras().getString("result");
		treeRid = data.getExtras().getString("rids");
		ch_et.setText(result);
	}

}
