/*
 * Shows a teacher a paged list of reported work fetched from the server, with pull-to-refresh and
 * load-more through BGARefreshLayout. Paging uses a cursor made of submitTime and informState,
 * taken from the last loaded row. onResume and refresh clear the cursor to ask for the first page,
 * while load-more reuses it. getWarningList posts the cursor, then replaces or appends the
 * returned rows. The adapter is created on the first successful response and only notified
 * afterwards. Tapping a row opens ReportWorkDetailActivity with that row's submitId.
 */
package com.briverix.reading.activity.practice.tea.report;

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
import com.briverix.reading.activity.practice.tea.check.adapter.WarningWorkAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.WarningWorkBean;
import com.briverix.reading.activity.practice.tea.check.bean.WarningWorkJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckReportActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView listview;
    private BGARefreshLayout mRefreshLayout;
    private List<WarningWorkBean> workBeanList;
    private WarningWorkAdapter warningWorkAdapter;//适配器
    private String submitTime;//下载更多需要的一个参数
    private String informState;//下载更多需要的一个参数
    /**
     * Set from every successful response; while true, load-more requests are refused.
     */
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_report);
        initView();
        initRefreshLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the cursor on each return to the screen makes the next request a first-page
        // load, which replaces the rows instead of appending.
        submitTime = null;
        informState = null;
        getWarningList();
    }

    //初始化试图
    private void initView() {
        //初始化ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置返回按钮
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

        listview = (ListView) findViewById(R.id.report_work_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CheckReportActivity.this, ReportWorkDetailActivity.class);
                // Reads the same list the adapter displays, so the tapped position maps straight
                // to its bean.
                intent.putExtra("submitId", workBeanList.get(position).getSubmitId());
                startActivity(intent);
            }
        });
    }

    //初始化刷新控件
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.report_work_refresh);
        mRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer that onBGARefreshLayoutBeginLoadingMore
        // drives.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        mRefreshLayout.setCustomHeaderView(null, false);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        submitTime = null;
        informState = null;
        getWarningList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout that no load started, so once the last page is reached
        // no further requests are sent.
        if (lastPage)
            return false;
        // The cursor is left as it is, so the request continues after the last loaded row.
        getWarningList();
        return true;
    }

    private void getWarningList() {
        String url = APIUtils.getPracticeReportWorkListTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("submitTime", submitTime);
        params.addBodyParameter("informState", informState);
        // Captured as a final local so the callback decides replace-or-append for this request,
        // even if another response has updated submitTime by then.
        final boolean firstPage = submitTime == null;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("举报作业列表-----"+result);
                WarningWorkJBeans workJBeans = JsonUtils.jsonToJavaBean(result, WarningWorkJBeans.class);
                // Only code "200" counts as success. Any other code shows the server's msg in a
                // red alert and leaves the list and cursor unchanged.
                if (TextUtils.equals("200", workJBeans.code)) {
                    if (workBeanList == null) {
                        // The first response's list object becomes the adapter's backing list, so
                        // later clear and addAll calls on it change what the adapter shows.
                        workBeanList = workJBeans.getData().getContent();
                    } else {
                        // The cursor is read when the request is sent. Null means a first-page
                        // load, so the old rows are dropped.
                        if (firstPage)
                            workBeanList.clear();
                        workBeanList.addAll(workJBeans.getData().getContent());
                    }
                    lastPage = workJBeans.getData().getLast();
                    // With no rows, the cursor keeps its previous value, which after a first-page
                    // load is still null.
                    if (workBeanList != null && workBeanList.size() > 0) {
                        // The cursor comes from the last row after merging. For example, if the
                        // rows end with submitTime T and informState 2, the next load-more sends T
                        // and "2". Appending "" turns informState into a string whatever its type.
                        submitTime = workBeanList.get(workBeanList.size() - 1).getSubmitTime();
                        informState = workBeanList.get(workBeanList.size() - 1).getInformState() + "";
                    }
                    // The adapter is set only once; later loads just notify it, so the ListView
                    // keeps its scroll position while pages are appended.
                    if (warningWorkAdapter == null) {
                        warningWorkAdapter = new WarningWorkAdapter(workBeanList, getApplicationContext());
                        listview.setAdapter(warningWorkAdapter);
                    } else {
                        warningWorkAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(CheckReportActivity.this, workJBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a generic server-error alert and leaves the list and
                // cursor unchanged.
                AlerterUtils.showAlerter(CheckReportActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are ended because this one request path serves refresh,
                // load-more and onResume loads alike, and onFinished follows success, error and
                // cancel.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
            }
        });
    }
}
