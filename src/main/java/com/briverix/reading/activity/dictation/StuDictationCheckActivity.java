/*
 * Shows a student's dictation assignments in two tabs, unfinished and finished. Each tab is a
 * ListView inside its own BGARefreshLayout that supports pull-to-refresh and load-more in pages of
 * 15. The selected flag of the two title TextViews records which tab is active. onResume reloads
 * page 1 of that tab, and after a resume the first switch to the other tab also reloads it once.
 * Each fetch posts the student's person id and page number and parses the reply with Gson. Page 1
 * replaces the list and later pages append to it. Tapping a row opens the start or
 * completed-detail screen with disposeid and subType.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.briverix.reading.R;
import com.briverix.reading.adapter.CompleteAdapter;
import com.briverix.reading.adapter.CompletedAdapter;
import com.briverix.reading.bean.StuDictationFinishedBean;
import com.briverix.reading.bean.StuDictationUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StuDictationCheckActivity extends AppCompatActivity{
	/**
	 * Rows backing the unfinished adapter. The same instance is kept and changed in place so that
	 * notifyDataSetChanged sees each update.
	 */
	private List<StuWork> data;
	/**
	 * Rows backing the finished adapter, kept in place in the same way as data.
	 */
	private List<StuWork> dataList;

	private Context context = this;
	private ListView complete_list;// 未完成listview
	private ListView completed_list;// 已完成listview

	private TextView stu_title1_unfinished;// 未完成文本
	private TextView stu_title1_finish;// 已完成文本

	private ImageView left_fh;// 返回按钮
	private CompleteAdapter unfinishedAdapter;
	private CompletedAdapter finishedAdapter;
	private Intent intent;// 跳转
	private BGARefreshLayout refresh_unfinished;
	private BGARefreshLayout refresh_finished;
	private ProgressDialog programDialog;
	/**
	 * One-based page number of the most recent unfinished request. Load-more raises it, and a
	 * failed request lowers it again.
	 */
	private int pageNoUnfinished = 1;
	private int pageNoFinished = 1;
	/**
	 * Starts true, so load-more is refused until a response reports that the current page is not
	 * the last one.
	 */
	private boolean unfinishedIslast = true;
	private boolean finishedIslast = true;
	/**
	 * Set on every resume and cleared by the next tab switch, so only the first switch after a
	 * resume reloads the newly shown tab.
	 */
	private boolean isRefresh = false;
	private static final int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.student_tx_layout);
		initView();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}
	//初始化刷新控件 未完成
	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		// Pull-to-refresh restarts from page 1. Load-more returns false on the last page so the
		// layout shows no loading footer; otherwise it advances the page before requesting. For
		// example, with page 2 loaded, load-more requests page 3, and if that fails onError drops
		// the counter back to 2.
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				if(unfinishedIslast){
					return false;
				}
				pageNoUnfinished++;
				getUnfinishedWork();
				return true;
			}

		});
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_unfinished.setCustomHeaderView(null,false);
	}

	//初始化刷新控件 已完成
	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// The finished layout reloads on a pull only while the finished tab is selected.
				if(stu_title1_finish.isSelected()){
					pageNoFinished = 1;
					getfinishedWork();
				}
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				if(finishedIslast){
					return false;
				}
				pageNoFinished++;
				getfinishedWork();
				return true;
			}
		});
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_finished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_finished.setCustomHeaderView(null,false);
	}

	/**
	 * The dialog is created once and reused. It closes on back but not on an outside touch.
	 */
	private void progressDialogShow() {
		if (programDialog == null) {
			programDialog = new ProgressDialog(StuDictationCheckActivity.this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
		} else {
			programDialog.show();
		}
	}

	/**
	 * Stops the loading and refreshing indicators on both layouts, whichever one started the
	 * request, so neither is left spinning.
	 */
	private void progressDialogDismiss() {
		if (programDialog != null) {
			programDialog.dismiss();
		}
		refresh_unfinished.endLoadingMore();
		refresh_unfinished.endRefreshing();
		refresh_finished.endLoadingMore();
		refresh_finished.endRefreshing();
	}

	/**
	 * 处理未完成的听写作业
	 */
	private void getUnfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningAction.a?searchUnFinishedListByStu";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("id",
				CommonUtil.getPersonId(getApplicationContext()));
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("timestamp", "2014-01-0112:22:22");
		params.addQueryStringParameter("pageNo", ""+pageNoUnfinished);
		params.addQueryStringParameter("pageSize", ""+pageSize);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				// The list is created lazily on the first response, before any code reads or fills
				// it.
				if (data == null) {
					data = new ArrayList<>();
				}
				progressDialogDismiss();
				LogUtils.systemPrint("未完成作业-----json-----" + json);
				StuDictationUnfinishedBean stu_DictationWork = new Gson().fromJson(json, StuDictationUnfinishedBean.class);
				if ("01".equals(stu_DictationWork.code)) {
					unfinishedIslast = stu_DictationWork.content.unfinish.lastPage;
					// On page 1 the old rows are cleared, so a pull-refresh replaces the list. For
					// example, 15 rows on page 1 plus 15 more from page 2 gives 30 rows, and a
					// later refresh brings it back to 15.
					if (pageNoUnfinished==1){
						data.clear();
					}
					data.addAll(stu_DictationWork.content.unfinish.pageElements);
					// The adapter is created on the first successful result; after that the shared
					// list is changed and the adapter is only notified.
					if (unfinishedAdapter==null){
						unfinishedAdapter = new CompleteAdapter(context.getApplicationContext(),data);
						complete_list.setAdapter(unfinishedAdapter);
					}else {
						unfinishedAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Undoes the increment from load-more, so the next attempt asks for the same page
				// again; page 1 is never decremented.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 处理已完成的听写作业
	 */
	private void getfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningAction.a?searchFinishedListByStu";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("id",
				CommonUtil.getPersonId(getApplicationContext()));
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("timestamp", "2014-01-0112:22:22");
		params.addQueryStringParameter("pageNo", ""+pageNoFinished);
		params.addQueryStringParameter("pageSize", ""+pageSize);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				if (dataList == null) {
					dataList = new ArrayList<>();
				}
				progressDialogDismiss();
				LogUtils.systemPrint("完成作业-----json-----" + json);
				StuDictationFinishedBean stu_DictationWork = new Gson().fromJson(json, StuDictationFinishedBean.class);
				if ("01".equals(stu_DictationWork.code)) {
					// Same paging as the unfinished list: lastPage gates load-more, and page 1
					// clears the list before appending.
					finishedIslast = stu_DictationWork.content.finish.lastPage;
					if (pageNoFinished==1){
						dataList.clear();
					}
					dataList.addAll(stu_DictationWork.content.finish.pageElements);
					if (finishedAdapter == null) {
						finishedAdapter = new CompletedAdapter(context,dataList);
						completed_list.setAdapter(finishedAdapter);
					}else {
						finishedAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Rolls the failed page back in the same way as the unfinished request.
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onResume() {
		// Arms a one-time reload for the next tab switch, since either list may be stale after
		// returning from another screen.
		isRefresh = true;
		progressDialogShow();
		// Only one title is selected at a time, so exactly one request runs here. On first launch
		// the unfinished tab is preselected in initView, so the initial load comes from this call.
		if (stu_title1_finish.isSelected()){
			pageNoFinished = 1;
			getfinishedWork();
		}
		if (stu_title1_unfinished.isSelected()){
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		super.onResume();
	};

	/**
	 * 初始化textview相关
	 */
	private void initView() {
		stu_title1_unfinished = (TextView) findViewById(R.id.stu_title1_unfinished);
		stu_title1_finish = (TextView) findViewById(R.id.stu_title1_finish);
		left_fh = (ImageView) findViewById(R.id.left_fh_iv);
		complete_list = (ListView) findViewById(R.id.complete_list);
		completed_list = (ListView) findViewById(R.id.completed_list);
		// 初始化选中状态 未完成状态
		stu_title1_unfinished.setSelected(true);
		stu_title1_unfinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing. Switching swaps which
				// refresh layout is visible and reloads only when isRefresh is still set. For
				// example, after launch the first switch to the finished tab loads it, and
				// switching back shows the cached unfinished rows without a request.
				if (!v.isSelected()) {
					stu_title1_unfinished.setSelected(true);
					stu_title1_finish.setSelected(false);
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					if (isRefresh){
						isRefresh = false;
						pageNoUnfinished = 1;
						progressDialogShow();
						getUnfinishedWork();
					}
				}
			}
		});

		stu_title1_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					stu_title1_finish.setSelected(true);
					stu_title1_unfinished.setSelected(false);
					refresh_unfinished.setVisibility(View.GONE);
					refresh_finished.setVisibility(View.VISIBLE);
					if (isRefresh){
						isRefresh = false;
						pageNoFinished = 1;
						progressDialogShow();
						getfinishedWork();
					}
				}
			}
		});
		left_fh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		complete_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent();
				intent.setClass(StuDictationCheckActivity.this,StuStartDictationActivity.class);
				// The row position indexes the backing list directly. The subType is forwarded so
				// the next screen can pick its layout.
				String dispose_id = data.get(position).getId();
				String subType = data.get(position).getSubType();
				intent.putExtra("disposeid", dispose_id);
				intent.putExtra("subType", subType);
				startActivity(intent);
			}
		});
		completed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent();
				// Opens the completed-detail screen, which reads these same two extras.
				String dispose_id = dataList.get(position).getId();
				String subType = dataList.get(position).getSubType();
				intent.putExtra("disposeid", dispose_id);
				intent.putExtra("subType", subType);
				intent.setClass(StuDictationCheckActivity.this,StuCompletedDetailActivity.class);
				startActivity(intent);
			}
		});
	}
}
