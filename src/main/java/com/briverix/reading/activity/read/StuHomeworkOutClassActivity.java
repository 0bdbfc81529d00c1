/*
 * Lists a student's out-of-class homework under two tabs, unfinished and finished, and each tab is
 * a paged list inside its own pull-to-refresh layout. Each list is fetched by POST from the study
 * server using the stored user id. A tab header only switches which layout is visible, except for
 * the first switch after onResume, which reloads the newly shown tab once, because onResume sets
 * isRefresh and that switch clears it. Pull-down resets a tab's page counter to 1 and replaces its
 * rows, while pull-up increments the counter and appends rows unless the last response marked the
 * last page. Every request callback dismisses the shared progress dialog and ends both layouts'
 * animations, and tapping a row opens a detail screen with that row's workid and id.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.adapter.mAdapter;
import com.briverix.reading.bean.StuReadFinishedBean;
import com.briverix.reading.bean.StuReadUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

public class StuHomeworkOutClassActivity extends Activity {
	private TextView stu_title1_unfinished, stu_title1_finish;
	private ListView listview1, listview2;
	/**
	 * data backs the unfinished list and is handed to mAdapter; dataList backs the finished list
	 * and is read directly by MyAdapter; both stay null until their first successful response.
	 */
	private ArrayList<StuWork> data, dataList;
	private mAdapter unfinishedAdapter;
	private MyAdapter finishedAdapter;
	private ImageView arrow;
	private BGARefreshLayout refresh_unfinished, refresh_finished;
	/**
	 * Page numbers are 1-based and are sent as pageNo; each tab keeps its own counter.
	 */
	private int pageNoUnfinished = 1, pageNoFinished = 1;
	private static final int pageSize = 15;
	/**
	 * Both start true, so pull-up is refused until a response reports a page that is not the last.
	 */
	private boolean unfinishedIslast = true, finishedIslast = true;
	/**
	 * Set by onResume and cleared by the first tab switch that follows, so only that switch
	 * triggers a reload.
	 */
	private boolean isRefresh = false;
	private ProgressDialog programDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.student_kwzy);
		// Both refresh layouts are assigned in the next two calls, before onResume starts the
		// first request, whose callbacks call endRefreshing on both of them.
		init();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}

	private void init() {

		arrow = (ImageView) this.findViewById(R.id.left_iv);

		stu_title1_unfinished = (TextView) findViewById(R.id.stu_title1_unfinished);
		stu_title1_finish = (TextView) findViewById(R.id.stu_title1_finish);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);
		// 还没有完成
		stu_title1_unfinished.setSelected(true);
		stu_title1_unfinished.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicking the tab that is already selected does nothing.
				if (!view.isSelected()) {
					stu_title1_unfinished.setSelected(true);
					stu_title1_finish.setSelected(false);
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					if (isRefresh) {
						isRefresh = false;
						pageNoUnfinished = 1;
						progressDialogShow();
						getUnfinishedWork();
					}

				}
			}
		});
		// 已经完成了
		stu_title1_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					stu_title1_finish.setSelected(true);
					stu_title1_unfinished.setSelected(false);
					refresh_unfinished.setVisibility(View.GONE);
					refresh_finished.setVisibility(View.VISIBLE);
					if (isRefresh) {
						isRefresh = false;
						pageNoFinished = 1;
						progressDialogShow();
						getfinishedWork();
					}

				}
			}
		});
		// 返回
		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 未完成
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 课外作业详情
				Intent detailIntent = new Intent(StuHomeworkOutClassActivity.this, StuUnfinishedOutClassDetailActivity.class);
				// The position indexes data directly because no header rows are added to
				// listview1; rows only exist after data has been filled.
				String workid = data.get(position).getWorkid();
				String disposeid = data.get(position).getId();
				detailIntent.putExtra("workid", workid);
				detailIntent.putExtra("disposeid", disposeid);
				startActivity(detailIntent);
			}
		});
		// 已完成的作业
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent detailIntent = new Intent(StuHomeworkOutClassActivity.this, StuFinishedOutClassDetailActivity.class);
				String workid = dataList.get(position).getWorkid();
				String disposeid = dataList.get(position).getId();
				detailIntent.putExtra("workid", workid);
				detailIntent.putExtra("disposeid", disposeid);
				startActivity(detailIntent);
			}
		});
	}

	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished
				.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
					@Override
					public void onBGARefreshLayoutBeginRefreshing(
							BGARefreshLayout refreshLayout) {
						// Restarting at page 1 makes the success callback clear data before adding
						// rows, so a pull-down replaces the list instead of extending it.
						pageNoUnfinished = 1;
						getUnfinishedWork();
					}

					@Override
					public boolean onBGARefreshLayoutBeginLoadingMore(
							BGARefreshLayout refreshLayout) {
						// Returning false declines the load-more without changing the page
						// counter; otherwise the counter advances before the request so the
						// callback sees the new page.
						if (unfinishedIslast) {
							return false;
						}
						pageNoUnfinished++;
						getUnfinishedWork();
						return true;
					}
				});
		// The true flag enables pull-up loading more on this layout.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				this, true);
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);

		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		// 设置自定义头部视图（也可以不用设置）
		refresh_unfinished.setCustomHeaderView(null, false);
	}

	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished
				.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
					@Override
					public void onBGARefreshLayoutBeginRefreshing(
							BGARefreshLayout refreshLayout) {
						// Pull-down reloads only while the finished tab is selected.
						if (stu_title1_finish.isSelected()) {
							pageNoFinished = 1;
							getfinishedWork();
						}
					}

					@Override
					public boolean onBGARefreshLayoutBeginLoadingMore(
							BGARefreshLayout refreshLayout) {
						if (finishedIslast) {
							return false;
						}
						pageNoFinished++;
						getfinishedWork();
						return true;
					}
				});
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				this, true);
		refresh_finished.setRefreshViewHolder(refreshViewHolder);

		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		// 设置自定义头部视图（也可以不用设置）
		refresh_finished.setCustomHeaderView(null, false);
	}

	// 请求未完成作业集合
	private void getUnfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?myUnfinishedWork";
		RequestParams params = new RequestParams();
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		// With no id saved, an empty id is sent.
		String id = sp.getString(getResources().getString(
				R.string.shared_key_id), "");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", "2");// 课外未完作业
		params.addQueryStringParameter("pageNo", pageNoUnfinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败
						if (pageNoUnfinished > 1) {
							pageNoUnfinished--;
						}
						progressDialogDismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The list is created before the status check, so it exists after any
						// successful response even if the body is rejected.
						if (data == null) {
							data = new ArrayList<StuWork>();
						}
						progressDialogDismiss();
						// A status of 200 or 0 is accepted; any other status, an unparseable body
						// or a code other than "01" leaves the rows unchanged.
						if (HttpStatus.SC_OK == responseInfo.statusCode
								|| responseInfo.statusCode == 0) {
							// 请求成功
							String json = responseInfo.result;
							System.out.println("未完成作业-----json-----" + json);
							StuReadUnfinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(json, StuReadUnfinishedBean.class);
							if (bean != null && ("01").equals(bean.code)) {
								// Page 1 replaces the contents and later pages append; with
								// pageSize 15, after pages 1 and 2 the list holds up to 30 rows.
								if (pageNoUnfinished == 1) {
									data.clear();
								}
								unfinishedIslast = bean.content.unfinish.lastPage;
								System.out.println("unfinishedIslast--------"
										+ unfinishedIslast);
								data.addAll(bean.content.unfinish.pageElements);
								// The adapter is created on the first accepted response; later
								// responses only notify it.
								if (unfinishedAdapter == null) {
									unfinishedAdapter = new mAdapter(getApplicationContext(),
											data);
									listview1.setAdapter(unfinishedAdapter);
								} else {
									unfinishedAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	// 请求完成作业集合
	private void getfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?myFinishedWork";
		RequestParams params = new RequestParams();
		SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
		String id = sp.getString(getResources().getString(
				R.string.shared_key_id), "");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", "2");
		params.addQueryStringParameter("pageNo", pageNoFinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败
						if (pageNoFinished > 1) {
							pageNoFinished--;
						}
						progressDialogDismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dataList == null) {
							dataList = new ArrayList<StuWork>();
						}
						progressDialogDismiss();
						if (HttpStatus.SC_OK == responseInfo.statusCode
								|| responseInfo.statusCode == 0) {
							// 请求成功
							String json = responseInfo.result;
							System.out.println("完成作业-----json-----" + json);
							StuReadFinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(json, StuReadFinishedBean.class);
							if (bean != null && "01".equals(bean.code)) {
								if (pageNoFinished == 1) {
									dataList.clear();
								}
								finishedIslast = bean.content.finish.lastPage;
								dataList.addAll(bean.content.finish.pageElements);
								if (finishedAdapter == null) {
									// MyAdapter reads the dataList field on every call, so
									// notifyDataSetChanged is enough after clearing or appending.
									finishedAdapter = new MyAdapter();
									listview2.setAdapter(finishedAdapter);
								} else {
									finishedAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	// 适配器
	private class MyAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listeners rely on position instead.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StuWork w = dataList.get(position);
			// A recycled row is reused and both texts are set on every call, so no stale title or
			// up value remains.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.stu_knzy_list2_item, null);
			}
			TextView worktitle = (TextView) convertView
					.findViewById(R.id.nj_text);
			TextView stu_up = (TextView) convertView.findViewById(R.id.stu_up_tv);
			worktitle.setText(w.getWorktitle());
			stu_up.setText(w.getUp());
			return convertView;
		}
	}

	/**
	 * One dialog is created lazily and reused; the back key can cancel it, but a touch outside
	 * cannot.
	 */
	private void progressDialogShow() {
		if (programDialog == null) {
			programDialog = new ProgressDialog(StuHomeworkOutClassActivity.this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
		} else {
			programDialog.show();
		}
	}

	/**
	 * Both layouts are ended whichever request finished, because this one method serves both tabs'
	 * callbacks and onResume's load.
	 */
	private void progressDialogDismiss() {
		if (programDialog != null)
			programDialog.dismiss();
		refresh_unfinished.endLoadingMore();
		refresh_unfinished.endRefreshing();
		refresh_finished.endLoadingMore();
		refresh_finished.endRefreshing();
	}

	@Override
	protected void onResume() {
		// Coming back from a detail screen reloads page 1 of the selected tab and arms isRefresh,
		// so the other tab is reloaded when first switched to.
		isRefresh  = true;
		progressDialogShow();
		if (stu_title1_finish.isSelected()) {
			pageNoFinished = 1;
			getfinishedWork();
		}
		if (stu_title1_unfinished.isSelected()) {
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		super.onResume();
	}
}
