/*
 * A search screen for work items: the submitted query and current page go as GET parameters to an
 * endpoint picked by the "seacherType" intent extra, and the parsed rows fill a WorkBean list that
 * SearchAdapter displays. onCreate runs initView, initData and initRefreshLayout, and the refresh
 * layout exists before any search can start, because every search callback ends its animations.
 * Submitting a query or pulling to refresh requests page 1, which replaces the list. Loading more
 * asks for the next page until the server reports lastPage, and a failed load rolls the page back.
 * Tapping a row opens a detail activity chosen by the same type code, and a long press offers
 * deletion, which removes the row once the server accepts it.
 */
package com.briverix.reading.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.ArithWork_Detatil;
import com.briverix.reading.activity.dictation.TeaDictationDetailActivity;
import com.briverix.reading.activity.read.TeaCheckHomeworkInClassDetail;
import com.briverix.reading.activity.read.TeaCheckHomeworkOutClassDetail;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private SearchView searchView;
	private ImageView search_back;
	private ListView search_listview;
	private LinearLayout search_layout;

	/**
	 * Type code from the intent; initData, onItemClick and the response parsing in searchText all
	 * switch on it as a string.
	 */
	private String seacherType;
	private String url;
	private String text;
	private String type;
	/**
	 * Sent as "workType" to the delete endpoint; set only by initData.
	 */
	private String workType;
	/**
	 * Copied from every parsed response; once true, load-more is refused.
	 */
	private boolean lastPage = false;
	/**
	 * One-based page number; resetting it to 1 makes the success handler clear the list instead of
	 * appending.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private BGARefreshLayout refresh;
	/**
	 * Created on the first successful response and passed to SearchAdapter as the same list
	 * instance, so changing it and calling notifyDataSetChanged updates the view.
	 */
	private List<WorkBean> data;
	private SearchAdapter adapter;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must be read before initData, which switches on it.
		seacherType = getIntent().getStringExtra("seacherType");
		initView();
		initData();
		initRefreshLayout();
	}

	private void initView() {
		context = this;
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setOnItemClickListener(this);
		search_listview.setOnItemLongClickListener(this);

		searchView = (SearchView) findViewById(R.id.search_search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				System.out.println("query------" + query);
				closeSoftKeybord();
				searchView.clearFocus();
				// The query is kept in a field so that pull-to-refresh and load-more can reuse it.
				text = query;
				pageNo = 1;
				searchText();
				// Returning false leaves the SearchView free to run its default submit handling
				// after this listener.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				return false;
			}
		});

		search_back = (ImageView) findViewById(R.id.search_back);
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeybord();
				finish();
			}
		});
	}

	/**
	 * Maps the type code to the search URL, the "type" request value and the delete "workType";
	 * codes "2000" and "3000" still send an empty type. Code "4000" or an unknown code leaves all
	 * three null.
	 */
	private void initData() {
		switch (seacherType) {
		case "1000":
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?searchWorkListToPageThree";
			type = "1";
			workType = "1";
			break;
		case "1001":
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?searchWorkListToPageThree";
			type = "2";
			workType = "1";
			break;
		case "2000":
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?searchListToPageThree";
			type = "";
			workType = "2";
			break;
		case "3000":
			url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticAction.a?doSearchListToPageThree";
			type = "";
			workType = "3";
			break;
		case "4000":
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the SearchView's window token, so it only works after initView has assigned searchView.
	 */
	public void closeSoftKeybord() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	/**
	 * position is the row index at long-press time and is used directly to remove the row from
	 * data. The stored user id is sent as teacherId.
	 */
	private void delWork(String workId, final int position, String workTypeValue) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除……");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?delHomeWork";
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("workType", workTypeValue);
		params.addQueryStringParameter("teacherId",
				CommonUtil.getSharedPreferences(getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("workid", workId);
		HttpUtils httpUtils = new HttpUtils();
		// Only the delete request sets a 15-second socket timeout; searchText uses the HttpUtils
		// defaults.
		httpUtils.configSoTimeout(15000);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A status of 0 is accepted as success along with 200.
				if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// Any code other than "01" keeps the row and shows the refusal message.
						if ("01".equals(json.getString("code"))) {
							pd.dismiss();
							data.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "已有学生完成作业,无法删除", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				} else {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "删除失败code:" + responseInfo.statusCode, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * Sends id, pageNo, pageSize, type and homeWorkName (the query text). Both callbacks dismiss
	 * the dialog and end the refresh and load-more animations, so either gesture's indicator stops
	 * whatever the result.
	 */
	private void searchText() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载列表……");
		programDialog.setCanceledOnTouchOutside(false); // 点击其他地方不取消等待狂
		programDialog.setCancelable(true);
		programDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(
				"id",
				CommonUtil.getSharedPreferences(getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", "" + pageNo);
		params.addQueryStringParameter("pageSize", "" + pageSize);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("homeWorkName", text);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				programDialog.dismiss();
				refresh.endLoadingMore();
				refresh.endRefreshing();
				System.out.println("arg0.result-------" + arg0.result);
				if (200 == arg0.statusCode || arg0.statusCode == 0) {
					try {
						JSONObject jb = new JSONObject(arg0.result);
						// lastPage is read before the code is checked, so a response without it
						// throws and is caught below, leaving the list untouched.
						lastPage = jb.getBoolean("lastPage");
						if ("01".equals(jb.getString("code"))) {
							JSONArray jsonArray = null;
							String title = "";
							// Type "3000" nests its rows under content.Resources and puts the
							// title in "workdesc"; the other types have the array directly under
							// content with "worktitle".
							if ("3000".equals(seacherType)) {
								jsonArray = jb.getJSONObject("content").getJSONArray("Resources");
								title = "workdesc";
							} else {
								jsonArray = jb.getJSONArray("content");
								title = "worktitle";
							}

							if (null == data) {
								data = new ArrayList<WorkBean>();
							}

							// On page 1 the list is cleared, so results replace the old ones;
							// later pages append, for example page 2 with 20 rows after a full
							// page 1 gives 40 rows.
							if (null != data && pageNo == 1) {
								data.clear();
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								WorkBean wb = new WorkBean();
								wb.setId(jsonObj.getString("id"));
								wb.setClassname(jsonObj.getString("classname"));
								wb.setWorktitle(jsonObj.getString(title));
								wb.setComplete(jsonObj.getString("completed"));
								wb.setTotal(jsonObj.getString("total"));
								// subType is optional and becomes an empty string when absent; the
								// other keys are required and a missing one throws into the catch
								// below.
								wb.setSubType(jsonObj.has("subType") ? jsonObj.getString("subType") : "");
								wb.setPersonId(jsonObj.getString("personId"));
								data.add(wb);
							}
							System.out.println("data-------" + data.size());
							// The adapter is created once, on the first successful parse, then
							// only notified.
							if (null == adapter) {
								adapter = new SearchAdapter(context, data);
								search_listview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("服务器错误 ------");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
				refresh.endLoadingMore();
				refresh.endRefreshing();
				// Undoes the increment made by load-more so the next attempt asks for the same
				// page: a failed move from page 1 to 2 returns to 1, and the next load-more asks
				// for 2 again. Page 1 stays 1.
				if (pageNo > 1) {
					pageNo--;
				}
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initRefreshLayout() {
		refresh = (BGARefreshLayout) findViewById(R.id.refresh);
		refresh.setDelegate(this);
		// The true argument enables the load-more footer that drives
		// onBGARefreshLayoutBeginLoadingMore.
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh.setCustomHeaderView(null, false);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout arg0) {
		pageNo = 1;
		searchText();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		if (lastPage) {
			return false;
		} else {
			pageNo++;
			searchText();
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Intent intent = null;
		switch (seacherType) {
		case "1000":
			intent = new Intent(context, TeaCheckHomeworkInClassDetail.class);
			String workid = data.get(position).getId();
			String finishNum = data.get(position).getComplete() + "/" + data.get(position).getTotal();
			intent.putExtra("workid", workid);
			intent.putExtra("finishNum", finishNum);
			startActivity(intent);
			break;
		case "1001":
			intent = new Intent(context, TeaCheckHomeworkOutClassDetail.class);
			intent.putExtra("workid", data.get(position).getId());
			startActivity(intent);
			break;
		case "2000":
			intent = new Intent(getApplicationContext(), TeaDictationDetailActivity.class);
			String workid1 = data.get(position).getId();

			intent.putExtra("cscope", data.get(position).getClassname());
			intent.putExtra("workid", workid1);
			intent.putExtra("subType", data.get(position).getSubType());
			startActivity(intent);
			break;
		case "3000":
			intent = new Intent(this, ArithWork_Detatil.class);
			intent.putExtra("workid", data.get(position).getId());
			intent.putExtra("workConNum", data.get(position).getComplete() + "/" + data.get(position).getTotal());
			startActivity(intent);
			break;
		case "4000":

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View arg1, final int position, long arg3) {
		// The adapter's item is the same object as data.get(position), because both share one
		// list.
		final WorkBean wb = (WorkBean) adapterView.getAdapter().getItem(position);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("操作");
		mBuilder.setItems(new String[] { "删除作业" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Uses the workType set by initData, and the position captured at long-press time.
				delWork(wb.getId(), position, workType);
			}
		});
		mBuilder.show();
		return true;
	}

}
