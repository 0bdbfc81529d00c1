/*
 * Shows the works whose audit is done for the stored person id, with the same paging scheme as the
 * pending audit list but posting to auditedStuList. A pull to refresh requests page 1, and
 * reaching the end requests the next page until the server marks the last one. Each reply fills
 * auditArtBeans, the list the adapter draws from. Tapping an item's image opens the detail screen
 * for that work.
 */
package com.briverix.reading.activity.picture;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.AuditProsessedAdapter;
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
 * 作品审批已处理
 */

public class AuditArtProcessedActivity extends BaseAppCompat implements OnItemClickListener{
    private Toolbar toolBar;
    private XRecyclerView auditArtProcessedXrecycler;
    private AuditProsessedAdapter prosessedAdapter;
    /**
     * Copied from each successful reply's last flag. When it is true, onLoadMore sends nothing and
     * the footer reports no more data.
     */
    private boolean isLast;
    /**
     * Next page to fetch, starting at 1. It is decremented again when a later page fails to load.
     */
    private int pageNo = 1;
    /**
     * Shared with the adapter, which shows this exact list.
     */
    private List<AuditArtBean> auditArtBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_art_processed);
        initView();
        initrecyclerView();
    }


    @Override
    public void onItemClick(View view, int position, long id) {
        // Only taps on the image open the detail screen. The item is looked up inside that case,
        // so taps on other views never read the list.
        switch (view.getId()){
            case R.id.audit_img:
                AuditArtBean auditArtBean = auditArtBeans.get(position);
                // The detail screen takes an ArtWorkBean, so the audit item's fields are copied
                // across one by one and isShow is set false.
                ArtWorkBean bean = new ArtWorkBean();
                bean.teaName = auditArtBean.teaName;
                bean.className =auditArtBean.className;
                bean.campus =auditArtBean.campus;
                bean.stuName =auditArtBean.stuName;
                bean.id =auditArtBean.id;
                bean.pictureType = auditArtBean.pictureType;
                bean.thumbnailPath = auditArtBean.thumbnailPath;
                bean.primitivePath = auditArtBean.primitivePath;
                bean.workName = auditArtBean.workName;
                bean.isShow = false;
                CommonAPI.goToArtDetail(this,view,bean);
                break;
        }
    }

    private void initView(){
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        auditArtProcessedXrecycler = (XRecyclerView) findViewById(R.id.audit_art_processed_xrecycler);
    }

    private void initrecyclerView(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager. setOrientation(LinearLayoutManager.VERTICAL);
        auditArtProcessedXrecycler.setLayoutManager(manager);
        auditArtProcessedXrecycler.setFootViewText("正在加载","没有数据了");
        auditArtProcessedXrecycler.setRefreshProgressStyle(22);
        auditArtProcessedXrecycler.setLoadingMoreProgressStyle(7);
        auditArtProcessedXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        auditArtProcessedXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, even after later pages have loaded.
                pageNo = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                if (!isLast) {
                    pageNo++;
                    requestData();
                }
            }
        });
        // Created before refresh(), so the first reply has a list and adapter to update.
        auditArtBeans = new ArrayList<>();
        prosessedAdapter = new AuditProsessedAdapter(auditArtBeans);
        prosessedAdapter.setItemClickListener(this);
        auditArtProcessedXrecycler.setAdapter(prosessedAdapter);
        // Triggers onRefresh, which issues the page-1 request.
        auditArtProcessedXrecycler.refresh();

    }

    /**
     * 列表数据请求
     */

    private void requestData() {

        String Url = CommonUrl.getPictureUrl(getApplicationContext()) + "/audit/auditedStuList";
        RequestParams params = new RequestParams(Url);
        params.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("pageNo", pageNo + "");
        // The page number sent is kept so the reply can be matched against pageNo.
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
                    // Page 1 replaces the existing items and later pages append. For example,
                    // after pages 1 to 3 the list holds all three pages in order.
                    if (pageNo == 1) {
                        auditArtBeans.clear();
                    }
                    auditArtBeans.addAll(auditArtJsonBeans.data);
                    prosessedAdapter.notifyDataSetChanged();
                } else {
                    // On a rejected reply this undoes the increment from onLoadMore. For example,
                    // a failed page 2 leaves pageNo at 1, so the next scroll asks for page 2
                    // again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(AuditArtProcessedActivity.this, "服务器错误code" + auditArtJsonBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Stops both the refresh and the load-more spinners, since either one could have
                // started this request.
                auditArtProcessedXrecycler.loadMoreComplete();
                auditArtProcessedXrecycler.refreshComplete();
                if (pageNo > 1) {
                    pageNo--;
                }
                AlerterUtils.showAlerter(AuditArtProcessedActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome. The footer switches to no-more once isLast is true;
                // otherwise the loading footer is cleared for the next scroll.
                auditArtProcessedXrecycler.refreshComplete();
                if (isLast) {
                    auditArtProcessedXrecycler.setNoMore(true);
                } else {
                    auditArtProcessedXrecycler.loadMoreComplete();
                }
            }
        });
    }
}
