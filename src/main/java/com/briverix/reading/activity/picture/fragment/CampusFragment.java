/*
 * Shows the campus list of art works from the artWorksCampusList endpoint as a paged,
 * pull-to-refresh list and reacts to taps inside each row. Setup runs once when the view is first
 * inflated and ends with a refresh; the refresh resets pageNo to 1 and calls requestData, and
 * reaching the end raises pageNo for the next page. Replies are matched against the page they were
 * for: page 1 replaces the list, later pages append to it, and a failed later page steps pageNo
 * back. Row taps lead to the detail, comment or praise-list screens, or flip the praise state
 * before the server is told.
 */
package com.briverix.reading.activity.picture.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.CommentActivity;
import com.briverix.reading.activity.picture.PraiseListActivity;
import com.briverix.reading.activity.picture.adapter.ArtWorkAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.ArtWorksBeans;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.activity.picture.common.PicCommonValues;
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

public class CampusFragment extends Fragment implements OnItemClickListener {


    /**
     * Cached so that repeated onCreateView calls hand back one view and do not rebuild the list.
     */
    private View layoutView;
    private XRecyclerView xRecyclerView;
    /**
     * The page last asked for; set to 1 by a refresh, raised by load-more and lowered again when a
     * later page fails.
     */
    private int pageNo = 1;
    /**
     * Taken from the server's last flag; while true, onLoadMore sends nothing and onFinished marks
     * the footer as having no more data.
     */
    private boolean isLast;
    private List<ArtWorkBean> artWorkBeans;
    private ArtWorkAdapter artWorkAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and runs initrecyclerView; every later call returns the
        // cached view directly.
        if (layoutView == null)
            layoutView = inflater.inflate(R.layout.fragment_campus, container, false);
        else {
            return layoutView;
        }
        initrecyclerView();
        return layoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int adapterPosition, long id) {
        // adapterPosition indexes artWorkBeans directly; the notifyItemChanged calls in this class
        // add 1 because XRecyclerView puts a header row before the items.
        ArtWorkBean artWorkBean = artWorkBeans.get(adapterPosition);

        switch (view.getId()) {
            case R.id.art_work_pic_img:
                // Passing this fragment sends the detail screen's result to onActivityResult below
                // under request code 400.
                CommonAPI.goToArtDetail(this, getActivity(), view, artWorkBean);

                break;
            case R.id.art_work_comment_count_txt:
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("artBean", artWorkBean);

                startActivity(intent);
                break;
            case R.id.art_work_heart_btn:
                // The count is kept as a string and has to parse as an int, or
                // NumberFormatException is thrown.
                int praiseCount = Integer.parseInt(artWorkBean.praiseCount);

                //设置点赞-1
                if (TextUtils.equals(PicCommonValues.Praise_Checked_State, artWorkBean.ispraise)) {

                    // Example: a liked work with count "12" becomes "11" with ispraise "0" and
                    // praiseCancel is posted; an unliked one goes from "12" to "13" with ispraise
                    // "1" and praised is posted.
                    praiseCount--;
                    artWorkBean.praiseCount = praiseCount + "";
                    // The local state changes first and CommonAPI never reads the reply, so the
                    // row redraws right away whatever the server answers.
                    artWorkBean.ispraise = PicCommonValues.Praise_Unchecked_State;

                    //取消点赞接口
                    CommonAPI.praiseCancel(getContext(), CommonUtil.getPersonId(getContext()), artWorkBean.id);

                } else {
                    //设置点赞+1
                    praiseCount++;
                    artWorkBean.praiseCount = praiseCount + "";

                    // Any ispraise other than "1", including null, counts as not praised and lands
                    // here.
                    artWorkBean.ispraise = PicCommonValues.Praise_Checked_State;

                    //点赞接口
                    CommonAPI.praised(getContext(), CommonUtil.getPersonId(getContext()), artWorkBean.id);
                }

                //局部刷新
                artWorkAdapter.notifyItemChanged(adapterPosition+1);
                break;

            case R.id.art_work_praise_person_txt:
                Intent intent2 = new Intent(getActivity(), PraiseListActivity.class);
                intent2.putExtra("picId", artWorkBean.id);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 单图页面返回监听
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any RESULT_OK reply is read for its imgDetail extra.
        if (resultCode == Activity.RESULT_OK) {
            ArtWorkBean artWorkBean = data.getParcelableExtra("imgDetail");

            // The lookup relies on ArtWorkBean.equals; a bean that matches no entry gives -1, and
            // set then throws.
            int set = artWorkBeans.indexOf(artWorkBean);
            artWorkBeans.set(set, artWorkBean);
            artWorkAdapter.notifyItemChanged(set + 1);

        }
    }


    private void initrecyclerView() {
        xRecyclerView = (XRecyclerView) layoutView.findViewById(R.id.art_work_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setFootViewText("正在加载", "没有数据了");
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        //去除动画
        xRecyclerView.getItemAnimator().setChangeDuration(0);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply clear the list before adding.
                pageNo = 1;
                requestData();


            }

            @Override
            public void onLoadMore() {
                // At the last page, pageNo is left as is and no request is made.
                if (!isLast) {
                    pageNo++;
                    requestData();
                }
            }
        });



        artWorkBeans = new ArrayList<>();

        artWorkAdapter = new ArtWorkAdapter(artWorkBeans);
        artWorkAdapter.setItemClickListener(this);
        artWorkAdapter.setActivity(getActivity());
        xRecyclerView.setAdapter(artWorkAdapter);
        // Called after setLoadingListener so that its onRefresh call reaches the listener and
        // loads page 1.
        xRecyclerView.refresh();


    }


    private void requestData() {
        String url = CommonUrl.getPictureUrl(getContext()) + "/artWorks/artWorksCampusList";

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getActivity().getApplicationContext()));
        params.addBodyParameter("pageNo", pageNo + "");
        // Fixed copy of pageNo for this request: if a refresh moves pageNo to 1 while page 2 is
        // loading, the page 2 reply fails the match below and is ignored.
        final int requestPage = pageNo;

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.systemPrint("作品-------" + result);
                ArtWorksBeans artWorksBeans = JsonUtils.jsonToJavaBean(result, ArtWorksBeans.class);
                // "01" marks success, as in CommonAPI.isOK.
                if (TextUtils.equals("01", artWorksBeans.code)) {
                    if (requestPage != pageNo) {
                        return;
                    }
                    // Set only from a reply for the current page, so a dropped stale reply cannot
                    // change it.
                    isLast = artWorksBeans.last;
                    // A response for a page other than the current pageNo is dropped. Page 1
                    // replaces the list, and later pages append to it.
                    if (requestPage == 1) {
                        //第一页时清除旧数据
                        artWorkBeans.clear();
                    }
                    //设置数据
                    artWorkBeans.addAll(artWorksBeans.data);
                    artWorkAdapter.notifyDataSetChanged();

                } else {
                    // Rolls back the failed page: asking for page 4 and failing leaves pageNo at
                    // 3, so the next load-more requests 4 again. Page 1 is never lowered, and
                    // nothing changes once pageNo has moved on.
                    if (requestPage > 1 && pageNo == requestPage) {
                        pageNo--;
                    }
                    AlerterUtils.showAlerter(getActivity(), "服务器错误code" + artWorksBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stops both indicators, since this request may have come from either a refresh or
                // a load-more.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (requestPage > 1 && pageNo == requestPage) {
                    pageNo--;
                }

                AlerterUtils.showAlerter(getActivity(), "服务器繁忙,稍后再试", "", R.color.red);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils runs this after onSuccess or onError, so the refresh indicator is cleared
                // whichever way the request ended.
                xRecyclerView.refreshComplete();
                //当到最后一页停止上拉加载
                if (isLast) {
                    // After a failed or dropped reply, isLast still holds the value from an
                    // earlier page.
                    xRecyclerView.setNoMore(true);
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }


}
