/*
 * Home screen of the dictation helper for a teacher. onCreate binds the views and sets fixed
 * labels. Every onResume sends a GET for the signed-in person's dictation score and rank (type
 * 2000) and writes the result into two text views. onClick sends each tap to another screen, and
 * the integration panel passes titles and three server URLs to the ranking screen. The person id
 * comes from shared preferences under shared_key_id and defaults to an empty string, which is
 * still sent.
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
import com.briverix.reading.activity.integration.bean.IntegrationBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.record.wicess.record.RecordXFActivity;

/**
 * 听写助手主页面
 */
public class Activity_TX extends Activity implements View.OnClickListener {

    /**
     * dictation_bz and dictation_ck only get labels here, and taps are taken by dictation_tv and
     * dictation_tv1. dictation_bz_ly only gets a label, while dictation_ly only gets a click
     * listener.
     */
    private TextView dictation_bz, dictation_ck, dictation_bz_ly, dictation_ly;

    private ImageView left_arrow;

    private LinearLayout dictation_layout;

    /**
     * dictation_integration and dictation_ranking are filled only by a successful ranking
     * response; otherwise they keep whatever the layout shows.
     */
    private TextView dictation_ranking, dictation_integration;
    private TextView dictation_title;

    private TextView dictation_tv, dictation_tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictation_main_layout);

        initView();

    }

    /**
     * The request is sent on every resume, not just once in onCreate, so coming back from any
     * screen this activity opens fetches the score and rank again and shows a new progress dialog.
     */
    @Override
    protected void onResume() {
        // 获取老师积分排名
        getTeacherIntegrationRanking();
        super.onResume();
    }

    private void initView() {
        dictation_ly = (TextView) findViewById(R.id.dictation_ly);
        dictation_bz_ly = (TextView) findViewById(R.id.dictation_bz_ly);
        dictation_title = (TextView) findViewById(R.id.dictation_title);
        dictation_tv = (TextView) findViewById(R.id.dictation_tv);
        dictation_tv1 = (TextView) findViewById(R.id.dictation_tv1);
        dictation_bz = (TextView) findViewById(R.id.dictation_bz_tv);
        dictation_ck = (TextView) findViewById(R.id.dictation_ck_tv);
        dictation_title.setText("听写助手");
        dictation_bz.setText("布置作业");
        dictation_ck.setText("查看作业");
        dictation_bz_ly.setText("录词组");
        left_arrow = (ImageView) findViewById(R.id.left_arrow_image);

        dictation_layout = (LinearLayout) findViewById(R.id.dictation_layout);

        dictation_ranking = (TextView) findViewById(R.id.dictation_ranking);
        dictation_integration = (TextView) findViewById(R.id.dictation_integration);

        dictation_layout.setOnClickListener(this);

        dictation_tv.setOnClickListener(this);
        dictation_tv1.setOnClickListener(this);
        left_arrow.setOnClickListener(this);

        dictation_ly.setOnClickListener(this);
    }

    // 获取老师积分排名
    private void getTeacherIntegrationRanking() {
        // The dialog blocks outside touches but can be cancelled with back; cancelling does not
        // stop the request, and both callbacks dismiss it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String urlRanking_dictation = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/IntegralRankingAction.a?oneTeacherIntegralRanking";
        RequestParams paramsDictationR = new RequestParams();
        paramsDictationR.addQueryStringParameter("personId",
                CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        paramsDictationR.addQueryStringParameter("type", "2000"); // 听写
        // The current time in milliseconds gives every request a distinct query string, for
        // example time=1700000000000 on one call and a larger value on the next.
        paramsDictationR.addQueryStringParameter("time", System.currentTimeMillis() + "");
        HttpUtils httpUtilsDictation = new HttpUtils();
        // Only the socket read timeout is set, at 15 × 1000 = 15000 ms; a timeout arrives through
        // onFailure with the generic failure toast.
        httpUtilsDictation.configSoTimeout(15 * 1000);
        httpUtilsDictation.send(HttpRequest.HttpMethod.GET, urlRanking_dictation, paramsDictationR,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        programDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        programDialog.dismiss();
                        // A status of 0 is accepted alongside 200; any other status shows the
                        // server-error toast instead.
                        if (200 == response.statusCode || 0 == response.statusCode) {
                            // The bean is null-checked before use, so an unparsable body leaves
                            // the views unchanged with no message.
                            IntegrationBean bean = JsonUtils.jsonToJavaBeanOrNull(response.result, IntegrationBean.class);
                            System.out.println("积分排名----" + response.result);
                            // Only code "01" updates the views, for example myScore 35 and myRank
                            // 4 display as "35分" and "第4名"; other codes are ignored silently.
                            if (bean != null && "01".equals(bean.code)) {
                                // 听写
                                dictation_integration.setText(bean.myScore + "分");
                                dictation_ranking.setText("第" + bean.myRank + "名");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dictation_layout:// 积分排名点击事件
                // The id is read at tap time, so it reflects the current preferences rather than
                // the value used by the last resume request.
                String id = CommonUtil.getSharedPreferences(getApplicationContext()).getString(
                        getResources().getString(R.string.shared_key_id), "");

                String titleRanking = "听写积分排名";
                String titleDetail = "听写积分明细";

                // The ranking and detail URLs carry personId and type=2000 in the query string,
                // matching the parameters of the resume request.
                String urlRanking = CommonUrl.getStudyBaseUrl(getApplicationContext())
                        + "/IntegralRankingAction.a?teacherIntegralRanking&personId=" + id
                        + "&type=2000";
                String urlDetail = CommonUrl.getStudyBaseUrl(getApplicationContext())
                        + "/IntegralRankingAction.a?teacherIntegralDetail&personId=" + id
                        + "&type=2000";
                // The rule URL uses personType from preferences and ruleType; the int 2000
                // concatenates as "2000", the same text used in the other URLs.
                String urlRule = CommonUrl.getStudyBaseUrl(getApplicationContext())
                        + "/IntegralRuleInstructionAction.a?personType="
                        + CommonUtil.getSharedPreferences(getApplicationContext())
                        .getString(getResources().getString(R.string.shared_key_person_type), "")
                        + "&ruleType=" + 2000;
                // IntegrationRankingActivity receives two titles and three URLs as string extras
                // under the keys titleDetail, titleRanking, urlRanking, urlDetail and urlRule.
                Intent intentRanking = new Intent(Activity_TX.this,
                        IntegrationRankingActivity.class);
                intentRanking.putExtra("titleDetail", titleDetail);
                intentRanking.putExtra("titleRanking", titleRanking);
                intentRanking.putExtra("urlRanking", urlRanking);
                intentRanking.putExtra("urlDetail", urlDetail);
                intentRanking.putExtra("urlRule", urlRule);
                startActivity(intentRanking);

                break;
            case R.id.dictation_tv://布置作业
                Intent intent = new Intent();
                intent.setClass(Activity_TX.this, Dictation_BZ.class);
                startActivity(intent);
                break;
            case R.id.dictation_tv1://查看作业事件
                Intent in = new Intent();
                in.setClass(Activity_TX.this, TeaDictationCheckActivity.class);
                startActivity(in);
                break;
            // The back arrow finishes this screen and returns to the previous one.
            case R.id.left_arrow_image:
                finish();
                break;
            case R.id.dictation_ly:// 录词组
                startActivity(new Intent(Activity_TX.this, RecordXFActivity.class));
                break;
            default:
                break;
        }
    }

}
