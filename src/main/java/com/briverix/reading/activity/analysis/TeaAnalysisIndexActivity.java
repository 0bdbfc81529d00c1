/*
 * Teacher's exercise-analysis home screen. Its views are injected in onCreate, and on every resume
 * it reloads the teacher's own score and rank and refreshes the stored redo-count badge. The score
 * comes from a GET with the older xUtils HttpUtils, behind a progress dialog that is also kept in
 * loadingDialog so onDestroy can dismiss it. The public methods taking a View open other screens.
 * integration builds three server URLs from the stored person id and person type and hands them to
 * IntegrationRankingActivity as extras.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 * 习题分析主页(老师)
 * </p>
 *
 */
public class TeaAnalysisIndexActivity extends Activity {
    /**
     * Filled by x.view().inject in onCreate, and null before that call.
     */
    @ViewInject(R.id.analysis_ranking)/*班级排名*/
    private TextView analysis_ranking;
    @ViewInject(R.id.analysis_integration)/*我的积分*/
    private TextView analysis_integration;
    @ViewInject(R.id.analysis_redo_num_txt)/*重做数量*/
    private TextView analysis_redo_num_txt;
    /**
     * Holds the dialog from the most recent onResume. Each resume replaces it, and onDestroy
     * dismisses it if it is still showing.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_problem);
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from any opened screen shows a new dialog
        // and refreshes the score.
        getTeacherIntegrationRanking();
        int costNum = CommonUtil.getAnalysisRedoNum(this);
        // A stored count of zero hides the badge, and INVISIBLE keeps its layout space. Any other
        // value is shown as text, so 3 shows "3".
        if (costNum == 0) {
            analysis_redo_num_txt.setVisibility(View.INVISIBLE);
        } else {
            analysis_redo_num_txt.setVisibility(View.VISIBLE);
            analysis_redo_num_txt.setText(costNum + "");
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    // ------------------------------------------Onclick-------------------------------------------------------------------

    /**
     * 返回
     */
    public void callBack(View view) {
        finish();
    }

    /**
     * 积分统计
     */
    public void integration(View view) {
        // 我的id
        String personId = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
        // All three URLs use type or ruleType 1000. The ranking and detail URLs carry the stored
        // person id, while the rule URL carries the stored person type. A missing value becomes an
        // empty string, and no value is URL-encoded.
        String integrationRankingUrl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?teacherIntegralRanking&personId="
                + personId + "&type=1000";
        String integrationDetailUrl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?teacherIntegralDetail&personId="
                + personId + "&type=1000";
        String integrationRuleUrl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRuleInstructionAction.a?"
                + "personType="
                + CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_person_type), "")
                + "&ruleType=1000";
        // The target screen receives the two titles and three URLs as string extras under these
        // keys.
        Intent intent = new Intent(this, IntegrationRankingActivity.class);
        intent.putExtra("titleDetail", "解题分析积分明细");
        intent.putExtra("titleRanking", "解题分析积分排名");
        intent.putExtra("urlRanking", integrationRankingUrl);
        intent.putExtra("urlDetail", integrationDetailUrl);
        intent.putExtra("urlRule", integrationRuleUrl);
        startActivity(intent);
    }

    /**
     * 布置作业
     */
    public void makeHomework(View view) {
        startActivity(new Intent(this, TeaSettingAnalysisHomeworkActivity.class));
    }

    /**
     * 查看作业
     */
    public void lookHomework(View view) {
        startActivity(new Intent(this, TeaCheckArithHomeworkActivity.class));
    }

    /**
     * 获取教师自身积分(教师用)
     */
    private void getTeacherIntegrationRanking() {
        // The dialog can be dismissed with back but not by touching outside it. Dismissing it does
        // not cancel the request, and both callbacks dismiss it if it is still shown.
        final ProgressDialog programDialog = new ProgressDialog(this);
        // The dialog can be closed with back but not by touching outside it. Closing it does not
        // cancel the request.
        loadingDialog = programDialog;
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/IntegralRankingAction.a?oneTeacherIntegralRanking";
        RequestParams params = new RequestParams();
        // The stored person id is sent as a query parameter, empty if none is stored.
        params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
                .getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("type", "1000");
        // The current millisecond time is added, so no two requests have the same query.
        params.addQueryStringParameter("time", System.currentTimeMillis() + "");

        HttpUtils httpUtils = new HttpUtils();
        // Socket read timeout of 15 * 1000 = 15000 ms.
        httpUtils.configSoTimeout(15 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Both callbacks dismiss the dialog first if it is still showing, then
                        // report.
                        if (programDialog.isShowing()) {
                            programDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (programDialog.isShowing()) {
                            programDialog.dismiss();
                        }
                        // A status of 200 or 0 is treated as usable, and any other status shows
                        // "服务器异常".
                        if (200 != responseInfo.statusCode && 0 != responseInfo.statusCode) {
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            // 转换gson对象
                            IntegrationBean jsBean = gson.fromJson(responseInfo.result, IntegrationBean.class);
                            System.out.println("积分排名----" + responseInfo.result);
                            // Only code "01" updates the texts. For example, myScore 120 and
                            // myRank 3 show "120分" and "第3名".
                            if ("01".equals(jsBean.code)) {
                                analysis_integration.setText(jsBean.myScore + "分");
                                analysis_ranking.setText("第" + jsBean.myRank + "名");
                            }
                        }
                    }
                });
    }
}
