/*
 * Assigns in-class homework by letting the user pick one or more classes and a recording, then
 * POSTing the selection with a remark to the study server. onCreate calls init, which restores the
 * comma-joined class ids and names saved in the "config" preferences. It then builds classList
 * from the cached login JSON and clears the restored ids if any of them is no longer among the
 * listed classes. The class popup records ticks in checkBoxisChecked, an array parallel to
 * classList, and its confirm button writes the joined ids back to id and to preferences. treeRid
 * is filled only by the result of the select activity, and save runs only once both id and treeRid
 * are non-empty.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.Activity_select;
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

public class SettingHomeworkInClassActivity extends Activity implements View.OnClickListener {
	private EditText zysm;
	private TextView ly,bj,ly_text,zysm_text,bj_text,bzzy_title_tv;
	private Button btn;
	private PopupWindow Dialog;
	private Level_Adapter adapter;
	private Context context;
	private String stext = "";
	private String text = "";
	private String id = "";
	private String treeRid="";
	private List<ClassLevel> classList;
	private View _Layout;
	private ListView level_listview;
	/**
	 * One flag per entry of classList, indexed by list position; it is allocated in onCreate and
	 * must be sized before showDialog reads or writes it.
	 */
	private boolean[] checkBoxisChecked;
	private ImageView left_back;
	/**
	 * Stored class ids split on commas; an empty stored value still yields one empty string, so
	 * this list is never empty.
	 */
	private List<String> cidArr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bzknzy);
		// init must run first because the loop below reads cidArr and may clear bj.
		init();
		try {
			String jsonString = CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(
					getResources().getString(R.string.shared_key_json), "");
			JSONObject json = new JSONObject(jsonString);
			// Reads content.classes from the JSON cached under shared_key_json; any parse failure
			// is caught below and printed, and the click listeners are still attached.
			JSONArray contentAry = json.getJSONObject("content").getJSONArray("classes");
			checkBoxisChecked = new boolean[contentAry.length()];
			int aryLength = contentAry.length();
			if (null!=cidArr && cidArr.size()>0) {
				int count=0;
				for (int i = 0; i < aryLength; i++) {
					ClassLevel level = new ClassLevel();
					String cid=contentAry.getJSONObject(i).getString("cid");
					// Counts listed classes whose cid was stored, to detect stale selections.
					if (cidArr.contains(cid)) {
						count++;
					}
					level.setCid(cid);
					level.setCname(contentAry.getJSONObject(i).getString("cname"));
					classList.add(level);
					checkBoxisChecked[i] = false;
				}
				// If, for example, ids "3,7" were stored but only class 3 is listed, count is 1
				// against a size of 2, so both the id and the shown names are dropped. With
				// nothing stored, cidArr is [""], count is 0 and this reset also runs, leaving id
				// empty.
				if (count!=cidArr.size()) {
					id="";
					bj.setText("");
				}
			} else {
				for (int i = 0; i < aryLength; i++) {
					ClassLevel level = new ClassLevel();
					level.setCid(contentAry.getJSONObject(i).getString("cid"));
					level.setCname(contentAry.getJSONObject(i).getString("cname"));
					classList.add(level);
					checkBoxisChecked[i] = false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		ly.setOnClickListener(this);
		bj.setOnClickListener(this);
		btn.setOnClickListener(this);
		left_back.setOnClickListener(this);
	}

	private void init() {
		context = this;
		classList = new ArrayList<ClassLevel>();
		left_back = (ImageView) this.findViewById(R.id.left_back_img);
		bzzy_title_tv = (TextView) findViewById(R.id.bzzy_title_tv);
		bzzy_title_tv.setText("布置课内作业");
		bj = (TextView) this.findViewById(R.id.bj_et);
		bj_text = (TextView) this.findViewById(R.id.bj_text);
		ly = (TextView) this.findViewById(R.id.ly_et);
		ly_text = (TextView) this.findViewById(R.id.ly_text);
		zysm = (EditText) this.findViewById(R.id.zysm_et);
		zysm_text = (TextView) this.findViewById(R.id.zysm_text);
		btn = (Button) this.findViewById(R.id.btn);
		bj_text.setText("班  级:");
		ly_text.setText("录  音:");
		zysm_text.setText("作业说明:");
		btn.setText("确定");
		//读取是否有被选中的班级，选中则默认为选中
		SharedPreferences mySharePerferences = getApplication().getSharedPreferences("config",0);
		id=mySharePerferences.getString("bzknCid", "");
		// Joined ids such as "3,7" become the list ["3","7"].
		cidArr=Arrays.asList(id.split(","));
		bj.setText(mySharePerferences.getString("bzknCname", ""));
	}
	
	//动态适应不同类型屏幕
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left_back_img:
			finish();
			break;
		case R.id.ly_et:
			Intent intent = new Intent();
			intent.setClass(this, Activity_select.class);
			startActivityForResult(intent, 1);
			break;
		// Checks run in order: a class must be chosen before a recording, and only then is the
		// request sent.
		case R.id.btn:
			if ("".equals(id)) {
				Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
			}else if ("".equals(treeRid)) {
				Toast.makeText(this, "请选录音", Toast.LENGTH_SHORT).show();
			} else {
				save();
			}
			break;
		case R.id.bj_et:
			showDialog();
			break;
		default:
			break;
		}
	}

	private String worksDetails;
	/**
	 * 保存作业
	 */
	private void save() {
		worksDetails = zysm.getText().toString();
		final ProgressDialog programDialog = new ProgressDialog(SettingHomeworkInClassActivity.this);
		programDialog.setMessage("正在保存……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String baseURL=CommonUrl.getStudyBaseUrl(getApplicationContext());
		// All values go as query-string parameters on a POST; the user id comes from the
		// preference stored under shared_key_id.
		String url = baseURL+"/RecordingAction.a?doSave";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(
				getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("rid", treeRid);
		params.addQueryStringParameter("cid", id);
		params.addQueryStringParameter("type", "1");
		System.out.println("");
		try {
			// The remark is URL-encoded here before being handed to RequestParams.
			params.addQueryStringParameter("remark", URLEncoder.encode(worksDetails,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						programDialog.dismiss();
						Toast.makeText(SettingHomeworkInClassActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						programDialog.dismiss();
						// Responses with any status other than 200 are ignored without a toast.
						if (200 == arg0.statusCode) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								String code = json.getString("code");
								// Code "01" means saved, and the screen closes.
								if ("01".equals(code)) {
									Toast.makeText(
											SettingHomeworkInClassActivity.this,
											"提交成功",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									programDialog.dismiss();
									// Any other code is mapped to a string resource named "c" plus
									// the code, so "05" shows R.string.c05; getIdentifier returns
									// 0 when no such resource exists, and c00 is shown instead.
									int getId = getResources().getIdentifier(
											"c" + code, "string",
											getPackageName());
									Toast.makeText(
											SettingHomeworkInClassActivity.this,
											getId != 0 ? getId : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// A fresh popup and adapter are built on each open, but tick state lives in
		// checkBoxisChecked rather than in the views.
		_Layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.select_level, null);
		level_listview = (ListView) _Layout.findViewById(R.id.level_listview);
		adapter = new Level_Adapter(this, classList);
		level_listview.setAdapter(adapter);
		Dialog = new PopupWindow(_Layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Dialog.setFocusable(true);
		Dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Dialog.setOutsideTouchable(false);
		Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		float density = getDisplayDensity();
		// 根据手机设置宽度和高度
		Dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is 250 dp converted to pixels, e.g. 500 px at density 2.0.
		Dialog.setHeight((int) (250 * density));
		Dialog.showAtLocation((View) this.findViewById(R.id.bzknzy_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
		Button cancle_tv = (Button) _Layout.findViewById(R.id.cancle_btn);
		Button ok_tv = (Button) _Layout.findViewById(R.id.ok_btn);
		cancle_tv.setText("取消");
		ok_tv.setText("确定");
		cancle_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel clears every tick so the next opening starts unchecked.
				for (int i = 0; i < classList.size(); i++) {
					checkBoxisChecked[i] = false;
				}
				Dialog.dismiss();
			}
		});
		ok_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both outputs are reset before rebuilding, so the previous selection is replaced
				// rather than extended.
				text = "";
				id = "";
				if (null != classList && classList.size() > 0) {
					for (int i = 0; i < classList.size(); i++) {
						if (checkBoxisChecked[i]) {
							// The first checked class is appended without a separator and later
							// ones after a comma; ticking positions 0 and 2 with cids 3 and 9
							// gives id "3,9" and matching comma-joined names.
							if ("".equals(id)) {
								text += classList.get(i).getCname().toString();
								id += classList.get(i).getCid().toString();
							} else {
								text += ",";
								id += ",";
								text += classList.get(i).getCname().toString();
								id += classList.get(i).getCid().toString();
							}
							// Each consumed tick is cleared so the flags match a newly built
							// adapter next time.
							checkBoxisChecked[i] = false;
						}
					}
				}
				// With nothing ticked the popup stays open and nothing is stored, but id has
				// already been emptied, so the submit button will ask for a class.
				if (text.equals("")) {
					return;
				} else {
					stext = text;
					if (id.equals("")) {
						return;
					}
					bj.setText(stext);
					//保存班级信息，保存cid和cname
					SharedPreferences.Editor editor = getApplication().getSharedPreferences("config",0).edit();
					editor.putString("bzknCid", id);
					editor.putString("bzknCname", stext);
					editor.commit();
					Dialog.dismiss();
				}
			}
		});
		level_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				// Toggles both the row checkbox and the flag at the same position, keeping them in
				// step.
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					checkBoxisChecked[position] = false;
				} else {
					checkbox.setChecked(true);
					checkBoxisChecked[position] = true;
				}
			}
		});

	}

	private String result;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any returned intent with extras sets the
		// recording, where "result" is the text shown and "rid" is the id sent by save.
		if (data != null) {
			result = data.getExtras().getString("result");
			treeRid = data.getExtras().getString("rid");
			System.out.println("treeRid-----------"+treeRid);
			ly.setText(result);
		}
		
	};
}
