/*
 * Shows a user's points history as a paged list fetched from the URL passed in the launching
 * Intent, with pull-to-refresh and load-more. Refresh resets pageNo to 1, while load-more advances
 * it; both call getIntegrationDetail, which sends pageNo and pageSize as GET query parameters. The
 * response is parsed with Gson into IntegrationDetailBean, and its elements are appended to one
 * shared list that backs the adapter. The question-mark icon opens the rules URL in a web view
 * when one was supplied.
 */
package com.briverix.reading.activity.integration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.adapter.IntegrationDetailAdapter;
import com.briverix.reading.activity.integration.bean.DetailBean;
import com.briverix.reading.activity.integration.bean.IntegrationDetailBean;
import com.briverix.reading.webView.OtherWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Explain :积分详情页面
 */
public class IntegrationDetailsActivity extends AppCompatActivity {

    private ImageView detail_back,detail_question_mark;
    private ListView integration_detail_list;
    private String urlDetail,ruleUrl;   // urlDetail详情URL
    private IntegrationDetailAdapter adapter;
    private String titleDetail;
    private TextView title_detail;
    private BGARefreshLayout detail_refresh;
    private Context context;
    private List<DetailBean> list;
    private int pageNo = 1;// 当前页面数
    /**
     * Starts true, so load-more is refused until a successful response replaces it with the
     * server's lastPage flag.
     */
    private boolean islast = true;
    /**
     * Sent with every request. With 15 per page, page 3 asks for items 31 to 45.
     */
    private static final int pageSize = 15;//每页的消息条数

    private ProgressDialog programDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_details);
        // Missing extras fall back to "", so an empty rule URL makes the question-mark icon do
        // nothing.
        titleDetail=getIntent().getExtras().getString("titleDetail","");
        urlDetail=getIntent().getExtras().getString("urlDetail","");
        ruleUrl=getIntent().getExtras().getString("urlRule","");

        // init must run first because the later steps use views it finds. The refresh layout must
        // exist before the request, since progressDialogDismiss calls it.
        init();
        initRefreshLayoutUnfinished();
        progressDialogShow();
        getIntegrationDetail();
    }

    private void init(){
        context=IntegrationDetailsActivity.this;
        detail_back=(ImageView)findViewById(R.id.detail_back);
        detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detail_question_mark=(ImageView)findViewById(R.id.detail_question_mark);
        detail_question_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("----ruleUrl-----"+ruleUrl);
                if(!TextUtils.isEmpty(ruleUrl)){
                    Intent intent = new Intent(IntegrationDetailsActivity.this, OtherWebViewActivity.class);
                    intent.putExtra("url",ruleUrl);
                    startActivity(intent);
                }
            }
        });
        title_detail=(TextView)findViewById(R.id.title_detail);
        title_detail.setText(titleDetail);
        integration_detail_list=(ListView)findViewById(R.id.integration_detail_list);
    }

    //初始化RefreshLayout未完成
    private void initRefreshLayoutUnfinished() {
        // 为BGARefreshLayout设置代理
        detail_refresh = (BGARefreshLayout) findViewById(R.id.detail_refresh);
        detail_refresh.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) { //做刷新操作
                pageNo = 1;
                getIntegrationDetail();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) { //开始加载更多操作
                // Returning false tells the layout there is nothing more to load, so no loading
                // footer stays shown.
                if(islast){
                    return false;
                }else {
                    // pageNo advances before the request is sent. Failures step it back.
                    pageNo +=1;
                    getIntegrationDetail();
                    return true;
                }
            }
        });
        // 为BGARefreshLayout 设置刷新view
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);//true,加载更多;false,没有加载更多
        detail_refresh.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);//背景色
        detail_refresh.setCustomHeaderView(null,false);
    }

    private void progressDialogShow(){
        // The dialog is created once and reused, so later calls only show it again.
        if (programDialog == null){
            programDialog = new ProgressDialog(this);
            programDialog.setMessage("正在加载数据……");
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(true);
            programDialog.show();
        }else {
            programDialog.show();
        }
    }

    private void progressDialogDismiss(){
        if(programDialog!=null){
            programDialog.dismiss();
        }
        // Both end calls run after every response, whichever gesture started the request.
        detail_refresh.endLoadingMore();
        detail_refresh.endRefreshing();
    }

    /***-------------------查询数据---------------------***/
    private void getIntegrationDetail(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("pageNo", pageNo + "");
        params.addQueryStringParameter("pageSize", pageSize+"");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, urlDetail, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // pageNo never drops below 1. A failed first load or refresh leaves it at 1, while
                // a failed load-more from 3 to 4 returns it to 3.
                if(pageNo > 1){
                    pageNo -= 1;
                }
                progressDialogDismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("细分详情---------"+responseInfo.result);
                // The list is created on the first response. On later responses, page 1 clears it
                // so a refresh replaces the data instead of appending.
                if(list==null){
                    list=new ArrayList<>();
                }else{
                    if(pageNo == 1){
                        list.clear();
                    }
                }
                progressDialogDismiss();
                // A status of 0 is accepted alongside 200 as success.
                if(200==responseInfo.statusCode||responseInfo.statusCode==0){
                    Gson gson=new Gson();
                    IntegrationDetailBean bean= gson.fromJson(responseInfo.result,IntegrationDetailBean.class);
                    // "01" is the only code treated as success; any other code leaves the list as
                    // it is.
                    if("01".equals(bean.code)){
                        islast=bean.pageObj.lastPage;
                        list.addAll(bean.pageObj.pageElements);
                        // The adapter is built once around the same list object, so later pages
                        // only need notifyDataSetChanged to show the added rows.
                        if(adapter==null){
                            adapter=new IntegrationDetailAdapter(context,list);
                            integration_detail_list.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else if(pageNo > 1){
                        pageNo -= 1;
                    }
                }
            }
        });
    }
}
