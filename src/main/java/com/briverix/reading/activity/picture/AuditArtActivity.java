/*
 * Shows the works still awaiting audit for the stored person id as a paged pull-to-refresh list,
 * with a link to the processed list and a toolbar back arrow. A pull to refresh resets pageNo to
 * 1, and reaching the end advances it unless isLast is set. Each of these calls requestData, which
 * posts the person id and page number. Replies go into auditArtBeans, the same list the adapter
 * shows, and page 1 clears it first. Tapping an item's image opens the detail screen for that
 * work.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.AuditArtAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.AuditArtBean;
import com.briverix.reading.activity.picture.bean.AuditArtJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 作品审批
 *
 */

public class AuditArtActivity extends BaseAppCompat implements View.OnClickListener, OnItemClickListener {

    private TextView auditArtProcessedTxt;
    private Toolbar toolBar;
    private XRecyclerView auditArtXrecycler;
    private AuditArtAdapter auditArtAdapter;
    /**
     * Set from the last field of each successful reply. Once it is true, load-more requests stop
     * and the footer shows its no-more text.
     */
    private boolean isLast;
    /**
     * One-based page to request next. The loading listener and the request callbacks share it, and
     * the callbacks roll it back on failure.
     */
    private int pageNo = 1;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<AuditArtBean> auditArtBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_art);
        initView();
        initrecyclerView();
    }

    @Override
    public void onClick(View v) {
        // Only the processed link registers this listener.
        switch (v.getId()) {
            case R.id.audit_art_processed_txt:
               Intent intent = new Intent(this, AuditArtProcessedActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position is used directly as an index into auditArtBeans, the adapter's own list.
        AuditArtBean auditArtBean = auditArtBeans.get(position);
        switch (view.getId()) {
            case R.id.audit_img:
                // Only image clicks open the detail screen. The fields it needs are copied into a
                // new ArtWorkBean with isShow set false, and the tapped view is passed along.
                ArtWorkBean bean = new ArtWorkBean();
                bean.teaName = auditArtBean.teaName;
                bean.className = auditArtBean.className;
                bean.campus = auditArtBean.campus;
                bean.stuName = auditArtBean.stuName;
                bean.id = auditArtBean.id;
                bean.pictureType = auditArtBean.pictureType;
                bean.thumbnailPath = auditArtBean.thumbnailPath;
                bean.primitivePath = auditArtBean.primitivePath;
                bean.workName = auditArtBean.workName;
                bean.isShow = false;
                CommonAPI.goToArtDetail(this, view, bean);
                break;
        }

    }


    private void initView() {
        auditArtProcessedTxt = (TextView) findViewById(R.id.audit_art_processed_txt);
        auditArtProcessedTxt.setOnClickListener(this);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        auditArtXrecycler = (XRecyclerView) findViewById(R.id.audit_art_xrecycler);

    }

    private void initrecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        auditArtXrecycler.setLayoutManager(manager);
        // Footer texts shown while a page loads and once no more data remains.
        auditArtXrecycler.setFootViewText("正在加载", "没有数据了");
        auditArtXrecycler.setRefreshProgressStyle(22);
        auditArtXrecycler.setLoadingMoreProgressStyle(7);
        auditArtXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        auditArtXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // After the last page has arrived, further scrolling sends no request and leaves
                // pageNo unchanged.
                if (!isLast) {
                    pageNo++;
                    requestData();
                }
            }
        });
        // The list and adapter are created before refresh(), so the first reply has a list to
        // fill.
        auditArtBeans = new ArrayList<>();
        auditArtAdapter = new AuditArtAdapter(auditArtBeans);
        auditArtAdapter.setItemClickListener(this);
        auditArtXrecycler.setAdapter(auditArtAdapter);
        // Starts the first load through the refresh listener, which requests page 1.
        auditArtXrecycler.refresh();
    }

    /**
     * 列表数据请求
     */

    private void requestData() {

        String Url = CommonUrl.getPictureUrl(getApplicationContext()) + "/audit/stuList";
        RequestParams params = new RequestParams(Url);
        params.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("pageNo", pageNo + "");
        // Keeps the page this request asks for, so the callback can compare it with pageNo when
        // the reply arrives.
        final int requestPage = pageNo;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                AuditArtJsonBeans auditArtJsonBeans = JsonUtils.jsonToJavaBean(s, AuditArtJsonBeans.class);
                if (CommonAPI.isOK(auditArtJsonBeans.code)) {
                    isLast = auditArtJsonBeans.last;
                    // Page 1 replaces the list and later pages append. For example, after pages 1
                    // and 2 a refresh sets pageNo to 1, and its reply clears both pages before
                    // adding the new one.
                    if (pageNo == 1) {
                        auditArtBeans.clear();
                    }
                    auditArtBeans.addAll(auditArtJsonBeans.data);
                    auditArtAdapter.notifyDataSetChanged();
                } else {
                    // A rejected reply rolls pageNo back, so the next load-more asks for the same
                    // page again. For example, a failed page 3 leaves pageNo at 2, and the next
                    // scroll requests page 3. pageNo never drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(AuditArtActivity.this, "服务器错误code" + auditArtJsonBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Both indicators are stopped because the failed request may have come from either
                // a refresh or a load-more.
                auditArtXrecycler.loadMoreComplete();
                auditArtXrecycler.refreshComplete();
                if (pageNo > 1) {
                    pageNo--;
                }
                AlerterUtils.showAlerter(AuditArtActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the indicators are
                // reset here in every case. setNoMore switches the footer to its no-more text.
                auditArtXrecycler.refreshComplete();
                if (isLast) {
                    auditArtXrecycler.setNoMore(true);
                } else {
                    auditArtXrecycler.loadMoreComplete();
                }
            }
        });
    }
}
