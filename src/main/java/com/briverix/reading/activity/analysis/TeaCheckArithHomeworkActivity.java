/*
 * Shows a paged list of homework items fetched from the server and lets the user open an item's
 * details, search, or delete an item with a long press. `onResume` and pull-to-refresh set
 * `pageNo` to 1, and load-more increments it; each of them then calls `getData`. `getData` posts
 * the page request, parses the JSON into `WorkBean`s, replaces or appends to `data`, and refreshes
 * `MyAdapter`, which renders `data` row by row. `delWork` posts a delete request and, on success,
 * drops the matching bean from `data`. `pageNo`, `lastPage` and `data` are shared state between
 * the UI callbacks and the asynchronous HTTP callbacks.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.briverix.reading.R;
import com.briverix.reading.activity.search.SearchActivity;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaCheckArithHomeworkActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {

	private Context context;
	/**
	 * Backing list for `MyAdapter`; a page-1 response clears it, and later pages are appended to
	 * it.
	 */
	private ArrayList<WorkBean> data;
	/**
	 * Receives the same beans as `data` on each load and is cleared with it on a page-1 reload.
	 */
	private List<WorkBean> datacache;
	private ImageView back;
	private ImageView searchView;
	private TextView title; // 标题文本
	private ListView ck_listview;
	private MyAdapter adapter;

	// 下拉刷新
	private BGARefreshLayout mRefreshLayout;
	/**
	 * Taken from every successful list response; while it is true, load-more requests nothing.
	 */
	private boolean lastPage = false;
	/**
	 * Page number of the next list request; it starts at 1.
	 */
	private int pageNo = 1;
	private int pageSize = 20;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arith_viewing_jobs);

		// `init` has to run before the refresh setup and listeners, because they use the views it
		// looks up.
		init();

		initRefreshLayout();
		//返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//search
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转search
				Intent searchIntent = new Intent(TeaCheckArithHomeworkActivity.this, SearchActivity.class);
				searchIntent.putExtra("seacherType", "4000");
				startActivity(searchIntent);
			}
		});
		//跳转详情页
		ck_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), TeaArithDetailActivity.class);
				// Builds the same "completed/total" text the row shows, e.g. completed "12" and
				// total "30" give "12/30".
				String finshNum = data.get(position).getComplete() + "/" + data.get(position).getTotal();
				String workId = data.get(position).getId();
				intent.putExtra("finishNum", finshNum);
				intent.putExtra("workid", workId);
				startActivity(intent);
			}
		});
		//长按删除
		ck_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int arg, long id) {

				// The bean gives the id for the server call, and the id identifies the row to
				// remove once deletion succeeds.
				final WorkBean wb = (WorkBean) parent.getAdapter().getItem(arg);

				// The dialog has a single entry, so any tap on an item starts the delete.
				AlertDialog.Builder builder = new AlertDialog.Builder(TeaCheckArithHomeworkActivity.this);
				builder.setTitle("操作");
				String[] items = new String[1];
				items[0] = "删除作业";
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delWork(wb.getId(), arg);

					}
				});
				builder.show();

				return true;
			}
		});

	}

	/**
	 * 初始化刷新控件
	 */
	private void initRefreshLayout() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
		mRefreshLayout.setDelegate(this);
		// The true argument turns on the load-more footer, which triggers
		// `onBGARefreshLayoutBeginLoadingMore`.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		mRefreshLayout.setCustomHeaderView(null, false);//设置自定义视图
	}

	private void getData() {
		//显示加载对话框
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据列表……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String strUrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/AnalysisMathAction.a?searchHomeWorkListToPage";
		RequestParams params = new RequestParams(strUrl);
		params.addBodyParameter("id", CommonUtil.getPersonId(getApplicationContext()));
		// Captures the page this request is for, because `pageNo` can change before the response
		// arrives and the error handler compares the two.
		final int requestPage = pageNo;
		params.addBodyParameter("pageNo", requestPage + "");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {

				// The dialog and both refresh states are closed before parsing, so they also close
				// when parsing throws.
				programDialog.dismiss();
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				try {
					System.out.println("-----解题分析列表----" + result);
					JSONObject job = new JSONObject(result);
					// Read before the code check; if the key is missing, a JSONException goes to
					// the catch below, which toasts and leaves the list unchanged.
					lastPage = job.getBoolean("lastPage");
					if ("01".equals(job.getString("code"))) {


						// Only a page-1 response replaces the list. For example, after pages 1 to
						// 3 have loaded (60 rows), a pull refresh clears them and shows the new
						// 20.
						if (data != null && datacache != null && requestPage == 1) {
							data.clear();
							datacache.clear();
						}

						JSONArray jArray = job.getJSONArray("content");

						int jsonSize = jArray.length();
						for (int i = 0; i < jsonSize; i++) {
							JSONObject jItem = jArray.getJSONObject(i);
							WorkBean wb = new WorkBean();
							wb.setId(jItem.getString("id"));
							wb.setClassname(jItem.getString("classname"));
							wb.setWorktitle(jItem.getString("worktitle"));
							wb.setComplete(jItem.getString("completed"));
							wb.setTotal(jItem.getString("total"));
							wb.setTimestamp(jItem.getString("timestamp"));
							wb.setPersonId(jItem.getString("personId"));
							wb.setRedoUnreadNum(jItem.getString("redoUnreadNum"));

							data.add(wb);
							datacache.add(wb);
						}


						// The adapter is created and attached on the first successful load; after
						// that it is only notified.
						if (adapter == null) {
							adapter = new MyAdapter();
							ck_listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}


					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "json解析失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				programDialog.dismiss();
				// Steps back only for a failed load-more whose page is still current. For example,
				// if page 3 fails, `pageNo` returns to 2, so the next load-more asks for page 3
				// again. If a refresh has meanwhile set `pageNo` to 1, it is left at 1.
				if (requestPage > 1 && pageNo == requestPage) {
					pageNo = requestPage - 1;
				}
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();

				Toast.makeText(getApplicationContext(), "加载失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void delWork(final String workid, final int arg) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除……");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String strUrl = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?delHomeWork";
		RequestParams params = new RequestParams(strUrl);
		params.addBodyParameter("workType", "4");
		SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
		// The teacher id comes from shared preferences and is "" if none was stored.
		String teacherId = share.getString(getResources().getString(R.string.shared_key_id), "");
		params.addBodyParameter("teacherId", teacherId);
		params.addBodyParameter("workid", workid);
		// The connect timeout is in milliseconds, so 15000 is 15 seconds.
		params.setConnectTimeout(15000);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				try {
					JSONObject job = new JSONObject(result);
					//code: "01":成功
					String code = job.getString("code");
					// Every code other than "01" shows the same "already completed" message.
					if ("01".equals(code)) {
						pd.dismiss();
						// The row is removed from data only, by id; datacache keeps its
						// entry.
						for (int i = 0; i < data.size(); i++) {
							if (workid.equals(data.get(i).getId())) {
								data.remove(i);
								break;
							}
						}
						// `adapter` is non-null here, because the deleted row was picked from the
						// list it backs.
						adapter.notifyDataSetChanged();
					} else {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "已有学生完成作业,无法删除",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "json解析异常",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "删除失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void init() {
		context = this;
		data = new ArrayList<WorkBean>();
		datacache = new ArrayList<WorkBean>();

		searchView = (ImageView) findViewById(R.id.search);

		back = (ImageView) findViewById(R.id.back_left_image);
		title = (TextView) findViewById(R.id.dictation_ck_title_tv);
		title.setText("解题分析");
		ck_listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first launch and every return to the foreground, e.g. after detail or search, so
		// the list is rebuilt from page 1; `onCreate` does not load data itself.
		pageNo = 1;
		getData();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {//控制刷新
		// A pull refresh restarts from page 1, which makes `getData` clear the list before filling
		// it.
		pageNo = 1;
		getData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {//加载更多
		if (lastPage) {
			return false;
		} else {
			// The page number is advanced before the request. A failed load-more steps it back
			// in onError.
			pageNo++;
			getData();
			return false;
		}
	}

	/**
	 * Holds one row's views; it is stored as the row view's tag, so recycled rows skip the
	 * lookups.
	 */
	static class ViewHolder {
		TextView zy_tv;
		TextView rq_tv;
		TextView nj_tv;
		TextView redo_num_txt;
		public ImageView image;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			WorkBean wb = data.get(position);
			// A recycled view keeps the text, colour and badge of its last row, so every field
			// below is set in both branches.
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				vh = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.search_listkn_item, null);

				vh.zy_tv = (TextView) convertView.findViewById(R.id.zy_tv);
				vh.rq_tv = (TextView) convertView.findViewById(R.id.rq_tv);
				vh.nj_tv = (TextView) convertView.findViewById(R.id.nj_tv);
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				vh.redo_num_txt = (TextView) convertView.findViewById(R.id.redo_num_txt);

				convertView.setTag(vh);

			}

			vh.zy_tv.setText(wb.getWorktitle());
			vh.rq_tv.setText(wb.getComplete() + "/" + wb.getTotal());


			//当前老师自己布置的作业高亮显示
			SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
			String teacherId = share.getString(getResources().getString(R.string.shared_key_id), "");
			if (teacherId.equals(wb.getPersonId())) {
				// ARGB colours: 0xffff8c00 is opaque orange for the user's own items, and
				// 0xff000000 below is opaque black.
				vh.zy_tv.setTextColor(0xffff8c00);
				vh.rq_tv.setTextColor(0xffff8c00);
			} else {
				vh.zy_tv.setTextColor(0xff000000);
				vh.rq_tv.setTextColor(0xff000000);
			}

			//有未读订正时显示数量
			if (!TextUtils.isEmpty(wb.getRedoUnreadNum()) && !TextUtils.equals("0", wb.getRedoUnreadNum())) {
				vh.redo_num_txt.setText(wb.getRedoUnreadNum());
				vh.redo_num_txt.setVisibility(View.VISIBLE);
			} else {
				vh.redo_num_txt.setVisibility(View.GONE);
			}

			// The class name is shown in parentheses after the title.
			vh.nj_tv.setText("(" + wb.getClassname() + ")");


			return convertView;
		}

	}


}
