/*
 * Teacher-side screen for self-test arithmetic with three tabs: a form for assigning a new set,
 * and paged pull-to-refresh lists of unfinished and finished work loaded from the study server.
 * Equations come back from CratetMath through onActivityResult, which fills the equation field,
 * rids and count. The assign button checks that form and calls submitFreedom, which opens
 * ArithStartActivity with the new disposeId when the server answers "01". onResume marks both
 * lists stale and reloads the visible one, and switching tabs reloads a stale list once. Both
 * lists share the one progress dialog, and progressDialogDismiss also stops the indicators of both
 * refresh layouts.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.adapter.ArithmeticFinishedAdapter;
import com.briverix.reading.adapter.ArithmeticUnfinishedAdapter;
import com.briverix.reading.bean.StuFreeArithFinishedBean;
import com.briverix.reading.bean.StuFreeArithUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 口算-自由练习
 */
public class FreePractice extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set to this activity in init and passed to the adapters and toasts.
	 */
	private Context context;
	private TextView addTitle, free_unfinished, free_finish, stu_free_title;
	private LinearLayout add_free_layout;
	private ListView free_practice_finished, free_practice_unfinished;
	private ArithmeticFinishedAdapter finishedAdapter;
	private ArithmeticUnfinishedAdapter unfinishedAdapter;
	private Button free_arithmetic_right_button, free_arithmetic_crate_btn;
	// 限时、题目名称、算式
	private EditText free_arithmetic_lx_edit, free_arithmetic_ss_et, arithmetic_limit;
	/**
	 * Comma-joined ename values from the last generator result, sent as the "rids" parameter by
	 * submitFreedom.
	 */
	private String rids;// 布置作业时生成的题目的id
	/**
	 * Both builders are recreated on each generator result, so equations from earlier runs are not
	 * carried over.
	 */
	private StringBuilder ridsString, shuanshiString;
	private ProgressDialog programDialog;
	private BGARefreshLayout refresh_unfinished, refresh_finished;
	private List<StuWork> dataUnfinished, dataFinished;
	/**
	 * Pages start at 1 and are reset to 1 by pull-down, tab reload and onResume; load-more
	 * increments them before the request and onFailure steps them back.
	 */
	private int pageNoUnfinished = 1, pageNoFinished = 1;
	private static final int pageSize = 15;
	/**
	 * Starting as true makes load-more return false until a successful response sets the flag from
	 * the server's lastPage.
	 */
	private boolean unfinishedIslast = true;
	private boolean finishedIslast = true;
	/**
	 * Set to true in onResume and cleared when the user switches to that tab, so each list reloads
	 * at most once per resume on tab switch.
	 */
	private boolean isRefresh_unfinished = false, isRefresh_finished = false;
	// 题目数量
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.free_practice_activity_main);
		// Views must be bound here before onResume runs, since onResume reads the tab selection
		// and the request callbacks touch both refresh layouts.
		init();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}

	private ImageView fh_free_img;

	private void init() {
		context = this;
		fh_free_img = (ImageView) findViewById(R.id.fh_free_img);
		fh_free_img.setOnClickListener(this);
		addTitle = (TextView) findViewById(R.id.free_add_tv);
		addTitle.setOnClickListener(this);
		free_unfinished = (TextView) findViewById(R.id.free_unfinished);
		free_unfinished.setOnClickListener(this);
		free_finish = (TextView) findViewById(R.id.free_finish);
		free_finish.setOnClickListener(this);
		stu_free_title = (TextView) findViewById(R.id.stu_free_title);
		add_free_layout = (LinearLayout) findViewById(R.id.add_free_layout);
		free_practice_finished = (ListView) findViewById(R.id.free_practice_finished);
		free_practice_finished.setOnItemClickListener(this);
		free_practice_unfinished = (ListView) findViewById(R.id.free_practice_unfinished);
		free_practice_unfinished.setOnItemClickListener(this);
		stu_free_title.setText("自由练习");
		free_arithmetic_right_button = (Button) findViewById(R.id.free_arithmetic_right_button);
		free_arithmetic_right_button.setOnClickListener(this);
		free_arithmetic_crate_btn = (Button) findViewById(R.id.free_arithmetic_crate_btn);
		free_arithmetic_crate_btn.setOnClickListener(this);
		arithmetic_limit = (EditText) findViewById(R.id.arithmetic_limit);
		free_arithmetic_ss_et = (EditText) findViewById(R.id.free_arithmetic_ss_et);
		free_arithmetic_lx_edit = (EditText) findViewById(R.id.free_arithmetic_lx_edit);
		// Prefills the title with the current time, so the empty-title check only fails if the
		// user clears it.
		String currtime = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").format(new Date(System.currentTimeMillis()));
		free_arithmetic_lx_edit.setText(currtime);
		// The form tab starts selected and neither list tab is, so the first onResume fetches
		// nothing.
		addTitle.setSelected(true);
	}

	/**
	 * Description: 未完成自由练习的作业
	 */
	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {

			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// 下拉刷新
				pageNoUnfinished = 1;
				// With page 1, onSuccess clears the list first, so the refresh replaces the rows
				// instead of appending.
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				// Returning false tells the layout that no load-more was started, so no footer is
				// left spinning.
				if (unfinishedIslast) {// 是否是最后一页
					return false;
				}
				// Advances before the request; if it fails, onFailure lowers it again so the next
				// attempt asks for the same page.
				pageNoUnfinished++;
				getUnfinishedWork();
				return true;
			}
		});
		// The true argument enables the load-more footer that drives
		// onBGARefreshLayoutBeginLoadingMore.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(FreePractice.this, true);
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_unfinished.setCustomHeaderView(null, false);
	}

	/**
	 * Description: 已完成自由练习的作业
	 */
	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {

			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// 下拉刷新
				if (free_finish.isSelected()) {
					pageNoFinished = 1;
					getfinishedWork();
				}
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				if (finishedIslast) {// 是否是最后一页
					return false;
				}
				pageNoFinished++;
				getfinishedWork();
				return true;
			}
		});
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(FreePractice.this, true);
		refresh_finished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_finished.setCustomHeaderView(null, false);
	}

	/**
	 * The dialog is built on first use and then reused; back can cancel it but a touch outside
	 * cannot.
	 */
	private void progressDialogShow() {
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
	 * Stops both layouts whichever request finished, so one list's response also ends the other
	 * list's spinner.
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
	 * Description: 获取未完成作业
	 */
	private void getUnfinishedWork() {
		// Endpoint is the study base URL plus the action; personId is read from shared preferences
		// and falls back to "" when absent.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ArithmeticThreeAction.a?querySelfTestArithmeticWorkUnFinishedList";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId",
				CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", pageNoUnfinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// Rolls back a failed load-more, e.g. a failed page 3 leaves pageNoUnfinished at
				// 2; page 1 is never lowered.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list is created on first success; on page 1 it is cleared so refreshes
				// replace rows, while page 2 appends its 15 rows after the first 15.
				if (null == dataUnfinished) {
					dataUnfinished = new ArrayList<StuWork>();
				} else if (pageNoUnfinished == 1) {
					dataUnfinished.clear();
					if (unfinishedAdapter != null) {
						unfinishedAdapter.notifyDataSetChanged();
					}
				}
				// Called before the status check so the indicators stop even when the status is
				// rejected.
				progressDialogDismiss();
				// Status 200 is accepted, and so is 0.
				if (HttpURLConnection.HTTP_OK == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("口算自由练习未完成作业-----json-----" + responseInfo.result);
					StuFreeArithUnfinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuFreeArithUnfinishedBean.class);
					// Only code "01" adds rows; any other response leaves the list as it is,
					// already empty if this was page 1.
					if (bean != null && "01".equals(bean.code)) {
						// The server's lastPage flag decides whether the next load-more is
						// allowed.
						unfinishedIslast = bean.unFinishList.lastPage;
						dataUnfinished.addAll(bean.unFinishList.pageElements);
						// The adapter is built once around the same list object and later only
						// notified, so dataUnfinished must be changed in place, never reassigned.
						if (unfinishedAdapter == null) {
							unfinishedAdapter = new ArithmeticUnfinishedAdapter(context, dataUnfinished);
							free_practice_unfinished.setAdapter(unfinishedAdapter);
						} else {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Description: 获取已完成作业
	 */
	private void getfinishedWork() {
		// Same flow as getUnfinishedWork, using the finished-list action and the finished page,
		// list, flag and adapter.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ArithmeticThreeAction.a?querySelfTestArithmeticWorkFinishedList";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId",
				CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", pageNoFinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		System.out.println("params.getCharset()----------" + params.getCharset());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (null == dataFinished) {
					dataFinished = new ArrayList<StuWork>();
				} else if (pageNoFinished == 1) {
					dataFinished.clear();
					if (finishedAdapter != null) {
						finishedAdapter.notifyDataSetChanged();
					}
				}
				progressDialogDismiss();
				if (HttpURLConnection.HTTP_OK == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("完成作业--口算自由练习---json-----" + responseInfo.result);
					StuFreeArithFinishedBean bean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, StuFreeArithFinishedBean.class);
					if (bean != null && "01".equals(bean.code)) {
						finishedIslast = bean.finishList.lastPage;
						dataFinished.addAll(bean.finishList.pageElements);
						if (finishedAdapter == null) {
							finishedAdapter = new ArithmeticFinishedAdapter(context, dataFinished);
							free_practice_finished.setAdapter(finishedAdapter);
						} else {
							finishedAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Description: 布置口算自由练习
	 */
	private void submitFreedom() {
		// Sends personId, the generated rids, the title and the time limit as query parameters of
		// a GET request.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ArithmeticThreeAction.a?saveSelfTestArithmeticWork";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId",
				CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("rids", rids);
		System.out.println("submitFreedom------rids---" + rids);
		// Appending "" turns the Editable into its String text.
		params.addQueryStringParameter("title", free_arithmetic_lx_edit.getText() + "");
		params.addQueryStringParameter("timeLimit", arithmetic_limit.getText() + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
            public void onFailure(HttpException e, String msg) {
	            e.printStackTrace();
				progressDialogDismiss();
            }

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialogDismiss();
				if (HttpURLConnection.HTTP_OK == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("--布置口算自由练习---json-----" + responseInfo.result);
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String code = object.getString("code");
						// Read before the code check; getString throws when the key is missing, so
						// a reply without disposeId ends in the JSON-error toast instead of the
						// code message.
						String disposeId = object.getString("disposeId");
						if ("01".equals(code)) {
							Intent intent = new Intent();
							// Passes the same extras as a tap on an unfinished item, with the new
							// disposeId as workid.
							intent.setClass(FreePractice.this, ArithStartActivity.class);
							intent.putExtra("workid", disposeId);
							intent.putExtra("worktitle", free_arithmetic_lx_edit.getText() + "");
							intent.putExtra("isFreeArith", true);
							startActivity(intent);
						} else {
							// Other codes are looked up as string resources named "c" plus the
							// code, e.g. "02" finds R.string.c02; when no such resource exists,
							// getIdentifier returns 0 and c00 is shown.
							int resId = getResources().getIdentifier("c" + code, "string", getPackageName());
							CommonUtil.ToastShow(getApplicationContext(), getResources().getString(resId != 0 ? resId : R.string.c00));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.ToastShow(getApplicationContext(), "json解析异常");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab shows its own panel, hides the other two and updates the three selection
		// states.
		switch (v.getId()) {
		case R.id.fh_free_img:
			finish();
			break;
		// The form tab is shown without fetching anything.
		case R.id.free_add_tv:
			free_unfinished.setSelected(false);
			free_finish.setSelected(false);
			addTitle.setSelected(true);
			add_free_layout.setVisibility(View.VISIBLE);
			refresh_unfinished.setVisibility(View.GONE);
			refresh_finished.setVisibility(View.GONE);
			break;

		case R.id.free_unfinished:
			// A tab that is already selected does nothing; a list reloads only when onResume has
			// marked it stale.
			if (!v.isSelected()) {
				free_unfinished.setSelected(true);
				free_finish.setSelected(false);
				addTitle.setSelected(false);
				add_free_layout.setVisibility(View.GONE);
				refresh_unfinished.setVisibility(View.VISIBLE);
				refresh_finished.setVisibility(View.GONE);
				if(isRefresh_unfinished) {
					isRefresh_unfinished = false;
					pageNoUnfinished = 1;
					progressDialogShow();
					getUnfinishedWork();
				}
			}
			break;
		case R.id.free_finish:
			if (!v.isSelected()) {
				free_unfinished.setSelected(false);
				free_finish.setSelected(true);
				addTitle.setSelected(false);
				add_free_layout.setVisibility(View.GONE);
				refresh_unfinished.setVisibility(View.GONE);
				refresh_finished.setVisibility(View.VISIBLE);
				if(isRefresh_finished) {
					isRefresh_finished = false;
					pageNoFinished = 1;
					progressDialogShow();
					getfinishedWork();
				}
			}
			break;
		// Request code 1 is the one onActivityResult handles.
		case R.id.free_arithmetic_crate_btn:// 生成口算题目
			Intent intent = new Intent(FreePractice.this, CratetMath.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.free_arithmetic_right_button:// 布置题目
			// Checks run in order: title, equation text, number of equations, then time limit; the
			// first failure shows its toast and stops.
			String titlename = free_arithmetic_lx_edit.getText() + "";
			String quesntion = free_arithmetic_ss_et.getText() + "";
			if ("".equals(titlename)) {
				Toast.makeText(context.getApplicationContext(), "请输入题目名称", Toast.LENGTH_SHORT).show();
			} else if ("".equals(quesntion)) {
				Toast.makeText(context.getApplicationContext(), "请输入生成算式", Toast.LENGTH_SHORT).show();
			} else if (count < 20) {
				// count is the length of the last generator result, e.g. 19 equations are rejected
				// here and 20 pass.
				Toast.makeText(context.getApplicationContext(), "算式必须多于20道", Toast.LENGTH_SHORT).show();
			} else if ("".equals(arithmetic_limit.getText() + "")
					|| Integer.parseInt(arithmetic_limit.getText() + "") < 3) {
				// Reached when the limit is empty or below 3; the empty check comes first and
				// short-circuits, so parseInt never gets "", e.g. 2 ends here and 3 passes.
				Toast.makeText(context.getApplicationContext(), "限时必须大于或等于3分钟", Toast.LENGTH_SHORT).show();
			} else {

				// Clearing the equations makes a second tap fail the empty-equation check until
				// the generator is run again, although rids and count keep their values.
				free_arithmetic_ss_et.setText("");
				submitFreedom();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selected tab decides which list the position refers to, and the position indexes
		// that tab's backing list.
		if (free_finish.isSelected()) {
			String disposeId = dataFinished.get(position).disposeId;
			Intent intent = new Intent(FreePractice.this,
					StuArithCompleted.class);
			intent.putExtra("disposeId", disposeId);
			startActivity(intent);
		}

		if (free_unfinished.isSelected()) {
			Intent intent = new Intent();
			intent.setClass(FreePractice.this, ArithStartActivity.class);
			String disposeId = dataUnfinished.get(position).disposeId;
			String worktitle = dataUnfinished.get(position).homeWorkName;
			intent.putExtra("workid", disposeId);
			intent.putExtra("worktitle", worktitle);
			intent.putExtra("isFreeArith", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from CratetMath, requested with code 1, are handled, and a null intent is
		// ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			// The result is a JSON array string whose objects carry "equation" and "ename".
			String records = data.getExtras().getString("result");
			System.out.println("free----口算----生成返回---" + records);
			try {
				JSONArray ja = new JSONArray(records);
				shuanshiString = new StringBuilder();
				ridsString = new StringBuilder();
				// An empty array sets count to 0 and makes substring(0, -1) below throw; the catch
				// swallows it, the old rids remain, and the count check blocks submission.
				count = ja.length();
				for (int i = 0; i < count; i++) {
					JSONObject jo = ja.getJSONObject(i);
					// "*" and "\div" are turned into × and ÷ for display only; the ename ids sent
					// to the server are not changed.
					String equation = jo.getString("equation").replace("*", "×");
					equation = equation.replace("\\div", "÷");
					String ename = jo.getString("ename");
					ridsString.append(ename + ",");
					shuanshiString.append(equation + ",");
				}
				// Drops the trailing comma, e.g. "1+2,3×4," becomes "1+2,3×4"; the same is done
				// for rids.
				free_arithmetic_ss_et.setText(shuanshiString.substring(0, shuanshiString.length() - 1));
				rids = ridsString.substring(0, ridsString.length() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// Both lists are marked stale on each resume, and only the list of the selected tab is
		// reloaded from page 1 right away.
		isRefresh_unfinished = true;
		isRefresh_finished = true;
		if(free_finish.isSelected()) {
			progressDialogShow();
			pageNoFinished = 1;
			getfinishedWork();
		}
		if(free_unfinished.isSelected()) {
			progressDialogShow();
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		// The superclass call comes after the requests are started; they finish asynchronously in
		// the callbacks.
		super.onResume();
	}
	
}
