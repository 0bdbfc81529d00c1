/*
 * Shows the other groups' submissions for one assignment and lets a student open one of them.
 * onCreate reads the assignment and group ids from the launching intent. Every onResume posts
 * those ids to the server and reloads the rows, so the list is fetched again each time the screen
 * comes back to the foreground. Replies fill one shared list that the adapter renders. Tapping a
 * row checks that row's submission state before the detail screen is started.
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
import com.briverix.reading.activity.practice.stu.check.adapter.OtherGroupWorkListAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.OtherGroupWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.OtherGroupWorkJBeans;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//其他小组作业
public class OtherGroupListActivity extends AppCompatActivity implements OnItemClickListener {

    /**
     * workId and groupId come only from intent extras, stay fixed for the activity's life, and are
     * sent as POST body parameters on every load.
     */
    private String workId;//作业id
    private String groupId;//分组id
    private String submitId;

    private RecyclerView otherGroupRecycler;
    private OtherGroupWorkListAdapter listAdapter;
    /**
     * Created once, then cleared and refilled in place, because the adapter keeps a reference to
     * this same list object; the adapter only sees a new reply because that object is updated.
     */
    private List<OtherGroupWorkBean> groupWorkBeans;//分组作业列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_group_list);

        workId = getIntent().getStringExtra("workId");
        groupId = getIntent().getStringExtra("groupId");
        submitId = getIntent().getStringExtra("submitId");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onCreate, so loading here covers the first display as well as every
        // return from the detail screen.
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

        otherGroupRecycler = ((RecyclerView) findViewById(R.id.other_group_recycler));
    }

    //获取数据数据
    private void getData() {
        String httdpUrl = APIUtils.getPracticeOtherGroupListStu(getApplicationContext());
        RequestParams params = new RequestParams(httdpUrl);
        params.addBodyParameter("groupId", groupId);
        params.addBodyParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("其他分组作业列表------" + result);
                OtherGroupWorkJBeans workJBeans = JsonUtils.jsonToJavaBean(result, OtherGroupWorkJBeans.class);
                // The status is compared as a string, so any other value, including a missing one,
                // goes to the alert branch with the server's message.
                if (TextUtils.equals("200", workJBeans.code)) {
                    if (groupWorkBeans == null) {
                        groupWorkBeans = new ArrayList<>();
                    }
                    groupWorkBeans.clear();
                    groupWorkBeans.addAll(workJBeans.getData());

                    // The adapter is built on the first successful reply only; later replies just
                    // notify it, since the list it holds was refilled in place.
                    if (listAdapter == null) {
                        listAdapter = new OtherGroupWorkListAdapter(groupWorkBeans, OtherGroupListActivity.this);
                        listAdapter.setItemClickListener(OtherGroupListActivity.this);
                        otherGroupRecycler.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(OtherGroupListActivity.this, workJBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a fixed alert and leaves the rows already shown as they
                // were.
                AlerterUtils.showAlerter(OtherGroupListActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Only taps reported for the row layout are handled; any other view id falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.layout_item: //item的点击事件
                // position indexes the same list the adapter renders, so it picks the tapped row.
                OtherGroupWorkBean workBean = groupWorkBeans.get(position);
                // A row with no submit time means that group has not submitted, and a row whose
                // informed flag is "1" is blocked; only a row passing both checks opens the detail
                // screen with its own task id and submit id.
                if (TextUtils.isEmpty(workBean.getSubmitTime())) {
                    AlerterUtils.showAlerter(OtherGroupListActivity.this, "此小组未完成作业", "", R.color.red);
                } else {
                    if(TextUtils.equals("1", workBean.getIsInformed())) {
                        AlerterUtils.showAlerter(OtherGroupListActivity.this, "此作业被举报", "", R.color.red);
                    }else {
                        Intent intent = new Intent(OtherGroupListActivity.this, StuGroupWorkOtherDetailActivity.class);
                        intent.putExtra("taskId", workBean.getTaskId());
                        intent.putExtra("submitId", workBean.getSubmitId());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

}
