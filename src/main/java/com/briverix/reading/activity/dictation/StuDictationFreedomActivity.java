/*
 * Lets a user build a free dictation exercise and browse their unfinished and finished free
 * exercises. The add, unfinished and finished tabs are tracked only through their views' selected
 * state, and onClick, onResume, onItemClick and the refresh delegates all branch on it.
 * getUnfinishedWork and getfinishedWork load each list page by page into a
 * BGARefreshLayout-wrapped ListView, and each list keeps its own page number, last-page flag, data
 * list and adapter. Words come back from two picker screens through onActivityResult and are
 * merged into the comma-joined rids string and the display text while their subType stays the
 * same. submitFreedom posts that selection and opens the dictation screen, and printDOCToWeiXin
 * downloads it as a document and passes the file to the WeChat share helper.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.briverix.reading.adapter.FreedomDictationFinishedAdapter;
import com.briverix.reading.adapter.FreedomDictationUnfinishedAdapter;
import com.briverix.reading.bean.FreeDictationBean;
import com.briverix.reading.bean.FreeDictationFinishedBean;
import com.briverix.reading.bean.FreeDictationUnfinishedBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.WXShareUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Listens for clicks on every tab, button and icon and for item clicks on both lists, then
 * dispatches on the view id or on which tab is selected.
 */
