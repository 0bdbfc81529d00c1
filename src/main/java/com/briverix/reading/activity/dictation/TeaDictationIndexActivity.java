/*
 * Runs the teacher's dictation home screen, which shows the teacher's dictation points and rank
 * and routes taps to related screens. onResume reloads the points through a GET request behind a
 * progress dialog each time the screen becomes visible. onClick dispatches each registered view by
 * id to a target activity, passing the fixed type "2000" or URLs built on the spot where the
 * target needs them. The person id and person type come from shared preferences and default to an
 * empty string when nothing is stored.
 */
package com.briverix.reading.activity.dictation;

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
import com.briverix.reading.record.wicess.record.RecordXFActivity;

/**
 * The activity is its own click listener; initView registers it on exactly the views that onClick
 * handles.
 */
public class TeaDictationIndexActivity extends Activity implements View.OnClickListener  {
    private ImageView left_arrow;
    private LinearLayout dictation_layout;
    private TextView dictation_title;
    private TextView dictation_tv;
    private TextView dictation_tv1;
    private TextView dictation_ly,dictation_bz_ly;
    private TextView dictation_ranking,dictation_integration,dictation_integration_ic_txt;
    private TextView dictation_bz,dictation_ck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictation_main_layout);
        initView();
    }
    @Override
    protected void onResume() {
        // Called on every resume, not only on creation, so score and rank are reloaded after
        // returning from any screen opened here.
        this.getTeacherIntegrationRanking();
        super.onResume();
    }

    private void initView() {
        dictation_ly= (TextView) findViewById(R.id.dictation_ly);
        dictation_bz_ly= (TextView) findViewById(R.id.dictation_bz_ly);
        dictation_title= (TextView) findViewById(R.id.dictation_title);
        dictation_tv= (TextView) findViewById(R.id.dictation_tv);
        dictation_tv1= (TextView) findViewById(R.id.dictation_tv1);
        dictation_bz= (TextView) findViewById(R.id.dictation_bz_tv);
        dictation_ck = (TextView) findViewById(R.id.dictation_ck_tv);
        // Labels are set in code; dictation_bz, dictation_ck and dictation_bz_ly receive text here
        // but no click listener.
        dictation_title.setText("听写助手");
        dictation_bz.setText("布置作业");
        dictation_ck.setText("查看作业");
        dictation_bz_ly.setText("录词组");
        left_arrow= (ImageView) findViewById(R.id.left_arrow_image);
        dictation_layout= (LinearLayout) findViewById(R.id.dictation_layout);
        dictation_ranking= (TextView) findViewById(R.id.dictation_ranking);
        dictation_integration= (TextView) findViewById(R.id.dictation_integration);
        dictation_integration_ic_txt= (TextView) findViewById(R.id.dictation_integration_ic_txt);
        dictation_integration_ic_txt.setOnClickListener(this);
        dictation_layout.setOnClickListener(this);
        dictation_tv.setOnClickListener(this);
        dictation_tv1.setOnClickListener(this);
        left_arrow.setOnClickListener(this);
        dictation_ly.setOnClickListener(this);
    }

    private void getTeacherIntegrationRanking() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        // The dialog can be closed with the back key but not by touching outside it; no cancel
        // listener is set, so closing it does not stop the request.
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String path = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneTeacherIntegralRanking";
        RequestParams params = new RequestParams();
        // When no id is stored the default empty string is sent as personId.
        params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("type", "2000");
        // The current time in milliseconds makes each request's query string differ from the
        // previous one.
        params.addQueryStringParameter("time", System.currentTimeMillis() + "");
        HttpUtils httpUtils = new HttpUtils();
        // Socket read timeout of 15 000 ms (1000 * 15).
        httpUtils.configSoTimeout(1000 * 15);//设置超时时间
        httpUtils.send(HttpRequest.HttpMethod.GET, path, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                programDialog.dismiss();
                // Status 200 and 0 are both treated as success; any other status shows the
                // server-error toast.
                if ((200 == responseInfo.statusCode) || (0 == responseInfo.statusCode)) {
                    // A body that cannot be parsed yields null, which is reported as a server
                    // error below.
                    IntegrationBean parseObject = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, IntegrationBean.class);
                    System.out.println("积分排名----" + responseInfo.result);
                    if (parseObject == null) {
                        Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only code "01" updates the labels; e.g. myScore 120 and myRank 3 give "120分"
                    // and "第3名". Any other code leaves the previous text unchanged and shows no
                    // message.
                    if ("01".equals(parseObject.code)) {
                        dictation_integration.setText(parseObject.myScore + "分");
                        dictation_ranking.setText("第" + parseObject.myRank + "名");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dictation_integration_ic_txt:
                // intent1 is declared in this case and reassigned in later cases; a Java switch
                // shares one scope across its cases, so they reuse the name but must assign it
                // before use.
                Intent intent1=new Intent();
                intent1.setClass(this,TeaIntegrationOfClassRankingActivity.class);
                // Same type value that the ranking request sends.
                intent1.putExtra("type","2000");
                startActivity(intent1);
                break;
            case R.id.dictation_ly:
                startActivity(new Intent(this, RecordXFActivity.class));
                break;
            case R.id.left_arrow_image:
                finish();
                break;
            case R.id.dictation_layout:
                // The three URLs are built by plain concatenation with personId and personType
                // inserted unencoded. The ranking and detail URLs differ only in their action
                // name, while the rule URL uses personType and ruleType instead.
                String personId = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                String urlRanking = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?teacherIntegralRanking&personId=" + personId + "&type=2000";
                String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?teacherIntegralDetail&personId=" + personId + "&type=2000";
                String personType=CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_person_type), "");
                String urlRule = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRuleInstructionAction.a?personType="+personType+"&ruleType=2000";
                // The target screen receives both titles and all three URLs as extras.
                Intent intent = new Intent(this,IntegrationRankingActivity.class);
                intent.putExtra("titleDetail","听写积分明细");
                intent.putExtra("titleRanking","听写积分排名");
                intent.putExtra("urlRanking",urlRanking);
                intent.putExtra("urlDetail",urlDetail);
                intent.putExtra("urlRule",urlRule);
                startActivity(intent);
                break;
            case R.id.dictation_tv:
                intent1=new Intent();
                intent1.setClass(this,TeaSettingDictationHomeworkActivity.class);
                startActivity(intent1);
                break;
            case R.id.dictation_tv1:
                intent1=new Intent();
                intent1.setClass(this, TeaDictationCheckActivity.class);
                startActivity(intent1);
               break;
            default:break;
        }
    }
}
