/*
 * An Android screen with three tabs: a form for building a free dictation exercise, and two paged
 * lists of unfinished and finished exercises loaded from the server. The form gets word ids from
 * two picker screens through onActivityResult and joins them into one comma list. submitFreedom
 * sends that list with the title, and on code "01" it opens StartDictation with the returned id.
 * Each list has its own page number, last-page flag, data list and adapter, which the refresh
 * delegates, tab clicks, onResume and HTTP callbacks all share. Every request callback ends in
 * progressDialogDismiss, which stops the dialog and both refresh layouts.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.briverix.reading.activity.treeSelected.FreedomTreeActivity;
import com.briverix.reading.adapter.FreedomDictationFinishedAdapter;
import com.briverix.reading.adapter.FreedomDictationUnfinishedAdapter;
import com.briverix.reading.bean.FreeDictationBean;
import com.briverix.reading.bean.FreeDictationFinishedBean;
import com.briverix.reading.bean.FreeDictationUnfinishedBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写自由练习
 */
public class DictationFreedom extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView addTitle, free_unfinished, free_finish, freeTitle,freeWord, free_errorbook, free_choose;
	private EditText freeEdit, wordEdit;
	private Button button;
	private LinearLayout add_free_layout;
	private ListView free_dictation_unfinished, free_dictation_finished;
	private ImageView left_fh_iv;
	/**
	 * url is overwritten by each request method. result and errorBookResult hold the display text
	 * from the two pickers, and chooserids and errorrids hold their id lists. rids is the merged
	 * list sent on submit. They start as "" so onActivityResult can call length() and concatenate
	 * before both pickers have returned.
	 */
	private String url, spell, result = "", errorBookResult = "", rids = "", errorrids = "", chooserids = "";
	/**
	 * Number of comma-separated entries in rids, checked against 20 before submitting. It stays 0
	 * until a picker returns.
	 */
	private int ridsnum;
	private ProgressDialog programDialog;
	private Context context;
	private FreedomDictationUnfinishedAdapter unfinishedAdapter;
	private FreedomDictationFinishedAdapter finishedAdapter;
	/**
	 * Sent as pageSize with every list request. The page numbers below are 1-based.
	 */
	private static final int pageSize = 15;
	private int pageNoUnfinished = 1;
	private int pageNoFinished = 1;
	/**
	 * Starts true, so load-more is refused until a successful response reports that more pages
	 * exist.
	 */
	private boolean unfinishedIslast = true, finishedIslast = true;
	private BGARefreshLayout refresh_unfinished;
	private BGARefreshLayout refresh_finished;
	private List<FreeDictationBean> dataUnfinished, dataFinished;
	/**
	 * Set true by onResume. A tab click fetches its list only while its flag is true, then clears
	 * it, so switching tabs back and forth does not refetch until the next resume.
	 */
	private boolean isRefresh_unfinished = false;

	private boolean isRefresh_finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData and both refresh setups read the views it
		// finds. The refresh layouts must exist before any request finishes, because
		// progressDialogDismiss calls into both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictation_freedom_layout);
		initView();
		initData();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}



	// 初始化界面数据
	private void initData() {
		// 初始显示 新增听写
		freeTitle.setText("练习名称:");
		freeWord.setText("词     汇:");
		button.setText("开始听写");
		addTitle.setSelected(true);

		// 获取当前时间
		String date = null;
		SimpleDateFormat dbTimeformat = null;
		// The default exercise title is the current date and time in this pattern. The user can
		// edit it before submitting.
		dbTimeformat = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		date = dbTimeformat.format(new Date(System.currentTimeMillis()));
		freeEdit.setText(date);
		wordEdit.setText("");
	}



	// 初始化界面控件
	private void initView() {
		context = DictationFreedom.this;
		addTitle = ((TextView) findViewById(R.id.free_add_tv));
		free_unfinished = ((TextView) findViewById(R.id.free_unfinished));
		free_finish = ((TextView) findViewById(R.id.free_finish));
		freeTitle = ((TextView) findViewById(R.id.free_title_tv));
		freeWord = ((TextView) findViewById(R.id.free_word_text));
		freeEdit = ((EditText) findViewById(R.id.free_title_edit));
		wordEdit = ((EditText) findViewById(R.id.free_word_edit));

		button = ((Button) findViewById(R.id.start_btn));
		free_errorbook = ((TextView) findViewById(R.id.free_errorbook));
		free_choose = ((TextView) findViewById(R.id.free_choose));
		add_free_layout = ((LinearLayout) findViewById(R.id.add_free_layout));
		free_dictation_unfinished = ((ListView) findViewById(R.id.free_dictation_unfinished));
		free_dictation_finished = ((ListView) findViewById(R.id.free_dictation_finished));
		left_fh_iv = (ImageView) findViewById(R.id.left_fh_iv);

		// 条目点击事件
		free_dictation_unfinished.setOnItemClickListener(this);
		free_dictation_finished.setOnItemClickListener(this);

		// 注册点击事件
		addTitle.setOnClickListener(this);
		free_unfinished.setOnClickListener(this);
		free_finish.setOnClickListener(this);
		button.setOnClickListener(this);
		free_errorbook.setOnClickListener(this);
		free_choose.setOnClickListener(this);
		left_fh_iv.setOnClickListener(this);
	}

	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Pull-down always restarts from page 1. onSuccess then clears the old rows before
				// adding the new ones.
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

				// Returning false tells the layout there is nothing to load. Otherwise the page is
				// advanced before the fetch, and onFailure rolls it back.
				if (unfinishedIslast) {
					// 没有下一页数据
					return false;
				}
				pageNoUnfinished++;
				getUnfinishedWork();
				return true;
			}
		});
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true); // 设置下拉刷新和上拉加载更多的风格
		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……"); // 设置正在加载更多时显示的文字
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_unfinished.setCustomHeaderView(null, false);
	}

	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Unlike the unfinished list, a pull-down here reloads only while the finished tab
				// is selected.
				if (free_finish.isSelected()) {
					pageNoFinished = 1;
					getfinishedWork();
				}
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

				if (finishedIslast) {
					// 没有下一页数据
					return false;
				}
				pageNoFinished++;
				getfinishedWork();
				return true;
			}
		});
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true); // 设置下拉刷新和上拉加载更多的风格
		refresh_finished.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多……"); // 设置正在加载更多时显示的文字
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_finished.setCustomHeaderView(null, false);
	}

	// 加载网络判断动画
	private void progressDialogShow() {
		// One dialog is created lazily and reused for every later request.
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

	private void progressDialogDismiss() {
		if (programDialog != null) {
			programDialog.dismiss();
		}
		// Both layouts are ended whichever list made the request, so one response stops every
		// refresh and load-more indicator.
		refresh_unfinished.endLoadingMore();
		refresh_unfinished.endRefreshing();
		refresh_finished.endLoadingMore();
		refresh_finished.endRefreshing();
	}

	// 后台获取听写自由练习未完成作业数据
	private void getUnfinishedWork() {
		// The person id comes from shared preferences and is "" when no id is stored. The page
		// number is read at send time, so callers set it before calling.
		url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningActionThree.a?queryFreedomUnFinishedWorkList";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", pageNoUnfinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment from load-more so the next attempt asks for the same page
				// again. Page 1 is never lowered.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// On page 1 the list is cleared before the status and code are checked. A
				// first-page response with a non-"01" code therefore leaves the list empty.
				if (dataUnfinished == null) {
					dataUnfinished = new ArrayList<>();
				} else if (pageNoUnfinished == 1) {
					dataUnfinished.clear();
					if (unfinishedAdapter != null) {
						unfinishedAdapter.notifyDataSetChanged();
					}
				}
				progressDialogDismiss();
				if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("听写自由练习未完成作业-----json-----" + responseInfo.result);
					// A null bean makes ss null, which fails the "01" check below.
					FreeDictationUnfinishedBean stairBean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, FreeDictationUnfinishedBean.class);
					String ss = stairBean == null ? null : stairBean.code;
					// Only "01" updates the list and the last-page flag. Any other code adds no
					// rows.
					if ("01".equals(ss)) {
						unfinishedIslast = stairBean.content.lastPage;
						dataUnfinished.addAll(stairBean.content.pageElements);
						// The adapter is created on the first success around the same list object.
						// Later pages mutate that list in place and only notify.
						if (unfinishedAdapter == null) {
							unfinishedAdapter = new FreedomDictationUnfinishedAdapter(context, dataUnfinished);
							free_dictation_unfinished.setAdapter(unfinishedAdapter);
						} else {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}

				}
			}
		});
	}

	private void getfinishedWork() {
		url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningActionThree.a?queryFreedomFinishedWorkList";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", pageNoFinished + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		System.out.println("params.getCharset()----------" + params.getCharset());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Same rollback as the unfinished list: a failed load-more is retried on the same
				// page next time.
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dataFinished == null) {
					dataFinished = new ArrayList<>();
				} else if (pageNoFinished == 1) {
					dataFinished.clear();
					if (finishedAdapter != null) {
						finishedAdapter.notifyDataSetChanged();
					}
				}
				progressDialogDismiss();
				// Status 200 or 0 is accepted. Any other status adds nothing, but the list may
				// already have been cleared for page 1.
				if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("完成作业--听写自由练习---json-----" + responseInfo.result);
					FreeDictationFinishedBean stairBean = JsonUtils.jsonToJavaBeanOrNull(responseInfo.result, FreeDictationFinishedBean.class);
					String ss = stairBean == null ? null : stairBean.code;
					if ("01".equals(ss)) {// 请求成功
						finishedIslast = stairBean.content.lastPage;
						dataFinished.addAll(stairBean.content.pageElements);
						// Same lazy adapter rule as the unfinished list, using dataFinished.
						if (finishedAdapter == null) {
							finishedAdapter = new FreedomDictationFinishedAdapter(context, dataFinished);
							free_dictation_finished.setAdapter(finishedAdapter);
						} else {
							finishedAdapter.notifyDataSetChanged();
						}

					}

				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Marks both lists stale, then reloads whichever tab is selected. For example, returning
		// from StartDictation shows the updated list straight away.
		isRefresh_unfinished = true;
		isRefresh_finished = true;
		if (free_finish.isSelected()) {
			progressDialogShow();
			pageNoFinished = 1;
			getfinishedWork();
		}
		if (free_unfinished.isSelected()) {
			progressDialogShow();
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 新增听写
		case R.id.free_add_tv:
			free_unfinished.setSelected(false);
			free_finish.setSelected(false);
			addTitle.setSelected(true);
			add_free_layout.setVisibility(View.VISIBLE);
			refresh_unfinished.setVisibility(View.GONE);
			refresh_finished.setVisibility(View.GONE);
			break;
		// 从生词本选择
		case R.id.free_errorbook:
			Intent intent1 = new Intent();
			intent1.setClass(this, FreedomTreeActivity.class);
			startActivityForResult(intent1, 200);
			break;
		// 点击去选择
		case R.id.free_choose:
			Intent intent2 = new Intent();
			intent2.setClass(this, Dictation_select.class);
			startActivityForResult(intent2, 100);
			break;
		// 点击已完成
		case R.id.free_finish:

			// Tapping the tab that is already selected does nothing.
			if (!v.isSelected()) {
				free_unfinished.setSelected(false);
				free_finish.setSelected(true);
				addTitle.setSelected(false);
				add_free_layout.setVisibility(View.GONE);
				refresh_unfinished.setVisibility(View.GONE);
				refresh_finished.setVisibility(View.VISIBLE);
				// The first visit after a resume fetches page 1 with the dialog. Later visits show
				// the rows already loaded.
				if (isRefresh_finished) {
					isRefresh_finished = false;
					pageNoFinished = 1;
					progressDialogShow();
					getfinishedWork();
				}
			}
			break;
		// 点击未完成
		case R.id.free_unfinished:
			if (!v.isSelected()) {
				free_unfinished.setSelected(true);
				free_finish.setSelected(false);
				addTitle.setSelected(false);
				add_free_layout.setVisibility(View.GONE);
				refresh_unfinished.setVisibility(View.VISIBLE);
				refresh_finished.setVisibility(View.GONE);
				if (isRefresh_unfinished) {
					isRefresh_unfinished = false;
					pageNoUnfinished = 1;
					progressDialogShow();
					getUnfinishedWork();
				}
			}
			break;
		// 点击返回
		case R.id.left_fh_iv:
			this.finish();
			break;
		// 点击开始听写
		case R.id.start_btn:
			// Concatenating with "" turns the Editable into a String. The checks run in order:
			// words, then title, then count.
			if ("".equals("" + wordEdit.getText())) {
				Toast.makeText(getApplicationContext(), "请选择词汇", Toast.LENGTH_SHORT).show();
			} else if ("".equals("" + freeEdit.getText())) {
				Toast.makeText(getApplicationContext(), "请输入练习标题", Toast.LENGTH_SHORT).show();
			} else if (ridsnum < 20) {
				Toast.makeText(getApplicationContext(), "请选择至少20个词", Toast.LENGTH_SHORT).show();
			} else {
				submitFreedom();
			}
			break;
		}

	}

	// 点击开始听写按钮，请求后台数据
	private void submitFreedom() {
		// Unlike the list requests this one is sent as GET. It carries the merged rids and the
		// current title text.
		url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningActionThree.a?submitFreedomExercise";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("rids", rids);
		System.out.println("submitFreedom---------" + rids);
		params.addQueryStringParameter("title", freeEdit.getText() + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogDismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialogDismiss();
				if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
					System.out.println("--布置听写自由练习---json-----" + responseInfo.result);
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// A response without "code" throws JSONException, which is caught below
						// and shown as a toast.
						String code = object.getString("code");
						if ("01".equals(code)) {// 请求成功
							// The new exercise opens directly under the server's disposeId, and
							// this screen finishes so Back does not return to the form.
							Intent intent = new Intent(DictationFreedom.this, StartDictation.class);
							intent.putExtra("disposeid", object.getString("disposeId"));
							intent.putExtra("workTitle", freeEdit.getText() + "");
							intent.putExtra("isFreeWork", true);
							startActivity(intent);
							DictationFreedom.this.finish();
						} else {
							// 按服务器返回的异常代码查找提示文字，如：'c02'
							String codeId = "c" + code;
							int j = getResources().getIdentifier(codeId, "string", getPackageName());
							CommonUtil.ToastShow(getApplicationContext(), getResources().getString(j != 0 ? j : R.string.c00));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.ToastShow(getApplicationContext(), "json解析异常");
					}
				}
			}
		});
	}

	// 处理选择界面传过来的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without returning data leaves the current selection unchanged.
		if (data == null) {
			return;
		}
		// 100 and 200 are the request codes used in onClick for Dictation_select and
		// FreedomTreeActivity. A new result from either picker replaces that picker's previous
		// pick.
		if (requestCode == 100) {
			result = data.getExtras().getString("result");
			chooserids = data.getExtras().getString("rids");
		} else if (requestCode == 200) {
			errorBookResult = data.getExtras().getString("result");
			errorrids = data.getExtras().getString("rids");
		}
		// The comma is added only when both sides are non-empty. For example, "3,5" and "9" give
		// "3,5,9", while "3,5" and "" give "3,5" with no trailing comma.
		if (chooserids.length() != 0 && errorrids.length() != 0) {
			rids = chooserids + "," + errorrids;
		} else {
			rids = chooserids + errorrids;
		}
		// "3,5,9" gives 3. An empty rids still splits into one empty element, so it counts as 1.
		ridsnum = rids.split(",").length;
		// The two pickers' display texts are joined in a fixed order, chooser first, with no
		// separator added.
		wordEdit.setText(result + errorBookResult);
	}

	// 点击条目进入详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// position indexes the list of the selected tab. Only one of the two tabs is selected at a
		// time, so at most one branch runs.
		if (free_finish.isSelected()) {
			intent = new Intent();
			// Finished exercises open the result detail view. Unfinished ones reopen
			// StartDictation with the same disposeid key and isFreeWork flag that submitFreedom
			// uses.
			intent.putExtra("disposeid", dataFinished.get(position).disposeid);
			intent.putExtra("isFreeWork", true);
			intent.setClass(this, CompletedDetail.class);
			startActivity(intent);
		}
		if (free_unfinished.isSelected()) {
			intent = new Intent();
			intent.setClass(this, StartDictation.class);
			intent.putExtra("disposeid", dataUnfinished.get(position).disposeid);
			intent.putExtra("isFreeWork", true);
			startActivity(intent);
		}
	}
}
