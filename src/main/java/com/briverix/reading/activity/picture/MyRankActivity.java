/*
 * Shows the signed-in student's ranking list for one picture type and one school segment, with
 * pull-to-refresh and paged loading. The Intent supplies the ids sent to the server and the names
 * shown in the header. Refresh and load-more events drive requestData, which posts pageNo, the
 * segment, the type and the person id, then fills moreBeans, the list RankMoreAdapter draws from.
 * onItemClick turns a tapped RankAllBean into an ArtWorkBean for the detail or comment screens,
 * toggles the like locally before sending the request, or opens the liker list.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.RankMoreAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.RankAllBean;
import com.briverix.reading.activity.picture.bean.RankMoreJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyRankActivity extends BaseAppCompat implements View.OnClickListener,OnItemClickListener {
    private TextView myRankTypeTxt;
    private TextView myRankSchoolTxt;
    private Toolbar toolBar;
    private XRecyclerView myRankXrecycler;
    /**
     * Sent to the server as pictureType.
     */
    private String typeId;
    /**
     * Sent to the server as schoolSegmentId.
     */
    private String school;
    private String typeName;
    private String schoolName;
    /**
     * Starts at 0 and first becomes 1 when the initial refresh calls onRefresh.
     */
    private int pageNo;
    /**
     * Copied from the server's last flag. It blocks further load-more and sets the no-more footer.
     */
    private boolean isLast;
    /**
     * Created once and shared with RankMoreAdapter, so it is only changed in place.
     */
    private List<RankAllBean> moreBeans;
    private RankMoreAdapter rankMoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rank);
        // Extras are read before initView because initView shows typeName and schoolName. A
        // missing extra leaves the field null.
        typeId = getIntent().getStringExtra("typeId");
        school = getIntent().getStringExtra("school");
        typeName = getIntent().getStringExtra("typeName");
        schoolName = getIntent().getStringExtra("schoolName");
        initView();
        initrecyclerView();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The tapped position is used directly as an index into moreBeans.
        RankAllBean rankAllBean = moreBeans.get(position);
        switch (view.getId()){
            case R.id.rank_more_art_img://进大图
                // Copies only the display fields for the detail screen and leaves isShow unset.
                ArtWorkBean artbean = new ArtWorkBean();
                artbean.teaName = rankAllBean.teaName;
                artbean.className = rankAllBean.className;
                artbean.campus = rankAllBean.campus;
                artbean.stuName = rankAllBean.stuName;
                artbean.id = rankAllBean.id;
                artbean.pictureType = rankAllBean.pictureType;
                artbean.thumbnailPath = rankAllBean.thumbnailPath;
                artbean.primitivePath = rankAllBean.primitivePath;
                artbean.workName = rankAllBean.workName;
                CommonAPI.goToArtDetail(this,view,artbean);
                break;
            case R.id.rank_more_praise_btn://点赞
                // Integer.parseInt throws if praiseCount is not a decimal integer.
                int index = Integer.parseInt(rankAllBean.praiseCount);
                // Toggles the like locally before the request: "1" with a count of 5 becomes "0"
                // with 4, and praiseCancel is sent. Any other ispraise value is treated as not
                // liked.
                if (TextUtils.equals("1",rankAllBean.ispraise)){
                    index--;
                    rankAllBean.praiseCount = ""+index;
                    rankAllBean.ispraise = "0";
                    CommonAPI.praiseCancel(getApplicationContext(),
                            CommonUtil.getPersonId(getApplicationContext()),rankAllBean.id);
                }else {
                    index++;
                    rankAllBean.praiseCount = ""+index;
                    rankAllBean.ispraise = "1";
                    CommonAPI.praised(getApplicationContext(),
                            CommonUtil.getPersonId(getApplicationContext()),rankAllBean.id);
                }
                rankMoreAdapter.notifyDataSetChanged();
                break;
            case R.id.rank_more_praise_num_txt://点赞的人数
                Intent intent = new Intent(this, PraiseListActivity.class);
                intent.putExtra("picId",rankAllBean.id);
                startActivity(intent);
                break;
            case R.id.rank_more_comment_num_txt://评论
                // CommentActivity reads an ArtWorkBean under "artBean", so the rank row is copied
                // into one, including its like count and state.
                ArtWorkBean artWorkBean = new ArtWorkBean();
                artWorkBean.praiseCount = rankAllBean.praiseCount;
                artWorkBean.ispraise = rankAllBean.ispraise;
                artWorkBean.teaName = rankAllBean.teaName;
                artWorkBean.className = rankAllBean.className;
                artWorkBean.campus = rankAllBean.campus;
                artWorkBean.stuName = rankAllBean.stuName;
                artWorkBean.id = rankAllBean.id;
                artWorkBean.pictureType = rankAllBean.pictureType;
                artWorkBean.thumbnailPath = rankAllBean.thumbnailPath;
                artWorkBean.primitivePath = rankAllBean.primitivePath;
                artWorkBean.workName = rankAllBean.workName;
                Intent intent1 = new Intent(this, CommentActivity.class);
                intent1.putExtra("artBean",artWorkBean);
                startActivity(intent1);
                break;
        }
    }
    private void initView(){
        myRankTypeTxt = (TextView) findViewById(R.id.my_rank_type_txt);
        myRankTypeTxt.setText(typeName);
        myRankSchoolTxt = (TextView) findViewById(R.id.my_rank_school_txt);
        myRankSchoolTxt.setText(schoolName);

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myRankXrecycler = (XRecyclerView) findViewById(R.id.my_rank_xrecycler);
    }

    @Override
    public void onClick(View v) {

    }
    private void initrecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myRankXrecycler.setLayoutManager(linearLayoutManager);
        myRankXrecycler.setFootViewText("正在加载","没有数据了");
        myRankXrecycler.setRefreshProgressStyle(22);
        myRankXrecycler.setLoadingMoreProgressStyle(7);
        // Load-more is switched on explicitly, and onLoadMore still checks isLast.
        myRankXrecycler.setLoadingMoreEnabled(true);
        myRankXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh resets pageNo to 1 so the reply replaces the list. Load more advances pageNo by
        // one and requests only while isLast is false.
        myRankXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                requestData();
            }
            @Override
            public void onLoadMore() {
                if (!isLast){
                    pageNo++;
                    requestData();
                }
            }
        });
        moreBeans = new ArrayList<>();
        rankMoreAdapter = new RankMoreAdapter(moreBeans);
        rankMoreAdapter.setItemClickListener(this);
        myRankXrecycler.setAdapter(rankMoreAdapter);
        // Triggers the first page-1 load through onRefresh.
        myRankXrecycler.refresh();
    }

    /**
     * 请求我的排名的数据
     */
    private void requestData(){
        // Posts pageNo, school, typeId and the person id as stuId to fetch one page of ranking
        // rows.
        String url =CommonUrl.getPictureUrl(getApplicationContext())+ "/rank/myRankingStu";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("pageNo",""+pageNo);
        // Snapshot of the page this request asked for, compared against the live pageNo when the
        // reply arrives.
        final int requestPage = pageNo;
        requestParams.addBodyParameter("schoolSegmentId",school);
        requestParams.addBodyParameter("pictureType",typeId);
        requestParams.addBodyParameter("stuId",CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                // Parsing happens only after the stale-reply check, so dropped replies are never
                // parsed.
                RankMoreJsonBeans rankMoreJsonBeans = JsonUtils.jsonToJavaBean(result,RankMoreJsonBeans.class);
                if (CommonAPI.isOK( rankMoreJsonBeans.code)){
                    isLast = rankMoreJsonBeans.last;
                    if (pageNo == 1){
                        moreBeans.clear();
                    }
                    moreBeans.addAll(rankMoreJsonBeans.data);
                    rankMoreAdapter.notifyDataSetChanged();
                }else {
                    AlerterUtils.showAlerter(MyRankActivity.this,rankMoreJsonBeans.msg,"",R.color.red);
                    // A rejected later page steps pageNo back so the next load-more retries it.
                    // For example, page 2 fails and pageNo returns to 1.
                    if (pageNo > 1){
                        pageNo--;
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                myRankXrecycler.loadMoreComplete();
                myRankXrecycler.refreshComplete();
                AlerterUtils.showAlerter(MyRankActivity.this,"服务器错误","",R.color.red);
                // This step-back checks only pageNo > 1 and does not compare against requestPage.
                if (pageNo > 1){
                    pageNo--;
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. It ends the refresh spinner, then shows the no-more
                // footer or ends load-more, depending on isLast.
                myRankXrecycler.refreshComplete();
                if (isLast){
                    myRankXrecycler.setNoMore(true);
                } else {
                    myRankXrecycler.loadMoreComplete();
                }
            }
        });
    }
}
