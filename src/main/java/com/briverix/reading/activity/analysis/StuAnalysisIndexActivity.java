/*
 * Student entry screen for this section. On each resume it fetches the student's integral score
 * and rank with a GET request and shows them, and it shows a badge with the sum of two stored
 * counters. Clicks open the ranking screen with three server URLs built from the stored person id,
 * open the homework list, or close the screen. The loading dialog of the latest request is kept so
 * that onDestroy can dismiss it if it is still showing.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.bean.IntegrationBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

/**
 * 学生端阅读数学
 */
public class StuAnalysisIndexActivity extends Activity implements View.OnClickListener {
	private LinearLayout read_layout;
	private TextView stu_classwork;
	private TextView read_ranking, read_integration;
	private ImageView fh_arrow;
	private ImageView stu_ld_tv;
	private TextView stu_ld_tv1, stu_homework;
	private ProgressDialog loadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_analysis_math);
		init();
	}

	private void init() {
		fh_arrow = (ImageView) findViewById(R.id.fh_arrow_image);
		stu_ld_tv = (ImageView) findViewById(R.id.stu_ld_tv);
		stu_ld_tv1 = (TextView) findViewById(R.id.stu_ld_tv1);
		stu_classwork = (TextView) findViewById(R.id.stu_classwork);
		stu_homework = (TextView) findViewById(R.id.stu_homework);
		read_layout = (LinearLayout) findViewById(R.id.read_layout);
		read_ranking = (TextView) findViewById(R.id.read_ranking);
		read_integration = (TextView) findViewById(R.id.read_integration);

		// Only these four views get click handling; stu_classwork, stu_homework and the two score
		// views are display only.
		read_layout.setOnClickListener(this);
		stu_ld_tv.setOnClickListener(this);
		stu_ld_tv1.setOnClickListener(this);
		fh_arrow.setOnClickListener(this);
	}

	/**
	 * 获得积分排名
	 */
	private void getTeacherIntegrationRanking() {
		// A new dialog is made on every call and stored in loadingDialog, so onDestroy only sees
		// the most recent one.
		final ProgressDialog programDialog = new ProgressDialog(this);
		loadingDialog = programDialog;
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneStudentIntegralRanking";
		RequestParams params = new RequestParams();
		SharedPreferences preferences = CommonUtil.getSharedPreferences(getApplicationContext());
		params.addQueryStringParameter("personId", preferences.getString(getResources().getString(
				R.string.shared_key_id), ""));
		params.addQueryStringParameter("type", "1000");
		// The current time in milliseconds makes the query string differ on every call.
		params.addQueryStringParameter("time", System.currentTimeMillis() + "");

		/**
		 * 发送HTTP请求，查询积分排名
		 */
		HttpUtils httpUtils = new HttpUtils();
		// 设置超时时间为15秒
		httpUtils.configSoTimeout(15000);
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				programDialog.dismiss();
				// Only status 200 or 0 is parsed; any other status just shows the server error
				// toast.
				if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					// json解析
					Gson gson = new Gson();
					IntegrationBean integrationBean = gson.fromJson(responseInfo.result, IntegrationBean.class);
					System.out.println("积分排名----" + responseInfo.result);
					if ("01".equals(integrationBean.code)) {
						read_integration.setText(integrationBean.myScore + "分");
						read_ranking.setText("第" + integrationBean.myRank + "名");
					} else {
						// Any other code is looked up as a string resource named "c" followed by
						// the code. For example, code "02" looks for c02, and getIdentifier
						// returns 0 when no such resource exists, which falls back to the generic
						// failure toast.
						int id_string = getResources().getIdentifier("c" + integrationBean.code, "string", getPackageName());
						if (id_string != 0) {
							Toast.makeText(getApplicationContext(), id_string, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    @Override
    protected void onResume() {
        // Runs on every resume, so the score and rank are fetched again each time the screen comes
        // back.
        getTeacherIntegrationRanking();
        SharedPreferences preferences = CommonUtil.getSharedPreferences(getApplicationContext());
        int replyNum = preferences.getInt(getResources().getString(R.string.shared_key_analysisReplyNum), 0);
        int mathNum = preferences.getInt(getResources().getString(R.string.shared_key_analysisMathNum), 0);
        // Both counters default to 0. For example, 2 replies and 3 math items show 5, and a sum of
        // 0 or less hides the badge.
        int sumNum = replyNum + mathNum;
        if(sumNum <= 0){
            stu_classwork.setVisibility(View.GONE);
        } else {
            stu_classwork.setVisibility(View.VISIBLE);
            stu_classwork.setText(sumNum + "");
        }
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fh_arrow_image:
				finish();
				break;
			case R.id.read_layout:
				SharedPreferences preferences = CommonUtil.getSharedPreferences(getApplicationContext());
				String personId = preferences.getString(getResources().getString(R.string.shared_key_id), "");
				// The stored person id is built into the ranking and detail URLs, while the rule
				// URL uses the stored person type. All three are passed as extras for the ranking
				// screen to load.
				String urlRanking = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?personId="
						+ personId + "&type=1000";
				String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext())
						+ "/IntegralRankingAction.a?studentIntegralDetail&personId=" + personId + "&type=1000";
				String urlRule = CommonUrl.getStudyBaseUrl(getApplicationContext())
						+ "/IntegralRuleInstructionAction.a?personType=" + preferences.getString(getResources().getString(R.string.shared_key_person_type), "")
						+ "&ruleType=1000";
				Intent intent = new Intent(this, IntegrationRankingActivity.class);
				intent.putExtra("titleDetail", "解题分析积分明细");
				intent.putExtra("titleRanking", "解题分析积分排名");
				intent.putExtra("urlRanking", urlRanking);
				intent.putExtra("urlDetail", urlDetail);
				intent.putExtra("urlRule", urlRule);
				startActivity(intent);
				break;
			// Both the icon and its label open the homework list.
			case R.id.stu_ld_tv:
			case R.id.stu_ld_tv1:
				Intent intent1 = new Intent();
				intent1.setClass(this, StuAnalysisHomeworkListActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}

}
