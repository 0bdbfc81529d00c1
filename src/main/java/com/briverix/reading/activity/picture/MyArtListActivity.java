/*
 * Shows the signed-in student's own art works in a paged list with pull-to-refresh, and handles
 * taps inside each row. initrecyclerView connects the list's refresh and load-more events to
 * requestData. requestData posts the current pageNo with the person id and merges the reply into
 * artWorkBeans, the same list the adapter draws from. onItemClick opens the big picture, flips the
 * like state locally before sending the like or unlike call, or opens the liker list or comment
 * screen. releaseArt and cancelRelease post a publish or unpublish request for one work and set
 * its releaseState once the server accepts it.
 */
package com.briverix.reading.activity.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.MyArtAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.ArtWorksBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的美术作品列表界面
 */
public class MyArtListActivity extends BaseAppCompat implements OnItemClickListener {
    private Toolbar toolBar;
    private TextView guidanceTitleTxt;
    private XRecyclerView guidanceXrecycler;
    /**
     * Page number sent to the server. A value of 1 means the reply replaces the list rather than
     * extending it.
     */
    private int pageNo = 1;
    /**
     * Copied from the server's last flag. While true, onLoadMore sends nothing and onFinished
     * shows the no-more footer.
     */
    private boolean isLast;
    /**
     * Created once in initrecyclerView and handed to MyArtAdapter, so it is only changed in place.
     * onItemClick reads it by position.
     */
    private List<ArtWorkBean> artWorkBeans;
    private MyArtAdapter myArtAdapter;
    private String search; //搜索关键字
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_art_list);

        // initView must run first because initrecyclerView uses the guidanceXrecycler it looks up.
        initView();
        initrecyclerView();
    }

    private void initView(){
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guidanceXrecycler = (XRecyclerView) findViewById(R.id.guidance_xrecycler);
        guidanceTitleTxt = (TextView) findViewById(R.id.guidance_title_txt);
    }
    @Override
    public void onItemClick(View view, final int position, long id) {
        // The tapped position is used directly as an index into artWorkBeans, the list the adapter
        // was built on.
        final ArtWorkBean artWorkBean = artWorkBeans.get(position);
        switch (view.getId()){
            case R.id.my_art_pic_img://大图
                // A fresh bean is built for the detail screen, so it carries only the display
                // fields copied below, with isShow set to false.
                ArtWorkBean artBean = new ArtWorkBean();
                artBean.teaName = artWorkBean.teaName;
                artBean.className = artWorkBean.className;
                artBean.campus = artWorkBean.campus;
                artBean.stuName = artWorkBean.stuName;
                artBean.id = artWorkBean.id;
                artBean.pictureType = artWorkBean.pictureType;
                artBean.thumbnailPath = artWorkBean.thumbnailPath;
                artBean.primitivePath = artWorkBean.primitivePath;
                artBean.workName = artWorkBean.workName;
                artBean.isShow = false;
                CommonAPI.goToArtDetail(this,view,artBean);
                break;
            case R.id.my_art_heart_btn://点赞
                // Integer.parseInt throws if praiseCount is not a decimal integer, for example
                // null or empty.
                int index = Integer.parseInt(artWorkBean.praiseCount);
                // "1" means already liked, so the tap unlikes: praiseCount "5" with ispraise "1"
                // becomes "4" and "0", and praiseCancel is sent. Any other value, null included,
                // counts as not liked and goes the other way. The local change is made before the
                // request and does not depend on its result.
                if (TextUtils.equals("1",artWorkBean.ispraise)){
                    index--;
                    artWorkBean.praiseCount = ""+index;
                    artWorkBean.ispraise = "0";
                    CommonAPI.praiseCancel(getApplicationContext(),
                            CommonUtil.getPersonId(getApplicationContext()),artWorkBean.id);
                }else {
                    index++;
                    artWorkBean.praiseCount = ""+index;
                    artWorkBean.ispraise = "1";
                    CommonAPI.praised(getApplicationContext(),
                            CommonUtil.getPersonId(getApplicationContext()),artWorkBean.id);
                }
                // Redraws the rows so the new count and heart state appear at once.
                myArtAdapter.notifyDataSetChanged();
                break;

            case R.id.my_art_praise_person_txt:
            //我的美术作品里面点赞的人数列表
                    Intent lookIntent = new Intent(this, PraiseListActivity.class);
                    lookIntent.putExtra("picId",artWorkBean.id);
                    startActivity(lookIntent);
                break;

            case R.id.my_art_comment_count_txt://评论个数（新增评论）
                Intent intent = new Intent(this, CommentActivity.class);
                // Passes the row's own bean, which includes its like fields, to the comment screen
                // under the key "artBean".
                intent.putExtra("artBean",artWorkBean);
                startActivity(intent);
                break;
        }
    }
    /**
     * Callback that alertDialogShow runs when the user presses the confirm button.
     */
    interface DialogClick{
        void doAnything();
    }
    /**
     * Builds a two-button dialog titled "操作". Cancel just dismisses it, and confirm calls
     * dialogClick.doAnything.
     */
    private void alertDialogShow(String message, final DialogClick dialogClick){
        new AlertDialog
                .Builder(MyArtListActivity.this)
                .setTitle("操作")
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogClick.doAnything();
                    }
                }).show();
    }
    /**
     * 加载recyclerView
     */
    private void initrecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        guidanceXrecycler.setLayoutManager(linearLayoutManager);
        // Footer texts shown while a page loads and after setNoMore(true).
        guidanceXrecycler.setFootViewText("正在加载","没有数据了");
        guidanceXrecycler.setRefreshProgressStyle(22);
        guidanceXrecycler.setLoadingMoreProgressStyle(7);
        guidanceXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh resets pageNo to 1 so the reply replaces the list. Load more advances only while
        // isLast is false: after page 2 arrives with last=false, the next scroll asks for page 3.
        guidanceXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                requestData();
            }
            @Override
            public void onLoadMore() {
                if (!isLast){
                    pageNo ++;
                    requestData();
                }
            }
        });

        artWorkBeans = new ArrayList<>();
        myArtAdapter = new MyArtAdapter(artWorkBeans);
        guidanceXrecycler.setAdapter(myArtAdapter);
        myArtAdapter.setItemClickListener(this);
        // Starts the refresh, which loads page 1 through onRefresh.
        guidanceXrecycler.refresh();
    }
    /**
     * 发布美术作品
     */
    private void releaseArt(final ArtWorkBean artWorkBean){
        String url = CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/releaseArtWorks";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("personId",CommonUtil.getPersonId(getApplicationContext()));
        requestParams.addBodyParameter("picIds",artWorkBean.id);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean  commonBean = JsonUtils.jsonToJavaBean(result,CommonBean.class);
                if (CommonAPI.isOK(commonBean.code)) {
                    AlerterUtils.showAlerter(MyArtListActivity.this,"发布成功","",R.color.blue);
                    artWorkBean.releaseState ="1";
                    myArtAdapter.notifyDataSetChanged();
                }else {
                    AlerterUtils.showAlerter(MyArtListActivity.this,"发布失败","",R.color.red);
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(MyArtListActivity.this,"服务器错误","",R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //取消发布的请求
    private void cancelRelease(final ArtWorkBean artWorkBean){
        String url = CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/cancelRelease";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("picId",artWorkBean.id);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean  commonBean = JsonUtils.jsonToJavaBean(result,CommonBean.class);
                if (CommonAPI.isOK(commonBean.code)) {
                    AlerterUtils.showAlerter(MyArtListActivity.this,"","取消发布成功",R.color.blue);
                    artWorkBean.releaseState = "0";
                    myArtAdapter.notifyDataSetChanged();

                }else {
                    AlerterUtils.showAlerter(MyArtListActivity.this,"取消发布失败","",R.color.red);
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(MyArtListActivity.this,"服务器错误","",R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 我的作品列表的请求
     */
    private void requestData(){
        // Posts stuId and pageNo to fetch one page of the student's own works.
        String url = CommonUrl.getPictureUrl(getApplicationContext())+ "/artWorks/artWorksStuList";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("stuId",CommonUtil.getPersonId(getApplicationContext()));
        requestParams.addBodyParameter("pageNo",""+pageNo);
        // Snapshot of the page this request asked for. Callbacks compare it with the live pageNo
        // to notice that a newer refresh or load has replaced this request.
        final int requestPage = pageNo;
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ArtWorksBeans artWorksBeans = JsonUtils.jsonToJavaBean(result,ArtWorksBeans.class);
                // Drops a reply that no longer matches the current page. For example, a page-3
                // reply that arrives after a refresh reset pageNo to 1 is thrown away.
                if (requestPage != pageNo){
                    return;
                }
                if (CommonAPI.isOK(artWorksBeans.code)){
                    isLast = artWorksBeans.last;
                    // Page 1 replaces the list; later pages are appended.
                    if (pageNo == 1){
                        artWorkBeans.clear();
                    }
                    artWorkBeans.addAll(artWorksBeans.data);
                    myArtAdapter.notifyDataSetChanged();

                }else {
                    // A rejected later page steps pageNo back so the next load-more asks for the
                    // same page again. For example, page 3 fails, pageNo becomes 2, and the next
                    // scroll requests 3 again.
                    if (requestPage > 1){
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(MyArtListActivity.this,
                            "服务器错误code"+artWorksBeans.code,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stops both the refresh and load-more spinners, whichever one was active.
                guidanceXrecycler.loadMoreComplete();
                guidanceXrecycler.refreshComplete();
                // Steps back only if this request is still the current page, so a stale error
                // cannot undo a newer page count.
                if (requestPage > 1 && requestPage == pageNo){
                    pageNo--;
                }
                AlerterUtils.showAlerter(MyArtListActivity.this,"服务器繁忙,稍后再试","",R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. It ends the refresh spinner, then shows the no-more
                // footer or ends load-more. After an error, isLast keeps its previous value.
                guidanceXrecycler.refreshComplete();
                if (isLast){
                    guidanceXrecycler.setNoMore(true);
                } else {
                    guidanceXrecycler.loadMoreComplete();
                }
            }
        });
    }
}
