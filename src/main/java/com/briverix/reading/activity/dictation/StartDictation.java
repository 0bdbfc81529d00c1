/*
 * Shows the start screen for one dictation assignment. onCreate binds the views, restores the
 * auto-play toggle from shared preferences, reads the assignment id from the launching intent and
 * posts it to one of two server endpoints, chosen by the free-practice flag. The asynchronous
 * reply fills jsonWork, workDesc and deployTime, and initData then writes the labels and sets the
 * interval spinner. Start saves the toggle and interval choices, then hands the work array, id and
 * settings to SetUpDictation and closes this screen.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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

public class StartDictation extends Activity {
	
	private String workTitle;
	private String disposeid;
	/**
	 * Question array from the server reply. It stays null when the reply code is not "01" or
	 * parsing throws, and Start will not continue while it is null or empty.
	 */
	private JSONArray jsonWork;
	private Button start_button;
	private TextView dictation_title,zysm_left,zysm_rigth,bjsj_left,bjsj_right;
	private String workDesc,deployTime;
	private ImageView back;
	private LinearLayout bjsj_spinnner_linear;
	private Spinner bjsj_spinnner;
	private boolean isAuto;
	/**
	 * Seconds between items in auto mode. Only the spinner listener changes it, so it is always a
	 * multiple of 10 from 10 to 60; spinner position p maps to p*10+10, so position 2 gives 30.
	 */
	private int interval = 10;
	private boolean isFreeWork = false;//是否是自由练习

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.start_dictation_layout);
		// init() runs first because it only binds views and restores preferences, and those views
		// must exist before the asynchronous reply calls initData.
		init();
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		// StudentDictation passes only disposeid, so on that path workTitle is null and isFreeWork
		// is false.
		disposeid = this.getIntent().getExtras().getString("disposeid");
		workTitle = getIntent().getStringExtra("workTitle");
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		//获取作业数据
		getWorkBydisposeid();
    }
	
	
	//根据disposeid获取work
	private void getWorkBydisposeid(){
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		
		String url =null;
		// Free practice and assigned work use different endpoints, and both receive the same id
		// under the names id and disposeId.
		if(isFreeWork){
			url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ListeningActionThree.a?toBeginListenFreedomWork";
		}else{
			url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ListeningAction.a?seekMyWork";
		}
		
		// 参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", disposeid);
		params.addQueryStringParameter("disposeId", disposeid);

		HttpUtils httpUtils = new HttpUtils();
		// 设置超时时间
		httpUtils.configSoTimeout(1000 * 150);
		// Both the connect and socket timeouts are 1000 * 150 ms, that is 150 seconds.
		httpUtils.configTimeout(1000 * 150);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						programDialog.dismiss();
						CommonUtil.sendExceptionToFir(getApplicationContext(), error);
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// With a status other than 200, parsing is skipped but initData still
						// runs, with the fields left unset.
						if (200 == responseInfo.statusCode) {
							programDialog.dismiss();
							try {
								JSONObject jb = new JSONObject(responseInfo.result);
								// Fields are assigned only when code equals "01". A missing key
								// throws JSONException, which is caught below and leaves the later
								// fields unset.
								if ("01".equals(jb.getString("code"))) {
									workDesc = jb.getJSONObject("content").getString("desc");
									deployTime = jb.getJSONObject("content").getString("deployTime");
									jsonWork = jb.getJSONObject("content").getJSONArray("work");
								}
							} catch (Exception e) {
								CommonUtil.sendExceptionToFir(getApplicationContext(), e);
								e.printStackTrace();
							}
						}
						// initData runs on every success callback. onFailure never calls it, so
						// after a network failure the labels and spinner stay empty.
						initData();
					}
	  });
	}
	
	
	protected void initData(){
		bjsj_left.setText("布置时间:");
		bjsj_right.setText(deployTime);
		start_button.setText("开始");
		// Free practice shows the title passed in the intent, while assigned work shows the
		// description from the reply.
		if(isFreeWork){
			dictation_title.setText("自由练习听写作业");
			zysm_left.setText("作业名称:");
			zysm_rigth.setText(workTitle);
		}else{
			zysm_left.setText("作业说明:");
			zysm_rigth.setText(workDesc);
			dictation_title.setText("听写作业");
		}
		
		String[] spinnerValues = {"10秒","20秒","30秒","40秒","50秒","60秒"};
	    ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, spinnerValues);
	    bjsj_spinnner.setAdapter(adapter);
	    SharedPreferences sps = CommonUtil.getSharedPreferences(getApplicationContext());
	    // Takes the in-memory flag from the toggle, which init() set from the saved value and the
	    // user may have changed since.
	    isAuto = ((ToggleButton)findViewById(R.id.mTogBtn)).isChecked();
	    // The saved interval picks the spinner row, and the selection listener set in init()
	    // copies the matching seconds back into interval. For example, a saved 30 selects row 2,
	    // which gives 30 again. A saved value outside 10..60 in steps of 10 hits default and
	    // leaves the first row selected, which maps to 10.
	    int savedInterval = sps.getInt(getResources().getString(R.string.shared_key_interval), 10);
	    switch (savedInterval) {
		case 10:
			bjsj_spinnner.setSelection(0);
			break;
		case 20:
			bjsj_spinnner.setSelection(1);
			break;
		case 30:
			bjsj_spinnner.setSelection(2);
			break;
		case 40:
			bjsj_spinnner.setSelection(3);
			break;
		case 50:
			bjsj_spinnner.setSelection(4);
			break;
		case 60:
			bjsj_spinnner.setSelection(5);
			break;

		default:
			break;
		}
	    
	}
	
    private void init(){
    	back = (ImageView)findViewById(R.id.back_imageview);
    	
    	bjsj_spinnner_linear=(LinearLayout) findViewById(R.id.bjsj_spinnner_linear);
    	bjsj_spinnner=(Spinner) findViewById(R.id.bjsj_spinnner);
    	//5个text
    	dictation_title = (TextView)findViewById(R.id.start_dictation_tv);
    	zysm_left = (TextView)findViewById(R.id.zysm_left_text);
    	zysm_rigth = (TextView)findViewById(R.id.zysm_rigth_text);
    	bjsj_left = (TextView)findViewById(R.id.bjsj_left_text);
    	bjsj_right = (TextView)findViewById(R.id.bjsj_right_text);
    	
    	start_button = (Button)findViewById(R.id.start_button);
    	
    	SharedPreferences sps = CommonUtil.getSharedPreferences(getApplicationContext());
    	ToggleButton mTogBtn = (ToggleButton)findViewById(R.id.mTogBtn);
    	// The toggle state and the visibility of the interval row both come from the same saved
    	// flag. INVISIBLE rather than GONE keeps the row's space in the layout.
    	mTogBtn.setChecked(sps.getBoolean(getResources().getString(R.string.shared_key_isauto), false));
    	if (sps.getBoolean(getResources().getString(R.string.shared_key_isauto),false) == true) {
    		bjsj_spinnner_linear.setVisibility(View.VISIBLE);
    	}else{
    		bjsj_spinnner_linear.setVisibility(View.INVISIBLE);
    	}
    	
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	// Keeps isAuto and the interval row in step with the toggle; nothing is saved until Start
    	// runs.
    	mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					bjsj_spinnner_linear.setVisibility(View.VISIBLE);
				}else{
					bjsj_spinnner_linear.setVisibility(View.INVISIBLE);
				}
				isAuto = isChecked;
				
			}
		});
    	
    	
    	bjsj_spinnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 5 match the six spinner entries; any other position leaves
				// interval unchanged.
				switch (position) {
				case 0:
					interval = 10;
					break;
				case 1:
					interval = 20;
					break;
				case 2:
					interval = 30;
					break;
				case 3:
					interval = 40;
					break;
				case 4:
					interval = 50;
					break;
				case 5:
					interval = 60;
					break;
					
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	};
		
	
    /**
     * Takes a View so it can act as a click handler. Without questions it shows a toast and stays
     * on this screen.
     */
    public void Start(View v){
    	if(jsonWork==null || jsonWork.length()==0){
    		Toast.makeText(getApplicationContext(), "没有试题", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// Saving here lets init() and initData() restore the toggle and interval the next time
    	// this screen opens.
    	SharedPreferences.Editor sharedata = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
    	sharedata.putBoolean(getResources().getString(R.string.shared_key_isauto), isAuto);
    	sharedata.putInt(getResources().getString(R.string.shared_key_interval), interval);
    	sharedata.commit();
    	
    	Intent intent=new Intent();
		intent.setClass(StartDictation.this, SetUpDictation.class);
		// String concatenation stores the array's JSON text, which the next screen has to parse
		// again.
		intent.putExtra("Works", jsonWork+"");
		intent.putExtra("disposeid", disposeid);
		intent.putExtra("isAuto", isAuto);
		intent.putExtra("interval", interval);
		intent.putExtra("isFreeWork", isFreeWork);
		startActivity(intent);
		// finish() removes this screen, so going back from SetUpDictation skips it.
		finish();
    }
}
