/*
 * Shows the full ranking for one picture type within one school segment; the caller picks both
 * through intent extras. A pull-to-refresh posts the segment, type and person id to the rank
 * endpoint and replaces the whole list. Load-more is disabled, so no page state is kept. Row taps
 * toggle praise in place, open the comment or praise lists, or open the art detail for a result.
 * onActivityResult then copies the returned praise state back into the matching row, and
 * moreBeans, shared with the adapter, is only edited in place.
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 具体类别的详情,即类型和学段依照实际需求分页面展示内容。
 */
public class RankMoreActivity extends BaseAppCompat implements View.OnClickListener, OnItemClickListener {

    /*** 全局变量 */
    private String typeId;
    /**
     * Segment id, sent as schoolSegmentId and forwarded unchanged to MyRankActivity.
     */
    private String school;
    private String typeName;
    private String schoolName;

    private TextView rankMoreTypeTxt;
    private TextView rankMoreSchoolTxt;
    private TextView rankMoreMyRankTxt;
    private Toolbar toolBar;

    private XRecyclerView rankMoreXrecycler;
    private List<RankAllBean> moreBeans;
    private RankMoreAdapter rankMoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_more);
        //获得类型和学段的ID及名称
        typeId = getIntent().getStringExtra("typeId"); //类型id
        school = getIntent().getStringExtra("school"); //学段id
        typeName = getIntent().getStringExtra("typeName"); //类型名称
        // Shown in the header and forwarded to MyRankActivity.
        schoolName = getIntent().getStringExtra("schoolName");

        // The extras must be read before initView, because initView writes typeName and schoolName
        // into the header text views.
        initView();
        initrecyclerView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_more_my_rank_txt:
                // Passes all four extras on, so the personal rank screen uses the same type and
                // segment.
                Intent intent = new Intent(RankMoreActivity.this, MyRankActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeName", typeName);
                intent.putExtra("school", school);
                intent.putExtra("schoolName", schoolName);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onItemClick(View view, int position, long rowId) {
        RankAllBean more = moreBeans.get(position);
        switch (view.getId()) {
            case R.id.rank_more_praise_btn: //更改点赞数据并局部刷新
                // praiseCount must hold a decimal integer string, or parseInt throws. Example:
                // count "12" with ispraise "1" becomes "11" and "0" and a cancel is sent; with
                // ispraise "0" it becomes "13" and "1" and a praise is sent.
                int num = Integer.parseInt(more.praiseCount);
                if (TextUtils.equals("1", more.ispraise)) {
                    num -= 1;
                    more.praiseCount = num + "";
                    more.ispraise = "0";
                    // The count and the flag are changed on the row here, in the same step that
                    // sends the matching cancel or praise for the current person.
                    CommonAPI.praiseCancel(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), more.id);
                } else {
                    num += 1;
                    more.praiseCount = num + "";
                    more.ispraise = "1";
                    CommonAPI.praised(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), more.id);
                }
                // Adapter positions are one ahead of list indexes because XRecyclerView puts its
                // refresh header first. For example, list index 4 redraws adapter position 5.
                rankMoreAdapter.notifyItemChanged(position + 1);
                break;
            case R.id.rank_more_comment_num_txt:     //跳转到评论列表
                // The comment screen receives a copy that includes photoPath and the current
                // praise state, passed as the artBean extra.
                ArtWorkBean artWorkBean = new ArtWorkBean();
                artWorkBean.praiseCount = more.praiseCount;
                artWorkBean.ispraise = more.ispraise;
                artWorkBean.teaName = more.teaName;
                artWorkBean.className = more.className;
                artWorkBean.campus = more.campus;
                artWorkBean.stuName = more.stuName;
                artWorkBean.id = more.id;
                artWorkBean.pictureType = more.pictureType;
                artWorkBean.thumbnailPath = more.thumbnailPath;
                artWorkBean.primitivePath = more.primitivePath;
                artWorkBean.workName = more.workName;
                artWorkBean.photoPath = more.photoPath;
                Intent intent1 = new Intent(this, CommentActivity.class);
                intent1.putExtra("artBean", artWorkBean);
                startActivity(intent1);
                break;
            case R.id.rank_more_praise_num_txt:  //点赞列表
                Intent intent2 = new Intent(this, PraiseListActivity.class);
                // The praise list screen needs only the picture id, read there as picId.
                intent2.putExtra("picId", more.id);
                startActivity(intent2);
                break;
            case R.id.rank_more_art_img:     //点击查看已发布的画作详情
                ArtWorkBean artWorkBean1 = new ArtWorkBean();
                artWorkBean1.teaName = more.teaName;
                artWorkBean1.className = more.className;
                artWorkBean1.campus = more.campus;
                artWorkBean1.stuName = more.stuName;
                artWorkBean1.id = more.id;
                artWorkBean1.pictureType = more.pictureType;
                artWorkBean1.thumbnailPath = more.thumbnailPath;
                artWorkBean1.primitivePath = more.primitivePath;
                artWorkBean1.workName = more.workName;
                artWorkBean1.ispraise = more.ispraise;
                artWorkBean1.praiseCount = more.praiseCount;
                // Opened for a result, so praise changes made on the detail screen come back
                // through onActivityResult.
                CommonAPI.goToArtDetailForResult(this, view, artWorkBean1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. An OK result is expected to carry an ArtWorkBean under the
        // imgDetail extra.
        if (resultCode == RESULT_OK) {
            ArtWorkBean artWorkBean = data.getParcelableExtra("imgDetail");
            RankAllBean rankAllBean = new RankAllBean();
            rankAllBean.id = artWorkBean.id;
            // The probe bean carries only the id, so finding the row relies on RankAllBean
            // equality matching on id.
            int cate = moreBeans.indexOf(rankAllBean);
            RankAllBean all = moreBeans.get(cate);
            all.ispraise = artWorkBean.ispraise;
            all.praiseCount = artWorkBean.praiseCount;
            // Redraws the whole list, unlike the single-item update used for an in-list praise
            // toggle.
            rankMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化recyclerview
     */
    private void initrecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankMoreXrecycler.setLayoutManager(layoutManager);
        rankMoreXrecycler.setFootViewText("正在加载", "");
        rankMoreXrecycler.setRefreshProgressStyle(22);
        rankMoreXrecycler.setLoadingMoreProgressStyle(7);
        // With load-more off, onLoadMore below stays empty, and each refresh returns the full
        // ranking in one reply.
        rankMoreXrecycler.setLoadingMoreEnabled(false); //禁止加载
        // Zero change duration, so the notifyItemChanged after a praise toggle redraws the row
        // without a change animation.
        rankMoreXrecycler.getItemAnimator().setChangeDuration(0); //去除动画
        rankMoreXrecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        rankMoreXrecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // No page number is kept; every refresh requests the whole list.
                requestData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        moreBeans = new ArrayList<>();
        rankMoreAdapter = new RankMoreAdapter(moreBeans);
        rankMoreAdapter.setItemClickListener(this);
        rankMoreXrecycler.setAdapter(rankMoreAdapter);
        rankMoreXrecycler.refresh();
    }

    //加载数据
    private void requestData() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/rank/rankMore";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("schoolSegmentId", school);
        params.addBodyParameter("pictureType", typeId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                RankMoreJsonBeans rankMoreJsonBeans = JsonUtils.jsonToJavaBean(result, RankMoreJsonBeans.class);
                if (CommonAPI.isOK(rankMoreJsonBeans.code)) {
                    // The list is cleared and refilled on each success. On failure the previous
                    // rows stay and the server's msg is shown.
                    moreBeans.clear();
                    moreBeans.addAll(rankMoreJsonBeans.data);
                    rankMoreAdapter.notifyDataSetChanged();
                } else {
                    AlerterUtils.showAlerter(RankMoreActivity.this, rankMoreJsonBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(RankMoreActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called after success or error, so the refresh spinner always stops.
                rankMoreXrecycler.refreshComplete();
            }
        });
    }

    private void initView() {
        rankMoreTypeTxt = (TextView) findViewById(R.id.rank_more_type_txt);
        rankMoreTypeTxt.setText(typeName);
        rankMoreSchoolTxt = (TextView) findViewById(R.id.rank_more_school_txt);
        rankMoreSchoolTxt.setText(schoolName);
        rankMoreMyRankTxt = (TextView) findViewById(R.id.rank_more_my_rank_txt);
        rankMoreMyRankTxt.setOnClickListener(this);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initrecyclerView, called next in onCreate, depends on this field already being set.
        rankMoreXrecycler = (XRecyclerView) findViewById(R.id.rank_more_xrecycler);

    }

}
