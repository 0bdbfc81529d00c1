/*
 * Shows a student's assignment detail screen. It loads the assignment and the classmates'
 * submitted recordings from the server, lists them, and lets the student play audio, give or
 * withdraw praise, and delete their own recording. onCreate calls init() first, because the
 * request callback and every listener use the views, the adapter and dataList that init() creates.
 * The reference audio is played by a MediaPlayer owned by the activity and started through the
 * handler. Each classmate recording and each reply audio is played in a popup driven by a Player
 * that is rebuilt every time a popup opens.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业详情--学生端
 */
public class Work_Detail_stu extends Activity {

	/**
	 * Lists one row per entry of the response's "students" array, each backed by a Student in
	 * dataList.
	 */
	private ListView detail_listview;
	private TextView title;
	private TextView title1;
	private TextView title2;
	private TextView left_title;
	private TextView left_title1;
	private TextView left_title2;
	private TextView right_title_name;
	private TextView right_title;
	private TextView right_title1;
	private TextView right_title2;
	private ImageView left_back;
	private ImageView fy_txt;

	/**
	 * Holds the last object of the response's "examples" array. The fy_txt click handler reads its
	 * "url" when it builds the playback path.
	 */
	private JSONObject jsonDecs;
	private String decs;
	private String worksm;
	private String teacherName;
	private String deploytime;

	/**
	 * Player for the reference audio, shared by the fy_txt handlers, the handler and onDestroy.
	 * Null means nothing is loaded, and the next play() then creates a new player.
	 */
	private MediaPlayer mediaPlayer;
	private View playView = null;
	/**
	 * Starts empty, so the first fy_txt click always takes the switch branch rather than the
	 * pause/resume branch.
	 */
	private String playPath = "";

	private ArrayList<Student> dataList;
	private MyAdapter adapter;

	private TextView play_time_left;
	private TextView play_time_right;
	private ImageView indicatorImageView;
	private Animation indicatorAnimation;
	private SeekBar music_progress;
	private Button play_popup_playing;
	/**
	 * Replaced each time a playback popup opens. SeekBarChangeEvent and the popup's play button
	 * always act on the most recent one.
	 */
	private Player playerSeebar;
	/**
	 * Only the most recently opened popup is kept here, and onDestroy dismisses that one.
	 */
	private PopupWindow Dialog;

