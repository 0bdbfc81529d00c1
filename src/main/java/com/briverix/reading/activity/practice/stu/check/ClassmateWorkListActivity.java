/*
 * Lists classmates' submissions for one homework, identified by the workId extra, and opens a
 * chosen submission's detail. The list is fetched with an xUtils POST each time the activity
 * resumes. The first successful reply builds the adapter, and later replies refill the same list.
 * Item clicks come back to this activity through the adapter's click listener and are checked
 * against submit time and a report flag before navigating.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.adapter.ClassmateListAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.ClassmateWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.ClassmateWorkListJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ClassmateWorkListActivity extends AppCompatActivity implements OnItemClickListener{


    private RecyclerView recyclerView;
    /**
     * Read once in onCreate from the launching intent and sent as-is in every request; null if the
     * extra was not supplied.
     */
    private String workId;
    /**
     * Set from the first successful reply and kept as the same object afterwards; later replies
     * clear and refill it.
     */
    private List<ClassmateWorkBean> classmateWorkBeans;
    private ClassmateListAdapter classmateListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmate_work_list);
        workId = getIntent().getStringExtra("workId");
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the user comes back, for
        // example from a submission detail.
        getData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    //获取数据
    private void getData() {
        String url = APIUtils.getPracticeCheckClassmateWorkListStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // The request carries both the current person's id and the homework id.
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("同学作业列表------" + result);
                ClassmateWorkListJBeans classmateWorkListJBeans = JsonUtils.jsonToJavaBean(result, ClassmateWorkListJBeans.class);
                // Only the string code "200" counts as success; any other code shows the server's
                // msg in a red alert.
                if (TextUtils.equals("200", classmateWorkListJBeans.code)) {
                    // First load: the adapter is built on the returned list, and this activity is
                    // registered as its item listener before it is attached.
                    if (classmateListAdapter == null) {
                        classmateWorkBeans = classmateWorkListJBeans.getData();
                        classmateListAdapter = new ClassmateListAdapter(classmateWorkBeans, getApplicationContext());
                        classmateListAdapter.setClickListener(ClassmateWorkListActivity.this);
                        recyclerView.setAdapter(classmateListAdapter);
                    } else {
                        // Later loads reuse the list object the adapter was built with, replacing
                        // its contents in place before notifyDataSetChanged, instead of creating a
                        // new adapter.
                        classmateWorkBeans.clear();
                        classmateWorkBeans.addAll(classmateWorkListJBeans.getData());
                        classmateListAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(ClassmateWorkListActivity.this, classmateWorkListJBeans.msg, "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures show a generic server-error alert; the list already on screen
                // is left unchanged.
                AlerterUtils.showAlerter(ClassmateWorkListActivity.this, "服务器异常", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //item点击
    @Override
    public void onItemClick(View view, int position, long id) {
        // The position indexes the list loaded by getData, in the order the server returned it.
        ClassmateWorkBean classmateWorkBean = classmateWorkBeans.get(position);
        // An empty or null submit time means the classmate has not submitted yet, so nothing
        // opens.
        if (TextUtils.isEmpty(classmateWorkBean.getSubmitTime())){
            AlerterUtils.showAlerter(this,"作业未完成","",R.color.red);
        }else {
            // An isInformed value of "1" marks a reported submission, which cannot be viewed.
            if (TextUtils.equals("1",classmateWorkBean.getIsInformed())){
                AlerterUtils.showAlerter(this,"作业被举报,不能查看","",R.color.red);
            }else {
                // The detail screen receives the submission id, and the student's name under the
                // key workname.
                Intent intent = new Intent(this, OnePersonWorkDetailActivity.class);
                intent.putExtra("submitId",classmateWorkBean.getSubmitId());
                intent.putExtra("workname",classmateWorkBean.getStuName());
                startActivity(intent);
            }
        }
    }
}