public class StuDictationFreedomActivity extends AppCompatActivity implements OnClickListener, OnItemClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be bound in initView before initData and the refresh setups use them, so
		// the call order here matters.
		setContentView(R.layout.dictation_freedom_layout);
		initView();
		initData();
		initRefreshLayoutUnfinished();
		initRefreshLayoutFinished();
	}

	/**更新数据*/
	private void initData() {
		// Starts on the add tab and pre-fills the title with the current date and time, so the
		// title field is not empty unless the user clears it.
		freeTitle.setText("练习名称:");
		freeWord.setText("词     汇:");
		button.setText("开始听写");
		addTitle.setSelected(true);
		String time = "yyyy年MM月dd日    HH:mm:ss";//设置日期格式
		SimpleDateFormat df = new SimpleDateFormat(time);
		String settime = df.format(new Date(System.currentTimeMillis()));//时日期变文本
		freeEdit.setText(settime);
		wordEdit.setText("");
	}

	/**初始化控件*/
	private void initView() {
		// Also stored as a field so the HTTP callbacks can build adapters with it.
		context = this;
		addTitle = (TextView) findViewById(R.id.free_add_tv);
		free_unfinished = (TextView) findViewById(R.id.free_unfinished);
		free_finish = (TextView) findViewById(R.id.free_finish);
		freeTitle = (TextView) findViewById(R.id.free_title_tv);//练习标题
		freeWord = (TextView) findViewById(R.id.free_word_text);//词汇
		freeEdit = (EditText) findViewById(R.id.free_title_edit);//输入的练习标题
		wordEdit = (EditText) findViewById(R.id.free_word_edit);//选择后给的词汇
		button = (Button) findViewById(R.id.start_btn);//开始听写
		print_btn = (Button) findViewById(R.id.print_btn);//打印
		free_errorbook = (TextView) findViewById(R.id.free_errorbook);//选择自由错词本
		free_choose = (TextView) findViewById(R.id.free_choose);//选择自由练习词
		add_free_layout = (LinearLayout) findViewById(R.id.add_free_layout);
		free_dictation_unfinished = (ListView) findViewById(R.id.free_dictation_unfinished);
		free_dictation_finished = (ListView) findViewById(R.id.free_dictation_finished);
		left_fh_iv = (ImageView) findViewById(R.id.left_fh_iv);
		dictationFreeDeleteImg = (ImageView) findViewById(R.id.dictation_free_delete_img);
		//设置Listview的监听
		free_dictation_unfinished.setOnItemClickListener(this);
		free_dictation_finished.setOnItemClickListener(this);

		//监听事件，上面的操作栏
		addTitle.setOnClickListener(this);
		free_unfinished.setOnClickListener(this);
		free_finish.setOnClickListener(this);

		button.setOnClickListener(this);
		free_errorbook.setOnClickListener(this);
		free_choose.setOnClickListener(this);
		left_fh_iv.setOnClickListener(this);
		print_btn.setOnClickListener(this);
		dictationFreeDeleteImg.setOnClickListener(this);//删除
	}

	private BGARefreshLayout refresh_unfinished;
	/**
	 * 设置下拉加载listview
	 * */
	private void initRefreshLayoutUnfinished() {
		refresh_unfinished = (BGARefreshLayout) findViewById(R.id.refresh_unfinished);
		refresh_unfinished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// A pull-down always restarts from page 1, and the success callback then clears
				// the old rows before adding the new ones.
				pageNoUnfinished = 1;
				getUnfinishedWork();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				// Returning false tells the layout there is nothing more to load. unfinishedIslast
				// starts true, so loading more is refused until a response has reported that a
				// later page exists.
				if (unfinishedIslast) {
					return false;
				} else {
					pageNoUnfinished++;
					getUnfinishedWork();
					return true;
				}
			}
		});
		BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_unfinished.setRefreshViewHolder(viewHolder);
		viewHolder.setLoadingMoreText("正在加载更多……");
		viewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		// Passing null removes any custom header, so the layout shows only its refresh view
		// holder.
		refresh_unfinished.setCustomHeaderView(null, false);
	}

	private BGARefreshLayout refresh_finished;
	/**
	 * 设置下拉加载listview
	 * */
	private void initRefreshLayoutFinished() {
		refresh_finished = (BGARefreshLayout) findViewById(R.id.refresh_finished);
		refresh_finished.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				// Unlike the unfinished delegate, a pull-down here only reloads while the finished
				// tab is selected.
				if (free_finish.isSelected()) {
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
					return true;
				}
			}
		});
		BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
		refresh_finished.setRefreshViewHolder(viewHolder);
		viewHolder.setLoadingMoreText("正在加载更多……");
		viewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
		refresh_finished.setCustomHeaderView(null, false);
	}

	private void progressDialogShow() {
		// The dialog is built once and reused, so repeated loads show the same instance and do not
		// stack dialogs.
		if (programDialog==null) {
			programDialog = new ProgressDialog(this);
			programDialog.setMessage("正在加载数据……");
			programDialog.setCanceledOnTouchOutside(false);
			programDialog.setCancelable(true);
			programDialog.show();
		}else {
			programDialog.show();
		}
	}

	private void progressDialogDismiss() {
		if (programDialog!=null) {
			programDialog.dismiss();
		}
		// Every list request ends here, so both layouts stop their refresh and load-more
		// indicators whichever list was fetched.
		refresh_unfinished.endLoadingMore();//结束下拉加载
		refresh_unfinished.endRefreshing();//结束刷新
		refresh_finished.endLoadingMore();//结束下拉加载
		refresh_finished.endRefreshing();//结束刷新
	}
	/**获取听写未完成作业*/
	private void getUnfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningActionThree.a?queryFreedomUnFinishedWorkList";
		RequestParams params = new RequestParams(url);
		// The person id comes from shared preferences under the key named by
		// R.string.shared_key_id, and an empty string is sent when none is stored.
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString
				(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", ""+pageNoUnfinished);
		params.addQueryStringParameter("pageSize", pageSize+"");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				progressDialogDismiss();
				System.out.println("听写自由练习未完成作业-----json-----" + result);
				Gson gson = new Gson();
				FreeDictationUnfinishedBean arjb = gson.fromJson(result, FreeDictationUnfinishedBean.class);
				// Only code "01" updates the list. Any other code leaves the rows unchanged but
				// still closes the loading indicators.
				if ("01".equals(arjb.code)) {
					unfinishedIslast = arjb.content.lastPage;
					if (dataUnfinished == null) {
						dataUnfinished = new ArrayList<FreeDictationBean>();
					} else {
						// Page 1 replaces the list and later pages append to it. For example,
						// after two pages of 15 the list holds 30 rows, and a pull-down brings it
						// back to the first 15.
						if (pageNoUnfinished == 1) {
							dataUnfinished.clear();
						}
					}
					dataUnfinished.addAll(arjb.content.pageElements);
					// The adapter is built around the same list object that is filled later, so
					// later pages only need notifyDataSetChanged.
					if (unfinishedAdapter==null) {
						unfinishedAdapter = new FreedomDictationUnfinishedAdapter(context, dataUnfinished);
						free_dictation_unfinished.setAdapter(unfinishedAdapter);
					}else {
						unfinishedAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed load-more rolls the page back so the next attempt asks for the same
				// page again. For example, if page 3 fails, pageNoUnfinished returns to 2 and the
				// next load-more requests 3 again.
				if (pageNoUnfinished > 1) {
					pageNoUnfinished--;
				}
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

	/**获取完成作业*/
	private void getfinishedWork() {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningActionThree.a?queryFreedomFinishedWorkList";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString
				(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("pageNo", ""+pageNoFinished);
		params.addQueryStringParameter("pageSize", pageSize+"");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				progressDialogDismiss();
				Gson gson = new Gson();
				FreeDictationFinishedBean arfb = gson.fromJson(result, FreeDictationFinishedBean.class);
				// Same paging rule as the unfinished list: "01" updates the data, page 1 clears
				// it, later pages append, and the adapter is created once.
				if ("01".equals(arfb.code)) {
					finishedIslast = arfb.content.lastPage;
					if(dataFinished == null){
						dataFinished = new ArrayList<FreeDictationBean>();
					}else {
						if (pageNoFinished == 1) {
							dataFinished.clear();
						}
					}
					dataFinished.addAll(arfb.content.pageElements);
					if (finishedAdapter==null) {
						finishedAdapter = new FreedomDictationFinishedAdapter(context, dataFinished);
						free_dictation_finished.setAdapter(finishedAdapter);
					}else {
						finishedAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Rolls back a failed load-more page, as in the unfinished list.
				if (pageNoFinished > 1) {
					pageNoFinished--;
				}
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

	/**下载听写文档*/
	private void printDOCToWeiXin() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("开始下载……");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String url = APIUtils.getDictationFreePrintToWeixin(getApplicationContext());
		RequestParams rp = new RequestParams(url);
		// With auto-rename off the download always targets the same fixed path under a folder
		// named after the package, so each export writes to one file name.
		rp.setAutoRename(false);
		rp.setSaveFilePath(Environment.getExternalStorageDirectory() + "/"+ getPackageName() + "/听写练习.docx");
		rp.addBodyParameter("exportFreedomExercise", "1");
		rp.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
		// The body carries the same ids and title that submitFreedom sends, plus the export flag.
		rp.addBodyParameter("rids", rids);
		rp.addBodyParameter("title", freeEdit.getText() + "");

		x.http().post(rp, new Callback.ProgressCallback<File>() {

			@Override
			public void onSuccess(File result) {
				System.out.println("听写练习------name---"+result.getName());
				progressDialog.dismiss();
				// The downloaded file is passed on to the WeChat friend share helper once the
				// dialog is closed.
				WXShareUtil.shareToWxFriend(StuDictationFreedomActivity.this, result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialog.dismiss();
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

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Shows progress as a whole-number percentage. For example, 512 of 2048 bytes
				// gives 512*100/2048 = 25%.
				progressDialog.setMessage("正在下载……"+current*100/total+"%");
			}
		});
	}

	private void clearWord() {
		// Resets the whole word selection: ids, display text and subType. The count in ridsnum is
		// left alone and only changes when onActivityResult recalculates it.
		rids = "";
		textStr = "";
		subType = "";
		wordEdit.setText("");
		dictationFreeDeleteImg.setVisibility(View.GONE);
	}

	/**
	 * Page size sent with both list requests.
	 */
	private static final int pageSize = 15;
	/**
	 * rids holds the comma-joined ids of all selected words, and subType is the type of the words
	 * picked most recently. result and errorBookResult hold the latest text returned by each
	 * picker.
	 */
	private String result = "", errorBookResult = "", rids = "", errorrids = "", chooserids = "", subType;
	/**
	 * ridsnum counts the entries in rids and is checked against the 20-word minimum. Each list
	 * keeps its own page number, starting at 1.
	 */
	private int ridsnum, pageNoUnfinished = 1, pageNoFinished = 1;
	private String textStr;
	/**
	 * The isRefresh flags mark a list as needing a reload the next time its tab is opened, and
	 * onResume sets both of them.
	 */
	private boolean unfinishedIslast = true, finishedIslast = true, isRefresh_unfinished = false, isRefresh_finished = false;
	private List<FreeDictationBean> dataFinished, dataUnfinished;
	private TextView addTitle, freeTitle, freeWord, free_unfinished, free_finish, free_errorbook, free_choose;
	private EditText freeEdit, wordEdit;
	private Button button, print_btn;
	private LinearLayout add_free_layout;
	private ListView free_dictation_unfinished, free_dictation_finished;
	private FreedomDictationUnfinishedAdapter unfinishedAdapter;
	private FreedomDictationFinishedAdapter finishedAdapter;
	private Context context;
	private ProgressDialog programDialog;
	private ImageView left_fh_iv, dictationFreeDeleteImg;

	private void submitFreedom() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在布置自由练习……");
		progressDialog.show();
		// The request uses the same base URL as the list queries, with the submit action added.
		String parmasUrl = "/ListeningActionThree.a?submitFreedomExercise";
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + parmasUrl;
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
		params.addBodyParameter("rids", rids);
		params.addBodyParameter("title", freeEdit.getText() + "");
		params.addBodyParameter("subType", subType);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				progressDialog.dismiss();
				System.out.println("--布置听写自由练习---json-----" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// On success, the new disposeId is passed to the dictation screen as a free
					// exercise, and this screen finishes so going back does not return to the
					// filled form.
					if ("01".equals(code)) {
						Intent intent = new Intent(StuDictationFreedomActivity.this, StuStartDictationActivity.class);
						intent.putExtra("disposeid", jsonObject.getString("disposeId"));
						intent.putExtra("workTitle", ""+freeEdit.getText());
						intent.putExtra("subType", subType);
						intent.putExtra("isFreeWork", true);
						startActivity(intent);
						finish();
					}else {
						// Server error codes map to string resources named "c" plus the code. For
						// example, code "05" looks up c05, and if no such resource exists
						// getIdentifier returns 0 and the c00 message is shown.
						String codeId = "c"+code;
						int id = getResources().getIdentifier(codeId, "string", getPackageName());
						CommonUtil.ToastShow(getApplicationContext(), getResources().getString(id != 0 ? id : R.string.c00));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.ToastShow(getApplicationContext(), "json解析异常");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialog.dismiss();
				CommonUtil.ToastShow(getApplicationContext(), "服务器错误");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	protected void onResume() {
		// Both lists are marked stale on every resume. Only the tab now showing reloads at once,
		// and the other reloads the first time it is opened. In onCreate the add tab is selected,
		// so the first resume fetches nothing.
		isRefresh_unfinished = true;
		isRefresh_finished = true;
		if (free_finish.isSelected()) {
			progressDialogShow();
			pageNoFinished =1;
			getfinishedWork();
		}
		if (free_unfinished.isSelected()) {
			progressDialogShow();
			pageNoUnfinished =1;
			getUnfinishedWork();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.free_add_tv://添加自由练习
				free_unfinished.setSelected(false);
				free_finish.setSelected(false);
				addTitle.setSelected(true);
				add_free_layout.setVisibility(View.VISIBLE);
				refresh_unfinished.setVisibility(View.GONE);
				refresh_finished.setVisibility(View.GONE);
				break;
			case R.id.free_errorbook://选择自由错词本
				Intent intent = new Intent();
				intent.setClass(this, StuFreedomErrorBookActivity.class);
				// Request code 200 is matched in onActivityResult to the error-book branch.
				startActivityForResult(intent, 200);
				break;
			case R.id.free_unfinished://未完成作业
				// Tapping a tab that is already selected does nothing, so a list reloads only when
				// its tab is entered and has been marked stale.
				if (!v.isSelected()) {
					free_unfinished.setSelected(true);
					free_finish.setSelected(false);
					addTitle.setSelected(false);
					add_free_layout.setVisibility(View.GONE);
					refresh_unfinished.setVisibility(View.VISIBLE);
					refresh_finished.setVisibility(View.GONE);
					// The flag is cleared before fetching, so switching back and forth later
					// reuses the loaded rows until the next resume.
					if (isRefresh_unfinished) {
						isRefresh_unfinished = false;
						pageNoUnfinished = 1;
						progressDialogShow();
						getUnfinishedWork();
					}
				}
				break;
			case R.id.free_finish://已完成作业
				if (!v.isSelected()) {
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
			case R.id.free_choose:
				Intent intentchoose = new Intent();
				intentchoose.setClass(this, TeaDictationSelectTreeActivity.class);
				// Request code 100 is matched in onActivityResult to the word-selection branch.
				startActivityForResult(intentchoose, 100);
				break;
			case R.id.start_btn://开始听写
				// Checks run in order: words chosen, title entered, then at least 20 ids. Only the
				// first failing check shows its toast.
				if ("".equals(""+wordEdit.getText())) {
					Toast.makeText(getApplicationContext(), "请选择词汇", Toast.LENGTH_SHORT).show();
				}else if ("".equals(""+freeEdit.getText())){
					Toast.makeText(getApplicationContext(), "请输入练习标题", Toast.LENGTH_SHORT).show();
				}else if(ridsnum<20){
					Toast.makeText(getApplicationContext(), "请选择至少20个词", Toast.LENGTH_SHORT).show();
				}else {
					submitFreedom();
				}
				break;
			case R.id.print_btn://打印
				// Word type "33" cannot be exported, as the toast says English dictation cannot be
				// printed. Otherwise the same three checks as the start button apply.
				if (TextUtils.equals("33", subType)) {
					Toast.makeText(getApplicationContext(), "英语听写，不能打印", Toast.LENGTH_SHORT).show();
				}else {
					if ("".equals(""+wordEdit.getText())) {
						Toast.makeText(getApplicationContext(), "请选择词汇", Toast.LENGTH_SHORT).show();
					}else if ("".equals(""+freeEdit.getText())){
						Toast.makeText(getApplicationContext(), "请输入练习标题", Toast.LENGTH_SHORT).show();
					}else if(ridsnum<20){
						Toast.makeText(getApplicationContext(), "请选择至少20个词", Toast.LENGTH_SHORT).show();
					}else {
						printDOCToWeiXin();
					}
				}
				break;
			case R.id.left_fh_iv:
				finish();
				break;
			case R.id.dictation_free_delete_img://词汇删除
				clearWord();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, so the current selection stays as it is.
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == 100){//自由练习
				result = data.getExtras().getString("result");
				chooserids = data.getExtras().getString("rids");
				String submitSubType = data.getExtras().getString("subType");
				// The first pick, made when no subType is set yet, is taken as it is.
				if (TextUtils.isEmpty(subType)) {//subType不存在时直接赋值
					rids = chooserids;
					textStr = result;
				}else {
					// A pick of the same type is appended with a comma. For example, rids "a,b"
					// plus "c" becomes "a,b,c", giving ridsnum 3.
					if (TextUtils.equals(submitSubType, subType)) {//subType相等的时候
						rids = rids+","+chooserids;
						textStr = textStr+","+result;
					}else {//subType不相等的时候
						// A pick of a different type drops the earlier selection before taking the
						// new one, so rids never mixes word types.
						clearWord();
						rids = chooserids;
						textStr = result;
					}
				}
				// The new type is stored after the comparison, and the delete icon is shown again
				// even when clearWord has just hidden it.
				subType = submitSubType;
				ridsnum = rids.split(",").length;
				wordEdit.setText(textStr);
				dictationFreeDeleteImg.setVisibility(View.VISIBLE);
			}else if(requestCode == 200){//错词本
				errorBookResult = data.getExtras().getString("result");
				errorrids = data.getExtras().getString("rids");
				String submitSubType = data.getExtras().getString("subType");
				if (TextUtils.isEmpty(subType)) {//subType不存在时直接赋值
					rids = errorrids;
					textStr = errorBookResult;
				}else {
					if (TextUtils.equals(submitSubType, subType)) {//subType相等的时候
						rids = rids+","+errorrids;
						textStr = textStr+","+errorBookResult;
					}else {//subType不相等的时候
						clearWord();
						rids = errorrids;
						textStr = errorBookResult;
					}
				}
				subType = submitSubType;
				ridsnum = rids.split(",").length;
				wordEdit.setText(textStr);
				dictationFreeDeleteImg.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//已完成作业
		if (free_finish.isSelected()) {
			Intent intent = new Intent();
			String disposeid = dataFinished.get(position).disposeid;
			String subType = dataFinished.get(position).subType;
			intent.putExtra("disposeid", disposeid);
			intent.putExtra("isFreeWork", true);
			intent.putExtra("subType", subType);
			intent.setClass(this, StuCompletedDetailActivity.class);
			startActivity(intent);
		}
		//未完成作业
		if (free_unfinished.isSelected()){
			String subType = dataUnfinished.get(position).subType;
			String disposeid = dataUnfinished.get(position).disposeid;
			Intent intent = new Intent();
			intent.setClass(this, StuStartDictationActivity.class);
			intent.putExtra("disposeid", disposeid);
			intent.putExtra("workTitle", dataUnfinished.get(position).title);
			intent.putExtra("isFreeWork", true);
			intent.putExtra("subType", subType);
			startActivity(intent);
		}
	}
}
