/*
 * Teacher home screen for the reading helper. It binds the layout's views, routes every click to
 * one handler, and on each resume fetches the teacher's own reading score and rank with a GET
 * request while a progress dialog is shown. Clicks close the screen, open the homework setup,
 * homework checking, recording upload or class ranking screens, or open the integration ranking
 * screen with ranking, detail and rule URLs built from values kept in shared preferences. init
 * must run before initData, because initData uses the fields that init fills.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.TeaIntegrationOfClassRankingActivity;
import com.briverix.reading.activity.integration.bean.IntegrationBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

/**
 * 教师 -首页
 */
public class TeaReadIndexActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Views found in init; read_ranking and read_integration only receive text from the ranking
	 * reply and get no click listener.
	 */
	private ImageView arrow;
	private TextView ld_title_tv, ld_title_tv1, ld_title_tv2, ld_title_tv3,
			ld_title_tv4, load_title_tv, load_title_txt,
			read_ranking, read_integration, read_integration_class_txt;
	private LinearLayout read_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_ld);
		// Order matters: initData calls methods on the fields assigned here, so swapping these
		// calls would throw NullPointerException.
		init();
		initData();
	}

	private void init() {
		arrow = (ImageView) findViewById(R.id.image_arrow);
		ld_title_tv = (TextView) findViewById(R.id.ld_title_tv);
		ld_title_tv1 = (TextView) findViewById(R.id.ld_title_tv1);
		ld_title_tv2 = (TextView) findViewById(R.id.ld_title_tv2);
		ld_title_tv3 = (TextView) findViewById(R.id.ld_title_tv3);
		ld_title_tv4 = (TextView) findViewById(R.id.ld_title_tv4);
		load_title_tv = (TextView) findViewById(R.id.load_title_tv);
		load_title_txt = (TextView) findViewById(R.id.load_title_txt);
		read_layout = (LinearLayout) findViewById(R.id.read_layout);
		read_ranking = (TextView) findViewById(R.id.read_ranking);
		read_integration = (TextView) findViewById(R.id.read_integration);
		read_integration_class_txt = (TextView) findViewById(R.id.read_integration_class_txt);
	}

	private void initData() {
		ld_title_tv.setText("朗读助手");
		load_title_txt.setText("上传录音");
		read_layout.setOnClickListener(this);
		ld_title_tv1.setOnClickListener(this);
		ld_title_tv2.setOnClickListener(this);
		ld_title_tv3.setOnClickListener(this);
		ld_title_tv4.setOnClickListener(this);
		arrow.setOnClickListener(this);
		load_title_tv.setOnClickListener(this);
		read_integration_class_txt.setOnClickListener(this);
	}

	// 老师获取积分排名
	private void getTeacherIntegrationRanking() {
		// The back key can cancel the dialog but a touch outside cannot; cancelling only hides it,
		// and both callbacks still dismiss it.
		final ProgressDialog programDialog = new ProgressDialog(TeaReadIndexActivity.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/IntegralRankingAction.a?"+"oneTeacherIntegralRanking";
		RequestParams params = new RequestParams();
		// The person id comes from shared preferences and is an empty string when nothing is
		// stored.
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		// Type 1000 is the same value used in the ranking URLs and the class ranking extra in
		// onClick.
		params.addQueryStringParameter("type", "1000");
		// The current time in milliseconds makes each request's query string differ from the
		// previous one.
		params.addQueryStringParameter("time", System.currentTimeMillis() + "");
		HttpUtils httpUtils = new HttpUtils();
		// The socket timeout is 15000 ms, i.e. 15 seconds.
		httpUtils.configSoTimeout(15000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						programDialog.dismiss();
						// Status 200 or 0 counts as success; any other status shows the server
						// error toast instead.
						if (200 == responseInfo.statusCode
								|| 0 == responseInfo.statusCode) {
							// A reply that does not parse yields null here, which the check below
							// handles by leaving the views untouched.
							IntegrationBean bean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, IntegrationBean.class);
							System.out.println("积分排名----"
									+ responseInfo.result);
							// Only code "01" updates the views; e.g. myScore 85 and myRank 3 show
							// "85分" and "第3名". Other codes leave earlier values with no message.
							if (bean != null && "01".equals(bean.code)) {
								read_integration.setText(bean.myScore + "分");
								read_ranking.setText("第" + bean.myRank + "名");
							}
						} else {
							Toast.makeText(getApplicationContext(), "服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from any screen opened in onClick refreshes the score
		// and rank, each time with a new dialog and request.
		getTeacherIntegrationRanking();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each case starts one screen or finishes this one; ids with no case fall to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.image_arrow:
			finish();
			break;
		case R.id.ld_title_tv1:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					SettingHomeworkInClassActivity.class);
			startActivity(intent);
			break;
		case R.id.ld_title_tv2:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					SettingHomeworkOutClassActivity.class);
			startActivity(intent);
			break;
		case R.id.ld_title_tv3:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					CheckHomeworkInClassActivity.class);
			startActivity(intent);
			break;
		case R.id.ld_title_tv4:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					CheckHomeworkOutClassActivity.class);
			startActivity(intent);
			break;
		case R.id.load_title_tv:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					TeaUpLoadRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.read_layout:
			// The same stored id goes into both the ranking and detail URLs; with base B and id 42
			// the ranking URL becomes
			// "B/IntegralRankingAction.a?teacherIntegralRanking&personId=42&type=1000".
			String id = CommonUtil.getSharedPreferences(getApplicationContext())
					.getString(getResources().getString(R.string.shared_key_id), "");
			String read_rankingUrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRankingAction.a?teacherIntegralRanking&personId="
					+ id + "&type=1000";
			String read_detailUrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRankingAction.a?teacherIntegralDetail&personId="
					+ id + "&type=1000";
			// The rule URL uses the stored person type rather than the id, with ruleType 1000.
			String read_ruleUrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRuleInstructionAction.a?personType="
					+ CommonUtil.getSharedPreferences(getApplicationContext())
					.getString(getResources().getString(R.string.shared_key_person_type), "") + "&ruleType=1000";
			intent = new Intent(TeaReadIndexActivity.this,
					IntegrationRankingActivity.class);
			intent.putExtra("titleDetail", "朗读积分明细");
			intent.putExtra("titleRanking", "朗读积分排名");
			intent.putExtra("urlRanking", read_rankingUrl);
			intent.putExtra("urlDetail", read_detailUrl);
			intent.putExtra("urlRule", read_ruleUrl);
			startActivity(intent);
			break;
		case R.id.read_integration_class_txt:
			intent = new Intent();
			intent.setClass(TeaReadIndexActivity.this,
					TeaIntegrationOfClassRankingActivity.class);
			// The type is passed as the string "1000", matching the query value used for the
			// teacher's own ranking.
			intent.putExtra("type", "1000");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
