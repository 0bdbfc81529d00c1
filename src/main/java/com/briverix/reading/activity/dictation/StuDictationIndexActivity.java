/*
 * Shows the student dictation home screen, with entries to dictation homework, free practice and
 * the integral ranking screen, plus the student's score, rank and an unfinished-count badge.
 * onCreate inflates the layout and wires the click handlers through initView. onResume fetches
 * score and rank over HTTP and reads the unfinished count from shared preferences, so both refresh
 * each time the screen comes back to the foreground. onClick dispatches on view id to close the
 * screen, start another activity, or open IntegrationRankingActivity with URLs built from the
 * stored person id.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class StuDictationIndexActivity extends AppCompatActivity implements View.OnClickListener {

    //返回按钮
    private ImageView back_arrow;
    //布局 听写助手 听写作业 自由练习
    private TextView dictation_title, dictation_txt, dictation_txt1, dictation_tx, dictation_lx, dictation_dictationNum, dictation_ranking, dictation_integration;

    /**
     * Clickable container that opens the integral ranking screen through onClick.
     */
    private LinearLayout dictation_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stu_dictation_layout);
        initView();
    }

    //初始化组件
    private void initView() {
        back_arrow = (ImageView) findViewById(R.id.back_arrow_img);

        dictation_title = (TextView) findViewById(R.id.dictation_stu_title);//听写助手
        dictation_txt = (TextView) findViewById(R.id.dictation_txt);//听写作业
        dictation_txt1 = (TextView) findViewById(R.id.dictation_txt1);//自由练习
        dictation_tx = (TextView) findViewById(R.id.dictation_tx_tv);//听写
        dictation_lx = (TextView) findViewById(R.id.dictation_lx_tv);//练习
        dictation_dictationNum = (TextView) findViewById(R.id.dictation_dictationNum);//未完成
        dictation_layout = (LinearLayout) findViewById(R.id.dictation_layout);//排行
        dictation_ranking = (TextView) findViewById(R.id.dictation_ranking);//排行
        dictation_integration = (TextView) findViewById(R.id.dictation_integration); //积分
        // Only these four views dispatch into onClick; any other id falls through to the default
        // branch.
        dictation_layout.setOnClickListener(this);
        dictation_txt.setOnClickListener(this);
        dictation_txt1.setOnClickListener(this);
        back_arrow.setOnClickListener(this);
        dictation_title.setText("听写助手");
        dictation_tx.setText("听写作业");
        dictation_lx.setText("自由练习");
    }

    //查询积分排名
    private void getTeacherIntegrationRanking() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneStudentIntegralRanking";
        RequestParams params = new RequestParams();
        // The person id comes from shared preferences under shared_key_id; an empty string is sent
        // when it has never been stored.
        String id = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
        params.addQueryStringParameter("personId", id);
        params.addQueryStringParameter("type", "2000");
        // Current milliseconds as "time" give every request a different query string.
        params.addQueryStringParameter("time", System.currentTimeMillis() + "");
        HttpUtils httpUtils = new HttpUtils();
        // Socket read timeout of 15000 ms; a timeout ends in onFailure.
        httpUtils.configSoTimeout(15000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                programDialog.dismiss();
                // Status 0 is accepted as success alongside 200.
                if (200 == arg0.statusCode || 0 == arg0.statusCode) {
                    IntegrationBean bean = JsonUtils.jsonToJavaBeanOrNull(arg0.result, IntegrationBean.class);
                    System.out.println("积分排名----" + arg0.result);
                    // A null bean is treated like any other server error, so nothing on screen
                    // changes.
                    if (bean == null) {
                        Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String code = bean.code;
                    // "01" is the only code that updates the score and rank texts.
                    if ("01".equals(bean.code)) {
                        dictation_integration.setText(bean.myScore + "分");
                        dictation_ranking.setText("第" + bean.myRank + "名");
                    } else {
                        Resources resources = getResources();
                        // Other codes look up a string resource named "c" plus the code, e.g. code
                        // "05" looks up "c05". getIdentifier returns 0 when no such resource
                        // exists, which falls back to the generic message.
                        int textId = resources.getIdentifier("c" + code, "string", getPackageName());
                        if (textId == 0) {
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), textId, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_arrow_img:
                //返回
                finish();
                break;
            case R.id.dictation_txt:
                //听写作业
                Intent intent = new Intent();
                intent.setClass(this, StuDictationCheckActivity.class);
                startActivity(intent);
                break;
            case R.id.dictation_txt1:
                //自由练习
                Intent intent2 = new Intent();
                intent2.setClass(this, StuDictationFreedomActivity.class);
                startActivity(intent2);
                break;
            case R.id.dictation_layout:
                //积分排名
                SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(getApplicationContext());
                String personId = sharedPreferences.getString(getResources().getString(R.string.shared_key_id), "");
                // The ranking and detail URLs carry the student id and type 2000 as plain query
                // text. The rule URL uses the stored person type and ruleType 2000 instead. All
                // three go to IntegrationRankingActivity as extras, along with the two titles.
                String urlRanking = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?personId=" + personId + "&type=2000";
                String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?studentIntegralDetail&personId=" + personId + "&type=2000";
                String personType = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_person_type), "");
                String urlRule = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRuleInstructionAction.a?personType=" + personType + "&ruleType=2000";
                Intent dictationInteg = new Intent(this, IntegrationRankingActivity.class);
                dictationInteg.putExtra("titleDetail", "听写积分明细");
                dictationInteg.putExtra("titleRanking", "听写积分排名");
                dictationInteg.putExtra("urlRanking", urlRanking);//排名
                dictationInteg.putExtra("urlDetail", urlDetail);//明细
                dictationInteg.putExtra("urlRule", urlRule);//规则
                startActivity(dictationInteg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the homework, practice or ranking screens
        // fetches score and rank again.
        getTeacherIntegrationRanking();
        //听写未完成数量
        int number = CommonUtil.getSharedPreferences(getApplicationContext()).getInt(getResources().getString(R.string.shared_key_dictationNum), 0);
        if (number <= 0) {
            dictation_dictationNum.setVisibility(View.GONE);
        } else {
            dictation_dictationNum.setVisibility(View.VISIBLE);
            dictation_dictationNum.setText(number + "");
        }
        super.onResume();
    }
}
