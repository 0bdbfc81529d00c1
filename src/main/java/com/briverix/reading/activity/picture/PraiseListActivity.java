/*
 * Lists the users who praised one picture, whose id arrives as the picId intent extra, in a
 * vertical list with pull-to-refresh and page-by-page loading. Refresh and load-more both adjust
 * pageNo and call requesetData, which posts picId and the page number. A successful reply replaces
 * the list for page 1 or appends to it. A failure rolls the page back and shows an alert.
 * beanList, shared with the adapter, holds the rows.
 */
package com.briverix.reading.activity.picture;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.PraiseAdapter;
import com.briverix.reading.activity.picture.bean.PraiseBean;
import com.briverix.reading.activity.picture.bean.PraiseListBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 点赞榜单详情
 */
public class PraiseListActivity extends BaseAppCompat implements View.OnClickListener {


    private ImageView artWorkCallback;
    private XRecyclerView xRecyclerView;
    private int pageNo = 1;
    private boolean isLast;
    /**
     * Read from the intent before any request is made; RankMoreActivity supplies it from the
     * tapped row's id.
     */
    private String picId;
    private List<PraiseBean> beanList;
    private PraiseAdapter praiseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);
        picId = getIntent().getStringExtra("picId");

        initView();
        // Order matters: the recycler view must be looked up before it is configured, and picId
        // must already be read because the refresh started at the end of initrecyclerView sends
        // it.
        initrecyclerView();

    }

    private void initView() {

        artWorkCallback = (ImageView) findViewById(R.id.praise_callback);
        artWorkCallback.setOnClickListener(this);
        xRecyclerView = (XRecyclerView) findViewById(R.id.praise_recyclerview);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_callback:
                finish();
                break;
        }

    }

/**
 * 初始化recyclerview
 */
private void initrecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    xRecyclerView.setLayoutManager(layoutManager);
    xRecyclerView.setFootViewText("正在加载", "没有数据了");
    xRecyclerView.setRefreshProgressStyle(22);
    xRecyclerView.setLoadingMoreProgressStyle(7);
    xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
    xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            requesetData();
        }

        @Override
        public void onLoadMore() {
            // Once the server reports the last page, further scrolls send nothing.
            if (!isLast) {
                pageNo++;
                requesetData();
            }
        }
    });
    beanList = new ArrayList<>();
    praiseAdapter = new PraiseAdapter(beanList);
    xRecyclerView.setAdapter(praiseAdapter);
    // Starts the first page 1 load through the listener's onRefresh.
    xRecyclerView.refresh();

}

    //加载数据
    private void requesetData() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/picturegallery/praiseList";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("picId", picId);
        params.addBodyParameter("pageNo", "" + pageNo);
        // Lets onSuccess detect that a refresh reset pageNo to 1 while this page was still
        // loading.
        final int requestPage = pageNo;
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                PraiseListBeans listBeans = JsonUtils.jsonToJavaBean(result, PraiseListBeans.class);
                // Success is recognised by comparing against this literal code string, not by the
                // CommonAPI.isOK check the other screens use. Any other code is shown to the user
                // in the alert.
                if (TextUtils.equals("01", listBeans.code)) {
                    isLast = listBeans.last;
                    if (pageNo == 1) {
                        beanList.clear();
                    }
                    beanList.addAll(listBeans.data);
                    praiseAdapter.notifyDataSetChanged();
                } else {
                    // A failed later page steps pageNo back, so the next load-more retries the
                    // same page.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(PraiseListActivity.this, "服务器错误code" + listBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pageNo > 1) {
                    pageNo--;
                }
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                AlerterUtils.showAlerter(PraiseListActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after success or error. The footer switches to the no-more state once isLast is
            // true, and otherwise is reset for the next load.
            @Override
            public void onFinished() {
                xRecyclerView.refreshComplete();
                if (isLast) {
                    xRecyclerView.setNoMore(true);
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

}
