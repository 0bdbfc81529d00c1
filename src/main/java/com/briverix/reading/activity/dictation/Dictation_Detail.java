/*
 * Shows the details of one dictation assignment named by the "workid" intent extra, split into
 * three panels chosen by tab: assignment details, per-student statistics and per-character error
 * statistics. onCreate posts a detail request. On success it stores the description, deploy time
 * and resource array in fields that initData and the inner MyAdapter read. Each tab click in
 * onClick shows its own panel and hides the other two; the two statistics tabs also empty their
 * list and fetch it again. MyAdapter draws each word group as pinyin and character cells and
 * drives the player held in the player field, which onDestroy stops.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Stu_tjAdapter;
import com.briverix.reading.adapter.Word_tjAdapter;
import com.briverix.reading.bean.Person;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dictation_Detail extends Activity implements OnClickListener {
	private Context context;
	private String workid;
	private String deploytime;
	private ImageView arrow_image;
	private TextView detail_title;
	private TextView zyxq;
	private TextView xstj;
	private String workDesc;
	private LinearLayout zyxq_linearlayout;
	private LinearLayout xstj_linearlayout;
	private LinearLayout cztj_linearlayout;
	/**
	 * Resource array from the detail response. It stays null until that request succeeds, and
	 * MyAdapter.getCount reads its length, so the list adapter is set only after this is assigned.
	 */
	private JSONArray jsonArr;
	private TextView cztj;
	private TextView zysm_left;
	private TextView zysm_right;
	private TextView zyfw_left;
	private TextView zyfw_right;
	private TextView bzsj_left;
	private TextView bzsj_right;
	private TextView cz_tv;
	private ListView word_group_list;
	private PlayerManage player;
	/**
	 * Scratch values that every getView call overwrites with the current row's split hanzi and
	 * pinyin strings.
	 */
	private String[] hanziParts;
	private String[] pinyinParts;
	private String Piying;
	private String hanzi;
	private String cscope;
	private ListView stu_tj_listview;
	private ListView person_listview;
	/**
	 * Characters from the countByWord response; emptied on each error-tab click so a refetch
	 * doesn't append to old entries.
	 */
	private List<String> data;
	/**
	 * Student rows from the countByStu response; the item click handler indexes into this same
	 * list by position, so it must match what the adapter shows.
	 */
	private List<Person> dataList;
	/**
	 * Position string of the row whose audio was last started. It starts empty, so the first play
	 * click never matches a row position such as "0" and always loads a new source.
	 */
	private String prePersion="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dictation_ck_details);
		// Runs first because the listeners and requests below use the views it looks up.
		initView();
		//返回监听
		arrow_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		Intent intent = getIntent();
		workid = intent.getStringExtra("workid");
		cscope = intent.getStringExtra("cscope");


		// The back key can cancel this dialog but a touch outside it can't; the callbacks below
		// dismiss it.
		final ProgressDialog programDialog=new ProgressDialog(Dictation_Detail.this);
		programDialog.setMessage("正在加载数据列表……");
		programDialog.setCanceledOnTouchOutside(false);//点击外边不消失
		programDialog.setCancelable(true);
		programDialog.show();

		String string = CommonUrl.getStudyBaseUrl(getApplicationContext()) +
				"/ListeningAction.a?searchDetail";



		RequestParams params = new RequestParams();
		// The assignment id goes in the query string even though the request is a POST.
		params.addQueryStringParameter("id", workid);

		HttpUtils http = new HttpUtils();
		/** 联网模块，请求url地址， */
		http.send(HttpMethod.POST, string, params, new RequestCallBack<String>() {
			private MyAdapter adapter;

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
				Toast.makeText(context, "加载列表失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The dialog is dismissed only for status 200; for other statuses it stays until
				// the user cancels it.
				if (200==arg0.statusCode) {
					programDialog.dismiss();
					try {
						JSONObject obj=new JSONObject(arg0.result);
						// "01" is the success code; with any other code the fields stay unset and
						// no adapter is attached.
						if("01".equals(obj.getString("code"))){
							workDesc = obj.getJSONObject("content").getString("workDesc");
							deploytime = obj.getJSONObject("content").getString("deployTime");
							jsonArr = obj.getJSONObject("content").getJSONArray("resources");
							// Created only after jsonArr is assigned, since getCount reads its
							// length as soon as the list asks for it.
							adapter = new MyAdapter();
							word_group_list.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs for every 200 response, even when the code isn't "01" or parsing threw,
					// so the text views may then receive null values.
					Dictation_Detail.this.initData();
				}
			}
		});

		xstj.setOnClickListener(this);
		cztj.setOnClickListener(this);
		zyxq.setOnClickListener(this);
	};

	/**
	 * Fills the details panel; workDesc and deploytime come from the detail response and cscope
	 * from the intent.
	 */
	protected void initData() {
		zysm_left.setText("作业说明:");
		zysm_right.setText(workDesc);
		zyfw_left.setText("作业范围:");
		zyfw_right.setText(cscope);
		bzsj_left.setText("布置时间:");
		bzsj_right.setText(deploytime);
		cz_tv.setText("词组:");
	}

	private void initView() {
		context = Dictation_Detail.this;
		dataList = new ArrayList();
		data = new ArrayList();
		arrow_image = (ImageView) findViewById(R.id.arrow_image);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_title.setText("听写作业");
		zyxq_linearlayout = (LinearLayout) findViewById(R.id.zyxq_linearlayout);
		zyxq = (TextView) findViewById(R.id.zyxq_title_tv);
		xstj = (TextView) findViewById(R.id.xstj_title_tv);
		cztj = (TextView) findViewById(R.id.cztj_title_tv);
		zysm_left = (TextView) findViewById(R.id.zysm_left_tv);
		zysm_right = (TextView) findViewById(R.id.zysm_right_tv);

		zyfw_left = (TextView) findViewById(R.id.zyfw_left_tv);
		zyfw_right = (TextView) findViewById(R.id.zyfw_right_tv);

		bzsj_left = (TextView) findViewById(R.id.bzsj_left_tv);
		bzsj_right = (TextView) findViewById(R.id.bzsj_right_tv);
		cz_tv = (TextView) findViewById(R.id.cz_tv);
		word_group_list = (ListView) findViewById(R.id.word_group_list);
		// The same field is later reassigned on the playback thread and stopped in onDestroy.
		player = PlayerManage.getInstance(null);

		//学生统计的视图布局
		xstj_linearlayout = (LinearLayout) findViewById(R.id.xstj_linearlayout);
		//学生统计列表
		stu_tj_listview = (ListView) findViewById(R.id.stu_tj_listview);
		//错字统计的视图布局
		cztj_linearlayout = (LinearLayout) findViewById(R.id.cztj_linearlayout);
		//错字列表
		person_listview = (ListView) findViewById(R.id.person_tj_listview);
	}

	@Override
	public void onClick(View arg0) {
		// Each tab marks itself selected and shows only its own panel; the two statistics tabs
		// then reload their data.
		switch (arg0.getId()) {
		case R.id.zyxq_title_tv:

			// The selected tab gets a white background at alpha 0x99 (153 of 255, about 60%) and
			// blue text at alpha 0x66. The other tabs lose their background and get opaque white
			// text.
			zyxq.setBackgroundColor(0x99ffffff);
			zyxq.setTextColor(0x660000ff);
			cztj.setBackground(null);
			cztj.setTextColor(0xffffffff);
			xstj.setBackground(null);
			xstj.setTextColor(0xffffffff);
			zyxq_linearlayout.setVisibility(View.VISIBLE);
			xstj_linearlayout.setVisibility(View.GONE);
			cztj_linearlayout.setVisibility(View.GONE);
			break;

		case R.id.xstj_title_tv:
			// Cleared before refetching so that repeated clicks on this tab don't duplicate
			// student rows.
			if(dataList != null){
				dataList.clear();
			}

			xstj.setBackgroundColor(0x99ffffff);
			xstj.setTextColor(0x660000ff);
			zyxq.setBackground(null);
			zyxq.setTextColor(0xffffffff);
			cztj.setBackground(null);
			cztj.setTextColor(0xffffffff);
			zyxq_linearlayout.setVisibility(View.GONE);
			xstj_linearlayout.setVisibility(View.VISIBLE);
			cztj_linearlayout.setVisibility(View.GONE);

			//学生统计列表
			changeView2();
			break;

		case R.id.cztj_title_tv:
			// Cleared for the same reason, since changeView1 appends every returned character to
			// this list.
			if(data != null){
				data.clear();
			}
			cztj.setBackgroundColor(0x99ffffff);
			cztj.setTextColor(0x660000ff);
			zyxq.setBackground(null);
			zyxq.setTextColor(0xffffffff);
			xstj.setBackground(null);
			xstj.setTextColor(0xffffffff);

			zyxq_linearlayout.setVisibility(View.GONE);
			xstj_linearlayout.setVisibility(View.GONE);
			cztj_linearlayout.setVisibility(View.VISIBLE);

			//切换第一个界面
			changeView1();
			break;
		}
	}

	//切换第一个界面
	private void changeView1() {
		// Fetches per-character error counts for the assignment; unlike the other dialogs, this
		// one is also dismissed by a touch outside it.
		final ProgressDialog programDialog=new ProgressDialog(Dictation_Detail.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(true);
		programDialog.setCancelable(true);
		programDialog.show();

		String string = CommonUrl.getStudyBaseUrl(getApplicationContext()) +
				"/ListeningAction.a?countByWord";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", workid);

		HttpUtils http = new HttpUtils();
		// Socket timeout of 8000 ms, so a server silent for 8 seconds makes onFailure run.
		http.configSoTimeout(8000);
		/** 联网模块，请求url地址， */
		http.send(HttpMethod.POST, string, params, new RequestCallBack<String>() {
			private JSONArray jsonArry;

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
					// The failure message string is compared with the timeout exception's class
					// name to choose between a timeout toast and a generic one.
					if ("java.net.SocketTimeoutException".equals(arg1)) {
						Toast.makeText(context.getApplicationContext(), "请求超时……",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context.getApplicationContext(), "未知错误……",
								Toast.LENGTH_SHORT).show();
					}

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Dismissed before the status check, so the dialog closes for any response status.
				programDialog.dismiss();
				if (200==arg0.statusCode) {
					try {
						JSONObject obj=new JSONObject(arg0.result);
						if("01".equals(obj.getString("code"))){
							// The key here is "Resources" with a capital R, unlike "resources" in
							// the detail response.
							jsonArry = obj.getJSONObject("content").getJSONArray("Resources");
							for (int i = 0; i < jsonArry.length(); i++) {
								JSONObject object = jsonArry.getJSONObject(i);
								data.add(object.getString("zi"));
							}
							// The adapter receives both the extracted character list and the raw
							// array, so entries in data and jsonArry line up by index.
							person_listview.setAdapter(new Word_tjAdapter(context,data,jsonArry));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	//切换第二个界面
	private void changeView2() {
		// Fetches per-student results for the assignment and fills the student statistics list.
		final ProgressDialog programDialog=new ProgressDialog(Dictation_Detail.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);//点击外边不消失
		programDialog.setCancelable(true);
		programDialog.show();

		String string = CommonUrl.getStudyBaseUrl(getApplicationContext()) +
				"/ListeningAction.a?countByStu";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", workid);

		HttpUtils http = new HttpUtils();
		// 设置连接时长
		http.configSoTimeout(35000);
		/** 联网模块，请求url地址， */
		http.send(HttpMethod.POST, string, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
				Toast.makeText(context.getApplicationContext(), "加载失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (200==arg0.statusCode) {
					programDialog.dismiss();
					try {
						JSONObject obj=new JSONObject(arg0.result);
						if("01".equals(obj.getString("code"))){
							JSONArray jsonA = obj.getJSONObject("content").getJSONArray("Resources");
							for (int i = 0; i < jsonA.length(); i++) {
								JSONObject jsonObject = jsonA.getJSONObject(i);
								Person person = new Person();
								person.setName(jsonObject.getString("name"));
								person.setId(jsonObject.getString("id"));
								person.setCorPercent(jsonObject.getString("corPercent"));
								person.setError(jsonObject.getString("error"));
								// Each Person keeps the id and name that the item click passes on,
								// plus the correct percentage that decides whether a row is
								// clickable.
								dataList.add(person);
							}
							stu_tj_listview.setAdapter(new Stu_tjAdapter(context,dataList));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Set on every click of the student tab, and each call replaces the previous listener.
		stu_tj_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//结果为空不能进入错字列表
				Person person = dataList.get(position);
				// A student whose corPercent is null or empty has no result, so the click does
				// nothing.
				if (person.getCorPercent()==null || "".equals(person.getCorPercent())){
					return;
				}
				//跳转到错误字列表
				Intent intent = new Intent(Dictation_Detail.this, ErrorWord.class);
				intent.putExtra("StuId", person.getId());
				intent.putExtra("StuName", person.getName());
				startActivity(intent);
			}
		});
	}

	/**
	 * Adapter for the word groups in jsonArr, one row per array element. The playback fields below
	 * are shared by all rows, so only one row's audio is tracked at a time.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holder of the row whose audio was last started, used to reset that row's icons when a
		 * different row starts playing.
		 */
		private ViewHolder prevh;
		private String path;
		/**
		 * A single pause flag for the whole adapter, not one per row.
		 */
		private boolean paused;

		@Override
		public int getCount() {
			return jsonArr.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view already carries its holder in the tag, so only new views inflate the
			// layout and look up children.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(Dictation_Detail.this, R.layout.word_group_list_item, null);

				holder.persion=position+"";
				holder.word_group_layout = (LinearLayout) convertView.findViewById(R.id.word_group_layout);
				holder.play_iv = (TextView)convertView.findViewById(R.id.play_iv);
				// The holder is attached to the play and pause views so their click handlers can
				// recover the row from the clicked view.
				holder.play_iv.setTag(holder);
				holder.play_tv = (TextView)convertView.findViewById(R.id.play_tv);
				holder.play_pause = (TextView)convertView.findViewById(R.id.play_pause);
				holder.play_pause.setTag(holder);
				holder.play_stop = (TextView)convertView.findViewById(R.id.play_stop);
				holder.layout_play_view = (LinearLayout) convertView.findViewById(R.id.layout_play_view);
				convertView.setTag(holder);
			}

			// Set on both paths because a recycled view can now show a different position.
			holder.persion=position+"";
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Cleared because a recycled row layout still holds the previous row's character
			// cells.
			holder.word_group_layout.removeAllViews();
			try {
				hanzi = jsonArr.getJSONObject(position).getString("hanzi");
				Piying = jsonArr.getJSONObject(position).getString("pinyin");
				// For example, hanzi "X-Y" and pinyin "x y" split into two parts each and produce
				// two cells, x paired with X and y paired with Y.
				hanziParts = hanzi.split("-");
				pinyinParts= Piying.split(" ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The outer loop ends with break, so each item builds at most one horizontal row
			// holding all of its cells.
			int length = hanziParts.length;
			for (int m = 0; m < length; m++) {
				if(length != 0){
					LinearLayout page = new LinearLayout(Dictation_Detail.this);
					page.setOrientation(LinearLayout.HORIZONTAL);
					for (int n = 0; n < length; n++) {
						View view = inflater.inflate(R.layout.gridview_item, null);
						view.setPadding(10, 0, 0, 0);
						EditText tx_title_et = (EditText) view.findViewById(R.id.tx_title_et);
						EditText tx_text_et = (EditText) view.findViewById(R.id.tx_text_et);

						// Indexing pinyinParts by n requires at least as many space-separated
						// pinyin parts as dash-separated hanzi parts.
						tx_title_et.setText(pinyinParts[n]);
						tx_text_et.setText(hanziParts[n]);

						page.addView(view);
					}
					holder.word_group_layout.addView(page);
				}
				break;
			}

			holder.play_pause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					player.pause();
					// Lets the next play click on the same row resume the current audio instead of
					// loading it again.
					paused = true;
					ViewHolder holder = (ViewHolder) v.getTag();
					//动画图标
					holder.play_iv.setVisibility(View.VISIBLE);
					//暂停图标
					v.setVisibility(View.GONE);
				}
			});

			holder.play_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					//显示暂停图标，隐藏动画
					holder.play_pause.setVisibility(View.VISIBLE);
					holder.play_iv.setVisibility(View.GONE);
					//音乐在播放时
					if(prePersion.equals(holder.persion) && (player.isPlaying() || paused)){
						paused = false;
						player.play();
					}else{
						paused = false;
						// A different row, or nothing loaded yet: this row becomes the current one
						// and its audio is fetched again.
						prePersion = holder.persion;
						//音乐在播放时
						if(player.isPlaying()){
							prevh.play_iv.setVisibility(View.VISIBLE);
							prevh.play_pause.setVisibility(View.GONE);
							player.stop();
						}
						prevh = holder;
						// 播放音频
						try {
							// Shown while the stream buffers; onPrepared below dismisses it once
							// playback can start.
							final ProgressDialog programDialog=new ProgressDialog(Dictation_Detail.this);
							programDialog.setMessage("正在缓冲中……");
							programDialog.setCanceledOnTouchOutside(false);//点击外边不消失
							programDialog.setCancelable(true);
							programDialog.show();

							// The full audio address is the study file base URL followed by this
							// row's "url" value.
							path = CommonUrl.getStudyFileUrl(getApplicationContext()) +
									jsonArr.getJSONObject(position).getString("url");
							// playUrl runs on a background thread, while the completion and
							// prepared listeners are registered from the main thread right after
							// the thread starts.
							new Thread(new Runnable() {
								@Override
								public void run() {
									player = PlayerManage.getInstance(null);
									player.playUrl(path);
								}
							}).start();

							// When playback ends, the clicked play view shows again and the pause
							// view hides, putting the row back in its idle state.
							player.setOnCompletion(new OnCompletionListener() {
								//监听播放完成
								@Override
								public void onCompletion(MediaPlayer mp) {
									player.stop();
									v.setVisibility(View.VISIBLE);
									holder.play_pause.setVisibility(View.GONE);
								}
							});

							player.setOnPrepared(new OnPreparedListener() {
								//准备播放
								@Override
								public void onPrepared(MediaPlayer mp) {
									programDialog.dismiss();
									mp.start();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

			holder.play_tv.setText("");

			return convertView;
		}

		/**
		 * persion holds the row position as a string and is compared with prePersion to decide
		 * between resuming and loading new audio.
		 */
		class ViewHolder {
			LinearLayout word_group_layout;
			LinearLayout layout_play_view;
			TextView play_iv ;
			TextView play_tv;
			TextView play_pause;
			TextView play_stop;
			String persion;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any audio still playing so it doesn't continue after the screen is closed.
		if(player != null){
			player.stop();
		}
		super.onDestroy();
	}
}
