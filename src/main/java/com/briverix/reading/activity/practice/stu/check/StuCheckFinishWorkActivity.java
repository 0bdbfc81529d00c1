/*
 * Lists the student's finished assignments in pages and opens the matching detail screen on tap.
 * getData posts the person id plus a createTime cursor. A null cursor asks for the first page and
 * replaces the rows, while a non-null one appends the next page, and each accepted reply moves the
 * cursor to the last row's createTime. onResume and pull-to-refresh reset the cursor, and
 * load-more keeps it until the server marks the last page. A sequence counter lets only the newest
 * request's reply change the list, the cursor or the last-page flag.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.adapter.FinishedWorkAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.FinishedWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.FinishedWorkListJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

//我已经完成的作业
public class StuCheckFinishWorkActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private ListView listView;
    private FinishedWorkAdapter workAdapter;

    /**
     * Adopted from the first accepted reply and afterwards only cleared or appended to, so the
     * adapter built on it keeps seeing the same object.
     */
    private List<FinishedWorkBean> workBeans;

    /**
     * Paging cursor: null requests the first page. After each accepted reply it holds the
     * createTime of the last loaded row, which the next load-more sends back.
     */
    private String createTime;//传入的时间参数
    /**
     * Set from every accepted reply; while it is true, load-more is refused until a refresh brings
     * a reply that clears it.
     */
    private boolean lastPage = false;//是否到达了最后一页
    /**
     * Incremented by each getData call. A reply is applied only if the number captured for its
     * request still equals this value, so a reply from a request overtaken by a newer one is
     * ignored.
     */
    private int requestSeq;//最近一次请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_check_finish_work);

        initView();
        initRefreshLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting the cursor makes every return to this screen reload from the first page
        // instead of appending to the old rows.
        createTime = null;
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

        listView = (ListView) findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A work subject of 9603002 opens the group detail screen with only the work id;
                // every other value opens the single-person screen with the work id and submit id.
                if (workBeans.get(position).getWorkSubject() == 9603002) {//如果是小组作业
                    Intent intent = new Intent(StuCheckFinishWorkActivity.this, StuGroupWorkFinishDetailActivity.class);
                    intent.putExtra("workId", workBeans.get(position).getWorkId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StuCheckFinishWorkActivity.this, OnePersonWorkFinishActivity.class);
                    intent.putExtra("workId", workBeans.get(position).getWorkId());
                    intent.putExtra("submitId", workBeans.get(position).getSubmitId());
                    startActivity(intent);
                }
            }
        });
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        mRefreshLayout.setCustomHeaderView(null, false);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        createTime = null;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false reports that no load began, so nothing is requested past the last page.
        if (lastPage) {//如果到了最后一页
            return false;
        } else {
            getData();
            return true;
        }
    }

    //获取已完成作业列表
    private void getData() {
        // Example: load-more starts request 3, then a pull-to-refresh starts request 4 before 3
        // answers. When 3's reply arrives, seq is 3 and requestSeq is 4, so it is dropped and
        // cannot append an old page to the refreshed list.
        final int seq = ++requestSeq;
        String httpUrl = APIUtils.getPracticeFinishWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(httpUrl);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("createTime", createTime);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (seq != requestSeq) {
                    return;
                }
                System.out.println("学生已完成作业------" + result);
                FinishedWorkListJBeans listJBeans = JsonUtils.jsonToJavaBean(result, FinishedWorkListJBeans.class);
                if (TextUtils.equals("200", listJBeans.code)) {
                    if (workBeans == null) {
                        workBeans = listJBeans.getData().getContent();
                    } else {
                        // createTime still holds the cursor this request sent. Null means a
                        // first-page reply, which replaces the rows; a non-null cursor means a
                        // following page, which is appended.
                        if (createTime == null)
                            workBeans.clear();
                        workBeans.addAll(listJBeans.getData().getContent());
                    }

                    lastPage = listJBeans.getData().getLast();
                    if (workBeans != null && workBeans.size() > 0) {
                        // Example: a first page of 10 rows sets the cursor to row 10's createTime,
                        // and the next load-more sends it and appends what comes back. A reply
                        // that leaves the list empty does not move the cursor.
                        createTime = workBeans.get(workBeans.size() - 1).getCreateTime();
                    }
                    if (workAdapter == null) {
                        workAdapter = new FinishedWorkAdapter(workBeans, getApplicationContext());
                        listView.setAdapter(workAdapter);
                    } else {
                        workAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(StuCheckFinishWorkActivity.this, listJBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                AlerterUtils.showAlerter(StuCheckFinishWorkActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so both the refresh header and the
                // load-more footer stop however the request ends.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
            }
        });
    }

}
