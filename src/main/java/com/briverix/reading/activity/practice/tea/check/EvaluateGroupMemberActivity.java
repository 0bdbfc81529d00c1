/*
 * Shows the members of one group for a teacher to score, then posts the scores back. onCreate
 * reads groupId and submitId from the launching intent, wires the toolbar and submit button, then
 * getGroupMemberData posts those ids with the current person id and, on code "200", hands the
 * returned list to a new adapter. The same list object is kept in membersBeans, and
 * submitmemberEvaluate serializes it into the submit payload, so whatever state it holds when
 * submit is tapped is what gets sent. A successful submit shows a toast and closes the screen.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.adapter.EvaluateGroupMemberAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.EvaluateGroupMembersJBeans;
import com.briverix.reading.activity.practice.tea.check.bean.EvaluateGroupMembersJson;
import com.briverix.reading.activity.practice.tea.check.bean.GroupMembersBean;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：老师端-提交-评价组成员
 */
public class EvaluateGroupMemberActivity extends AppCompatActivity {
    private RecyclerView groupMemberRecycler;
    private String groupId;
    private String submitId;
    /**
     * Assigned only when the load returns code "200"; the same object is given to the adapter and
     * later placed in the submit payload.
     */
    private List<GroupMembersBean> membersBeans;
    /**
     * Rebuilt from scratch on every submit tap, so nothing carries over between attempts.
     */
    private EvaluateGroupMembersJson json;
    private EvaluateGroupMemberAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_group_member);
        // getStringExtra yields null when the extra is absent, and that null is then sent as the
        // request parameter.
        groupId = getIntent().getStringExtra("groupId");
        submitId = getIntent().getStringExtra("submitId");
        initView();
        // Runs after initView because the success callback sets the adapter on
        // groupMemberRecycler, which initView assigns.
        getGroupMemberData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Submitting sends the current membersBeans list; the button does not wait for or check
        // the load.
        findViewById(R.id.group_member_submit_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitmemberEvaluate();
            }
        });
        groupMemberRecycler = (RecyclerView) findViewById(R.id.group_member_recycler);
    }

    /**
     * 获取组成员评分数据
     */
    private void getGroupMemberData() {
        String url = APIUtils.getPracticeGroupMemberScoreTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        // The request is scoped to the current person, read from CommonUtil, alongside the submit
        // and group ids.
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("groupId", groupId);
        // Asynchronous POST; the result arrives later in one of the callbacks below, not before
        // this method returns.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取组成员评分数据-------"+result);
                EvaluateGroupMembersJBeans jBeans = JsonUtils.jsonToJavaBean(result, EvaluateGroupMembersJBeans.class);
                // Success is a string compare against "200"; any other code, including null, falls
                // to the alert with the server's msg.
                if (TextUtils.equals("200", jBeans.code)) {
                    membersBeans = jBeans.getData();
                    // A new adapter is created on each successful load rather than refreshing an
                    // existing one.
                    memberAdapter = new EvaluateGroupMemberAdapter(membersBeans, EvaluateGroupMemberActivity.this);
                    groupMemberRecycler.setAdapter(memberAdapter);
                } else {
                    AlerterUtils.showAlerter(EvaluateGroupMemberActivity.this, jBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport or parse failures show a fixed server-error alert instead of the
                // server's msg.
                AlerterUtils.showAlerter(EvaluateGroupMemberActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 提交组成员评分数据
     */
    private void submitmemberEvaluate() {
        String url = APIUtils.getPracticeSubmitGroupMemberScoreTea(getApplicationContext());
        json = new EvaluateGroupMembersJson();
        json.setGroupId(groupId);
        json.setPersonId(CommonUtil.getPersonId(getApplicationContext()));
        json.setSubmitId(submitId);
        // The member list loaded earlier is sent back as stuList, together with the group, person
        // and submit ids.
        json.setStuList(membersBeans);
        String parJson = JsonUtils.JavaBeanToJson(json);
        System.out.println("parJson-------"+parJson);
        RequestParams params = new RequestParams(url);
        // The whole payload goes as one form field named "json", not as a raw JSON body.
        params.addBodyParameter("json", parJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("提交组成员评分数据-------"+result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // On code "200" the toast is shown and the activity finishes; otherwise it stays
                // open with the server's msg so the teacher can retry.
                if (TextUtils.equals("200", bean.code)) {
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    AlerterUtils.showAlerter(EvaluateGroupMemberActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(EvaluateGroupMemberActivity.this, "服务器错误", "", R.color.red);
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
