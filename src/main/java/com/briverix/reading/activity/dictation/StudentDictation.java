/*
 * Lists the student's dictation assignments in two tabs, unfinished and finished. Each tab has its
 * own list, pull-to-refresh layout, page counter, last-page flag and adapter. onResume reloads
 * page 1 of the selected tab, and the first tab switch after a resume reloads the newly shown tab
 * once. Both fetch methods post to the server, append the returned page to that tab's list, and
 * create or notify its adapter; load-more advances the page counter and a failure steps it back.
 * Tapping an item opens StartDictation for unfinished work or CompletedDetail for finished work,
 * passing the item's id.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.adapter.CompleteAdapter;
import com.briverix.reading.adapter.CompletedAdapter;
import com.briverix.reading.bean.StuDictationFinishedBean;
import com.briverix.reading.bean.StuDictationUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class StudentDictation extends Activity {

    private ListView complete_list, completed_list;
    private ImageView left_fh;
    private TextView stu_title1_unfinished, stu_title1_finish;
    private Intent intent;
    /**
     * data backs the unfinished list and dataList backs the finished list. Each is created by the
     * first success reply and reused afterwards, so its adapter keeps pointing at the same list
     * object.
     */
    private List<StuWork> data, dataList;
    private CompletedAdapter finishedAdapter;
    private CompleteAdapter unfinishedAdapter;
    private Context context = StudentDictation.this;
    /**
     * Next page to request for each tab, starting at 1. Refresh resets it to 1, and load-more
     * increments it before fetching.
     */
    private int pageNoUnfinished = 1, pageNoFinished = 1;
    private BGARefreshLayout refresh_unfinished, refresh_finished;
    /**
     * Both start true, so load-more does nothing until a parsed reply reports that more pages
     * exist.
     */
    private boolean unfinishedIslast = true, finishedIslast = true;
    private static final int pageSize = 15;
    private ProgressDialog programDialog;
    /**
     * Set in onResume and cleared by the next tab switch, so only that first switch triggers a
     * reload.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        setContentView(R.layout.student_tx_layout);

        // Views and both refresh layouts are bound here, before onResume sends the first request.
        // That request's callback ends refreshing on both layouts, so both must already exist.
        initView();
        initRefreshLayoutUnfinished();
        initRefreshLayoutFinished();
    }

    private void initRefreshLayoutUnfinished() {
        // 获取刷新控件
        refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
        // 设置代理
        refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {

            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1, and the success callback then clears
                // data before adding the new page.
                pageNoUnfinished = 1;
                getUnfinishedWork();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false reports that no load was started, so nothing is requested past
                // the last page.
                if (unfinishedIslast) {
                    return false;
                } else {
                    pageNoUnfinished++;
                }

                getUnfinishedWork();
                return true;
            }

        });
        // 设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

        refresh_unfinished.setCustomHeaderView(null, false);
    }

    private void initRefreshLayoutFinished() {
        // 获取刷新控件
        refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
        // 设置代理
        refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {

            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Unlike the unfinished delegate, this one reloads only while the finished tab is
                // selected.
                if (stu_title1_finish.isSelected()) {
                    pageNoFinished = 1;
                    getfinishedWork();
                }

            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                if (finishedIslast) {
                    return false;
                } else {
                    pageNoFinished++;
                }
                getfinishedWork();
                return true;
            }

        });
        // 设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refresh_finished.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

        refresh_finished.setCustomHeaderView(null, false);
    }

    /**
     * One dialog is created on first use and shown again for every later request.
     */
    private void progressDialogShow() {
        if (programDialog == null) {
            // 等待对话框
            programDialog = new ProgressDialog(this);
            programDialog.setMessage("正在加载数据……");
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(true);
            programDialog.show();
        } else {
            programDialog.show();
        }

    }

    /**
     * Ends refreshing and loading on both layouts whichever request finished, so a reply for one
     * tab also stops the other tab's indicator.
     */
    private void progressDialogDismiss() {
        if (programDialog != null) {
            programDialog.dismiss();
        }
        refresh_unfinished.endLoadingMore();
        refresh_unfinished.endRefreshing();
        refresh_finished.endLoadingMore();
        refresh_finished.endRefreshing();
    }

    private void getUnfinishedWork() {
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?searchUnFinishedListByStu";

        // 参数
        RequestParams params = new RequestParams();
        // The student id comes from shared preferences. pageNo and pageSize (15) choose which
        // slice of the list the server returns.
        params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("type", "1");
        params.addQueryStringParameter("timestamp", "2014-01-0112:22:22");
        params.addQueryStringParameter("pageNo", pageNoUnfinished + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the increment made by load-more, so the failed page is requested again
                // next time; page 1 is never decremented.
                if (pageNoUnfinished > 1) {
                    pageNoUnfinished--;
                }
                progressDialogDismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The list is reset before the status and code are checked. A page-1 reply that
                // then fails to parse still leaves the list empty on screen.
                if (data == null) {
                    data = new ArrayList<StuWork>();
                } else if (pageNoUnfinished == 1) {
                    data.clear();
                    if (unfinishedAdapter != null) {
                        unfinishedAdapter.notifyDataSetChanged();
                    }
                }

                progressDialogDismiss();
                // Status 0 is accepted as well as 200.
                if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
                    System.out.println("未完成作业-----json-----" + responseInfo.result);
                    StuDictationUnfinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuDictationUnfinishedBean.class);

                    // Only a parsed bean with code "01" updates lastPage and appends rows;
                    // otherwise unfinishedIslast keeps its previous value.
                    if (bean != null && "01".equals(bean.code)) {
                        // 数据转换
                        unfinishedIslast = bean.content.unfinish.lastPage;
                        data.addAll(bean.content.unfinish.pageElements);

                        // The adapter is built once around data. Later pages only need
                        // notifyDataSetChanged because data stays the same list object.
                        if (unfinishedAdapter == null) {
                            unfinishedAdapter = new CompleteAdapter(context.getApplicationContext(), data);
                            complete_list.setAdapter(unfinishedAdapter);
                        } else {
                            unfinishedAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        });
    }

    /**
     * Mirrors getUnfinishedWork for the finished endpoint, using dataList, pageNoFinished,
     * finishedIslast and finishedAdapter in place of their unfinished counterparts.
     */
    private void getfinishedWork() {
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?searchFinishedListByStu";

        // 参数
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("type", "1");
        params.addQueryStringParameter("timestamp", "2014-01-0112:22:22");
        params.addQueryStringParameter("pageNo", pageNoFinished + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNoFinished > 1) {
                    pageNoFinished--;
                }
                progressDialogDismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (dataList == null) {
                    dataList = new ArrayList<StuWork>();
                } else if (pageNoFinished == 1) {
                    dataList.clear();
                    if (finishedAdapter != null) {
                        finishedAdapter.notifyDataSetChanged();
                    }
                }

                progressDialogDismiss();
                if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
                    System.out.println("完成作业-----json-----" + responseInfo.result);
                    StuDictationFinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuDictationFinishedBean.class);

                    if (bean != null && "01".equals(bean.code)) {
                        // 数据转换
                        finishedIslast = bean.content.finish.lastPage;
                        dataList.addAll(bean.content.finish.pageElements);

                        if (finishedAdapter == null) {
                            // The finished adapter gets the activity context, while the unfinished
                            // one gets the application context.
                            finishedAdapter = new CompletedAdapter(context, dataList);
                            completed_list.setAdapter(finishedAdapter);
                        } else {
                            finishedAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        });
    }

    @Override
    protected void onResume() {
        // Marks the hidden tab as needing a reload on the next switch. For example, on first
        // launch onResume loads unfinished; tapping the finished tab clears isRefresh and loads
        // finished; tapping back to unfinished does not reload.
        isRefresh = true;
        // initView and the click handlers keep exactly one tab selected, so exactly one of the two
        // branches below runs and ends the dialog.
        progressDialogShow();
        if (stu_title1_finish.isSelected()) {
            pageNoFinished = 1;
            getfinishedWork();
        }

        if (stu_title1_unfinished.isSelected()) {
            pageNoUnfinished = 1;
            getUnfinishedWork();
        }

        super.onResume();
    }

    private void initView() {

        stu_title1_unfinished = (TextView) findViewById(R.id.stu_title1_unfinished);
        stu_title1_finish = (TextView) findViewById(R.id.stu_title1_finish);

        left_fh = (ImageView) findViewById(R.id.left_fh_iv);

        complete_list = (ListView) findViewById(R.id.complete_list);
        completed_list = (ListView) findViewById(R.id.completed_list);

        stu_title1_unfinished.setSelected(true);

        stu_title1_unfinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing.
                if (!v.isSelected()) {
                    stu_title1_unfinished.setSelected(true);
                    stu_title1_finish.setSelected(false);
                    // The hidden layout is set to GONE, so the visible list takes the whole area.
                    refresh_unfinished.setVisibility(View.VISIBLE);
                    refresh_finished.setVisibility(View.GONE);
                    if (isRefresh) {
                        isRefresh = false;
                        pageNoUnfinished = 1;
                        progressDialogShow();
                        getUnfinishedWork();
                    }
                }
            }
        });

        stu_title1_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    stu_title1_finish.setSelected(true);
                    stu_title1_unfinished.setSelected(false);
                    refresh_unfinished.setVisibility(View.GONE);
                    refresh_finished.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        isRefresh = false;
                        pageNoFinished = 1;
                        progressDialogShow();
                        getfinishedWork();
                    }
                }
            }
        });

        left_fh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // =================未完成================
        complete_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                intent.setClass(StudentDictation.this, StartDictation.class);
                // position indexes data, the same list the adapter shows. Only disposeid is
                // passed, so StartDictation treats the item as assigned work, not free practice.
                String disposeId = data.get(position).getId();
                intent.putExtra("disposeid", disposeId);
                startActivity(intent);
            }
        });

        // =================已完成================
        completed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                // 列表里面的每一项的id
                String disposeId = dataList.get(position).getId();
                intent.putExtra("disposeid", disposeId);
                intent.setClass(StudentDictation.this, CompletedDetail.class);
                startActivity(intent);
            }
        });

    }

}
