/*
 * Shows the teacher a ranking of groups for one work item, plus a link to the points rules.
 * onCreate reads workId from the intent, initView wires the back button and the rules text, then
 * getRankingData posts workId with the current person id. On code "200" the returned list goes to
 * a GroupRankingAdapter from the student-side package; any other code shows the server's msg.
 * Tapping the rules text opens OtherWebViewActivity with the rules page URL.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.adapter.GroupRankingAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.GroupRankingBean;
import com.briverix.reading.activity.practice.stu.check.bean.GroupRankingJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.webView.OtherWebViewActivity;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：教师-分组排行榜
 */
public class GroupRankingActivity extends AppCompatActivity {

    /**
     * Taken from the "workId" intent extra; null if the caller did not set it.
     */
    private String workId;
    private RecyclerView groupRankingRecycler;
    private GroupRankingAdapter rankingAdapter;
    /**
     * Replaced by each successful load with the list from the response.
     */
    private List<GroupRankingBean> rankingBeans;
    private TextView rankingRuleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_ranking);
        workId = getIntent().getStringExtra("workId");
        initView();
        getRankingData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        groupRankingRecycler = (RecyclerView) findViewById(R.id.group_ranking_recycler);
        // The rules link is a plain TextView acting as a button.
        rankingRuleTxt = (TextView) findViewById(R.id.ranking_rule);
        rankingRuleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupRankingActivity.this, OtherWebViewActivity.class);
                // OtherWebViewActivity receives the page under the extra key "url"; the address
                // comes from APIUtils for the current context.
                intent.putExtra("url", APIUtils.getPracticeIntegralRuleTea(getApplicationContext()));
                startActivity(intent);

            }
        });

    }

    /**
     * Fetches the group ranking for workId and shows it, or alerts with the server's message.
     */
    private void getRankingData() {
        String url = APIUtils.getPracticeGroupWorkRankingTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        // personId identifies the requesting teacher to the server.
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("分组排行榜-----"+result);
                GroupRankingJBeans jBeans = JsonUtils.jsonToJavaBean(result, GroupRankingJBeans.class);
                // Only the exact string "200" counts as success; any other code goes to the alert.
                if (TextUtils.equals("200", jBeans.code)) {
                    rankingBeans = jBeans.getData();
                    // getRankingData is called only from onCreate here, so the first load creates
                    // and sets the adapter; the else branch reuses it if the method is called
                    // again.
                    if (rankingAdapter == null) {
                        rankingAdapter = new GroupRankingAdapter(rankingBeans, GroupRankingActivity.this);
                        groupRankingRecycler.setAdapter(rankingAdapter);
                    }else {
                        rankingAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The server's msg is shown in a red alert.
                    AlerterUtils.showAlerter(GroupRankingActivity.this, jBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parsing errors show a fixed server-error alert rather than any
                // response text.
                AlerterUtils.showAlerter(GroupRankingActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
