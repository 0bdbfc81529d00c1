/*
 * Lists the current user's own comments and praises page by page. The user can withdraw a praise
 * at once or delete a comment after confirming in a dialog. Taps on row buttons reach onItemClick
 * through the adapter's item listener, and each removal updates the local list and adapter before
 * the server is told. Paging follows the comment screen: pageNo and isLast are shared by the
 * loading listener and the request callbacks, and the refresh() at the end of setup loads page 1.
 */
package com.briverix.reading.activity.picture;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.CommentAndPraiseAdapter;
import com.briverix.reading.activity.picture.bean.CommentAndPraiseBean;
import com.briverix.reading.activity.picture.bean.CommentAndPraiseJsonBeans;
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

public class CommentAndPraiseActivity extends BaseAppCompat implements OnItemClickListener {
    private Toolbar toolBar;
    private XRecyclerView commentPraiseXrecycler;
    private CommentAndPraiseAdapter commentAndPraiseAdapter;
    /**
     * Starts at 1, and each refresh sets it back to 1 before requesting.
     */
    private int pageNo=1;
    private boolean isLast;
    private List<CommentAndPraiseBean>commentAndPraiseBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_and_praise);
        initView();
        initrecyclerView();
    }


    private void initView() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentPraiseXrecycler = (XRecyclerView) findViewById(R.id.comment_praise_xrecycler);
    }

    @Override
    public void onItemClick(View view, final int i, long l) {
        // The bean is fetched before the switch so the dialog handler can still find it after the
        // list has changed.
        final CommentAndPraiseBean commentAndPraiseBean= commentAndPraiseBeans.get(i);
        switch (view.getId()){
            case R.id.comment_praise_praise_btn://点击删除对应的赞信息
                // The adapter is notified at i+1, one past the list index, and then the entry is
                // removed from the list before the praise is withdrawn on the server.
                commentAndPraiseAdapter.notifyItemRemoved(i+1);
                commentAndPraiseBeans.remove(i);
                CommonAPI.praiseCancel(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), commentAndPraiseBean.picId);
                break;
            case R.id.comment_praise_delete_txt://点击删除对应的评论信息
                // The positive button only dismisses; the removal and the server delete run from
                // the negative button's handler.
                new AlertDialog.Builder(this).setMessage("是否删除评论?").setTitle("操作").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is looked up again at confirm time, so the row removed is
                        // the one tapped before the dialog opened.
                        int pos=commentAndPraiseBeans.indexOf(commentAndPraiseBean);
                        if(pos>=0){
                            commentAndPraiseAdapter.notifyItemRemoved(pos+1);
                            commentAndPraiseBeans.remove(pos);
                        }
                        // Sent even when the entry is no longer in the list, so the server request
                        // is still made.
                        deleteComment(commentAndPraiseBean.commentId);
                    }
                }).show();
                break;
        }
    }

    //删除评论  接口
    private void deleteComment(String id) {
        String url= CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/deleteComment";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {}

            // The row was already removed locally, so success needs no action; an error shows an
            // alert and refreshes so the list is rebuilt from the server.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(CommentAndPraiseActivity.this,"删除评论失败,稍后再试","", R.color.red);
                commentPraiseXrecycler.refresh();
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    private void initrecyclerView() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        commentPraiseXrecycler.setLayoutManager(linearLayoutManager);
        commentPraiseXrecycler.setFootViewText("正在加载","没有数据了");
        commentPraiseXrecycler.setRefreshProgressStyle(22);
        commentPraiseXrecycler.setLoadingMoreProgressStyle(7);
        commentPraiseXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh resets to page 1; load-more advances only while isLast is false, so nothing is
        // requested past the final page.
        commentPraiseXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo=1;
                requestData();//异步请求数据
            }

            @Override
            public void onLoadMore() {
                if(!isLast){
                    pageNo++;
                    requestData();//异步请求数据
                }
            }
        });
        commentAndPraiseBeans=new ArrayList<>();
        commentAndPraiseAdapter=new CommentAndPraiseAdapter(commentAndPraiseBeans);
        // Registers this activity so that row button taps arrive in onItemClick.
        commentAndPraiseAdapter.setItemClickListener(this);
        commentPraiseXrecycler.setAdapter(commentAndPraiseAdapter);
        commentPraiseXrecycler.refresh();
    }

    //异步请求数据
    private void requestData(){
        String url= CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/myCommentPraise";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("personId",CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("pageNo",""+pageNo);
        // Snapshot of the page this request is for, compared with pageNo when the reply arrives.
        final int requestPage = pageNo;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if(requestPage!=pageNo){return;}
                LogUtils.systemPrint("评论和点赞-------"+result);
                CommentAndPraiseJsonBeans commentAndPraiseJsonBeans = JsonUtils.jsonToJavaBean(result, CommentAndPraiseJsonBeans.class);
                if(CommonAPI.isOK(commentAndPraiseJsonBeans.code)){
                    isLast=commentAndPraiseJsonBeans.last;
                    // A page-1 reply replaces the list; later pages append.
                    if(pageNo==1){commentAndPraiseBeans.clear();}
                    commentAndPraiseBeans.addAll(commentAndPraiseJsonBeans.data);
                    commentAndPraiseAdapter.notifyDataSetChanged();
                }else{
                    // Stepping back lets the next load-more retry the same page: a failure on page
                    // 2 leaves pageNo at 1, and the next load-more asks for 2 again.
                    if(pageNo>1){pageNo--;}
                    AlerterUtils.showAlerter(CommentAndPraiseActivity.this,"服务器错误code"+commentAndPraiseJsonBeans.code,"", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both indicators are stopped because the failure may belong to either a refresh
                // or a load-more.
                if(pageNo>1){pageNo--;}
                commentPraiseXrecycler.loadMoreComplete();
                commentPraiseXrecycler.refreshComplete();
                AlerterUtils.showAlerter(CommentAndPraiseActivity.this,"服务器繁忙,稍后再试","", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every reply, stale ones included. The footer shows no-more when
                // isLast is set, and otherwise it is reset for the next load-more.
                commentPraiseXrecycler.refreshComplete();
                if(isLast){
                    commentPraiseXrecycler.setNoMore(true);
                }else{
                    commentPraiseXrecycler.loadMoreComplete();
                }
            }
        });
    }
}
