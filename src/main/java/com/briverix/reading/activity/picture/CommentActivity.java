/*
 * Shows one artwork, taken from the "artBean" parcelable extra, as a header row above a paged list
 * of its comments. From this screen the user can toggle a praise on the artwork, open the list of
 * who praised it, and post a new comment. onCreate must run initView, then initRecyclerHeadView,
 * then initrecyclerView: the list needs the inflated header view, and its closing refresh() starts
 * the first page load. The paging state (pageNo, isLast) and the commentBeans list are shared
 * between the loading listener and the request callbacks. Posting a comment ends with another
 * refresh, which reloads page 1.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.CommentAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.CommentBean;
import com.briverix.reading.activity.picture.bean.CommentJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.ImageGlideUtil;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentActivity extends BaseAppCompat implements View.OnClickListener {
    private Toolbar toolBar;
    private XRecyclerView commentRecyclerview;
    private EditText commentEdit;
    private TextView commentSendTxt;
    private View headLayoutView;
    //head
    private ShineButton commentHeartBtn;
    private CircleImageView commentHeadImg;
    private TextView commentNameCampusTxt;
    private TextView commentPraiseCountTxt;
    private RoundedImageView commentPicImg;
    private TextView commentArtNameTxt;
    private TextView commentTypeTxt;
    private TextView commentTeacherTxt;
    private TextView commentClassTxt;

    private CommentAdapter commentAdapter;//评论的adapter
    private ArtWorkBean artWorkBean;//给图片点赞观看评论数据
    /**
     * Backing list shared with commentAdapter; a page-1 reply replaces its contents and later
     * pages append to it.
     */
    private List<CommentBean> commentBeans;
    /**
     * Page last asked for; each refresh sets it to 1 before requesting, load-more raises it, and a
     * failed request lowers it again.
     */
    private int pageNo;
    /**
     * Server flag that the latest page is the final one; it stops load-more from requesting and
     * switches the footer to its no-more state.
     */
    private boolean isLast;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The header setup and every request read this bean.
        artWorkBean= getIntent().getParcelableExtra("artBean");
        initView();
        initRecyclerHeadView();
        initrecyclerView();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.comment_send_txt:
                // Comments longer than 50 characters are refused with an alert before any request
                // is sent.
                if(commentEdit.getText()==null || commentEdit.getText().length()>50){
                    AlerterUtils.showAlerter(this,"评论限制50字以内","",R.color.red);
                }else{
                    sendComment();//提交新的评论
                }
                break;
            case R.id.comment_heart_btn:
                // praiseCount is stored as a string, so it must hold a decimal integer for
                // parseInt. The button's checked state after the tap picks the direction: "12"
                // becomes 13 on a check and 11 on an uncheck. The new value is shown, sent through
                // CommonAPI and written back to the bean.
                int praiseCount = Integer.parseInt(artWorkBean.praiseCount);
                if(((ShineButton)view).isChecked()){
                    commentPraiseCountTxt.setText(""+(++praiseCount));
                    CommonAPI.praised(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()),artWorkBean.id);
                }else{
                    commentPraiseCountTxt.setText(""+(--praiseCount));
                    CommonAPI.praiseCancel(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()),artWorkBean.id);
                }
                // Writing back makes later taps count from the value now shown, not from the count
                // the screen opened with.
                artWorkBean.praiseCount=""+praiseCount;
                break;
            case R.id.comment_praise_count_txt://点击进行点赞的列表
                Intent intent=new Intent(CommentActivity.this,PraiseListActivity.class);
                intent.putExtra("picId",artWorkBean.id);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentRecyclerview = (XRecyclerView) findViewById(R.id.comment_recyclerview);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        // The watcher shows the send text instead of the heart button while the box holds any
        // text, and swaps them back once it is emptied. It uses commentHeartBtn, which
        // initRecyclerHeadView assigns after this method, and it only runs when the text changes.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    commentHeartBtn.setVisibility(View.GONE);
                    commentSendTxt.setVisibility(View.VISIBLE);
                }else{
                    commentHeartBtn.setVisibility(View.VISIBLE);
                    commentSendTxt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentSendTxt = (TextView) findViewById(R.id.comment_send_txt);
        commentSendTxt.setOnClickListener(this);
    }

    //初始化recyclerview的头布局信息
    private void initRecyclerHeadView() {
        // Inflated without a parent so it can be handed to the list as its header in
        // initrecyclerView.
        headLayoutView = LayoutInflater.from(this).inflate(R.layout.comment_art_layout,null);
        commentHeartBtn = (ShineButton) headLayoutView.findViewById(R.id.comment_heart_btn);
        commentHeartBtn.setOnClickListener(this);
        commentHeadImg = (CircleImageView) headLayoutView.findViewById(R.id.comment_head_img);
        commentNameCampusTxt = (TextView) headLayoutView.findViewById(R.id.comment_name_campus_txt);
        commentPraiseCountTxt = (TextView) headLayoutView.findViewById(R.id.comment_praise_count_txt);
        commentPraiseCountTxt.setOnClickListener(this);
        commentPicImg = (RoundedImageView) headLayoutView.findViewById(R.id.comment_pic_img);
        commentArtNameTxt = (TextView) headLayoutView.findViewById(R.id.comment_art_name_txt);
        commentTypeTxt = (TextView) headLayoutView.findViewById(R.id.comment_type_txt);
        commentTeacherTxt = (TextView) headLayoutView.findViewById(R.id.comment_teacher_txt);
        commentClassTxt = (TextView) headLayoutView.findViewById(R.id.comment_class_txt);

        // Only the author photo path gets the base URL prefixed; the thumbnail path is passed on
        // as it is.
        ImageGlideUtil.squareImgFromNetwork(this,commentHeadImg, CommonUrl.getIceBaseUrl(getApplicationContext())+artWorkBean.photoPath);
        commentNameCampusTxt.setText(artWorkBean.stuName+"( "+artWorkBean.campus+")");
        commentPraiseCountTxt.setText(artWorkBean.praiseCount);
        ImageGlideUtil.squareImgFromNetwork(this,commentPicImg,artWorkBean.thumbnailPath);
        commentArtNameTxt.setText(artWorkBean.workName);
        commentTypeTxt.setText(artWorkBean.pictureType);
        commentTeacherTxt.setText("指导教师:"+artWorkBean.teaName);
        commentClassTxt.setText(artWorkBean.className);
        // The heart starts checked only when ispraise is exactly "1"; null or any other value
        // leaves it unchecked.
        commentHeartBtn.setChecked(TextUtils.equals("1",artWorkBean.ispraise),false);
    }


    private void initrecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        commentRecyclerview.setLayoutManager(layoutManager);
        commentRecyclerview.addHeaderView(headLayoutView);//添加头布局
        commentRecyclerview.setFootViewText("正在加载","没有数据了");
        commentRecyclerview.setRefreshProgressStyle(22);
        commentRecyclerview.setLoadingMoreProgressStyle(7);
        commentRecyclerview.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh restarts at page 1. Load-more advances the page only while the last reply did
        // not mark the end, so a load-more after the final page sends nothing.
        commentRecyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo=1;
                requestComment();//请求评论的数据
            }

            @Override
            public void onLoadMore() {
                if(!isLast){
                    pageNo++;
                    requestComment();//请求评论的数据
                }
            }
        });
        commentBeans = new ArrayList<>();
        commentAdapter = new CommentAdapter(commentBeans);
        commentRecyclerview.setAdapter(commentAdapter);
        // Triggers onRefresh, which loads the first page.
        commentRecyclerview.refresh();
    }

    //请求评论的数据
    private void requestComment() {
        String url= CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/commentsList";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("picId",artWorkBean.id);
        params.addBodyParameter("pageNo",""+pageNo);
        // Snapshot of the page this request is for, compared with pageNo when the reply arrives.
        final int requestPage = pageNo;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if(requestPage!=pageNo){return;}
                CommentJsonBeans commentJsonBeans= JsonUtils.jsonToJavaBean(result,CommentJsonBeans.class);
                if(CommonAPI.isOK(commentJsonBeans.code)){
                    isLast=commentJsonBeans.last;
                    // Page 1 replaces the list so a refresh never shows old and new rows together;
                    // later pages append.
                    if(pageNo==1){commentBeans.clear();}
                    commentBeans.addAll(commentJsonBeans.data);//这里的data是list集合
                    commentAdapter.notifyDataSetChanged();
                }else{
                    // Stepping back lets the next load-more ask for the same page again: a failure
                    // on page 3 leaves pageNo at 2, and the next load-more requests 3.
                    if(pageNo>1){pageNo--;}
                    AlerterUtils.showAlerter(CommentActivity.this,"请求错误码"+commentJsonBeans.code,"", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both indicators are stopped because the failed request may have come from either
                // a refresh or a load-more.
                commentRecyclerview.loadMoreComplete();
                commentRecyclerview.refreshComplete();
                if(pageNo>1){pageNo--;}
                AlerterUtils.showAlerter(CommentActivity.this,"服务器繁忙,稍后再试","", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, including a dropped stale reply. The footer shows
                // no-more when isLast is set, and otherwise it is reset for the next load-more.
                commentRecyclerview.refreshComplete();
                if(isLast){
                    commentRecyclerview.setNoMore(true);
                }else{
                    commentRecyclerview.loadMoreComplete();
                }
            }
        });
    }
    //提交新的评论信息
    private void sendComment(){
        String url= CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/submitComment";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("personId",CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("picId",artWorkBean.id);
        // Concatenating with an empty string turns the Editable into its text.
        params.addBodyParameter("content", ""+commentEdit.getText());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean= JsonUtils.jsonToJavaBean(result,CommonBean.class);
                if(CommonAPI.isOK(commonBean.code)){
                    // Clearing the box also fires the watcher, which puts the heart button back in
                    // place of the send text.
                    commentEdit.setText("");//将输入框内容清空
                    CommonUtil.hideSoftInput(commentEdit);//销毁软键盘
                    AlerterUtils.showAlerter(CommentActivity.this,"","评论成功", R.color.blue);
                    // Refreshing reloads page 1 so the new comment appears in the list.
                    commentRecyclerview.refresh();//重新刷新下评论数据
                }else{
                    AlerterUtils.showAlerter(CommentActivity.this,"评论失败,错误码"+commonBean.code,"", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(CommentActivity.this,"服务器错误","", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
