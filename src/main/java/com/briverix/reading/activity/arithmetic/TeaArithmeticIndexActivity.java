/*
 * Serves as the teacher's home screen for the arithmetic feature. It shows the teacher's own score
 * and rank from the server, and each tap opens assigning work, checking work, the personal ranking
 * screen or the class ranking screen. onCreate runs init once to bind the views and listeners.
 * onResume then fetches the score on every return to the foreground and writes it into two
 * TextViews. loadingDialog tracks the most recent progress dialog so that onDestroy can close it,
 * and every request and extra sent from here carries the type "3000".
 */
package com.briverix.reading.activity.arithmetic;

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

public class TeaArithmeticIndexActivity extends Activity implements
		View.OnClickListener {

	private ImageView left_arrow;
	private TextView title,arithmetic_tv,arithmetic_tv1,arithmetic_bz;
	private TextView arithmetic_ck;
	/**
	 * Reused by the assign and check branches of onClick. The personal-ranking branch declares its
	 * own local Intent with the same name, which shadows this field.
	 */
	private Intent intent;
	//积分排名个人信息
	private LinearLayout arith_layout;
	private TextView arith_integration,arith_ranking;
	private TextView arithmetic_integration_ic_txt;
	/**
	 * Points only at the dialog from the latest getTeacherIntegrationRanking call, so onDestroy
	 * can close it if its request has not answered yet.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.arithmetic_main_layout);
		// Must run after setContentView, because findViewById searches the inflated layout and
		// would return null before it.
		init();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so score and rank are
		// refetched when returning from any screen opened in onClick. Each call shows a new
		// dialog.
		getTeacherIntegrationRanking();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	private void init() {

		//声明
		left_arrow = (ImageView) findViewById(R.id.left_arrow_iv);
		title = (TextView) findViewById(R.id.arithmetic_title);
		arithmetic_tv = (TextView) findViewById(R.id.arithmetic_tv);
		arithmetic_tv1 = (TextView) findViewById(R.id.arithmetic_tv1);
		arithmetic_bz = (TextView)findViewById(R.id.arithmetic_bz_tv);
		arithmetic_ck = (TextView) findViewById(R.id.arithmetic_ck_tv);
		
		//赋值
		title.setText("口算助手");
		arithmetic_bz.setText("布置口算作业");
		arithmetic_ck.setText("查看作业");
		
		//个人积分排名
		arith_layout = (LinearLayout) findViewById(R.id.arith_layout);
		arith_ranking = (TextView) findViewById(R.id.arith_ranking);
		arith_integration = (TextView) findViewById(R.id.arith_integration);
		//班级积分排名
		arithmetic_integration_ic_txt = (TextView) findViewById(R.id.arithmetic_integration_ic_txt);
		//监听
		arithmetic_integration_ic_txt.setOnClickListener(this);
		//监听
		arith_layout.setOnClickListener(this);
		arithmetic_tv.setOnClickListener(this);
		arithmetic_tv1.setOnClickListener(this);
		left_arrow.setOnClickListener(this);
	}

	// 获取老师积分排名
	private void getTeacherIntegrationRanking()
	{
		// The back key can cancel this dialog but a touch outside cannot. Cancelling only hides
		// it: nothing stops the request, and the callback still updates the views.
		final ProgressDialog dialog = new ProgressDialog(this);
		loadingDialog = dialog;
		dialog.setMessage("正在加载数据……");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/IntegralRankingAction.a?oneTeacherIntegralRanking";
		RequestParams params = new RequestParams();
		// The id is read from shared preferences under shared_key_id. If nothing is stored, an
		// empty string is sent.
		params.addQueryStringParameter("personId", CommonUtil
				.getSharedPreferences(getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("type", "3000");
		// The current time in milliseconds makes each request URL different from the previous one.
		params.addQueryStringParameter("time",
				System.currentTimeMillis() + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(15000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rsp) {
						dialog.dismiss();
						// Status 0 is accepted as well as 200. Only a non-null bean whose code is
						// "01" changes the views; for example myScore 120 and myRank 3 become
						// "120分" and "第3名". Any other body leaves the old text in place without a
						// message.
						if (200 == rsp.statusCode || 0==rsp.statusCode) {
							IntegrationBean jifenxh = JsonUtils.jsonToJavaBeanOrNull(rsp.result, IntegrationBean.class);
							System.out.println("积分排名----"+rsp.result);
							if (jifenxh != null && "01".equals(jifenxh.code)) {

								arith_integration.setText(jifenxh.myScore + "分");
								arith_ranking.setText("第"+jifenxh.myRank+"名");

							}

						} else {
							Toast.makeText(getApplicationContext(), "服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}



	/**
	 * Dispatches on the ids registered in init; any other id falls to default and does nothing.
	 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.arithmetic_tv:
			intent=new Intent(this,TeaSetHomeWork.class);
			startActivity(intent);
			break;
		case R.id.arithmetic_tv1:
			intent=new Intent(this,TeaCheckHomeWork.class);
			startActivity(intent);
			break;
		case R.id.left_arrow_iv:
			finish();
			break;
		//老师个人积分
		case R.id.arith_layout:
			// The id is read again at click time, so the three URLs use whatever id is stored now,
			// or an empty string.
			String personId = CommonUtil.getSharedPreferences(
					getApplicationContext()).getString(
							getResources().getString(R.string.shared_key_id), "");
			String urlRanking = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRankingAction.a?teacherIntegralRanking&personId="
					+ personId + "&type=3000";
			String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRankingAction.a?teacherIntegralDetail&personId="
					+ personId + "&type=3000";
			// The rule URL is keyed by the stored person type rather than the person id, with
			// ruleType 3000.
			String urlRule = CommonUrl.getStudyBaseUrl(getApplicationContext())
					+ "/IntegralRuleInstructionAction.a?personType="
					+ CommonUtil.getSharedPreferences(getApplicationContext())
					.getString(getResources().getString(R.string.shared_key_person_type), "") + "&ruleType=3000";
			Intent intent = new Intent(TeaArithmeticIndexActivity.this,
					IntegrationRankingActivity.class);
			intent.putExtra("titleDetail", "口算积分明细");
			intent.putExtra("titleRanking", "口算积分排名");
			intent.putExtra("urlRanking", urlRanking);
			intent.putExtra("urlDetail", urlDetail);
			intent.putExtra("urlRule", urlRule);
			startActivity(intent);
			break;
			//班级积分排名
		case R.id.arithmetic_integration_ic_txt:
				// The type is passed as the String "3000", not an int, so the receiving screen
				// must read it as a string extra.
				Intent intents = new Intent();
				intents.setClass(TeaArithmeticIndexActivity.this,TeaIntegrationOfClassRankingActivity.class);
				intents.putExtra("type", "3000");
				startActivity(intents);
				break;
		default:
			break;
		}
	}
	
}
