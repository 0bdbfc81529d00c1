/*
 * Shows the student arithmetic home screen and its points summary. onCreate looks up the views and
 * sets fixed labels. Each onResume fetches the student's arithmetic points and rank from the study
 * server, and shows a solved-question count kept in shared preferences. Clicks go to the two
 * practice screens, to the back image, or to the ranking row, which opens
 * IntegrationRankingActivity with ranking, detail and rule URLs. The dialog of the latest request
 * is kept in loadingDialog so that onDestroy can close it.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.briverix.reading.activity.integration.bean.IntegrationBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

/**
 * 口算助手
 *
 */
public class StuArithmeticIndexActivity extends Activity implements View.OnClickListener{
    private ImageView back;
    private TextView title,free_title,practice_title;
    //练习作业和自由练习
    private TextView practice,free;
	private Intent intent;
	//用于获取口算做题总个数
	private TextView arithmetic_calculationNum;
	private Context context;
    //口算排名入口
    private LinearLayout arith_layout;
    //排名
    private TextView arith_ranking;
    //积分
    private TextView arith_integration;
    /**
     * Holds only the dialog from the most recent request; each onResume replaces it with a new
     * one.
     */
    private ProgressDialog loadingDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stu_arithmetic_main_layout);
        // init has to come first, because initData writes into views that init looks up.
        init();
        initData();
    }
    
    private void initData(){
    	title.setText("口算助手");
    	practice_title.setText("口算练习作业");
    	free_title.setText("口算自由练习");
    
    }
    private void init(){
    	context=this;
    	back=(ImageView) findViewById(R.id.fh_arithmetic_img);
    	title=(TextView) findViewById(R.id.stu_arithmetic_title);
    	practice=(TextView) findViewById(R.id.stu_arithmetic_tv);
    	practice_title=(TextView)findViewById(R.id.arithmetic_practice_tv);
    	free=(TextView) findViewById(R.id.stu_arithmetic_tv1);
    	free_title=(TextView)findViewById(R.id.arithmetic_free_tv);
    	arithmetic_calculationNum=(TextView)findViewById(R.id.arithmetic_calculationNum);


        //积分模块
        arith_layout=(LinearLayout)findViewById(R.id.arith_layout);
        arith_ranking=(TextView)findViewById(R.id.arith_ranking);
        arith_integration=(TextView)findViewById(R.id.arith_integration);

        // All four click targets go to onClick, which picks the action by view id.
        arith_layout.setOnClickListener(this);
    	practice.setOnClickListener(this);
    	free.setOnClickListener(this);
    	back.setOnClickListener(this);
    }
    
    /**
     * Sends an asynchronous GET and fills the points and rank labels from the reply. The dialog
     * can be cancelled with Back but not by touching outside; cancelling it does not stop the
     * request.
     */
    private void getTeacherIntegrationRanking(){
        //先定义一个弹出的进度条
        final ProgressDialog programDialog = new ProgressDialog(this);
        loadingDialog = programDialog;
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneStudentIntegralRanking";
        RequestParams params = new RequestParams();
        // The personId is the saved user id, or an empty string when none is saved.
        params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),""));
        params.addQueryStringParameter("type", "3000");
        // The current time in milliseconds changes on every call, so each request URL differs.
        params.addQueryStringParameter("time", System.currentTimeMillis()+"");
        HttpUtils httpUtils = new HttpUtils();
        // A 15-second socket read timeout; when it runs out, the request ends in onFailure.
        httpUtils.configSoTimeout(15*1000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                programDialog.dismiss();
                // A status of 200 or 0 counts as a reply; any other status shows the server-error
                // toast.
                if(200 == arg0.statusCode||arg0.statusCode==0){
                    //1.将JSON的字符串转换成一个JavaBean的对象
                    IntegrationBean integralRankingBean = JsonUtils.jsonToJavaBeanOrNull(arg0.result, IntegrationBean.class);
                    System.out.println("积分排名----"+arg0.result);
                    //"code":"01"表明请求成功
                    if (integralRankingBean == null) {
                        Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                    } else if ("01".equals(integralRankingBean.code)) {
                        // For example, myScore 85 and myRank 3 show as "85分" and "第3名".
                        arith_integration.setText(integralRankingBean.myScore + "分");
                        arith_ranking.setText("第" + integralRankingBean.myRank + "名");

                    } else {
                        //请求失败提示错误信息
                        int id=getResources().getIdentifier("c"+integralRankingBean.code,"string", getPackageName());
                        Toast.makeText(getApplicationContext(), id != 0 ? id : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arith_layout:
			// The id is read again from preferences, so the URLs use whatever is saved at click
			// time. It is joined into the query strings as is.
			String personId=(CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
            String urlRanking= CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?personId="+personId+"&type=3000";
            String urlDetail=CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?studentIntegralDetail&personId="+personId+"&type=3000";
            // The rule URL uses the saved person type, not the id, with the same type 3000 as the
            // other two.
            String urlRule=CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRuleInstructionAction.a?personType=" + CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_person_type), "")+"&ruleType=3000";
            Intent intent=new Intent(StuArithmeticIndexActivity.this,IntegrationRankingActivity.class);
            intent.putExtra("titleDetail", "口算积分明细");
            intent.putExtra("titleRanking", "口算积分排名");
            intent.putExtra("urlRanking",urlRanking);
            intent.putExtra("urlDetail",urlDetail);
            intent.putExtra("urlRule",urlRule);
            startActivity(intent);
			break;
		case R.id.fh_arithmetic_img: this.finish();
			break;
		case R.id.stu_arithmetic_tv:			
			// The shared intent field is overwritten on every practice click.
			this.intent=new Intent(this, ArithPractice.class);
			startActivity(this.intent);
			break;
		case R.id.stu_arithmetic_tv1:			
			this.intent=new Intent(this,StuFreePracticeActivity.class);
			startActivity(this.intent);
			break;
		}
		
	}
    
    @Override
    protected void onResume() {
    	//积分排名的接口
    	getTeacherIntegrationRanking();
    	// onResume runs on first display and on each return, so the rank and count refresh after
    	// practice. A stored count of 0 or less hides the view. A count of 12, for example, shows
    	// as "12".
    	int calculationNum = CommonUtil.getSharedPreferences(context.getApplicationContext()).getInt(getResources().getString(R.string.shared_key_calculationNum),0);
    	if(calculationNum<=0){
    		arithmetic_calculationNum.setVisibility(View.GONE);
    	}else{
    		arithmetic_calculationNum.setVisibility(View.VISIBLE);
    		arithmetic_calculationNum.setText(""+calculationNum);    		
    	}
    	
    	
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closing a dialog that is still showing keeps it from outliving its activity's window
        // when the screen closes during a request.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
