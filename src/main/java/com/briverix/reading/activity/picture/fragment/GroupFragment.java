/*
 * Shows a paged, pull-to-refresh list of the group's artworks fetched by POST, and turns taps on
 * an item's picture, praise-list text, heart button or comment count into navigation or a local
 * praise toggle. initrecyclerView builds the list once and starts the first refresh. The loading
 * listener sets pageNo and calls requestData, whose callback replaces the rows on page 1 and
 * appends them on later pages. pageNo and isLast are shared between the listener and the callback:
 * isLast stops load-more, and pageNo steps back when a later page fails. onActivityResult writes
 * an edited bean back into the same list.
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

/**
 * @describe 作品-集团 fragment
 */

public class GroupFragment extends Fragment implements OnItemClickListener {
    /**
     * Inflated once and kept, so a recreated view reuses the same layout and its loaded rows
     * instead of fetching again.
     */
    private View layoutView;
    private XRecyclerView xRecyclerView;
    /**
     * Backing list shared with the adapter and changed in place, so the adapter sees every change
     * without being rebuilt.
     */
    private List<ArtWorkBean> artWorkBeans;
    private ArtWorkAdapter artWorkAdapter;

    /**
     * 1-based page number sent to the server; page 1 means the rows are replaced rather than
     * extended.
     */
    private int pageNo = 1;
    /**
     * Copied from the server's last flag on each successful page and read by onLoadMore and
     * onFinished.
     */
    private boolean isLast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes initrecyclerView, and with it the first request, run only on the
        // first view creation.
        if (layoutView == null) {
            layoutView = inflater.inflate(R.layout.fragment_group, container, false);
            initrecyclerView();
        }
        return layoutView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化
     */
    private void initrecyclerView() {
        xRecyclerView = (XRecyclerView) layoutView.findViewById(R.id.art_work_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setFootViewText("正在加载", "没有数据了");
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // A zero change duration lets notifyItemChanged after a praise toggle redraw the row at
        // once, without a cross-fade.
        xRecyclerView.getItemAnimator().setChangeDuration(0);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {//刷新
                // Going back to page 1 makes onSuccess clear the old rows before adding the new
                // ones.
                pageNo = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {//加载更多
                // Once the last page is known, load-more does nothing and the footer keeps the
                // no-more state that onFinished set.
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
        // Called after the adapter is attached, so the first onRefresh response has a list and
        // adapter to fill.
        xRecyclerView.refresh();
    }

    @Override
    public void onItemClick(View view, int position, long viewId) {
        // position indexes artWorkBeans directly, while notifyItemChanged below adds one for the
        // header row.
        ArtWorkBean data = artWorkBeans.get(position);
        switch (view.getId()) {
            case R.id.art_work_pic_img:
                CommonAPI.goToArtDetail(this, getActivity(), view, data);
                break;

            case R.id.art_work_praise_person_txt:
                Intent intent = new Intent(getActivity(), PraiseListActivity.class);
                intent.putExtra("picId", data.id);
                startActivity(intent);
                break;

            case R.id.art_work_heart_btn:
                // The count and flag change locally before the server call. For example,
                // praiseCount "5" with ispraise "1" becomes "4" and "0" and sends praiseCancel;
                // with any other flag it becomes "6" and "1" and sends praised.
                int praiseSize = Integer.parseInt(data.praiseCount);
                if (TextUtils.equals("1", data.ispraise)) {
                    praiseSize = praiseSize - 1;
                    data.praiseCount = "" + praiseSize;
                    data.ispraise = "0";
                    CommonAPI.praiseCancel(getContext(), CommonUtil.getPersonId(getContext()), data.id);
                } else {
                    praiseSize = praiseSize + 1;
                    data.praiseCount = "" + praiseSize;
                    data.ispraise = "1";
                    CommonAPI.praised(getContext(), CommonUtil.getPersonId(getContext()), data.id);
                }
                // The adapter row is one past the data index because XRecyclerView keeps its
                // refresh header at position 0, so item 0 is row 1.
                artWorkAdapter.notifyItemChanged(position + 1);
                break;

            case R.id.art_work_comment_count_txt:
                Intent intent1 = new Intent(getActivity(), CommentActivity.class);
                // The whole bean travels as an extra, so the comment screen gets the same fields
                // the row shows.
                intent1.putExtra("artBean", data);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned bean replaces the entry that indexOf finds, so the match depends on
        // ArtWorkBean equality.
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled; any other result leaves the list as it was.
            ArtWorkBean artWorkBean = data.getParcelableExtra("imgDetail");
            int index = artWorkBeans.indexOf(artWorkBean);
            artWorkBeans.set(index, artWorkBean);
            // Uses the same one-row header offset as the praise toggle.
            artWorkAdapter.notifyItemChanged(index + 1);
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // POSTs the current personId and pageNo; the reply is handled on the callback below.
        String picUrl = CommonUrl.getPictureUrl(getContext());
        String url = picUrl + "/artWorks/artWorksGroupList";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("personId", CommonUtil.getPersonId(getActivity().getApplicationContext()));
        requestParams.addBodyParameter("pageNo", pageNo + "");
        // Captures the page at send time so onSuccess can compare it with the page current when
        // the reply arrives.
        final int requestPage = pageNo;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                LogUtils.systemPrint("作品-集团------" + result);
                ArtWorksBeans artWorksBeans = JsonUtils.jsonToJavaBean(result, ArtWorksBeans.class);
                if (CommonAPI.isOK(artWorksBeans.code)) {
                    isLast = artWorksBeans.last;
                    // Clearing only on page 1 is what lets a refresh replace the list while
                    // load-more appends to it.
                    if (pageNo == 1) {
                        artWorkBeans.clear();
                    }
                    artWorkBeans.addAll(artWorksBeans.data);
                    artWorkAdapter.notifyDataSetChanged();
                } else {
                    // Stepping back means the next load-more asks for the same page again: if page
                    // 3 fails, pageNo returns to 2 and the next load-more requests 3.
                    if (pageNo > 1) pageNo--;
                    AlerterUtils.showAlerter(getActivity(), "服务器错误code" + artWorksBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors step pageNo back the same way and stop both the refresh and
                // load-more indicators.
                if (pageNo > 1) pageNo--;
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                AlerterUtils.showAlerter(getActivity(), "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends the refresh spinner, then either locks the footer into no-more or ends the
                // load-more state, according to the latest isLast.
                xRecyclerView.refreshComplete();
                if (isLast) {
                    xRecyclerView.setNoMore(true);
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

}
