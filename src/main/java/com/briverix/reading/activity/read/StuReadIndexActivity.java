/*
 * Shows a student's reading home screen, with entries for in-class and out-of-class homework and a
 * points area. On every resume it fetches the student's reading points and rank with a GET and
 * writes them into that area. It also reads classwork and homework counts from shared preferences
 * and shows them as badges, hiding a badge when its count is zero or less. Clicking the points
 * area builds three server URLs from the stored person id and person type and passes them with
 * titles to IntegrationRankingActivity.
 */
package com.briverix.reading.activity.read;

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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.bean.IntegrationBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.apache.http.HttpStatus;

/**
 * A single onClick dispatches on view id for the four views registered in init.
 */
public class StuReadIndexActivity extends Activity implements View.OnClickListener{
	private ImageView fh_arrow;
	/**
	 * stu_classwork and stu_homework are the count badges that onResume fills.
	 */
	private TextView stu_ld_title , stu_ld_tv , stu_ld_tv1,kn_ld_tv,kw_ld_tv,stu_classwork,stu_homework;
	
	// 阅读积分
	private LinearLayout read_layout;
	private TextView read_ranking, read_integration;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_ld);
		init();
	}
	private void init() {
		fh_arrow = (ImageView) findViewById(R.id.fh_arrow_image);
		stu_ld_title = (TextView) findViewById(R.id.stu_ld_title);
		stu_ld_tv = (TextView) findViewById(R.id.stu_ld_tv);
		stu_ld_tv1 = (TextView) findViewById(R.id.stu_ld_tv1);
		kn_ld_tv = (TextView) findViewById(R.id.kn_ld_tv);
		kw_ld_tv = (TextView) findViewById(R.id.kw_ld_tv);
		stu_classwork = (TextView) findViewById(R.id.stu_classwork);
		stu_homework = (TextView) findViewById(R.id.stu_homework);
		
		// 阅读积分
		read_layout = (LinearLayout)findViewById(R.id.read_layout);
		read_ranking = (TextView)findViewById(R.id.read_ranking);
		read_integration = (TextView)findViewById(R.id.read_integration);
			
		read_layout.setOnClickListener(this);
		stu_ld_tv.setOnClickListener(this);
		stu_ld_tv1.setOnClickListener(this);
		fh_arrow.setOnClickListener(this);
		
		kn_ld_tv.setText("课内作业");
		kw_ld_tv.setText("课外作业");
	}
	// 阅读积分总览
	private void getTeacherIntegrationRanking(){
		// 数据加载
		final ProgressDialog programDialog = new ProgressDialog(StuReadIndexActivity.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneStudentIntegralRanking";
		RequestParams params = new RequestParams();
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		String personId = sp.getString(this.getString(R.string.shared_key_id), "");
		params.addQueryStringParameter("personId", personId);
		params.addQueryStringParameter("type", "1000");
		// Carries the current time in milliseconds, so the query differs on each request.
		params.addQueryStringParameter("time", System.currentTimeMillis() + "");
		HttpUtils httpUtil = new HttpUtils();
		// The socket timeout is 15000 ms (15 s); a timeout reaches onFailure and shows the failure
		// toast.
		httpUtil.configSoTimeout(15000);
		httpUtil.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						programDialog.dismiss();
						// A status of 200 or 0 is accepted; any other status shows the generic
						// server-error toast.
						if ( HttpStatus.SC_OK == responseInfo.statusCode || responseInfo.statusCode == 0) {
							// 请求成功
							String json = responseInfo.result;
							IntegrationBean bean = JsonUtils.jsonToJavaBeanOrNull(json, IntegrationBean.class);
							// A body that cannot be parsed shows the same server-error toast and
							// stops here.
							if (bean == null) {
								Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
								return;
							}
							System.out.println("积分排名----" + json);
							if(("01").equals(bean.code)){
								// The score gets a 分 suffix and the rank is wrapped as 第…名.
								read_integration.setText(bean.myScore+"分");
								read_ranking.setText("第"+bean.myRank+"名");
							}else{
								// Any other code is mapped to a string resource named "c" plus the
								// code, so code "05" looks up c05; a result of 0 means no such
								// resource, and the generic toast is shown.
								int resId = StuReadIndexActivity.this.getResources().getIdentifier("c" + bean.code, "string", StuReadIndexActivity.this.getPackageName());
								if (resId != 0) {
									Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	@Override
	protected void onResume() {
		// Points are fetched again on every resume, including returns from the homework and points
		// screens.
		getTeacherIntegrationRanking();
		/** 
		 * 获取作业条数
		 */
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		// A count missing from preferences reads as 0 and so hides its badge.
		int classworkNum = sp.getInt(this.getString(R.string.shared_key_classwork), 0);
		int homeworkNum = sp.getInt(this.getResources().getString(R.string.shared_key_homework), 0);
		if (classworkNum<=0) {
			stu_classwork.setVisibility(View.GONE);
		}else{
			stu_classwork.setVisibility(View.VISIBLE);
			stu_classwork.setText(classworkNum+"");
		}
		
		if (homeworkNum<=0) {
			stu_homework.setVisibility(View.GONE);
		}else{
			stu_homework.setVisibility(View.VISIBLE);
			stu_homework.setText(homeworkNum+"");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fh_arrow_image://返回
			finish();
			break;
		case R.id.read_layout:	//学生点击进入积分页面
			SharedPreferences stu_sp = CommonUtil.getSharedPreferences(getApplicationContext());
			String personId = stu_sp.getString(this.getString(R.string.shared_key_id), "");
			// The ranking and detail URLs both carry the stored personId and type 1000; the rule
			// URL below uses the stored person type with ruleType 1000.
			String urlRanking =CommonUrl.getStudyBaseUrl(getApplicationContext())+"/IntegralRankingAction.a?personId="+personId+"&type=1000";
			String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/IntegralRankingAction.a?studentIntegralDetail&personId="+personId+"&type=1000";
			String personType = stu_sp.getString(getString(R.string.shared_key_person_type), "");
			String urlRule  = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/IntegralRuleInstructionAction.a?personType="+personType+"&ruleType=1000";
			Intent iIntent = new Intent(this,IntegrationRankingActivity.class);
			iIntent.putExtra("titleDetail","朗读积分明细");
			iIntent.putExtra("titleRanking","朗读积分排名");
			iIntent.putExtra("urlRanking", urlRanking);
			iIntent.putExtra("urlDetail", urlDetail);
			iIntent.putExtra("urlRule", urlRule);
			startActivity(iIntent);
			break;
		case R.id.stu_ld_tv:	//课内作业
			Intent intent = new Intent();
			// Opens the in-class homework list.
			intent.setClass(StuReadIndexActivity.this, StuHomeworkInClassActivity.class);
			startActivity(intent);
			break;
		case R.id.stu_ld_tv1:	//课外作业
			Intent intent1 = new Intent();
			// Opens the out-of-class homework list, whose own onResume loads its first page.
			intent1.setClass(StuReadIndexActivity.this, StuHomeworkOutClassActivity.class);
			startActivity(intent1);
			break;
		}
	}

}
