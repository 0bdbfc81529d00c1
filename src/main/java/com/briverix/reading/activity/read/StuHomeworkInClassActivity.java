/*
 * Shows a student's in-class homework in two tabs, unfinished and finished, each a pull-to-refresh
 * list loaded from the server in pages of 15. Tapping a tab swaps which refresh layout is visible.
 * onResume reloads page 1 of the selected tab and sets isRefresh so that the first switch to the
 * other tab reloads it too. getUnfinishedWork and getfinishedWork post the stored user id and page
 * number, then on success reset or append to data or dataList and create or notify the list's
 * adapter. Tapping a row opens a detail screen, passing that row's workid and id.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class StuHomeworkInClassActivity extends Activity{
	/**
	 * Unfinished items shown by listview1 through mAdapter; stays null until the first successful
	 * unfinished response.
	 */
	private List<StuWork> data;
	/**
	 * Finished items shown by listview2 through MyAdapter; stays null until the first successful
	 * finished response.
	 */
	private List<StuWork> dataList;
	
	private TextView stu_title1_unfinished,stu_title1_finish;
	
	private ListView listview1;
	private ProgressDialog programDialog;
	private ListView listview2;
	private ImageView left_arrow;
	private mAdapter unfinishedAdapter;
	private MyAdapter finishedAdapter;
	private BGARefreshLayout refresh_unfinished,refresh_finished;
	private static final int pageSize = 15;
	/**
	 * Page counters are 1-based and are sent as pageNo on every request.
	 */
	private int pageNoUnfinished = 1,pageNoFinished = 1;
	/**
	 * The last-page flags start true, so load-more is refused until a response reports more pages;
	 * isRefresh is set in onResume and cleared by the next tab switch.
	 */
	private boolean unfinishedIslast = true,finishedIslast = true,isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.student_knzy);
		init();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}
	private void init() {
		stu_title1_unfinished = (TextView) findViewById(R.id.stu_title1_unfinished);
		stu_title1_finish = (TextView) findViewById(R.id.stu_title1_finish);
		// The unfinished tab starts selected, and onResume uses this to decide which list to load
		// first.
		stu_title1_unfinished.setSelected(true);
		left_arrow = (ImageView) findViewById(R.id.left_iv);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);
		stu_title1_unfinished.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing.
				if (!v.isSelected()) {
					stu_title1_unfinished.setSelected(true);
					stu_title1_finish.setSelected(false);
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					// onResume reloaded only the tab that was selected then, so the first switch
					// afterwards reloads this list from page 1; the flag is cleared, so switching
					// back does not reload again.
					if (isRefresh) {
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
					if (isRefresh) {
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(StuHomeworkInClassActivity.this,StuUnfinishedInClassDetailActivity.class);
				// The tapped position indexes data, the same list the unfinished adapter displays.
				String workid = data.get(position).getWorkid();
				String disposeid = data.get(position).getId();
				intent.putExtra("workid", workid);
				intent.putExtra("disposeid", disposeid);
				startActivity(intent);
			}
		});
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(StuHomeworkInClassActivity.this,StuFinishedInClassDetailActivity.class);
				String workid = dataList.get(position).getWorkid();
				String disposeid = dataList.get(position).getId();
				intent.putExtra("workid", workid);
				intent.putExtra("disposeid", disposeid);
				startActivity(intent);
			}
		});
	}
	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(
					BGARefreshLayout refreshLayout) {
				// Pull-down restarts at page 1, and onSuccess clears data before appending.
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}
			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(
					BGARefreshLayout refreshLayout) {
				// Returning false stops the layout from loading more once the server has reported
				// the last page.
				if (unfinishedIslast) {
					return false;
				}
				// The page is advanced before the request, and onFailure steps it back so a retry
				// asks for the same page, e.g. page 2 becomes 3, and a failure returns it to 2.
				pageNoUnfinished++;
				getUnfinishedWork();
				return true;
			}
		});
		BGARefreshViewHolder refreshViewHolder= new BGANormalRefreshViewHolder(this, true);
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_unfinished.setCustomHeaderView(null,false);
	}
	
	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(
					BGARefreshLayout refreshLayout) {
				// Unlike the unfinished layout, pull-down here reloads only while the finished tab
				// is selected.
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
		BGARefreshViewHolder refreshViewHolder= new BGANormalRefreshViewHolder(this, true);
		refresh_finished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_finished.setCustomHeaderView(null,false);
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this is where the first load of the selected
		// list happens.
		isRefresh = true;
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
	private void getUnfinishedWork() {
		// The user id is read from shared preferences and is an empty string when none is stored.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?myUnfinishedWork";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("pageNo", pageNoUnfinished+"");
		params.addQueryStringParameter("pageSize", pageSize+"");
		HttpUtils sender = new HttpUtils();
		sender.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogDismiss();
				// Only a load-more page is rolled back; a failed page-1 load stays at 1.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The list is created on the first success; later page-1 responses clear it so a
				// refresh replaces the rows instead of appending. The clearing happens before the
				// status and code checks, so a rejected page-1 response leaves the list empty.
				if (data == null) {
				data = new ArrayList<StuWork>();
				}else {
					if (pageNoUnfinished == 1) {
						data.clear();
						if (unfinishedAdapter != null) {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}
				}
				progressDialogDismiss();
				// Status 0 is accepted as well as 200.
				if (200 == info.statusCode || 0 == info.statusCode) {
					System.out.println("未完成作业-----json-----"+info.result);
					StuReadUnfinishedBean unfinishedBean = JsonUtils.jsonToJavaBeanOrNull(info.result, StuReadUnfinishedBean.class);
					// Only a parsed body with code "01" adds rows; any other reply is ignored
					// apart from the clearing above.
					if (unfinishedBean != null && "01".equals(unfinishedBean.code)) {
						// The server's lastPage value decides whether the next load-more is
						// allowed.
						unfinishedIslast = unfinishedBean.content.unfinish.lastPage;
						System.out.println("unfinishedIslast--------"+unfinishedIslast);
						
						data.addAll(unfinishedBean.content.unfinish.pageElements);
						// The adapter is built once around the same list instance, so later pages
						// only need a notify.
						if (unfinishedAdapter == null) {
							unfinishedAdapter = new mAdapter(getApplicationContext(), data);
							listview1.setAdapter(unfinishedAdapter);
						}else {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}	
				}
			}
		});
		
	}
	
	private void getfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?myFinishedWork";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("pageNo", pageNoFinished+"");
		params.addQueryStringParameter("pageSize", pageSize+"");
		HttpUtils sender = new HttpUtils();
		sender.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogDismiss();
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (dataList == null) {
					dataList = new ArrayList<StuWork>();
				}else {
					// Same reset rule as the unfinished list: a page-1 response replaces the
					// contents.
					if (pageNoFinished == 1) {
						dataList.clear();
						if (finishedAdapter != null) {
							finishedAdapter.notifyDataSetChanged();
						}
					}
				}
				progressDialogDismiss();
				if (200 == info.statusCode || 0 == info.statusCode) {
					System.out.println("完成作业-----json-----"+info.result);
					StuReadFinishedBean finishedBean = JsonUtils.jsonToJavaBeanOrNull(info.result, StuReadFinishedBean.class);
					
					// Only a parsed body with code "01" adds rows or updates finishedIslast.
					if (finishedBean != null && "01".equals(finishedBean.code)) {
						finishedIslast = finishedBean.content.finish.lastPage;
						dataList.addAll(finishedBean.content.finish.pageElements);
						if (finishedAdapter == null) {
							finishedAdapter = new MyAdapter();
							listview2.setAdapter(finishedAdapter);
						}else {
							finishedAdapter.notifyDataSetChanged();
						}
					}	
				}
			}
		});
	}
	/**
	 * Binds finished items to rows showing their title and up text. It reads the outer dataList on
	 * every call, which is non-null because the adapter is only created after that list exists.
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
			StuWork work = dataList.get(position);
			
			// Recycled row views are reused; a new row is inflated only when none is passed in.
			if(convertView==null){  
				convertView = View.inflate(getApplicationContext(), R.layout.stu_knzy_list2_item, null);
			}
			TextView nj_text = (TextView) convertView.findViewById(R.id.nj_text);
			TextView stu_up_tv = (TextView) convertView.findViewById(R.id.stu_up_tv);
			nj_text.setText(work.getWorktitle());
			stu_up_tv.setText(work.getUp());
			return convertView;
		}
	}
	/**
	 * The dialog is created once and then reused. Back can cancel it, but a touch outside cannot.
	 */
	private void progressDialogShow() {
		if (programDialog == null) {
			programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
		}else {
			programDialog.show();
		}
		
	}
	/**
	 * Both request callbacks call this whichever list made the request, so it ends refreshing and
	 * load-more on both layouts and neither indicator is left running.
	 */
	private void progressDialogDismiss() {
		if (programDialog!=null) {
			programDialog.dismiss();
		}
		refresh_unfinished.endLoadingMore();
		refresh_unfinished.endRefreshing();
		refresh_finished.endLoadingMore();
		refresh_finished.endRefreshing();
	}
}
