/*
 * Shows a student's arithmetic homework in two tabbed, paged lists, unfinished and finished, each
 * inside its own pull-to-refresh layout. Tapping a tab swaps which layout is visible and may fetch
 * its first page. Pulling down reloads page one, and pulling up asks for the next page until the
 * server reports the last one. Both fetch methods POST to the study server, merge rows into a list
 * shared with that tab's adapter, and roll the page counter back when a request fails. The
 * isRefresh flag, set by which list item was tapped, decides whether onResume reloads the selected
 * tab after the student returns from a homework screen.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
import com.briverix.reading.StuArithWorksActivity;
import com.briverix.reading.adapter.ArithmeticFinishedAdapter;
import com.briverix.reading.adapter.ArithmeticUnfinishedAdapter;
import com.briverix.reading.bean.StuArithFinishedBean;
import com.briverix.reading.bean.StuArithUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ArithPractice extends Activity implements
        View.OnClickListener {
    private ImageView fh_left;
    private TextView practice_title;
    private TextView stu_title1_unfinished;
    private TextView stu_title1_finish;
    private ListView uncomplete_list;
    private ListView completed_list;
    private ArithmeticFinishedAdapter finishedAdapter;
    private ArithmeticUnfinishedAdapter unfinishedAdapter;
    private Context context;
    /**
     * Backs the unfinished list and its adapter; it is created on the first successful response,
     * and item clicks index into it by list position.
     */
    private List<StuWork> data;
    /**
     * Backs the finished list the same way data backs the unfinished one.
     */
    private List<StuWork> dataList;
    /**
     * Page last requested for the unfinished list, starting at 1; load-more raises it before a
     * request and a failed request lowers it again.
     */
    private int pageNoUnfinished=1;
    private int pageNoFinished=1;
    private static final int pageSize=15;
    /**
     * Wraps uncomplete_list; onClick keeps only one of the two refresh layouts visible at a time.
     */
    private BGARefreshLayout refresh_unfinished;
    private BGARefreshLayout refresh_finished;
    /**
     * Starts true, so load-more is refused until a response says more pages exist; each accepted
     * page overwrites it with its lastPage value.
     */
    private boolean unfinishedIslast=true;
    private boolean finishedIslast=true;
    private Intent intent;
    /**
     * True means the selected tab should be reloaded: onResume checks it, tapping an unfinished
     * item sets it, tapping a finished item clears it, and a tab switch fetches once and clears
     * it.
     */
    private boolean isRefresh=true;
    /**
     * Created on the first show and reused for every later one.
     */
    private ProgressDialog programDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_arith_pratice_layout);
        // init looks up the views that initData uses. Both refresh layouts are set up here because
        // onResume runs after onCreate and starts a fetch, and its callbacks end loading on both
        // layouts.
        init();
        initData();
        initRefreshLayoutUnfinished();
        initRefreshLayoutFinished();
    }

    private void initData() {
        practice_title.setText("口算作业列表");
        stu_title1_unfinished.setOnClickListener(this);
        stu_title1_finish.setOnClickListener(this);
    }

    private void init() {
        context = this;
        fh_left = (ImageView) this.findViewById(R.id.pratice_fh_iv);
        practice_title = (TextView) this.findViewById(R.id.pratice_title_tv);
        // 未完成按钮
        stu_title1_unfinished = (TextView) this
                .findViewById(R.id.stu_title1_unfinished);
        // The unfinished tab starts selected, so the first onResume loads unfinished work and
        // onClick ignores a first tap on that tab.
        stu_title1_unfinished.setSelected(true);
        // 已完成按钮
        stu_title1_finish = (TextView) this
                .findViewById(R.id.stu_title1_finish);

        /** 未完成口算作业 */
        uncomplete_list = (ListView) this
                .findViewById(R.id.uncomplete_list);
        /** 已完成口算作业 */
        completed_list = (ListView) this
                .findViewById(R.id.completed_list);

        fh_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击未完成作业列表项
        uncomplete_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Makes onResume fetch page one again when the student comes back from
                // ArithStartActivity.
                isRefresh=true;
                intent = new Intent(ArithPractice.this,
                        ArithStartActivity.class);
                String disposeId = data.get(position).disposeId;
                String homeWorkName = data.get(position).homeWorkName;
                // The started screen gets the work id and title under these extra keys.
                intent.putExtra("workid", disposeId);
                intent.putExtra("worktitle", homeWorkName);
                startActivity(intent);
            }
        });

        // 点击已完成作业列表项
        completed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                       //页面刷新标记
                isRefresh=false;
                Intent intent = new Intent(ArithPractice.this,
                        StuArithWorksActivity.class);
                String workid = dataList.get(position).disposeId;
                String title = dataList.get(position).homeWorkName;
                String timeLimit = dataList.get(position).timeLimit;
                // Besides the id and title, this screen also gets the time limit of the chosen
                // work.
                intent.putExtra("workid", workid);
                intent.putExtra("worktitle", title);
                intent.putExtra("timeLimit", timeLimit);
                startActivity(intent);

            }
        });

    }

    /**
     * 初始化头部下拉刷新(未完成)
     */
    private void  initRefreshLayoutUnfinished() {
        refresh_unfinished= (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
        refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate(){
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // A pull-down always starts again from page 1; the success callback then empties
                // data before adding the new rows.
                pageNoUnfinished=1;
                getUnfinishedWork();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false tells the layout that no load is starting. Otherwise the counter
                // moves first, so getUnfinishedWork asks for the next page, e.g. page 2 after page
                // 1.
                if(unfinishedIslast){
                    //已经没有更多页数的数据了
                    return false;
                }else{
                    pageNoUnfinished++;
                    getUnfinishedWork();
                    return true;
                }
            }
        });
        BGARefreshViewHolder refreshViewHolder=new BGANormalRefreshViewHolder(this,true);
        refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        refresh_unfinished.setCustomHeaderView(null,false);
    }

    /**
     * 初始化头部下拉刷新（完成）
     */
    private void  initRefreshLayoutFinished() {
        refresh_finished= (BGARefreshLayout) findViewById(R.id.refresh_finished);
        refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate(){
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Unlike the unfinished layout, this one reloads only while the finished tab is
                // selected; otherwise the pull sends no request.
                if (stu_title1_finish.isSelected()){
                    pageNoFinished=1;
                    getfinishedWork();
                }
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                if(finishedIslast){
                    //已经没有更多页数的数据了
                    return false;
                }else{
                    pageNoFinished++;
                    getfinishedWork();
                    return true;
                }
            }
        });
        BGARefreshViewHolder refreshViewHolder=new BGANormalRefreshViewHolder(this,true);
        refresh_finished.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        refresh_finished.setCustomHeaderView(null,false);
    }

    private void getUnfinishedWork() {
        // The student id comes from shared preferences and becomes an empty string when it is
        // missing.
        String interfaceUrl= CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ArithmeticAction.a?searchMyUnFinishedWorkList";
        RequestParams params=new RequestParams();
        SharedPreferences sharedPreferences= CommonUtil.getSharedPreferences(getApplicationContext());
        String stuId=sharedPreferences.getString(getResources().getString(R.string.shared_key_id),"");
        params.addQueryStringParameter("id",stuId);
        params.addQueryStringParameter("type","1");
        // type, timestamp and pageSize are sent as the same fixed values on every request; only
        // pageNo changes.
        params.addQueryStringParameter("timestamp","2014-01-0112:22:22");
        params.addQueryStringParameter("pageNo",""+pageNoUnfinished);
        params.addQueryStringParameter("pageSize","15");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, interfaceUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the load-more increment so the same page is asked for next time, e.g. a
                // failed page 3 leaves the counter at 2; page 1 is never lowered.
                if (pageNoUnfinished>1){
                    pageNoUnfinished--;
                }
                progressDialogDismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The list is created on the first response, and for page 1 it is emptied and the
                // adapter told before parsing. A refresh therefore drops the old rows even when
                // the new response is then rejected.
                if (data==null){
                    data=new ArrayList<StuWork>();
                }else if (pageNoUnfinished==1){
                    data.clear();
                    if (unfinishedAdapter!=null){
                        unfinishedAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the dialog and the refresh and load-more states of both layouts before the
                // result is checked, whatever that result is.
                progressDialogDismiss();
                // A status of 200 or 0 counts as success; anything else only rolls the page back.
                if (200==responseInfo.statusCode||responseInfo.statusCode==0){
                    //请求成功
                    System.out.println("未完成作业-----json-----"+responseInfo.result);
                    StuArithUnfinishedBean stuArithUnfinishedBean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuArithUnfinishedBean.class);
                    // Parsing gives null for bad JSON. Only a response code of 01 adds the page,
                    // and lastPage from the same payload decides whether load-more stays allowed.
                    if (stuArithUnfinishedBean != null && "01".equals(stuArithUnfinishedBean.code)) {
                        unfinishedIslast=stuArithUnfinishedBean.content.Resources.unfinish.lastPage;
                        data.addAll(stuArithUnfinishedBean.content.Resources.unfinish.pageElements);
                        // The adapter is built once around data itself, so later pages need only
                        // notifyDataSetChanged.
                        if (unfinishedAdapter==null){
                            unfinishedAdapter = new ArithmeticUnfinishedAdapter(context.getApplicationContext(), data);
                            uncomplete_list.setAdapter(unfinishedAdapter);
                        }else {
                            unfinishedAdapter.notifyDataSetChanged();
                        }
                    }else if (pageNoUnfinished>1){
                        pageNoUnfinished--;
                    }
                }else if (pageNoUnfinished>1){
                    pageNoUnfinished--;
                }

            }
        });
    }

    /**
     * Mirrors getUnfinishedWork for the finished-work action, using pageNoFinished, dataList,
     * finishedIslast and finishedAdapter in place of their unfinished counterparts.
     */
    private void getfinishedWork() {
        String interfaceUrl=CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ArithmeticAction.a?searchMyFinishedWorkList";
        RequestParams params=new RequestParams();
        SharedPreferences sharedPreferences= CommonUtil.getSharedPreferences(getApplicationContext());
        String stuId=sharedPreferences.getString(getResources().getString(R.string.shared_key_id),"");
        params.addQueryStringParameter("id",stuId);
        params.addQueryStringParameter("type","1");
        params.addQueryStringParameter("timestamp","2014-01-0112:22:22");
        params.addQueryStringParameter("pageNo",""+pageNoFinished);
        params.addQueryStringParameter("pageSize","15");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, interfaceUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // As in the unfinished fetch, a failed load-more goes back one page so it can be
                // retried, and page 1 stays at 1.
                if (pageNoFinished>1){
                    pageNoFinished--;
                }
                progressDialogDismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Page 1 empties dataList before parsing, so a refresh of the finished tab shows
                // no old rows even if the response is rejected.
                if (dataList==null){
                    dataList=new ArrayList<StuWork>();
                }else if (pageNoFinished==1){
                    dataList.clear();
                    if (finishedAdapter!=null){
                        finishedAdapter.notifyDataSetChanged();
                    }
                }
                progressDialogDismiss();

                if (200==responseInfo.statusCode||responseInfo.statusCode==0){
                    //请求成功
                    System.out.println("完成作业-----json-----"+responseInfo.result);
                    StuArithFinishedBean stuArithFinishedBean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuArithFinishedBean.class);
                    if (stuArithFinishedBean != null && "01".equals(stuArithFinishedBean.code)) {
                        // Reads the finish branch of the payload, where the unfinished fetch reads
                        // unfinish.
                        finishedIslast=stuArithFinishedBean.content.Resources.finish.lastPage;
                        dataList.addAll(stuArithFinishedBean.content.Resources.finish.pageElements);
                        if (finishedAdapter==null){
                            // Built with the activity context, while the unfinished adapter gets
                            // the application context.
                            finishedAdapter = new ArithmeticFinishedAdapter(context,
                                    dataList);
                            completed_list.setAdapter(finishedAdapter);
                        }else {
                            finishedAdapter.notifyDataSetChanged();
                        }
                    }else if (pageNoFinished>1){
                        pageNoFinished--;
                    }
                }else if (pageNoFinished>1){
                    pageNoFinished--;
                }
            }
        });
    }

    /**
     * 弹出等待框
     */
    private void progressDialogShow(){
        // One dialog is reused; touching outside does not close it, but the back key can cancel
        // it.
        if(programDialog==null){
            programDialog=new ProgressDialog(this);
            programDialog.setMessage("正在加载数据……");
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(true);
            programDialog.show();
        }else{
            programDialog.show();
        }
    }
    /**
     * 关闭等待框
     */
    private void progressDialogDismiss(){
        if(programDialog!=null){
            programDialog.dismiss();
        }
        // Both layouts are ended on every call, so a response for one tab also stops any loading
        // shown on the other.
        refresh_unfinished.endLoadingMore();
        refresh_unfinished.endRefreshing();
        refresh_finished.endLoadingMore();
        refresh_finished.endRefreshing();
    }

    /**
     * isRefresh is true on first start, so the selected tab, at first the unfinished one, is
     * loaded here with page 1 and the dialog shown.
     */
    @Override
    protected void onResume() {
        //从作业答题页面返回，刷新该页面元素
        if (isRefresh) {
            progressDialogShow();
            if (stu_title1_finish.isSelected()){
                pageNoFinished=1;
                getfinishedWork();
            }
            if (stu_title1_unfinished.isSelected()){
                pageNoUnfinished=1;
                getUnfinishedWork();
            }
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.stu_title1_unfinished:
                // Tapping the tab that is already selected does nothing.
                if (v.isSelected()==false){
                    stu_title1_unfinished.setSelected(true);
                    stu_title1_finish.setSelected(false);
                    refresh_unfinished.setVisibility(View.VISIBLE);
                    refresh_finished.setVisibility(View.GONE);
                    // Fetches only while isRefresh is still set and then clears it, so only the
                    // first tab switch after a reload request fetches; later switches show the
                    // rows already held.
                    if (isRefresh){
                        //标志位置空
                        isRefresh=false;
                        pageNoUnfinished=1;
                        progressDialogShow();
                        getUnfinishedWork();
                    }
                }
                break;
            case R.id.stu_title1_finish:
                // Same as the unfinished branch, with the finished layout shown and the finished
                // list fetched from page 1.
                if (v.isSelected()==false){
                    stu_title1_finish.setSelected(true);
                    stu_title1_unfinished.setSelected(false);
                    refresh_unfinished.setVisibility(View.GONE);
                    refresh_finished.setVisibility(View.VISIBLE);
                    if (isRefresh){
                        isRefresh=false;
                        pageNoFinished=1;
                        progressDialogShow();
                        getfinishedWork();
                    }
                }
                break;
        }
    }

}
