/*
 * Loads and shows the redo-work rows for the id passed in the launching Intent, using the passed
 * name in the title. A POST with that id and role "s" fills redoWorkBeans, which the adapter
 * displays and the click handler indexes by adapter position. Tapping a row's play image plays the
 * student's recording. Tapping the reply text plays the teacher's reply and then posts a
 * read-state update; its success callback lowers the stored unread-reply count and marks the row
 * read. The adapter is told whether the rows are the user's own by comparing the passed personId
 * with the stored one.
 */
package com.briverix.reading.activity.analysis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.StuRedoWorkAdapter;
import com.briverix.reading.activity.analysis.bean.RedoWorkBean;
import com.briverix.reading.activity.analysis.bean.RedoWorkJBeans;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @description 学生重做列表
 */
public class StuRedoWorkListActivity extends AppCompatActivity implements OnItemClickListener {
    private String id;
    private String name;
    /**
     * Compared with the stored person id when the adapter is first built, to set its own-work
     * flag.
     */
    private String personId;
    private TextView redoTitleTxt;
    private RecyclerView redoWorkRecycler;

    /**
     * Null until the first successful list response. Item clicks and the read-state callback both
     * index into it by adapter position.
     */
    private List<RedoWorkBean> redoWorkBeans;
    /**
     * Built on the first successful response. On later successes the adapter is only notified, not
     * rebuilt.
     */
    private StuRedoWorkAdapter redoWorkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_redo_work_list);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        personId = intent.getStringExtra("personId");

        // initView must find the recycler before the response callback calls setAdapter on it.
        initView();
        getRequestData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        redoTitleTxt = (TextView) findViewById(R.id.redo_title_txt);
        // String concatenation turns a missing "name" extra into the text "null的作业".
        redoTitleTxt.setText(name + "的作业");

        redoWorkRecycler = (RecyclerView) findViewById(R.id.redo_work_recycler);
    }

    /**
     * 请求数据
     */
    private void getRequestData() {
        String url = APIUtils.getStuRedoWorkList(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // Sends the intent's id, plus the fixed role value "s", as form body parameters.
        params.addBodyParameter("id", id);
        params.addBodyParameter("role", "s");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生重做列表---" + result);

                RedoWorkJBeans redoWorkBean = JsonUtils.jsonToJavaBean(result, RedoWorkJBeans.class);
                // Only code "01" counts as success. Any other code shows the red "服务器返回错误" alert,
                // while a transport failure goes to onError and shows "服务器错误".
                if (TextUtils.equals("01", redoWorkBean.code)) {
                    redoWorkBeans = redoWorkBean.getContent();

                    if (redoWorkAdapter == null) {
                        // On the first success, the adapter gets the list and the own-work flag,
                        // this activity becomes its click listener, and it is attached to the
                        // recycler.
                        redoWorkAdapter = new StuRedoWorkAdapter(redoWorkBeans, StuRedoWorkListActivity.this);
                        //是否是自己的作业
                        redoWorkAdapter.setisMyselfWork(TextUtils.equals(personId, CommonUtil.getPersonId(getApplicationContext())));
                        redoWorkAdapter.setOnItemViewListener(StuRedoWorkListActivity.this);
                        redoWorkRecycler.setAdapter(redoWorkAdapter);
                    } else {
                        redoWorkAdapter.notifyDataSetChanged();
                    }

                } else {
                    AlerterUtils.showAlerter(StuRedoWorkListActivity.this, "服务器返回错误", "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(StuRedoWorkListActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 设置老师回复读状态
     */
    private void setReplyState(String id, final int position) {
        // Posts the reply row's id with role "s". position must point at the same row in
        // redoWorkBeans, since the callback reads and updates that entry.
        String url = APIUtils.setReadState(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", id);
        params.addBodyParameter("role", "s");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("未读状态----" + result);
                int analysisReplyNum = CommonUtil.getAnalysisReplyNum(getApplicationContext());
                // The stored unread-reply count drops by one per successful call for a reply not yet
                // marked read, and is written only when positive, so it never goes below zero: 3 becomes 2, 0 stays 0.
                if (redoWorkBeans.get(position).getIsReaded() != 1 && analysisReplyNum > 0) {
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
                    //解析回复消息数量
                    String key = getResources().getString(R.string.shared_key_analysisReplyNum);
                    editor.putInt(key, analysisReplyNum - 1).commit();
                }

                // The row is marked read whatever the response body says. A later tap on the same
                // reply therefore skips the decrement above, but it still sends the request.
                redoWorkBeans.get(position).setIsReaded(1);
                redoWorkAdapter.notifyDataSetChanged();
            }

            // On failure nothing changes, so the row stays unread and the stored count is
            // untouched.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Dispatches on the tapped child view's id, and any other id does nothing. Both cases
        // build the audio URL by appending the row's relative path to the study file base URL.
        switch (view.getId()) {
            case R.id.redo_play_img:
                PlayMp3Utils.getInstance()
                        .init(this, redoWorkRecycler)
                        .playMP3(CommonUrl.getStudyFileUrl(getApplicationContext()) + redoWorkBeans.get(position).getStuRecordUrl());
                break;
            case R.id.redo_reply_play_txt:
                PlayMp3Utils.getInstance()
                        .init(this, redoWorkRecycler)
                        .playMP3(CommonUrl.getStudyFileUrl(getApplicationContext()) + redoWorkBeans.get(position).getTeaReplyUrl());
                // Runs on every tap of the reply text, after playback starts, whether or not the
                // row is already read.
                setReplyState(redoWorkBeans.get(position).getId(), position);
                break;
        }
    }
}
