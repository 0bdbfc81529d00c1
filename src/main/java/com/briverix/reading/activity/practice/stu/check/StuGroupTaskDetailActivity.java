/*
 * Shows a group task detail screen for a student. It reads workId and taskId from the launching
 * Intent and wires the toolbar's navigation icon to finish the activity. It then posts both ids to
 * the group work task detail endpoint; the reply is only printed to standard output.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.util.APIUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StuGroupTaskDetailActivity extends AppCompatActivity {


    private String workId;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_group_task_detail);

        // Both ids are null when the Intent lacks these extras, and they are then posted as given.
        workId = getIntent().getStringExtra("workId");
        taskId = getIntent().getStringExtra("taskId");

        initView();
        getWorkData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuGroupTaskDetailActivity.this.finish();
            }
        });
    }

    private void getWorkData() {
        String url = APIUtils.getPracticeGroupWorkTaskDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId",workId);
        params.addBodyParameter("taskId",taskId);

        // The error, cancel and finish callbacks are empty, so a failed request leaves the screen
        // unchanged without any alert.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生分组任务作业详情------"+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
