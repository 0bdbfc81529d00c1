/*
 * Shows a student's homework in two tabs, unfinished and finished, each a pull-to-refresh list
 * that is filled page by page from a POST request. onCreate wires up the tab headers, the row
 * clicks and both refresh layouts. onResume reloads page 1 of whichever tab is selected and sets
 * isRefresh, so the first switch to the other tab after resuming also reloads that tab from page
 * 1. Each request sends the current page number, and its success callback clears the list when
 * that page was 1, appends the returned elements and records whether that page was the last. Both
 * callbacks end the dialog and every refresh indicator through progressDialogDismiss.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.adapter.mAdapter;
import com.briverix.reading.bean.StuReadFinishedBean;
import com.briverix.reading.bean.StuReadUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 解题分析
 */
public class StuAnalysisHomeworkListActivity extends Activity {
	/**
	 * dataList backs the finished list and its MyAdapter, and data backs the unfinished list and
	 * its mAdapter. Both stay null until the first successful response for their tab, and the row
	 * click handlers read from them by position.
	 */
	private List<StuWork> dataList, data;
	private MyAdapter finishedAdapter;
	private mAdapter unfinishedAdapter;
	private ImageView left_arrow;
	private ProgressDialog programDialog;

	private ListView listview1, listview2;
	private BGARefreshLayout refresh_unfinished,refresh_finished;
	private TextView stu_title1_unfinished, stu_title1_finish;
	private TextView analysis_reply_flag;

