/*
 * Shows the ranking categories for one fixed school segment in a list that only refreshes. A tap
 * on an item's more text opens RankMoreActivity with that category's id and name, plus this
 * segment's id and display name. initrecyclerView builds the list once, turns load-more off and
 * starts a refresh. onRefresh calls requestData, which POSTs the segment id; on success it clears
 * the shared list and refills it through PicCommonUtils.setPicTypeValues. onFinished stops the
 * refresh indicator after both success and failure.
 */
package com.briverix.reading.activity.picture.fragment.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.RankMoreActivity;
import com.briverix.reading.activity.picture.adapter.RankAllAdapter;
import com.briverix.reading.activity.picture.bean.RankAllJsonBeans;
import com.briverix.reading.activity.picture.bean.RankTypeBean;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.activity.picture.common.PicCommonUtils;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @describe 排行 - 低学段
 */

public class LowSchoolSegmentFragment extends Fragment implements OnItemClickListener {
    /**
     * Inflated once and kept, so a recreated view reuses the same layout and rows without a new
     * fetch.
     */
    private View layoutView;
    private XRecyclerView xRecyclerView;
    /**
     * Backing list shared with RankAllAdapter and filled in place by the request callback.
     */
    private List<RankTypeBean> lists;
    private RankAllAdapter rankAllAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes the list setup and first request run only on the first view
        // creation.
        if (layoutView == null) {
            layoutView = inflater.inflate(R.layout.fragment_low_school_segment, container, false);
            initrecyclerView();
        }
        return layoutView;
    }

    @Override
    public void onItemClick(View view, int position, long viewId) {
        // Only the more text acts; taps on other views are ignored. position is used directly as
        // an index into lists.
        if (view.getId() == R.id.rank_all_more_txt) {
            String typeId = lists.get(position).typeId;
            String typeName = lists.get(position).typeName;
            Intent intent3 = new Intent(getActivity(), RankMoreActivity.class);
            intent3.putExtra("typeId", typeId);
            intent3.putExtra("typeName", typeName);
            // The same segment id that requestData posts, so the detail screen opens on this
            // segment.
            intent3.putExtra("school", "5015001");//5015001低学段
            intent3.putExtra("schoolName", "低学段");
            startActivity(intent3);
        }
    }

    /**
     * 初始化
     */
    private void initrecyclerView() {
        xRecyclerView = (XRecyclerView) layoutView.findViewById(R.id.low_school_xrecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        // The no-more text is empty because load-more is turned off below.
        xRecyclerView.setFootViewText("正在加载", "");
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);

        // The whole ranking comes in one response, so paging is off and onLoadMore stays empty.
        xRecyclerView.setLoadingMoreEnabled(false);

        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {//刷新
                requestData();
            }

            @Override
            public void onLoadMore() {//加载更多

            }
        });
        lists = new ArrayList<>();
        rankAllAdapter = new RankAllAdapter(lists);
        rankAllAdapter.setItemClickListener(this);
        xRecyclerView.setAdapter(rankAllAdapter);

        // Starts the first fetch through onRefresh once the adapter is attached.
        xRecyclerView.refresh();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        String pictureUrl = CommonUrl.getPictureUrl(getActivity().getApplicationContext());
        String url = pictureUrl + "/rank/rankSchoolSegment";
        RequestParams requestParams = new RequestParams(url);
        // Only the fixed segment id is sent; there is no page parameter.
        requestParams.addBodyParameter("schoolSegmentId", "5015001");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RankAllJsonBeans rankJsonBeans = JsonUtils.jsonToJavaBean(result, RankAllJsonBeans.class);
                if (CommonAPI.isOK(rankJsonBeans.code)) {
                    // Clearing before the refill makes each refresh replace the categories instead
                    // of adding to them.
                    lists.clear();
                    PicCommonUtils.setPicTypeValues(lists, rankJsonBeans.data);
                    rankAllAdapter.notifyDataSetChanged();
                } else {
                    // A code that is not OK shows the server's msg and keeps the current rows.
                    AlerterUtils.showAlerter(getActivity(), rankJsonBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the rows already shown stay in place.
                AlerterUtils.showAlerter(getActivity(), "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Stopping the indicator here ends the spinner after success and after failure
                // alike.
                xRecyclerView.refreshComplete();
            }
        });
    }


}
