/*
 * Loads one dictation assignment from the server, shows its title, description and deploy time,
 * and lets the student choose automatic mode and an interval before launching SetUpDictation.
 * onCreate binds the views and restores the saved toggle in init, reads the intent extras, then
 * calls getWorkBydisposeid. Its asynchronous POST fills workDesc, deployTime and jsonWork, then
 * calls initData to fill the labels and restore the spinner. Start stores isAuto and interval in
 * shared preferences and passes them, with the work array, to the next screen, so the choices made
 * here become the defaults next time.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuStartDictationActivity extends Activity {
	private ImageView back;
	private Spinner bjsj_spinnner;
	private LinearLayout bjsj_spinnner_linear;

	private TextView dictation_title,zysm_left,zysm_rigth,bjsj_left,bjsj_right;
	private Button start_button;

	/**
	 * Null until a response with code "01" arrives; Start refuses to continue while it is null or
	 * empty.
	 */
	private JSONArray jsonWork;
	private String disposeid;//班级下发作业的id
	private boolean isAuto;
	/**
	 * Overwritten by the spinner's item-selected listener with 5 × (position + 1) seconds.
	 */
	private int interval = 10;//间隔时间，默认10秒

	private String workTitle;// 新添加作业标题
	private String workDesc;// 作业说明
	private String deployTime;// 布置时间

	private boolean isFreeWork = false;// 是否自由作业
	private String subType;// 科目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_dictation_layout);
		init();
		// The starting intent must carry extras, since getExtras() returns null otherwise and the
		// getString call would throw.
		disposeid = getIntent().getExtras().getString("disposeid");
		workTitle = getIntent().getStringExtra("workTitle");
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		subType = getIntent().getStringExtra("subType");
		// Runs after init so the views used by the response handler and initData are already
		// bound.
		getWorkBydisposeid();
	}

	private void getWorkBydisposeid() {
		final ProgressDialog programDialog = new ProgressDialog(StuStartDictationActivity.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false); // 设置点击dialog之外的地方不去掉dialog
		programDialog.setCancelable(true);
		programDialog.show();
		String url = "";
		// Free practice and assigned homework are fetched from different actions of the same base
		// URL.
		if (isFreeWork)
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningActionThree.a?toBeginListenFreedomWork";
		else
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?seekMyWork";
		HttpUtils http = new HttpUtils();
		RequestParams param = new RequestParams();
		// The same id is sent under both parameter names, one for each server action.
		param.addQueryStringParameter("id", disposeid);
		param.addQueryStringParameter("disposeId", disposeid);
		// Both the socket read timeout and the connection timeout are 150 000 ms, that is 150
		// seconds.
		http.configSoTimeout(150 * 1000);
		http.configTimeout(150 * 1000); // 设置连接超时时间为150秒
		http.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// initData is not called on failure, so the labels keep their layout text
						// and jsonWork stays null.
						programDialog.dismiss();
						CommonUtil.sendExceptionToFir(getApplicationContext(), error);
						Toast.makeText(StuStartDictationActivity.this.getApplicationContext(), "加载失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (200 == responseInfo.statusCode) {
							programDialog.dismiss();
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								// Only code "01" counts as success; any other code, or a missing
								// key that makes getString throw, leaves the fields unset.
								if ("01".equals(json.getString("code"))) {
									JSONObject conObject = json.getJSONObject("content");
									workDesc = conObject.getString("desc");
									deployTime = conObject.getString("deployTime");
									jsonWork = json.getJSONObject("content").getJSONArray("work");
								}
							} catch (Exception e) {
								CommonUtil.sendExceptionToFir(getApplicationContext(), e);
								e.printStackTrace();
							}
						}
						// Runs for any status and even after a parse error, so the labels can show
						// unset values; jsonWork then stays null and Start only shows the "no
						// questions" toast.
						initData();
					}
				});
	}

	protected void initData() {
		// 布置时间，作业时间，开始按钮
		bjsj_left.setText("布置时间:");
		bjsj_right.setText(deployTime);
		start_button.setText("开始");
		// 作业标题，作业说明
		if (isFreeWork) {
			dictation_title.setText("自由练习听写作业");
			zysm_left.setText("作业名称:");
			zysm_rigth.setText(workTitle);
		} else {
			zysm_left.setText("作业说明:");
			zysm_rigth.setText(workDesc);
			dictation_title.setText("听写作业");
		}
		// 本地持久化，上次的，选中项的位置
		ArrayAdapter<String> aspinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[] { "5秒","10秒", "15秒", "20秒","25秒", "30秒" });
		// Six entries whose positions 0 to 5 stand for 5, 10, 15, 20, 25 and 30 seconds, the same
		// mapping used by the switch below and by init's listener.
		bjsj_spinnner.setAdapter(aspinnerAdapter);
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		// Takes the flag from the toggle, which init() set from the stored value and the user may
		// have changed before the response arrived.
		isAuto = ((ToggleButton) findViewById(R.id.mTogBtn)).isChecked();
		// Falls back to 5 seconds when no interval has been saved yet.
		int tempint = sp.getInt(getResources().getString(R.string.shared_key_interval), 5);// 取出本地持久化的间隔时间
		// Maps seconds back to a position; for example, a stored 20 gives position 3, and the
		// item-selected listener from init turns that position back into seconds. A value that is
		// not a multiple of 5 from 5 to 30 matches no case and leaves the adapter's first item, 5
		// seconds.
		switch (tempint) {
		case 30:
			bjsj_spinnner.setSelection(5);
			break;
		case 25:
			bjsj_spinnner.setSelection(4);
			break;
		case 20:
			bjsj_spinnner.setSelection(3);
			break;
		case 15:
			bjsj_spinnner.setSelection(2);
			break;
		case 10:
			bjsj_spinnner.setSelection(1);
			break;
		case 5:
			bjsj_spinnner.setSelection(0);
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back_imageview);
		bjsj_spinnner_linear = (LinearLayout) findViewById(R.id.bjsj_spinnner_linear);
		bjsj_spinnner = (Spinner) findViewById(R.id.bjsj_spinnner);
		dictation_title = (TextView) findViewById(R.id.start_dictation_tv);
		zysm_left = (TextView) findViewById(R.id.zysm_left_text);
		zysm_rigth = (TextView) findViewById(R.id.zysm_rigth_text);
		bjsj_left = (TextView) findViewById(R.id.bjsj_left_text);
		bjsj_right = (TextView) findViewById(R.id.bjsj_right_text);
		start_button = (Button) findViewById(R.id.start_button);
		
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		// The stored flag is applied before the change listener is attached, so the visibility
		// must be set here by hand; INVISIBLE hides the interval row but keeps its space in the
		// layout.
		ToggleButton tb=(ToggleButton)findViewById(R.id.mTogBtn);
		tb.setChecked(sp.getBoolean(this.getResources().getString(R.string.shared_key_isauto), false));
		if(sp.getBoolean(this.getResources().getString(R.string.shared_key_isauto), false))
			bjsj_spinnner_linear.setVisibility(LinearLayout.VISIBLE);
		else
			bjsj_spinnner_linear.setVisibility(LinearLayout.INVISIBLE);
		//返回按钮
		back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 点击切换事件
		tb.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Shows the interval row only in automatic mode and keeps isAuto in step with the
				// toggle.
				if (isChecked)
					bjsj_spinnner_linear.setVisibility(LinearLayout.VISIBLE);
				else
					bjsj_spinnner_linear.setVisibility(LinearLayout.INVISIBLE);
				isAuto=isChecked;
			}
		});
		// 选择间隔时间监听事件
		bjsj_spinnner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						// Position p gives 5 × (p + 1) seconds, so position 2 gives 15; this order
						// must match the adapter's labels in initData.
						switch (position) {
						case 0:
							interval = 5;
							break;
						case 1:
							interval = 10;
							break;
						case 2:
							interval = 15;
							break;
						case 3:
							interval = 20;
							break;
						case 4:
							interval = 25;
							break;
						case 5:
							interval = 30;
							break;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	// 传值并启动听写页面
	public void Start(View view) {
		// Guards against a failed or empty load, because jsonWork is only set by a successful
		// response.
		if (jsonWork==null || jsonWork.length() == 0) {
			Toast.makeText(getApplicationContext(), "没有试题", Toast.LENGTH_SHORT).show();
		} else {
			// commit writes synchronously, so the saved choices are in place before this screen
			// finishes and are restored by init and initData next time.
			Editor editor = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
			editor.putBoolean(this.getResources().getString(R.string.shared_key_isauto), isAuto);
			editor.putInt(getResources().getString(R.string.shared_key_interval),interval);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(this, SetUpDictation.class);
			// Concatenating with an empty string passes the array as its JSON text.
			intent.putExtra("Works", "" + jsonWork);
			intent.putExtra("disposeid", disposeid);
			intent.putExtra("isAuto", isAuto);
			intent.putExtra("interval", interval);
			intent.putExtra("isFreeWork", isFreeWork);
			intent.putExtra("subType", subType);
			startActivity(intent);
			// Closes this screen so that going back from the dictation does not return here.
			finish();
		}
	}
}