	/**
	 * Number of items asked for per request, sent as the pageSize parameter.
	 */
	private static final int pageSize = 15;
	/**
	 * Page numbers start at 1. A load-more raises them before the request, and a failed request
	 * lowers them again, but never below 1.
	 */
	private int pageNoUnfinished = 1;
	private int pageNoFinished = 1;
	// 标志未完成/完成 是否为最后一页
	private boolean unfinishedIslast = true;
	/**
	 * Both flags start true, so load-more is refused until a response reports a page that is not
	 * the last.
	 */
	private boolean finishedIslast = true;
	// 在onResume中 如果点击未完成作业详情 返回后刷新
	private boolean isRefresh = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_analysis_home_work);
		init();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}

	private void init() {
		analysis_reply_flag = (TextView) findViewById(R.id.analysis_reply_flag);
		stu_title1_unfinished = (TextView) findViewById(R.id.stu_title1_unfinished);
		stu_title1_finish = (TextView) findViewById(R.id.stu_title1_finish);
		// The unfinished tab starts selected, and this decides which list onResume loads on the
		// first resume.
		stu_title1_unfinished.setSelected(true);

		left_arrow = (ImageView) findViewById(R.id.left_iv);

		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);

		stu_title1_unfinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing. isRefresh makes only the
				// first switch after onResume reload the newly shown tab from page 1.
				if (!v.isSelected()) {
					stu_title1_unfinished.setSelected(true);
					stu_title1_finish.setSelected(false);
					
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					
					if(isRefresh){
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
					
					if(isRefresh){
						isRefresh = false;
						pageNoFinished = 1;
						progressDialogShow();
						getfinishedWork();
					}
				}
			}
		});

		left_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes data, the same list the unfinished adapter was built with. The
				// extras carry the row's work id, and its id under the key disposeid.
				Intent intent = new Intent(StuAnalysisHomeworkListActivity.this, StuUnfinishedDetailActivity.class);
				String workid = data.get(position).getWorkid();
				String id1 = data.get(position).getId();
				intent.putExtra("workid", workid);
				intent.putExtra("disposeid", id1);
				startActivity(intent);
			}
		});

		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StuAnalysisHomeworkListActivity.this, StuFinishedDetailActivity.class);
				String workid = dataList.get(position).getWorkid();
				String id1 = dataList.get(position).getId();
				intent.putExtra("workid", workid);
				intent.putExtra("disposeid", id1);
				startActivity(intent);

			}
		});

	}

	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Pull-down always reloads from page 1, and the page-1 check in the success
				// callback then replaces the list instead of appending to it.
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				// Returning false keeps the layout out of the loading-more state, so nothing is
				// requested past the last page. The page number is raised before the request
				// because the request sends it.
				if (unfinishedIslast) {
					return false;
				} else {
					pageNoUnfinished++;
					getUnfinishedWork();
				}
				return true;
			}
		});

		// The second argument turns on the library's load-more footer, which is styled with the
		// text and colour set below.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		refresh_unfinished.setCustomHeaderView(null, false);

	}

	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Unlike the unfinished layout, pull-down here only sends a request while the
				// finished tab is selected.
				if(stu_title1_finish.isSelected()){
					pageNoFinished = 1;
					getfinishedWork();
				}
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				if (finishedIslast) {
					return false;
				} else {
					pageNoFinished++;
					getfinishedWork();
				}
				return true;
			}
		});

		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_finished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		refresh_finished.setCustomHeaderView(null, false);
	}

	@Override
	protected void onResume() {
		// Set before any load so that the next tab switch reloads the tab that is not loaded here.
		isRefresh = true;
		/**
		 * 初始化adapter
		 */
		progressDialogShow();
		if (stu_title1_finish.isSelected()) {
			pageNoFinished = 1;
			getfinishedWork();
		}
		if (stu_title1_unfinished.isSelected()) {
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		// A stored count of zero, which is also the default when the key is missing, hides the
		// reply badge, and any other value shows it.
		if (CommonUtil.getSharedPreferences(getApplicationContext()).getInt(
				getResources().getString(R.string.shared_key_analysisReplyNum), 0) == 0) {
			analysis_reply_flag.setVisibility(View.GONE);
		} else {
			analysis_reply_flag.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	private void getUnfinishedWork() {
		String url_num = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/AnalysisMathAction.a?myUnfinishedWork";
		RequestParams params_num = new RequestParams();
		params_num.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		params_num.addQueryStringParameter("type", "1");
		// The page is copied when the request is sent, so the callback tests the page this request
		// asked for even if pageNoUnfinished changes before the response arrives.
		final int requestPage = pageNoUnfinished;
		params_num.addQueryStringParameter("pageNo", requestPage + "");
		params_num.addQueryStringParameter("pageSize", pageSize + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url_num, params_num, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the load-more increment so the same page is asked for again next time;
				// page 1 is left as it is.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultObject) {
				// The first success creates the list. A later success for page 1 clears it and
				// lets the adapter redraw empty before the new items are appended.
				if (data == null) {
					data = new ArrayList<StuWork>();
				} else {
					// 如果是第一页 则将已加载的数据清空
					if (requestPage == 1) {
						data.clear();
						if (unfinishedAdapter != null) {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}
				}
				progressDialogDismiss();
				// Only status 200 or 0 is parsed. Any other status leaves the list as it is after
				// the clear above.
				if (200 == resultObject.statusCode || 0 == resultObject.statusCode) {
					System.out.println("未完成作业-----json-----" + resultObject.result);
					Gson gson = new Gson();
					StuReadUnfinishedBean stuReadUnfinished = gson.fromJson(resultObject.result, StuReadUnfinishedBean.class);
					// Only a code of "01" updates the last-page flag and appends the elements. For
					// example, page 2 with 15 items after page 1 with 15 leaves 30 rows.
					if ("01".equals(stuReadUnfinished.code)) {
						unfinishedIslast = stuReadUnfinished.content.unfinish.lastPage;
						System.out.println("unfinishedIslast--------" + unfinishedIslast);
						data.addAll(stuReadUnfinished.content.unfinish.pageElements);
						
						// The adapter is built with data on the first good response; later
						// responses only change data and call notifyDataSetChanged.
						if (unfinishedAdapter == null) {
							unfinishedAdapter = new mAdapter(getApplicationContext(), data);
							listview1.setAdapter(unfinishedAdapter);
						} else {
							unfinishedAdapter.notifyDataSetChanged();
						}
							
					} 
				}
			}
		});
	}

	/**
	 * Follows the same request, paging and clearing steps as getUnfinishedWork, but for the
	 * finished tab, filling dataList and listview2.
	 */
	private void getfinishedWork() {
		String url_num = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/AnalysisMathAction.a?myFinishedWork";

		RequestParams params_num = new RequestParams();
		params_num.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		params_num.addQueryStringParameter("type", "1");
		final int requestPage = pageNoFinished;
		params_num.addQueryStringParameter("pageNo", requestPage + "");
		params_num.addQueryStringParameter("pageSize", pageSize + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url_num, params_num, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultObject) {
				if (dataList == null) {
					dataList = new ArrayList<StuWork>();
				} else {
					if (requestPage == 1) {
						dataList.clear();
						if (finishedAdapter != null) {
							finishedAdapter.notifyDataSetChanged();
						}
					}
				}
				progressDialogDismiss();
				if (200 == resultObject.statusCode || 0 == resultObject.statusCode) {
					System.out.println("完成作业-----json-----" + resultObject.result);
					Gson gson = new Gson();
					StuReadFinishedBean stuReadFinished = gson.fromJson(resultObject.result, StuReadFinishedBean.class);
					if ("01".equals(stuReadFinished.code)) {
						finishedIslast = stuReadFinished.content.finish.lastPage;
						dataList.addAll(stuReadFinished.content.finish.pageElements);
						
						if (finishedAdapter == null) {
							// MyAdapter reads dataList directly, so appending to dataList and
							// notifying is enough to show new rows.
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

	/**
	 * Renders the finished list straight from the activity's dataList, reusing a recycled row view
	 * when one is passed in.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StuWork reading = dataList.get(position);
			View view = null;
			if (null == convertView) {
				view = View.inflate(getApplicationContext(), R.layout.stu_knzy_list2_item, null);

			} else {
				view = convertView;
			}

			TextView workTitle = (TextView) view.findViewById(R.id.nj_text);
			TextView up = (TextView) view.findViewById(R.id.stu_up_tv);
			TextView replyUnreadNum = (TextView) view.findViewById(R.id.stu_reply_unread_num_txt);
			
			workTitle.setText(reading.getWorktitle());
			up.setText(reading.getUp());
			
			// A zero unread-reply count hides the badge with INVISIBLE, which keeps its space in
			// the row; a count of 3, for example, shows "3".
			if(reading.getReplyUnreadNum() == 0){
				replyUnreadNum.setVisibility(View.INVISIBLE);
			} else {
				replyUnreadNum.setVisibility(View.VISIBLE);
				replyUnreadNum.setText(reading.getReplyUnreadNum() + "");
			}

			return view;
		}
	}

	private void progressDialogShow() {
		// A single dialog is created lazily and reused. The user can cancel it with the back key
		// but not by touching outside it.
		if (programDialog == null) {
			programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
		} else {
			programDialog.show();
		}
	}

	/**
	 * Called from both the success and the failure callbacks of either request, so it stops the
	 * indicators of both layouts, not only the one that made the request.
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
}
