/*
 * Shows the in-class homework list from the server page by page, with pull-to-refresh, load-more,
 * local text filtering, opening a homework's completion detail, and deletion by long press.
 * getDate fetches a page into datacache, the full loaded list, and into data, the subset that
 * matches the search text; the list adapter renders only data. The refresh delegates drive pageNo:
 * refresh resets it to 1 so both lists are refilled, load-more increments it, and a failed load
 * rolls it back. The handler creates the adapter on the first successful page and afterwards only
 * notifies it.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.briverix.reading.R;
import com.briverix.reading.activity.search.SearchActivity;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看课内作业
 */
public class CheckHomeworkInClassActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private TextView ckzy_title_tv,search_co_txt;
	private ImageView search,back,ivDeleteText;
	private ListView selectll_listview;
	/**
	 * Copied from each parsed response; while it is true, load-more declines and pageNo stays
	 * where it is.
	 */
	private boolean lastPage = false;
	/**
	 * pageNo is the page last requested, starting at 1; pageSize is sent with every request.
	 */
	private int pageNo = 1, pageSize = 20;
	private MyAdapter adapter;
	private BGARefreshLayout mRefreshLayout;
	private Context context;
	
	// data
	private List<WorkBean> data,datacache;
	
	/**
	 * Created on the UI thread, so handleMessage runs there; the first message builds and attaches
	 * the adapter, and later ones only refresh it. The message contents are ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (adapter==null) {
				adapter=new MyAdapter();
				selectll_listview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ckknzy);
		context=this;
		initRefreshLayout();
		// Both lists are created here, before any listener or request can touch them.
		data = new ArrayList<WorkBean>();
		datacache = new ArrayList<WorkBean>();
		
		search = (ImageView) findViewById(R.id.search);
		ckzy_title_tv = (TextView) findViewById(R.id.ckzy_title_tv);
		ckzy_title_tv.setText("查看课内作业");

		// 搜索编辑框
		search_co_txt = (TextView) findViewById(R.id.search_co_txt);
		search_co_txt.setHint("搜索作业");

		back = (ImageView) findViewById(R.id.back_left_img);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivDeleteText=(ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search_co_txt.setText("");
			}
		});
		
		search_co_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the box has text.
				if(s.length()==0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
				String str=s.toString().trim();
				// Rebuilds data from datacache on every edit: an empty trimmed string restores all
				// loaded items, and otherwise an item stays if its title or class name contains
				// the text. Example: typing a class name keeps only that class's rows, and
				// clearing the box brings every loaded row back.
				data.clear();
				if("".equals(str)||str==null){
					data.addAll(datacache);
				}else{
					for (int i = 0; i < datacache.size(); i++) {
						WorkBean book = datacache.get(i);
						if (book.getWorktitle().contains(str)
								|| book.getClassname().contains(str)) {
							data.add(book);
						}
					}
				}
				// The adapter is still null before the first page arrives; in that case the
				// handler shows the filtered list once the page loads.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//搜索图标的监听
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckHomeworkInClassActivity.this,
						SearchActivity.class);
				intent.putExtra("seacherType", "1000");
				startActivity(intent);
			}
		});
		
		selectll_listview = (ListView) findViewById(R.id.selectll_listview);
		selectll_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 到查看学生完成情况
				Intent intent = new Intent(CheckHomeworkInClassActivity.this,
						TeaCheckHomeworkInClassDetail.class);
				// arg2 indexes the filtered data list, which is the list the adapter shows, so the
				// clicked row maps to the right homework even while a filter is active.
				String workId=data.get(arg2).getId();
				// Sent as completed/total, for example "12/30" when 12 of 30 students have
				// finished.
				String finishNum=data.get(arg2).getComplete()+"/"+data.get(arg2).getTotal();
				intent.putExtra("workid",workId);
				intent.putExtra("finishNum", finishNum);
				startActivity(intent);
			}
		});
		// 长按删除作业
		selectll_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   final int arg2, long arg3) {
				// Taken from the adapter, which reads data, so the homework is fixed at long-press
				// time even if the list changes before a dialog item is chosen.
				final WorkBean wb=(WorkBean) arg0.getAdapter().getItem(arg2);
				Builder mbuilder=new AlertDialog.Builder(CheckHomeworkInClassActivity.this);
				mbuilder.setTitle("操作");
				String[] items={"删除作业"};
				mbuilder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The position is captured at long-press time. delWork removes the item
						// with that id only after the server confirms.
						delWork(wb.getId(),arg2);
					}
				});
				mbuilder.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		// Loads page 1 on creation.
		getDate();
	}
	
	/**
	 * Requests page pageNo of in-class work (type 1) for the stored user id, then fills the lists
	 * and signals the handler.
	 */
	private void getDate() {
		final ProgressDialog programDialog=new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		// Back can close the dialog, but the request keeps running and its callback still updates
		// the lists.
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?searchWorkListToPage";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil
				.getSharedPreferences(context.getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		params.addQueryStringParameter("type", "1"); // 课内
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						arg0.printStackTrace();
						// Undoes the increment made by load-more so the next load-more asks for
						// the same page again: pageNo 3 fails, drops back to 2, and the next
						// attempt is 3 again. Page 1 is never decremented.
						if (pageNo > 1) {
							pageNo--;
						}
						programDialog.dismiss();
						// Both indicators are stopped because getDate serves both refresh and
						// load-more.
						mRefreshLayout.endLoadingMore();
						mRefreshLayout.endRefreshing();
						Toast.makeText(getApplicationContext(), "请求失败"+msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A status of 0 is accepted alongside 200.
						if (200==responseInfo.statusCode|| responseInfo.statusCode == 0) {
							programDialog.dismiss();
							mRefreshLayout.endLoadingMore();
							mRefreshLayout.endRefreshing();
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									// Read before the code check, so a response whose code is not
									// "01" still updates lastPage but adds no rows and sends no
									// handler message.
									lastPage = json.getBoolean("lastPage");
									if ("01".equals(json.getString("code"))) {
										JSONArray ja=json.getJSONArray("content");
										if(data!=null&&datacache!=null){
											// Page 1 means a first load or a refresh, so the old
											// rows are dropped and replaced by the response; later
											// pages append.
											if(pageNo==1){
												data.clear();
												datacache.clear();
											}
										}
										for (int i = 0; i < ja.length(); i++) {
											// A missing field throws JSONException, which ends
											// this page's loop at the catch.
											JSONObject o=ja.getJSONObject(i);
											WorkBean wb=new WorkBean();
											wb.setClassname(o.getString("classname"));
											wb.setId(o.getString("id"));
											wb.setTimestamp(o.getString("timestamp"));
											wb.setWorktitle(o.getString("worktitle"));
											wb.setComplete(o.getString("completed"));
											wb.setTotal(o.getString("total"));
											wb.setPersonId(o.getString("personId"));
											// Each new row goes into datacache and, only if it
											// passes the current search text, into data, so data
											// stays the filtered subset of datacache in the same
											// order.
											String str = search_co_txt.getText().toString().trim();
											if ("".equals(str) || wb.getWorktitle().contains(str)
													|| wb.getClassname().contains(str)) {
												data.add(wb);
											}
											datacache.add(wb);
										}
										handler.sendEmptyMessage(0);
									}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure rolls back pageNo the same way a network failure
								// does.
								if (pageNo > 1) {
									pageNo--;
								}
								Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
		});
	}
	private void initRefreshLayout() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
		// This activity receives the refresh and load-more callbacks defined below.
		mRefreshLayout.setDelegate(this);
		// 只在onCreate执行一次
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		mRefreshLayout.setCustomHeaderView(null,false);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so the handler does not touch the adapter after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
		
	/**
	 * Asks the server to delete one in-class homework (workType 1) as the stored teacher id, with
	 * a 15-second socket timeout. Only code "01" changes the lists; any other code, a bad status
	 * or a failure leaves them unchanged and shows a toast.
	 */
	private void delWork(final String workId, final int position) {
		final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("正在删除……");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url=CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?delHomeWork";
		RequestParams params=new RequestParams("UTF-8");
		params.addQueryStringParameter("workType", "1");
		params.addQueryStringParameter("teacherId", CommonUtil.getSharedPreferences(context.getApplicationContext()).
				getString(getResources().getString(R.string.shared_key_id),""));
		params.addQueryStringParameter("workid",workId);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.configSoTimeout(15 * 1000);
		httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Toast.makeText(CheckHomeworkInClassActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (200 == responseInfo.statusCode|| responseInfo.statusCode == 0) {
					try {
						JSONObject json=new JSONObject(responseInfo.result);
						String resultCode=json.getString("code");
						if("01".equals(resultCode)){
							pd.dismiss();
							// Removes the item with this work id from both lists, whatever row
							// it occupies now.
							for (int i = datacache.size() - 1; i >= 0; i--) {
								if (workId.equals(datacache.get(i).getId())) {
									datacache.remove(i);
								}
							}
							for (int i = data.size() - 1; i >= 0; i--) {
								if (workId.equals(data.get(i).getId())) {
									data.remove(i);
								}
							}
							// Reachable only from a long press on a list row, so the adapter
							// already exists here.
							adapter.notifyDataSetChanged();
						}else{
							pd.dismiss();
							Toast.makeText(CheckHomeworkInClassActivity.this, "已有学生完成作业,无法删除", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						pd.dismiss();
						Toast.makeText(CheckHomeworkInClassActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					pd.dismiss();
					Toast.makeText(CheckHomeworkInClassActivity.this, "删除失败code:"+responseInfo.statusCode, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 设置适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the filtered list; datacache is never shown directly.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change under filtering or deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			WorkBean workBean=data.get(position);
			
			// Recycled rows reuse the holder stored in their tag; new rows inflate the layout and
			// cache their views once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView=View.inflate(CheckHomeworkInClassActivity.this, R.layout.search_listkn_item, null);
				holder.zy_tv = (TextView) convertView.findViewById(R.id.zy_tv);
				holder.rq_tv = (TextView) convertView.findViewById(R.id.rq_tv);
				holder.nj_tv = (TextView) convertView.findViewById(R.id.nj_tv);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			holder.zy_tv.setText(workBean.getWorktitle());
			holder.rq_tv.setText(workBean.getComplete()+"/"+workBean.getTotal());
			// 本人发布的作业用橙色显示
			String teacherId = CommonUtil.getSharedPreferences(context.getApplicationContext()).
					getString(getResources().getString(R.string.shared_key_id),"");
			// Rows whose personId matches the stored id get the highlight colour. Both branches
			// set a colour because a recycled row may still carry the other one.
			if(teacherId.equals(workBean.getPersonId())){
				holder.zy_tv.setTextColor(0xffff8c00);
				holder.rq_tv.setTextColor(0xffff8c00);
			}else{
				holder.zy_tv.setTextColor(0xff000000);
				holder.rq_tv.setTextColor(0xff000000);
			}
			holder.nj_tv.setText("(" + workBean.getClassname() + ")");
			return convertView;
		}
	}

	static class ViewHolder {
		TextView zy_tv; // 作业名称
		TextView rq_tv; // 完成人数/总人数
		TextView nj_tv; // 班级
		public ImageView image;
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout arg0) {
		System.out.println("onBGARefreshLayoutBeginLoadingMore-----------");
		// Returning false tells the layout there is nothing more to load, so no request starts.
		if (lastPage) {
			return false;
		}
		// Incremented before the request; the failure paths in getDate undo it.
		pageNo++;
		getDate();
		return true;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout arg0) {
		System.out.println("onBGARefreshLayoutBeginRefreshing-----------");
		pageNo = 1; // 重置页码,重新加载
		// With pageNo at 1, getDate clears both lists before adding the response.
		getDate();
	}
}
