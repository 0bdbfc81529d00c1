/*
 * Lists the student's unfinished assignments in pages, links to the finished-work screen, and
 * opens the matching detail screen when a row is tapped. getData posts the person id with a
 * createTime cursor. A null cursor loads the first page and replaces the rows, a non-null one
 * appends the next page, and each accepted reply advances the cursor to the last row's createTime.
 * onResume and pull-to-refresh clear the cursor, while load-more keeps it until the server reports
 * the last page. Each request remembers the cursor it sent, and its reply is applied only while
 * the current cursor still equals that value.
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
import com.briverix.reading.activity.practice.stu.check.adapter.UnfinishWorkAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishWorkListJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

//查看作业
public class StuCheckWorkActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private UnfinishWorkAdapter unfinishWorkAdapter;
    private ListView listview;

    /**
     * Adopted from the first accepted reply and then only cleared or appended to, because the
     * adapter is built on this same list object.
     */
    private List<UnfinishWorkBean> workBeans;//作业列表

    /**
     * Null requests the first page; otherwise it holds the createTime of the last loaded row.
     * getData also compares against it to recognise replies that no longer apply.
     */
    private String createTime;//传入的时间参数
    /**
     * Set from every accepted reply, so a refresh whose first page is not final turns load-more
     * back on.
     */
    private boolean lastPage = false;//是否到达了最后一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_check_work);

        initView();
        initRefreshLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the cursor makes each return from a detail screen or the finished-work screen
        // reload the first page.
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

        findViewById(R.id.practice_stu_finish_work_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StuCheckWorkActivity.this, StuCheckFinishWorkActivity.class);
                startActivity(intent);
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A work subject of 9603002 routes to the group task screen and any other value to
                // the single-person screen; both receive the row's work id and submit id.
                if (workBeans.get(position).getWorkSubject() == 9603002) {//如果是小组作业
                    Intent intent = new Intent(StuCheckWorkActivity.this, StuGroupWorkHasTaskActivity.class);
                    intent.putExtra("workId", workBeans.get(position).getWorkId());
                    intent.putExtra("submitId", workBeans.get(position).getSubmitId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StuCheckWorkActivity.this, OnePersonWorkUnFinishActivity.class);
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

    //获取未完成作业列表
    private void getData() {
        String httpUrl = APIUtils.getPracticeUnfinishWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(httpUrl);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("createTime", createTime);
        // Captured before posting because the field changes when another reply is applied or a
        // refresh resets it.
        final String requestTime = createTime;
        System.out.println("personId------"+CommonUtil.getPersonId(getApplicationContext()));
        //获取我的作业列表
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生未完成作业------" + result);
                // A reply whose cursor no longer matches belongs to a request that was superseded.
                if (!TextUtils.equals(requestTime, createTime)) {
                    // Example: a load-more sends cursor T10, then a pull-to-refresh resets
                    // createTime to null; the load-more reply has requestTime T10, which no longer
                    // equals null, so it is dropped. If two first-page requests both send null,
                    // the first reply with rows moves the cursor off null, so the later reply no
                    // longer matches and is skipped.
                    return;
                }
                UnfinishWorkListJBeans listJBeans = JsonUtils.jsonToJavaBean(result, UnfinishWorkListJBeans.class);
                if (TextUtils.equals("200", listJBeans.code)) {
                    if (workBeans == null) {
                        workBeans = listJBeans.getData().getContent();
                    } else {
                        // With the cursor at null this is a first-page reply, so old rows are
                        // cleared before the new ones are added. With cursor T10 the new rows go
                        // after the existing ones.
                        if (createTime == null)
                            workBeans.clear();
                        workBeans.addAll(listJBeans.getData().getContent());
                    }

                    lastPage = listJBeans.getData().getLast();
                    if (workBeans != null && workBeans.size() > 0) {
                        // The last row's createTime becomes the next request's cursor; an empty
                        // list leaves the cursor where it was.
                        createTime = workBeans.get(workBeans.size() - 1).getCreateTime();
                    }

                    // Built on the first accepted reply only; later replies just notify it, since
                    // the list it renders was changed in place.
                    if (unfinishWorkAdapter == null) {
                        unfinishWorkAdapter = new UnfinishWorkAdapter(workBeans, getApplicationContext());
                        listview.setAdapter(unfinishWorkAdapter);
                    } else {
                        unfinishWorkAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(StuCheckWorkActivity.this, listJBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                // A failed request shows a fixed alert and keeps the rows and cursor unchanged.
                AlerterUtils.showAlerter(StuCheckWorkActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so both indicators stop however the
                // request ends.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
            }
        });
    }

}
