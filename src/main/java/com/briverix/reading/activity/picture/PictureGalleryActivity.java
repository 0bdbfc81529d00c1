/*
 * Shows the signed-in student's gallery as a two-column, pull-to-refresh grid that loads more
 * items as the user scrolls. The loading listener changes pageNo and calls requestData. That
 * method posts the page number and the person id to the gallery list endpoint. A successful reply
 * replaces the list for page 1 and extends it for later pages; itemBeans is the same object the
 * adapter draws from. A failed page rolls pageNo back so the next scroll asks for it again.
 * Tapping an image opens the art detail screen, built from that row.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.PictureGalleryAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.activity.picture.bean.PictureGalleryJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PictureGalleryActivity extends BaseAppCompat implements View.OnClickListener, OnItemClickListener {

    private Toolbar toolBar;
    private XRecyclerView pictureGalleryXrecycler;
    /**
     * Page to request next. The value 1 means a successful reply rebuilds the list instead of
     * extending it.
     */
    private int pageNo = 1;
    /**
     * Set from the server's last flag on each successful reply. While it is true, load-more sends
     * nothing and the footer shows the no-more text.
     */
    private boolean isLast;
    private PictureGalleryAdapter galleryAdapter;
    /**
     * Passed to the adapter by reference, so it is changed in place with clear and addAll and
     * never reassigned.
     */
    private List<PictureGalleryItemBean> itemBeans;
    private TextView pictureGalleryUploadTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
        initView();
        // Must run after initView, because it configures the recycler view that initView looks up.
        initrecyclerView();
    }

    private void initView() {
        pictureGalleryUploadTxt = (TextView) findViewById(R.id.picture_gallery_upload_txt);
        pictureGalleryUploadTxt.setOnClickListener(this);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pictureGalleryXrecycler = (XRecyclerView) findViewById(R.id.picture_gallery_xrecycler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_gallery_upload_txt:
                startActivity(new Intent(PictureGalleryActivity.this, UploadPictureGalleryActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long rowId) {
        // position is used directly as an index into itemBeans.
        PictureGalleryItemBean item = itemBeans.get(position);
        switch (view.getId()) {
            case R.id.picture_gallery_img:  //点击图片跳转到画作详情
                ArtWorkBean artWorkBean = new ArtWorkBean();
                artWorkBean.teaName = item.teaName;
                artWorkBean.className = item.className;
                artWorkBean.campus = item.campus;
                artWorkBean.stuName = item.stuName;
                artWorkBean.id = item.id;
                artWorkBean.pictureType = item.pictureType;
                artWorkBean.thumbnailPath = item.thumbnailPath;
                artWorkBean.primitivePath = item.primitivePath;
                artWorkBean.workName = item.workName;
                // Only the display fields are copied; praise count and praise state are left
                // unset, and isShow is set false for this entry point.
                artWorkBean.isShow = false;
                CommonAPI.goToArtDetail(this, view, artWorkBean);
                break;

        }
    }


    /**
     * 初始化recyclerview
     */
    private void initrecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(PictureGalleryActivity.this, 2);
        pictureGalleryXrecycler.setLayoutManager(layoutManager);
        pictureGalleryXrecycler.setFootViewText("正在加载", "没有数据了");
        pictureGalleryXrecycler.setRefreshProgressStyle(22);
        pictureGalleryXrecycler.setLoadingMoreProgressStyle(7);
        pictureGalleryXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh resets to page 1. Load-more advances only while the server has not reported the
        // last page, so scrolls at the end send no request.
        pictureGalleryXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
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
        itemBeans = new ArrayList<>();
        galleryAdapter = new PictureGalleryAdapter(itemBeans);
        galleryAdapter.setItemClickListener(this);
        pictureGalleryXrecycler.setAdapter(galleryAdapter);
        // Runs the onRefresh path above, which issues the first page 1 request.
        pictureGalleryXrecycler.refresh();
    }

    //加载数据
    private void requestData() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/picturegallery/stuList";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNo", "" + pageNo);
        // Captured so the callback can tell whether pageNo moved while the request was in flight.
        // For example, page 3 is sent, then a pull-to-refresh sets pageNo to 1 before that reply
        // arrives.
        final int requestPage = pageNo;
        params.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                LogUtils.systemPrint("图库--学生---" + result);
                PictureGalleryJsonBeans galleryJsonBeans = JsonUtils.jsonToJavaBean(result, PictureGalleryJsonBeans.class);
                // A page 1 reply wipes the list before adding, so a refresh leaves no old rows
                // behind; later pages append.
                if (CommonAPI.isOK(galleryJsonBeans.code)) {
                    isLast = galleryJsonBeans.last;
                    if (pageNo == 1) {
                        itemBeans.clear();
                    }
                    itemBeans.addAll(galleryJsonBeans.data);
                    galleryAdapter.notifyDataSetChanged();
                } else {
                    // A failed page 3 leaves pageNo at 2, so the next load-more asks for page 3
                    // again. Page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(PictureGalleryActivity.this, "初始化数据失败，请检查网络", "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pictureGalleryXrecycler.loadMoreComplete();
                pictureGalleryXrecycler.refreshComplete();
                if (pageNo > 1) {
                    pageNo--;
                }
                AlerterUtils.showAlerter(PictureGalleryActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls this after onSuccess or onError, so the refresh spinner and footer are
            // settled here whatever the outcome, including replies dropped as stale.
            @Override
            public void onFinished() {
                pictureGalleryXrecycler.refreshComplete();

                // isLast keeps its previous value when the reply failed.
                if (isLast) {
                    pictureGalleryXrecycler.setNoMore(true);
                } else {
                    pictureGalleryXrecycler.loadMoreComplete();
                }
            }
        });
    }


}