	// 缓冲完成后开始播放
	private Handler handler = new Handler() {
		// Receives the empty message that the buffering thread sends after prepare() succeeds. The
		// Handler is created during construction on the main thread, so start() runs there.
		@Override
		public void handleMessage(Message msg) {
			// The player is gone when the screen was closed while it buffered.
			if (mediaPlayer != null)
				mediaPlayer.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail_stu);

		init();// 初始化

		// The back key can cancel the dialog but touching outside cannot. It is dismissed on
		// failure, on a parse error and on a 200 response.
		final ProgressDialog programDialog = new ProgressDialog(
				Work_Detail_stu.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();

		// 获取传过来的id
		String disposeid = getIntent().getStringExtra("disposeid");
		String workid = getIntent().getStringExtra("workid");
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?workDetail";
		RequestParams params = new RequestParams();
		// Falls back to an empty string when the logged-in id has not been stored.
		String id = CommonUtil.getSharedPreferences(getApplicationContext()).getString(
				getResources().getString(R.string.shared_key_id), "");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("workid", workid);
		params.addQueryStringParameter("disposeid", disposeid);
		params.addQueryStringParameter("unionMates", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求列表失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only status 200 is handled here. With any other status the dialog stays
						// up until the user cancels it.
						if (200 == responseInfo.statusCode) {
							programDialog.dismiss();
							try {
								System.out.println("已完成作业详情---课内-------"
										+ responseInfo.result);
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// "01" is the success code. With any other code the parsing is
								// skipped, but initData still runs below and sets the text fields
								// from their still-null values.
								if ("01"
										.equals(jsonObject.getString("code"))) {// 成功

									// 解析里面的内容
									deploytime = jsonObject
											.getJSONObject("content")
											.getString("deploytime");
									worksm = jsonObject
											.getJSONObject("content")
											.getString("work");
									teacherName = jsonObject
											.getJSONObject("content").getString(
													"teacherName");
									JSONArray jsonArrayExamples = jsonObject
											.getJSONObject("content")
											.getJSONArray("examples");
									JSONArray jsonArrayStuWorks = jsonObject
											.getJSONObject("content")
											.getJSONArray("students");

									// Each pass overwrites jsonDecs and decs, so the last example
									// wins. fy_txt becomes visible if any example has a non-empty
									// url, but a click always uses the last example's url.
									for (int i = 0, length = jsonArrayExamples
											.length(); i < length; i++) {
										jsonDecs = jsonArrayExamples
												.getJSONObject(i);
										decs = jsonDecs.getString("decs");
										if (!"".equals(jsonDecs.getString("url"))) {
											fy_txt.setVisibility(View.VISIBLE);
										}
									}

									// getString throws if a key is missing. The catch below then
									// shows a toast, and the adapter is never attached, even for
									// students added before the failure.
									for (int i = 0, length = jsonArrayStuWorks
											.length(); i < length; i++) {
										JSONObject jsonOject = jsonArrayStuWorks
												.getJSONObject(i);
										Student student = new Student();
										student.setId(jsonOject
												.getString("id"));
										student.setName(jsonOject
												.getString("name"));
										student.setUrl(jsonOject
												.getString("url"));
										student.setUp(jsonOject.getString("up"));
										student.setFileLength(jsonOject
												.getString("fileLength"));
										student.setFlag(jsonOject
												.getString("flag"));
										student.setPersonId(jsonOject.getString("personId"));
										student.setFileReplyUrl(jsonOject.getString("fileReplyUrl"));
										student.setFileReplyLength(jsonOject.getString("fileReplyLength"));
										// Every score starts at "0", which the adapter shows as a
										// blank grade.
										student.setScore("0");//默认0分

										dataList.add(student);
									}
									// The adapter is attached only after the list is filled, so
									// getView never runs on a partly built list.
									detail_listview.setAdapter(adapter);
								}
							} catch (Exception e) {
								programDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"json解析失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// 解析数据后填充数据
							initData();

						}
					}
				});

		left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returns true to consume the long press, so the item click does not also fire.
		detail_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Student student = (Student) parent.getAdapter().getItem(
						position);
				String personId = student.getPersonId();
				final String wid = student.getId();
				String idself = CommonUtil.getSharedPreferences(getApplicationContext())
						.getString(getResources().getString(R.string.shared_key_id), "");
				// Deletion is offered only for the student's own recording, found by matching
				// personId against the stored login id. With no stored id (an empty string), only
				// a row whose personId is empty would match.
				if (idself.equals(personId)) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Work_Detail_stu.this);
					builder.setTitle("操作");
					builder.setMessage("是否删除录音");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteWork(wid,student);
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
				return true;
			}
		});
		detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Student student = (Student) parent.getAdapter().getItem(position);
				String dispoid = student.getId();
				// Rows whose id is null or "0" open nothing. Any other id is passed on as
				// "disposeid" to the praise list screen.
				if (dispoid != null && !"0".equals(dispoid)) {
					Intent intent = new Intent(Work_Detail_stu.this,
							PraiseMembersListActivity.class);
					intent.putExtra("disposeid", dispoid);
					startActivity(intent);
				}
			}
		});

		fy_txt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					String filePath = CommonUrl.getStudyFileUrl(getApplicationContext()) + jsonDecs.getString("url");
					// The same path means the same audio, so play() only toggles pause and resume
					// on the existing player.
					if (playPath.equals(filePath)) {
						// 同一音频，切换播放/暂停
						play(filePath);
					} else {
						// 切换播放
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
						}
						mediaPlayer = null;
						// The previously clicked view gets its play icon back before the new view
						// is remembered. Only fy_txt is ever stored here.
						if (playView != null)
							((ImageView) playView)
									.setImageResource(R.mipmap.play_img);
						playView = v;
						playPath = filePath;
						play(filePath);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			// With no player, creates one and buffers urlPath on a worker thread. Otherwise flips
			// between pause and start and swaps the icon to match.
			private void play(final String urlPath) {
				try {
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						// 开启线程连接网络
						final ProgressDialog dialog = new ProgressDialog(
								Work_Detail_stu.this);
						dialog.setMessage("正在缓冲中……");
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						dialog.show();
						// prepare() blocks while the stream is fetched, so it runs off the main
						// thread and hands start() back through the handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								mediaPlayer
										.setAudioStreamType(AudioManager.STREAM_MUSIC);
								// reset() returns the new player to its idle state before
								// setDataSource is called.
								mediaPlayer.reset();
								try {
									// 准备好后，通知播放
									mediaPlayer.setDataSource(urlPath);
									mediaPlayer.prepare();
									dialog.dismiss();
									handler.sendEmptyMessage(0);
								} catch (Exception e) {
									// Views and the player are handled on the main thread, as
									// onDestroy may have released the player meanwhile.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mediaPlayer != null) {
												dialog.dismiss();
												mediaPlayer.stop();
												mediaPlayer.release();
												mediaPlayer = null;
												fy_txt.setImageResource(R.mipmap.play_img);
												Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
											}
										}
									});
									e.printStackTrace();
								}

							}
						}).start();
						// The stop icon appears as soon as buffering begins, not when sound
						// starts. The failure path and the completion listener put the play icon
						// back.
						fy_txt.setImageResource(R.mipmap.stop_img);
						// 设置播放完毕监听
						mediaPlayer
								.setOnCompletionListener(new MyCompletionListener());
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							fy_txt.setImageResource(R.mipmap.play_img);
						} else {
							mediaPlayer.start();
							fy_txt.setImageResource(R.mipmap.stop_img);
						}
					}
				} catch (Exception e) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					fy_txt.setImageResource(R.mipmap.play_img);
					e.printStackTrace();
				}
			}

			// 监听音乐播放完毕
			class MyCompletionListener implements MediaPlayer.OnCompletionListener {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					fy_txt.setImageResource(R.mipmap.play_img);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Creates the adapter and an empty dataList before the request is sent, so getCount and the
	 * callback never see null.
	 */
	private void init() {
		adapter = new MyAdapter();
		dataList = new ArrayList<Student>();
		title = (TextView) findViewById(R.id.work_title_tv);
		title1 = (TextView) findViewById(R.id.title1_tv);
		title2 = (TextView) findViewById(R.id.title2_tv);

		right_title_name = (TextView) findViewById(R.id.right_title_name);

		left_title = (TextView) findViewById(R.id.left_title_tv);
		left_title1 = (TextView) findViewById(R.id.left_title_tv1);
		left_title2 = (TextView) findViewById(R.id.left_title_tv2);

		right_title = (TextView) findViewById(R.id.right_title_tv);
		right_title1 = (TextView) findViewById(R.id.right_title_tv1);
		right_title2 = (TextView) findViewById(R.id.right_title_tv2);

		detail_listview = (ListView) findViewById(R.id.detail_listview);

		left_back = (ImageView) findViewById(R.id.left_back);
		fy_txt = (ImageView) findViewById(R.id.fy_txt);
	}

	// 删除自己的录音
	private void deleteWork(String wid, final Student student) {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a?deleteMyRecordInfo";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", wid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (200 == responseInfo.statusCode) {
					try {
						String code = new JSONObject(responseInfo.result).getString("code");
						if ("01".equals(code)) {
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							student.setUrl("");
							adapter.notifyDataSetChanged();
						} else {
							// Maps an error code to the string resource named "c" plus the code.
							// For code "12" that is R.string.c12 if it exists. getIdentifier
							// returns 0 when the name does not exist, and then R.string.c00 is
							// shown.
							int strId = getResources().getIdentifier("c" + code, "string", getPackageName());
							Toast.makeText(getApplicationContext(), strId != 0 ? strId : R.string.c00, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Fills the header with fixed labels and the parsed values. A value left null by a failed
	 * parse shows as empty text.
	 */
	private void initData() {
		title.setText("课内作业");
		title1.setText("作业内容");
		title2.setText("同学作业");

		left_title.setText("作业说明:");
		right_title.setText(worksm);

		left_title1.setText("范      音:");
		// decs comes from the last example only, matching the audio that fy_txt plays.
		right_title1.setText(decs);

		left_title2.setText("布置时间:");
		right_title2.setText(deploytime);

		right_title_name.setText(teacherName);
	}

	/**
	 * Row views are looked up again on every getView call. The fields below therefore hold only
	 * the row built last, while listeners use the final locals and the final student of their own
	 * row.
	 */
	private class MyAdapter extends BaseAdapter {
		private ImageView ly_iv;
		private TextView up_iv;
		private LinearLayout up_layout;
		private LinearLayout ly_play_layout;
		private TextView detail_reply_play;

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id. Callers use getItem and never this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView keeps the previous row's visibility, icons and listeners.
			// Each of them is therefore set again below on every call.
			final Student student = dataList.get(position);
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
			}
			TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			final TextView ly_tv = (TextView) convertView.findViewById(R.id.ly_tv);
			TextView detail_score = (TextView) convertView.findViewById(R.id.detail_score);
			TextView detail_reply = (TextView) convertView.findViewById(R.id.detail_reply);
			final TextView up_tv = (TextView) convertView.findViewById(R.id.up_tv);
			up_iv = (TextView) convertView.findViewById(R.id.up_iv);
			ly_iv = (ImageView) convertView.findViewById(R.id.ly_iv);
			ly_play_layout = (LinearLayout) convertView.findViewById(R.id.ly_play_layout);
			up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);
			detail_reply_play = (TextView) convertView.findViewById(R.id.detail_reply_play);
			
			// The reply text is always hidden. Only the reply play button depends on the data.
			detail_reply.setVisibility(View.GONE);
			
			// INVISIBLE keeps the button's space in the layout when there is no reply audio,
			// unlike GONE.
			if (TextUtils.isEmpty(student.getFileReplyUrl())) {//没有批示音不显示
				detail_reply_play.setVisibility(View.INVISIBLE);
			} else {
				detail_reply_play.setVisibility(View.VISIBLE);
				//设置批示音播放事件
				detail_reply_play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Builds a new popup with its own views for the reply audio. The views are
						// stored in the activity fields that Player and SeekBarChangeEvent use.
						LayoutInflater mLayoutInflater = (LayoutInflater) Work_Detail_stu.this
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						View popView = mLayoutInflater.inflate(R.layout.play_online_popup, null);
						music_progress = (SeekBar) popView.findViewById(R.id.music_progress);
						play_popup_playing = (Button) popView.findViewById(R.id.play_popup_playing);
						play_time_left = (TextView) popView.findViewById(R.id.play_time_left);
						play_time_right = (TextView) popView.findViewById(R.id.play_time_right);
						indicatorImageView = (ImageView) popView
								.findViewById(R.id.loading);
						indicatorAnimation = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.refresh_button_rotation);
						indicatorAnimation.setDuration(500);
						// 分10帧跳动旋转
						indicatorAnimation
								.setInterpolator(new Interpolator() {
									// Steps the rotation into 10 jumps. For input 0.37, floor(3.7)
									// = 3, so the output is 0.3, and the value holds until input
									// reaches 0.4.
									private final int frameCount = 10;

									@Override
									public float getInterpolation(float input) {
										return (float) Math.floor(input * frameCount) / frameCount;
									}
								});
						indicatorImageView.startAnimation(indicatorAnimation);

						play_popup_playing.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (playerSeebar.isPlaying()) {
									playerSeebar.pause();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
								} else {
									playerSeebar.play();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
								}
							}
						});
						music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
						// popWindow的宽高是px，不是density
						Dialog = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						Dialog.setFocusable(true);
						// Closing the popup by back or by an outside touch stops its Player.
						Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								playerSeebar.stop();
							}
						});
						Dialog.setBackgroundDrawable(getResources().getDrawable(
								R.mipmap.poup_back));
						Dialog.setOutsideTouchable(true);
						Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

						// Converts 300x170 density-independent units to pixels. At density 2.0 the
						// popup is 600x340 px.
						float density = getDisplayDensity();
						Dialog.setWidth((int) (density * 300));
						Dialog.setHeight((int) (density * 170));
						// title2 only supplies the window to attach to. The popup is centred on
						// the screen.
						Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
						final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + student.getFileReplyUrl();
						// The Player gets the popup's seek bar, time labels and spinner, and
						// playUrl runs on a new thread.
						playerSeebar = new Player(music_progress, Dialog,
								indicatorImageView, play_time_left,
								play_time_right, indicatorAnimation);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								playerSeebar.playUrl(path);								
							}
						}).start();
					}
				});
			}

			name_tv.setText(student.getName());
			// A score of 0 or an unparseable score shows a blank grade. Any other value is turned
			// into a grade by CommonUtil.scoreToGrade.
			try {
				int score = Integer.parseInt(student.getScore());
				if (score == 0) {
					detail_score.setText("");
				} else {
					detail_score.setText(CommonUtil.scoreToGrade(score));
				}
			} catch (Exception e) {
				detail_score.setText("");
			}

			// An empty url means no recording, or one deleted through deleteWork. The playback and
			// praise rows are then hidden.
			if (student.getUrl().equals("")) {
				ly_play_layout.setVisibility(View.GONE);
				up_layout.setVisibility(View.GONE);
			} else {
				ly_play_layout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);
				// Flag "0" shows the good2 icon and any other flag shows good1. The praise
				// callback keeps the flag in step with the icon it sets.
				if ("0".equals(student.getFlag())) {
					up_iv.setBackgroundResource(R.mipmap.good2);
					up_iv.setClickable(false);
				} else {
					up_iv.setBackgroundResource(R.mipmap.good1);
					up_iv.setClickable(true);
				}
				up_tv.setText(student.getUp());
				// "" and "0" are shown as they are. Any other value is taken as seconds and shown
				// as m:ss, so 125 becomes 2:05 and 75 becomes 1:15.
				if ("".equals(student.getFileLength()) || "0".equals(student.getFileLength())) {
					ly_tv.setText(student.getFileLength());
				} else {
					int L = Integer.parseInt(student.getFileLength());
					int m = L / 60;
					int s = L % 60;
					if (s < 10) {
						ly_tv.setText(m + ":" + "0" + s);
					} else {
						ly_tv.setText(m + ":" + s);
					}
				}
			}

			// Same popup as the reply button, but it plays the student's own recording url.
			ly_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater mLayoutInflater = (LayoutInflater) Work_Detail_stu.this
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View popView = mLayoutInflater.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) popView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) popView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) popView.findViewById(R.id.play_time_left);
					play_time_right = (TextView) popView.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) popView
							.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					// 分10帧跳动旋转
					indicatorAnimation
							.setInterpolator(new Interpolator() {
								private final int frameCount = 10;

								@Override
								public float getInterpolation(float input) {
									return (float) Math.floor(input * frameCount) / frameCount;
								}
							});
					indicatorImageView.startAnimation(indicatorAnimation);

					play_popup_playing.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							} else {
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					// popWindow的宽高是px，不是density
					Dialog = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							playerSeebar.stop();
						}
					});
					Dialog.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.poup_back));
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					float density = getDisplayDensity();
					Dialog.setWidth((int) (density * 300));
					Dialog.setHeight((int) (density * 170));
					Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + student.getUrl();
					playerSeebar = new Player(music_progress, Dialog,
							indicatorImageView, play_time_left,
							play_time_right, indicatorAnimation);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							playerSeebar.playUrl(path);								
						}
					}).start();
				}
			});

			// One request toggles praise. Code "01" counts it as added, "34" as withdrawn, and any
			// other code is shown as a resource message.
			up_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					String id = student.getId();
					String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?doPraise";
					RequestParams params = new RequestParams();
					String myid = CommonUtil.getSharedPreferences(getApplicationContext()).getString(
							getResources().getString(R.string.shared_key_id), "");
					params.addQueryStringParameter("id", myid);
					params.addQueryStringParameter("disposeid", id);

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("点赞--------"+responseInfo.result);
							try {
								JSONObject jsonoject = new JSONObject(responseInfo.result);
								if("01".equals(jsonoject.getString("code"))){
									// The count is updated in both the row view and the Student,
									// so a redraw after scrolling shows the same number.
									up_tv.setText((Integer.parseInt(student.getUp())+1)+"");
									student.setUp((Integer.parseInt(student.getUp())+1)+"");
									v.setBackgroundResource(R.mipmap.good1);
									// Flag "1" makes later redraws keep the good1 icon for this
									// row.
									student.setFlag("1");								
								}else if ("34".equals(jsonoject.getString("code"))) {//取消点赞
									up_tv.setText((Integer.parseInt(student.getUp())-1)+"");
									student.setUp((Integer.parseInt(student.getUp())-1)+"");
									v.setBackgroundResource(R.mipmap.good2);
									student.setFlag("0");
								}else {
									String code = jsonoject.getString("code");
									int strId = getResources().getIdentifier("c"+code, "string", getPackageName());
									Toast.makeText(getApplicationContext(), strId != 0 ? strId : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			});

			return convertView;
		}

	}

	// 返回像素密度
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	// 拖动进度条跳转播放位置
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The fromUser flag is ignored, so updates made by code also recompute the target.
			// With progress 50, max 100 and a duration of 200000 ms, the target is 100000 ms.
			this.progress = progress
					* playerSeebar.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks once when the finger lifts, using the position last computed in
			// onProgressChanged.
			playerSeebar.mediaPlayer.seekTo(progress);
		}
	}
}
