/*
 * Lists the teacher's assignments with pull-to-refresh and load-more, using the createTime of the
 * last loaded item as the paging cursor. getData posts personId and that cursor. A refresh clears
 * the cursor first, while load-more keeps it. The response either replaces or extends
 * workBeanList, which the adapter shares. Tapping a row opens one of three detail screens chosen
 * by the work's subject code. A long press asks for confirmation, then deletes the work on the
 * server and removes its row locally.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkListAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.WorkBean;
import com.briverix.reading.activity.practice.tea.check.bean.WorkListJBeans;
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
 * 查看作业
 */
public class CheckWorkActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Backing list shared with listAdapter. It is adopted from the first successful response and
     * afterwards only cleared, appended to or shortened in place, so notifyDataSetChanged shows
     * every change.
     */
    private List<WorkBean> workBeanList;
    private WorkListAdapter listAdapter;
    private ListView listview;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Paging cursor: null asks for the first page; otherwise it holds the createTime of the last
     * item loaded so far.
     */
    private String createTime;
    /**
     * Set from the server's last flag after each successful load; while it is true, load-more
     * requests are refused.
     */
    private boolean lastPage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_work);

        initView();
        initRefreshLayout();
        // Runs last because its onFinished calls mRefreshLayout, which initRefreshLayout must have
        // assigned by then.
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

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkBean workBean = workBeanList.get(position);
                /**
                 * 按班作业
                 */
                int subject = workBean.getWorkSubject();
                // A subject code that matches none of the three branches opens nothing.
                if (subject == 9603001) {
                    Intent intent = new Intent(CheckWorkActivity.this, WorkDetailByClassActivity.class);
                    intent.putExtra("workId", workBean.getWorkId());
                    startActivity(intent);
                } else if (subject == 9603002) {
                    /**
                     * 分组作业
                     */
                    Intent intent = new Intent(CheckWorkActivity.this, CheckGroupWorkActivity.class);
                    intent.putExtra("workId", workBean.getWorkId());
                    startActivity(intent);
                } else if (subject == 9603003) {
                    /**
                     * 个人作业
                     */
                    Intent intent = new Intent(CheckWorkActivity.this, WorkDetailByPersonActivity.class);
                    intent.putExtra("workId", workBean.getWorkId());
                    startActivity(intent);
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Final so the dialog's button callback can still use the bean after this method
                // has returned.
                final WorkBean workBean = workBeanList.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckWorkActivity.this);
                builder.setTitle("操作").setMessage("确定删除作业?")
                        .setNegativeButton("关闭", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row with this workId is dropped once the server confirms
                                // the delete.
                                deleteWork(workBean.getWorkId(),position);
                            }
                        }).show();
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });
    }

    /**
     * Sends personId and workId to the delete endpoint. On code "200", the local row is located by
     * workId, because the list may have been refreshed or extended while the dialog or request was
     * pending.
     */
    private void deleteWork(final String workId, final int position) {
        String url = APIUtils.getPracticeDeleteWorkTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("workId",workId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if(TextUtils.equals("200",commonBean.code)){
                    AlerterUtils.showAlerter(CheckWorkActivity.this,"删除成功","",R.color.blue);
                    // Removes only the first row with a matching workId. If no row matches, the
                    // list is unchanged but the adapter is still notified.
                    for (int i = 0; i < workBeanList.size(); i++) {
                        if (TextUtils.equals(workId, workBeanList.get(i).getWorkId())) {
                            workBeanList.remove(i);
                            break;
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }else {
                    AlerterUtils.showAlerter(CheckWorkActivity.this,commonBean.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(CheckWorkActivity.this,"服务器错误","",R.color.red);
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
     * This activity is the delegate, so a pull calls onBGARefreshLayoutBeginRefreshing and a push
     * at the bottom calls onBGARefreshLayoutBeginLoadingMore. The true argument to the view holder
     * turns on the load-more footer.
     */
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // 设置正在加载更多时的文本
        refreshViewHolder.setLoadingMoreText("正在加载更多……");

        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

        //设置自定义头部试图（也可以不用设置）
        mRefreshLayout.setCustomHeaderView(null, false);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing the cursor makes getData ask for the first page and, through its firstPage
        // flag, replace the list instead of appending.
        createTime = null;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout not to start loading more once the server has flagged
        // the last page.
        if(lastPage){
            return false;
        }
        getData();
        return true;
    }

    private void getData() {
        String url = APIUtils.getPracticeWorkListTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("createTime", createTime);
        // Captured now, because createTime is overwritten when the response arrives; this flag
        // decides whether that response replaces or extends the list.
        final boolean firstPage = createTime == null;

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("老师查看作业--列表---" + result);
                WorkListJBeans jsonBeans = new Gson().fromJson(result, WorkListJBeans.class);
                if (TextUtils.equals(jsonBeans.code, "200")) {
                    if (workBeanList == null) {
                        workBeanList = jsonBeans.getData().getContent();
                    } else {
                        // A null cursor at request time means a refresh, so the old items are
                        // dropped before the new page is added. Load-more keeps them and appends.
                        if (firstPage) {
                            workBeanList.clear();
                        }
                        workBeanList.addAll(jsonBeans.getData().getContent());
                    }
                    // Example: after a page whose last item has createTime T, the cursor becomes T
                    // and the next load-more sends it. If this response's last flag is true, later
                    // load-more calls return false.
                    lastPage = jsonBeans.getData().getLast();
                    // When the list is empty, the cursor keeps its previous value.
                    if(workBeanList!=null && workBeanList.size()>0){
                        createTime = workBeanList.get(workBeanList.size()-1).getCreateTime();
                    }
                    // The adapter is built once around workBeanList; later loads change that same
                    // list in place and only notify it.
                    if (listAdapter == null) {
                        listAdapter = new WorkListAdapter(workBeanList, getApplicationContext());
                        listview.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlerterUtils.showAlerter(CheckWorkActivity.this, jsonBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                e.printStackTrace();
                AlerterUtils.showAlerter(CheckWorkActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh header and the load-more
                // footer are both closed whichever gesture started the request.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
            }
        });
    }
}
