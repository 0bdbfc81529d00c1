/*
 * Lets a student build a free oral-arithmetic practice and browse their past ones. Equations
 * picked on a generator screen (request 1) or in the error book (request 2) are merged into
 * ridsList and equationList. They are then joined into the comma-separated rids string and shown
 * in the equation box. Submitting posts rids, title and time limit, then opens ArithStartActivity
 * with the returned disposeId; printing downloads a .docx for the same rids and shares it through
 * WXShareUtil. Two tabs show paged unfinished and finished lists, each with its own page number,
 * last-page flag, list and adapter, driven by BGARefreshLayout and by onResume.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.briverix.reading.R;
import com.briverix.reading.adapter.ArithmeticFinishedAdapter;
import com.briverix.reading.adapter.ArithmeticUnfinishedAdapter;
import com.briverix.reading.bean.StuFreeArithFinishedBean;
import com.briverix.reading.bean.StuFreeArithUnfinishedBean;
import com.briverix.reading.bean.StuWork;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.config.ToastUtils;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.WXShareUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 学生端：口算自由练习
 *
 */
public class StuFreePracticeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to this in initView and used when the list adapters are built.
	 */
	private Context context;
	//返回
	private ImageView fh_free_img;
	//自由练习（标题）
	private TextView stu_free_title;
	//编辑
	private TextView addTitle;
	//添加自由练习布局
	private LinearLayout add_free_layout;
	//未完成作业（布局）
	private BGARefreshLayout refresh_unfinished;
	private ListView free_practice_unfinished;
	//已完成作业（布局）
	private BGARefreshLayout refresh_finished;
	private ListView free_practice_finished;
	//提交生成口算
	private Button free_arithmetic_right_button;
	//生成口算题
	private Button free_arithmetic_crate_btn;
	//限时
	private EditText arithmetic_limit;
	//算式
	private EditText free_arithmetic_ss_et;
	//印刷试卷
	private Button free_arithmetic_print_button;
	//清空算式
	private ImageView free_clear_img;
	//自由练习-题目名称
	private EditText free_arithmetic_lx_edit;
	//打开错题本
	private Button freeArithmeticErrorBookBtn;
	//界面顶部（未完成、已完成）
	private TextView free_unfinished, free_finish;

	/**
	 * Comma-joined form of ridsList, sent by both submit and print; null before any selection and
	 * after clearEdit.
	 */
	private String rids;
	/**
	 * Created together with equationList on the first activity result and cleared together in
	 * clearEdit; each list is deduplicated on its own when results are merged.
	 */
	private List<String> ridsList;
	/**
	 * Equations whose joined text is what the equation box displays.
	 */
	private List<String> equationList;

	/**
	 * Created lazily by progressDialogShow and reused for every later list load.
	 */
	private ProgressDialog programDialog;//提示框

	private List<StuWork> dataUnfinished; //未完成作业数据
	private List<StuWork> dataFinished;//已完成作业数据
	private ArithmeticUnfinishedAdapter unfinishedAdapter;
	/**
	 * Both page numbers start at 1, are reset to 1 on refresh, are raised before a load-more
	 * request and lowered back if that request fails.
	 */
	private int pageNoUnfinished = 1;//未完成当前页
	private int pageNoFinished = 1;//已完成当前页
	/**
	 * Starting true means load-more is refused until a successful response sets the flag from the
	 * server's lastPage value.
	 */
	private boolean unfinishedIslast = true;//判断未完成是否为最后一页
	private boolean finishedIslast = true;//判断已完成是否为最后一页

	private ArithmeticFinishedAdapter finishedAdapter;
	/**
	 * Number of entries in the most recent generator result.
	 */
	private int count;

	/**
	 * Set by onResume and cleared when a tab click reloads, so each tab refetches at most once per
	 * resume.
	 */
	private boolean isRefresh_unfinished = false;//未完成数据是否刷新判断标签
	private boolean isRefresh_finished = false;//已完成数据是否刷新判断标签

	/**
	 * Sent as the pageSize query parameter of both list requests.
	 */
	private static final int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.free_practice_activity_main);
		// Both refresh layouts must be initialised before any request returns, because
		// progressDialogDismiss stops the spinners on both of them.
		initView();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();

	}

	private void initView() {
		context = this;
		//返回
		fh_free_img = (ImageView) findViewById(R.id.fh_free_img);
		fh_free_img.setOnClickListener(this);
		//编辑
		addTitle = (TextView) findViewById(R.id.free_add_tv);
		addTitle.setOnClickListener(this);
		//未完成
		free_unfinished = (TextView) findViewById(R.id.free_unfinished);
		free_unfinished.setOnClickListener(this);
		//已完成
		free_finish = (TextView) findViewById(R.id.free_finish);
		free_finish.setOnClickListener(this);
		//自由练习（标题）
		stu_free_title = (TextView) findViewById(R.id.stu_free_title);
		//编辑（下面布局）
		add_free_layout = (LinearLayout) findViewById(R.id.add_free_layout);
		//已完成作业（数据）
		free_practice_finished = (ListView) findViewById(R.id.free_practice_finished);
		free_practice_finished.setOnItemClickListener(this);
		//未完成作业（数据）
		free_practice_unfinished = (ListView) findViewById(R.id.free_practice_unfinished);
		free_practice_unfinished.setOnItemClickListener(this);
		//自由练习（标题）
		stu_free_title.setText("自由练习");

		//提交生成口算
		free_arithmetic_right_button  = (Button) findViewById(R.id.free_arithmetic_right_button);
		free_arithmetic_right_button.setOnClickListener(this);
		//生成口算题（按钮）
		free_arithmetic_crate_btn = (Button) findViewById(R.id.free_arithmetic_crate_btn);
		free_arithmetic_crate_btn.setOnClickListener(this);
		//限时
		arithmetic_limit = (EditText) findViewById(R.id.arithmetic_limit);
		//算式
		free_arithmetic_ss_et = (EditText) findViewById(R.id.free_arithmetic_ss_et);
		//自由练习-题目名称
		free_arithmetic_lx_edit = (EditText) findViewById(R.id.free_arithmetic_lx_edit);
		// 获取当前系统时间
		String time = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").format(new Date(System.currentTimeMillis()));
		//自由练习-生成口算 设置默认题目名称
		free_arithmetic_lx_edit.setText(time);
		//默认显示添加
		addTitle.setSelected(true);
		//打开错题本
		freeArithmeticErrorBookBtn = (Button) findViewById(R.id.free_arithmetic_error_book_btn);
		freeArithmeticErrorBookBtn.setOnClickListener(this);

		free_arithmetic_print_button = (Button) findViewById(R.id.free_arithmetic_print_button);
		free_arithmetic_print_button.setOnClickListener(this);

		free_clear_img = (ImageView) findViewById(R.id.free_clear_img);
		free_clear_img.setOnClickListener(this);


	}

	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);

		// Pull-to-refresh restarts from page 1; load-more fetches the next page unless the last
		// page has been reached.
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// With page 1 the success callback clears the old rows before appending, so
				// refresh replaces the list instead of extending it.
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				// Returning false tells BGARefreshLayout that there is nothing more to load, so it
				// shows no loading footer.
				if (unfinishedIslast) {
					return false;
				}
				// Raised before the request; the error callback lowers it again so the next
				// attempt asks for the same page.
				pageNoUnfinished++;
				getUnfinishedWork();
				return true;
			}
		});

		// 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项  -------------START
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this,true);

		refresh_unfinished.setRefreshViewHolder(refreshViewHolder);

		refreshViewHolder.setLoadingMoreText("正在加载更多……");

		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		//设置下拉刷新和上拉加载更多的风格
		refresh_unfinished.setCustomHeaderView(null, false);
		// 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项  -------------END
	}
	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);

		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Unlike the unfinished delegate, pull-to-refresh here reloads only while the
				// finished tab is selected.
				if (free_finish.isSelected()) {
					pageNoFinished = 1;
					getfinishedWork();
				}
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				if (finishedIslast) {
					return false;
				}
				pageNoFinished++;
				getfinishedWork();
				return true;
			}
		});

		// 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项  -------------START
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this,true);

		refresh_finished.setRefreshViewHolder(refreshViewHolder);

		refreshViewHolder.setLoadingMoreText("正在加载更多……");

		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

		//设置下拉刷新和上拉加载更多的风格
		refresh_finished.setCustomHeaderView(null, false);
		// 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项  -------------END
	}
	/**
	 * 提示框
	 */
	private void progressDialogShow() {
		if (programDialog == null) {
			programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			// The dialog can be closed with back but not by touching outside it.
			programDialog.setCancelable(true);
			programDialog.show();
		} else {
			programDialog.show();
		}

	}
	/**
	 * 取消进度
	 */
	private void progressDialogDismiss() {
		if (programDialog != null) {
			programDialog.dismiss();
		}

		// Every response ends the spinners of both layouts, whichever list it belongs to.
		refresh_unfinished.endLoadingMore();
		refresh_unfinished.endRefreshing();
		refresh_finished.endLoadingMore();
		refresh_finished.endRefreshing();
	}


	/**
	 * 获取未完成作业
	 */
	private void getUnfinishedWork(){
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticThreeAction.a?querySelfTestArithmeticWorkUnFinishedList";
		RequestParams params = new RequestParams(url);

		//个人id
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(this.getResources().getString(R.string.shared_key_id),""));
		//当前页号
		params.addQueryStringParameter("pageNo", "" + pageNoUnfinished);
		//页大小
		params.addQueryStringParameter("pageSize", ""+pageSize);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The first response creates the list; a later page-1 response empties it and
				// notifies the adapter before the new page is added.
				if (dataUnfinished == null) {
					dataUnfinished = new ArrayList<>();
				}else {
					if (pageNoUnfinished == 1) {
						dataUnfinished.clear();
						if (unfinishedAdapter != null) {
							unfinishedAdapter.notifyDataSetChanged();
						}
					}
				}
				// Dismissed before parsing, so the dialog and spinners stop even when the code is
				// not "01".
				progressDialogDismiss();
				System.out.println("口算自由练习未完成作业-----json-----" + result);
				StuFreeArithUnfinishedBean bean = new Gson().fromJson(result, StuFreeArithUnfinishedBean.class);
				// Only code "01" appends rows; any other code leaves the list as it was and shows
				// nothing.
				if ("01".equals(bean.code)) {
					unfinishedIslast = bean.unFinishList.lastPage;
					dataUnfinished.addAll(bean.unFinishList.pageElements);
					// The adapter is created once on the first success and bound to the same list
					// object; later pages only notify it.
					if (unfinishedAdapter == null) {
						unfinishedAdapter = new ArithmeticUnfinishedAdapter(context, dataUnfinished);
						free_practice_unfinished.setAdapter(unfinishedAdapter);
					} else {
						unfinishedAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialogDismiss();
				// Undoes the load-more increment so the failed page is requested again; page 1 is
				// never lowered below 1.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * 完成作业
	 */
	private void getfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticThreeAction.a?querySelfTestArithmeticWorkFinishedList";
		RequestParams params = new RequestParams(url);
		//个人id
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(this.getResources().getString(R.string.shared_key_id),""));
		//当前页号
		params.addQueryStringParameter("pageNo", "" + pageNoFinished);
		//页大小
		params.addQueryStringParameter("pageSize", ""+pageSize);
		System.out.println("params.getCharset()----------"+params.getCharset());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Same page-1 reset as the unfinished list: the first response creates the list,
				// later page-1 responses clear it first.
				if (dataFinished == null) {
					dataFinished = new ArrayList<>();
				}else if (pageNoFinished == 1){
						dataFinished.clear();
						if (finishedAdapter != null) {
							finishedAdapter.notifyDataSetChanged();
						}
				}
				progressDialogDismiss();
				System.out.println("完成作业--口算自由练习---json-----" + result);
				StuFreeArithFinishedBean bean = new Gson().fromJson(result, StuFreeArithFinishedBean.class);
				// Only code "01" updates the last-page flag and appends rows.
				if ("01".equals(bean.code)) {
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

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialogDismiss();
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 提交口算自由练习
	 */
	private void submitFreedom() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticThreeAction.a?saveSelfTestArithmeticWork";
		RequestParams params = new RequestParams(url);
		// UTF-8 is set so the Chinese title and equations in rids are encoded consistently.
		params.setCharset("utf-8");
		//个人id
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(this.getResources().getString(R.string.shared_key_id),""));
		//rids,多个以逗号间隔开
		params.addQueryStringParameter("rids", rids);
		System.out.println("submitFreedom------rids---" + rids);
		//作业标题
		params.addQueryStringParameter("title", free_arithmetic_lx_edit.getText()+"");
		//限时时长（分钟）
		params.addQueryStringParameter("timeLimit", arithmetic_limit.getText()+"");


		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				progressDialogDismiss();
				System.out.println("--布置口算自由练习---json-----" + result);
				try {
					JSONObject jo = new JSONObject(result);
					// getString throws when "code" is absent, which lands in the JSONException
					// toast below.
					String code = jo.getString("code");
					// "code" must be present. If it is missing, the JSONException branch shows the
					// parse-error toast. "disposeId" may be absent when the code is not "01".
					String disposeId = jo.optString("disposeId");
					if ("01".equals(code)) {
						// clearEdit empties only the equation selection, not the title box, so the
						// title put into the intent below is still the submitted one.
						clearEdit();
						Intent intent = new Intent();
						intent.setClass(StuFreePracticeActivity.this, ArithStartActivity.class);
						intent.putExtra("workid", disposeId);
						intent.putExtra("worktitle", free_arithmetic_lx_edit.getText()+"");
						intent.putExtra("isFreeArith", true); //自由练习
						startActivity(intent);
					} else {
						// A failure code is mapped to a string resource named "c" plus the code,
						// so code "05" looks up R.string.c05; getIdentifier returns 0 when no such
						// resource exists, and then R.string.c00 is shown.
						int resId = getResources().getIdentifier("c" + code, "string", getPackageName());
						CommonUtil.ToastShow(getApplicationContext(), getResources().getString(resId != 0 ? resId : R.string.c00));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.ToastShow(getApplicationContext(), "json解析异常");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialogDismiss();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * 下载口算试卷
	 */
	private void printOralTest() {
		downloadFile();
	}


	private void downloadFile() {
		// A dialog separate from programDialog, so the download progress does not share state with
		// list loading.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("开始下载……");
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		String url = APIUtils.getArithmeticFreePrintToWeixin(getApplicationContext());

		RequestParams params = new RequestParams(url);
		// The file is saved under the external storage directory in a folder named after the
		// package; auto-rename is off so the given file name is kept.
		params.setSaveFilePath(Environment.getExternalStorageDirectory() + "/" + this.getPackageName() + "/口算练习.docx");
		params.setAutoRename(false);
		params.addBodyParameter("exportWrongTopic" , "1");
		//个人id
		params.addBodyParameter("personId" , CommonUtil.getPersonId(getApplicationContext()));
		//rids
		params.addBodyParameter("rids" , rids);

		x.http().post(params, new Callback.ProgressCallback<File>(){

			@Override
			public void onSuccess(File file) {
				// On success the selection is cleared before the file is handed to the share call.
				progress.dismiss();
				System.out.println("downloadFile------" + file.getPath());
				clearEdit();
				shareFileToWeixin(file);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progress.dismiss();
				ToastUtils.showToast(getApplicationContext(),ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
				System.out.println("downloadFile--开始下载----");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// The percentage multiplies before dividing so integer division does not drop to
				// 0; total 2000 and current 500 give 100*500/2000 = 25, shown as 25%. A total of 0
				// or less shows no percentage.
				if (total > 0) {
					progress.setMessage("正在下载……" + 100*current/total + "%");
				} else {
					progress.setMessage("正在下载……");
				}
			}
		});

	}


	private void shareFileToWeixin(File file) {
		WXShareUtil.shareToWxFriend(this, file);
	}

	private void clearEdit() {
		// Nothing happens until the first activity result has created both lists.
		if (ridsList != null && equationList != null) {
			ridsList.clear();
			equationList.clear();
			rids = null;
			free_arithmetic_ss_et.setText("");
			free_clear_img.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// One intent is reused by the cases that start another screen.
		final Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.fh_free_img:
				//结束当前activity
				finish();
				break;
			case R.id.free_unfinished:
				// Clicking the tab that is already selected does nothing.
				if (!view.isSelected()) {
					free_unfinished.setSelected(true);
					free_finish.setSelected(false);
					addTitle.setSelected(false);
					add_free_layout.setVisibility(View.GONE);
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					// The list is refetched from page 1 only if onResume marked it stale since the
					// last tab switch.
					if (isRefresh_unfinished) {
						isRefresh_unfinished = false;
						pageNoUnfinished = 1;
						progressDialogShow();
						getUnfinishedWork();
					}
				}
				break;
			case R.id.free_finish:
				if (!view.isSelected()) {
					free_unfinished.setSelected(false);
					free_finish.setSelected(true);
					addTitle.setSelected(false);
					add_free_layout.setVisibility(View.GONE);
					refresh_unfinished.setVisibility(View.GONE);
					refresh_finished.setVisibility(View.VISIBLE);
					if (isRefresh_finished) {
						isRefresh_finished = false;
						pageNoFinished = 1;
						progressDialogShow();
						getfinishedWork();
					}
				}
				break;
			// The add tab always switches, even when it is already selected, and starts no
			// request.
			case R.id.free_add_tv:
				free_unfinished.setSelected(false);
				free_finish.setSelected(false);
				addTitle.setSelected(true);
				add_free_layout.setVisibility(View.VISIBLE);
				refresh_unfinished.setVisibility(View.GONE);
				refresh_finished.setVisibility(View.GONE);
				break;
			case R.id.free_arithmetic_right_button: // 提交生成口算
				final String title = free_arithmetic_lx_edit.getText() + "";
				final String ss = free_arithmetic_ss_et.getText() + "";
				// Checks run in order: title, equation text, at least 20 selected equations, time
				// limit; the first failure shows a toast and stops.
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(getApplicationContext(), "请输入题目名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(ss)) {
					Toast.makeText(getApplicationContext(), "请输入生成算式", Toast.LENGTH_SHORT).show();
					return;
				}
				// 19 selected equations are rejected and 20 are accepted.
				if (ridsList == null || ridsList.size() < 20) {
					Toast.makeText(getApplicationContext(),"算式必须多于20道",Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty limit is rejected before parsing; a limit of 2 is rejected and 3 is
				// accepted.
				if ("".equals(arithmetic_limit.getText()+"") || Integer.parseInt(arithmetic_limit.getText()+"") < 3) {
					Toast.makeText(getApplicationContext(),"限时必须大于或等于3分钟",Toast.LENGTH_SHORT).show();
					return;
				}
				//生成口算，提交
				submitFreedom();
				break;
			case R.id.free_arithmetic_crate_btn: // 生成出题
				intent.setClass(StuFreePracticeActivity.this, CreateMath.class);
				// Request code 1 is handled by the generator branch of onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.free_arithmetic_print_button: // 印刷试卷
				// Printing needs a non-empty rids, so an alert is shown when nothing has been
				// selected yet.
				if (TextUtils.isEmpty(rids)) {
					AlerterUtils.showAlerter(this, "请选择试题", "", R.color.red);
					return;
				}
				rids = rids.replace("*", "×").replace("\\div", "÷");
				printOralTest();
				break;
			case R.id.free_clear_img:
				clearEdit();
				break;
			case R.id.free_arithmetic_error_book_btn://打开错题本
				intent.setClass(StuFreePracticeActivity.this, ErrorsBookActivity.class);
				// Request code 2 is handled by the error-book branch of onActivityResult.
				startActivityForResult(intent, 2);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// At most one of the two list tabs is selected at a time, so at most one branch runs, and
		// position indexes that tab's data list.
		if (free_finish.isSelected()) {
			String disposeId = dataFinished.get(position).disposeId;
			Intent intent = new Intent(this, StuArithCompleted.class);
			intent.putExtra("disposeId", disposeId);
			startActivity(intent);
		}
		if (free_unfinished.isSelected()) {
			Intent intent = new Intent();
			intent.setClass(this, ArithStartActivity.class);
			String disposeId = dataUnfinished.get(position).disposeId;
			String workName = dataUnfinished.get(position).homeWorkName;
			intent.putExtra("workid", disposeId);
			intent.putExtra("worktitle", workName);
			intent.putExtra("isFreeArith", true);  //自由练习
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results leave the current selection untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 1: //口算规则
				if (data == null) {
					return;
				}
				// The generator returns a JSON array whose objects carry "equation" and "ename";
				// ename values become rids.
				String jsonString = data.getExtras().getString("result");
				System.out.println("free----口算----生成返回---"+jsonString);

				try {
					JSONArray tikuArray = new JSONArray(jsonString);
					// Both lists are created the first time a result arrives.
					if (ridsList == null) {//第一次从规则来的
						ridsList = new ArrayList<>();
						equationList = new ArrayList<>();
					}
					count = tikuArray.length();
					List<String> list = new ArrayList<>();
					List<String> eqList = new ArrayList<>();
					// New entries are gathered into local lists first, so a malformed entry throws
					// before ridsList or equationList is changed.
					for (int i = 0; i < count; i++) {
						JSONObject jo = tikuArray.getJSONObject(i);
						String equation = jo.getString("equation");
						list.add(jo.getString("ename"));
						eqList.add(equation);
					}
					// Removing entries already selected before adding avoids repeats across picks;
					// ridsList [a, b] plus new [b, c] becomes [a, b, c].
					list.removeAll(ridsList);
					ridsList.addAll(list);
					eqList.removeAll(equationList);
					equationList.addAll(eqList);
					// Shown with "*" replaced by "×" and "\div" by "÷"; the stored equations keep
					// their original form.
					free_arithmetic_ss_et.setText(StringUtils.join(equationList, ",").replace("*", "×").replace("\\div", "÷"));
					free_clear_img.setVisibility(View.VISIBLE);
					// rids is rebuilt from the whole merged list, not only from the new entries.
					rids = StringUtils.join(ridsList, ",");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2: //错题本
				if (data == null) {
					return;
				}
				if (ridsList == null) {
					ridsList = new ArrayList<>();
					equationList = new ArrayList<>();
				}
				// The error book returns its picks as serializable lists under "rids" and
				// "equation".
				List<String> list = (List<String>) data.getSerializableExtra("rids");
				List<String> eqList = (List<String>) data.getSerializableExtra("equation");
				// Same merge as the generator branch: entries already present are removed before
				// the rest are appended.
				list.removeAll(ridsList);
				ridsList.addAll(list);
				eqList.removeAll(equationList);
				equationList.addAll(eqList);
				free_arithmetic_ss_et.setText(StringUtils.join(equationList, ",").replace("*", "×").replace("\\div", "÷"));
				free_clear_img.setVisibility(View.VISIBLE);
				rids = StringUtils.join(ridsList, ",");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// Both lists are marked stale on every resume, so after returning from another screen the
		// other tab reloads on its next click, while the selected tab reloads now from page 1.
		isRefresh_unfinished = true;
		isRefresh_finished = true;
		if (free_finish.isSelected()) {
			//刷新已完成数据
			progressDialogShow(); //显示进度
			pageNoFinished = 1; //当前页数为1
			getfinishedWork(); //请求数据
		}
		if (free_unfinished.isSelected()) {
			progressDialogShow();
			pageNoUnfinished = 1;
			getUnfinishedWork();
		}
		super.onResume();
	}
}
