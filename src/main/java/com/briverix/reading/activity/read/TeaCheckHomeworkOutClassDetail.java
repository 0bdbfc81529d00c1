/*
 * Lets a teacher review one out-of-class homework: it loads the assignment header and every
 * student's recording from the server, lists them, and lets the teacher play a recording, praise
 * it, praise all at once, delete a recording or a reply, and record and upload a spoken reply.
 * requestData fills dataList and the header fields, and MyAdapter draws dataList. Actions that
 * change a row either edit the matching Student in place and notify the adapter, or call
 * requestData again. The reply flow is stateful: a row's reply button stores disposetId and
 * studentId, showRecordPopup builds the popup, startRecord, recordingCode and pauseRecord drive
 * the MP3Recorder and chronometer, and uploadFile sends the take named by Mp3name. Server replies
 * are JSON whose "code" is "01" on success, and several handlers map other codes to string
 * resources named "c" plus the code.
 */
package com.briverix.reading.activity.read;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaCheckHomeworkOutClassDetail extends Activity implements
		OnClickListener {

	/**
	 * Set to this activity in init and used as the owner of dialogs and inflaters.
	 */
	private Context context;
	private TextView title, title1, title2;
	private TextView detail_teacher_name;
	private TextView left_title, left_title1, left_title2;
	private TextView right_title, right_title1, right_title2;
	private ListView detail_kw_listview;
	private ImageView back_detail;
	/**
	 * Rows drawn by MyAdapter. requestData clears and refills this same list instead of replacing
	 * it, so the adapter stays bound to the current data.
	 */
	private ArrayList<Student> dataList = new ArrayList<Student>();
	/**
	 * Stays null until the first successful load; later loads and row edits only call
	 * notifyDataSetChanged on it.
	 */
	private MyAdapter adapter;
	/**
	 * Header values parsed from the "content" object by requestData and written to the views by
	 * initData.
	 */
	private String worksm;
	private String className;
	private String teacherName;
	private String deploytime;
	/**
	 * Player for the local take in the reply popup; it is null when nothing is loaded, and it is
	 * released and nulled on completion, delete, re-record, upload and destroy.
	 */
	private MediaPlayer mediaPlayer;
	private TextView one_key_praise;
	
	/**
	 * Set by a row's reply button just before the popup opens, and read by uploadFile so the reply
	 * is attached to that submission and student.
	 */
	private String disposetId;
	private String studentId;
	private TextView fileDeleteTxt;// 删除
	private TextView studentNameTxt;// 学生名字
	private Button uploadBtn;// 上传
	private TextView fileNameTxt;// 文件名称
	private TextView filePlayTxt;// 文件的播放时间
	private LinearLayout fileLayout;
	private ImageView recordPopupImg;
	private Chronometer recordPopupChronometer;
	private TextView startTxt, pauseTxt;
	private PopupWindow popupWindow;
	private MP3Recorder recorder; // 该类为录制声音的类
	/**
	 * Kept in memory only; it becomes true after a successful batch praise, after which further
	 * taps just show a toast.
	 */
	private boolean isOnekeyPriase;
	/**
	 * File name of the current take under external storage "/audio"; every path to the take is
	 * built from it, and it is cleared whenever the take is dropped.
	 */
	private String Mp3name;// 音频文件名称
	/**
	 * Length in seconds of the last kept take, sent with the upload.
	 */
	private long fileLength;
	private View playView = null;// 正在播放的view
	private String playPath = "";// 当前播放的url
	/**
	 * Gates the start-recording button; checkRuntimePermission and onRequestPermissionsResult
	 * update it.
	 */
	private boolean isPermission = true; //是否获取权限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏

		setContentView(R.layout.work_detail_kw);
		// Every request in this activity sends this id, so it must be read before requestData
		// runs.
		workid = getIntent().getStringExtra("workid");

		System.out.println("workId----" + workid);
		// init must come before requestData because the load callback writes into views that init
		// looks up.
		init();

		requestData();
	}

	/**
	 * Playback popup for a student recording or a reply; each play tap replaces it, and onDestroy
	 * dismisses the latest one.
	 */
	private PopupWindow Dialog;
	private SeekBar music_progress;
	/**
	 * Player bound to the newest playback popup. The play button and seek listener read this
	 * field, so they act on whichever popup was opened last.
	 */
	private Player playerSeebar;
	private Button play_popup_playing;
	private TextView play_time_left, play_time_right;
	private Animation indicatorAnimation;
	private ImageView indicatorImageView;
	private String workid;

	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title1 = (TextView) findViewById(R.id.title1_txt);
		title2 = (TextView) findViewById(R.id.title2_txt);
		detail_teacher_name = (TextView) findViewById(R.id.detail_teacher_name);

		// Assigned here, so code that uses context must run after init.
		context = this;
		left_title = (TextView) findViewById(R.id.left_title_txt);
		left_title1 = (TextView) findViewById(R.id.left_title_txt1);
		left_title2 = (TextView) findViewById(R.id.left_title_txt2);
		right_title = (TextView) findViewById(R.id.right_title_txt);
		right_title1 = (TextView) findViewById(R.id.right_title_txt1);
		right_title2 = (TextView) findViewById(R.id.right_title_txt2);

		detail_kw_listview = (ListView) findViewById(R.id.detail_list);
		back_detail = (ImageView) findViewById(R.id.back_detail);

		one_key_praise = (TextView) findViewById(R.id.one_key_praise);
		one_key_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the request so repeated taps send nothing more. It
				// is enabled again once the request has completed.
				if (isOnekeyPriase) {// 已经点过赞

					Toast.makeText(getApplicationContext(), "已点过赞", Toast.LENGTH_SHORT).show();
				} else {
					one_key_praise.setClickable(false);
					oneKeyPriase();// 一键点赞
				}
			}
		});
		back_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 长按点击监听
		detail_kw_listview
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						// The item comes from the adapter, so it is the same Student object that
						// deleteWork or deleteReply later edits in place.
						Student student = (Student) parent
								.getAdapter().getItem(position);
						// 删除指定item
						if (TextUtils.isEmpty(student.getFileReplyUrl())) {
							// With no reply yet, only the student recording can be deleted, and
							// only for a row whose id is present and not "0"; other rows get no
							// dialog.
							final String id = student.getId();
							if (id != null && !"0".equals(id)) {
								AlertDialog.Builder builder = new Builder(
										TeaCheckHomeworkOutClassDetail.this.context);
								builder.setTitle("操作");
								builder.setMessage("是否删除录音");
								builder.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												deleteWork(id, student);
											}
										});
								builder.setNegativeButton("否",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.show();

							}
						} else {

							// With a reply present, a menu is shown instead; which is the item
							// index, 0 deleting the student recording and 1 deleting the reply.
							CharSequence items[] = { "删除学生录音", "删除回复录音" };
							final String id = student.getId();
							AlertDialog.Builder builder = new Builder(
									TeaCheckHomeworkOutClassDetail.this.context);
							builder.setTitle("操作");
							builder.setItems(items,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												dialog.dismiss();
												deleteWork(id, student);
												break;
											case 1:
												dialog.dismiss();
												deleteReply(id, student);
												break;
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();

						}

						// Returning true consumes the long press, so the ordinary item click does
						// not also open the praise list.
						return true;
					}
				});

		detail_kw_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Student student = (Student) parent.getAdapter()
						.getItem(position);
				String id2 = student.getId();
				// Same id check as the long press: rows with a null id or id "0" open nothing.
				if (id2 != null && !"0".equals(id2)) {
					Intent intent = new Intent(
							TeaCheckHomeworkOutClassDetail.this,
							PraiseMembersListActivity.class);
					intent.putExtra("disposeid", id2);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Called after each 200 reply to the load, even when parsing failed, so it shows whatever the
	 * header fields hold at that moment.
	 */
	private void initData() {
		title.setText("查看课外作业");
		title1.setText("作业详情");
		title2.setText("学生作业");

		left_title.setText("作业说明:");
		right_title.setText(worksm);

		left_title1.setText("班     级:");
		right_title1.setText(className);
		left_title2.setText("布置时间:");
		right_title2.setText(deploytime);

		detail_teacher_name.setText(teacherName);

	}

	/**
	 * 删除家长朗读语音的回复
	 * 
	 * @param disposeId
	 * @param student
	 */
	private void deleteReply(String disposeId, final Student student) {
		// GET to delReadReply with the submission id. On "01" the Student is edited in place
		// rather than reloaded; an empty fileReplyUrl makes getView show the reply button again
		// and the long press fall back to the single delete dialog.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?delReadReply";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("disposeid", disposeId);
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
								.show();
						student.setFileReplyUrl("");
						student.setFileReplyLength("");
						adapter.notifyDataSetChanged();
					} else {
						// An unknown code is looked up as a string resource named "c" plus the
						// code; for example code "07" looks for R.string.c07, and getIdentifier
						// returning 0 falls back to R.string.c00.
						int resId = getResources().getIdentifier("c" + code,
								"string", getPackageName());
						Toast.makeText(
								getApplicationContext(),
								resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON or lacks "code" lands here and gets the same failure
					// text as a network error.
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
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
	 * 一键点赞
	 */
	private void oneKeyPriase() {
		// Batch upvote for all submissions of this workid, sent as the logged-in user whose id is
		// read from shared preferences with an empty string as default.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/Recording.a?doBatchUpvote";
		// This RequestParams belongs to the older xutils library and takes the charset for the
		// query values.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("utf-8");
		params.addQueryStringParameter("workid", workid);
		params.addQueryStringParameter("personId", CommonUtil
				.getSharedPreferences(getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Re-enabled first, so every outcome below, including a parse error,
						// leaves the button usable again.
						one_key_praise.setClickable(true);
						// Status 0 is accepted here together with 200; the other requests in this
						// class check only for 200.
						if (responseInfo.statusCode == 200
								|| responseInfo.statusCode == 0) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String code = jsonObject.getString("code");
								if ("01".equals(code)) {
									isOnekeyPriase = true;
									// 一键点赞成功
									Toast.makeText(getApplicationContext(),
											"一键点赞成功", Toast.LENGTH_SHORT).show();
									// Reloads the list so every row's praise count and flag come
									// from the server.
									requestData();
								} else {
									// 点赞失败
									Toast.makeText(getApplicationContext(),
											"一键点赞失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.sendExceptionToFir(
										getApplicationContext(), e);
								Toast.makeText(getApplicationContext(),
										"服务器返回错误", Toast.LENGTH_SHORT).show();
							}

						} else {
							// 服务器出错
							Toast.makeText(getApplicationContext(), "服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// 点赞失败
						one_key_praise.setClickable(true);
						CommonUtil.sendExceptionToFir(getApplicationContext(),
								e);
						Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT)
								.show();
					}

				});

	}
	
	/**
	 * Built on the main thread when the activity is created, so messages the recorder posts
	 * through setHandle are handled on the UI thread, where views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The level in obj goes through its string form, so any numeric type parses, and the
			// int cast truncates; for example 57.8 becomes 57 and selects frame 07.
			case 5:
				// 更新动画
				recordImg((int) Double.parseDouble("" + msg.obj));
				break;
			// Both codes bring the popup back to its idle state, stop and drop the recorder, and
			// clear the take name, so the next start tap creates a new file.
			case -8:
			case -3: //录音权限被禁止
				AlertDialog.Builder builder = new Builder(TeaCheckHomeworkOutClassDetail.this);
				builder.setTitle("录音权限被禁止,请打开后再录音!!").setIcon(R.mipmap.indicator_input_error);
				builder.setCancelable(false);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				Drawable drawable = getResources().getDrawable(
						R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				startTxt.setCompoundDrawables(drawable, null,
						null, null);
				startTxt.setText("开始录音");
				recordPopupChronometer.setVisibility(View.GONE);
				recordPopupChronometer.stop();
				recordPopupChronometer
						.setBase(SystemClock.elapsedRealtime());
				pauseTxt.setVisibility(View.INVISIBLE);
				fileLayout.setVisibility(View.INVISIBLE);
				uploadBtn.setVisibility(View.INVISIBLE);
				recorder.stop();
				recorder = null;
				
				Mp3name = "";
				break;
			// Only a toast; the recorder and popup are left as they are.
			case -1:
				Toast.makeText(getApplicationContext(),
						"采样率手机不支持", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * 更新录音动画
	 * 
	 * @param msgSize
	 */
	private void recordImg(int msgSize) {

		// Maps the level to one of 14 frames: below 20 is frame 01, bands are 10 wide from 20 to
		// 40 and from 80 to 100, and 5 wide from 40 to 80. Example: 42 lies in 40 to 44 and shows
		// frame 04; 100 or more shows frame 14.
		if (msgSize < 20) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_01);
		} else if (msgSize >= 20 && msgSize < 30) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_02);
		} else if (msgSize >= 30 && msgSize < 40) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_03);
		} else if (msgSize >= 40 && msgSize < 45) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_04);
		} else if (msgSize >= 45 && msgSize < 50) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_05);
		} else if (msgSize >= 50 && msgSize < 55) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_06);
		} else if (msgSize >= 55 && msgSize < 60) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_07);
		} else if (msgSize >= 60 && msgSize < 65) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_08);
		} else if (msgSize >= 65 && msgSize < 70) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_09);
		} else if (msgSize >= 70 && msgSize < 75) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_10);
		} else if (msgSize >= 75 && msgSize < 80) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_11);
		} else if (msgSize >= 80 && msgSize < 90) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_12);
		} else if (msgSize >= 90 && msgSize < 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_13);
		} else if (msgSize >= 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_14);
		}
	}

	/**
	 * 获取数据
	 */
	private void requestData() {
		// Back can cancel the dialog, but a touch outside cannot; the callback dismisses it on
		// failure and on a 200 reply.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据列表……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?searchDetailNew";

		// Sent as a POST with the logged-in user's id, the workid and the current time in
		// milliseconds, so no two requests carry the same query.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("id", CommonUtil
				.getSharedPreferences(context.getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id),
						""));
		params.addQueryStringParameter("workid", workid);
		params.addQueryStringParameter("time", "" + System.currentTimeMillis());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only a 200 reply is parsed; any other status leaves the list and header
						// unchanged.
						if (200 == arg0.statusCode) {
							programDialog.dismiss();
							try {
								System.out.println("教师端--课外---"+arg0.result);
								JSONObject json = new JSONObject(arg0.result);// 根对象
								String code = json.getString("code");
								// Only code "01" replaces the data; other codes keep the previous
								// list and header.
								if ("01".equals(code)) {
									className = json.getJSONObject("content")
											.getString("classname");
									teacherName = json.getJSONObject("content")
											.getString("teacherName");
									deploytime = json
											.getJSONObject("content")
											.getString("deploytime");
									worksm = json.getJSONObject("content")
											.getString("work");

									// Every student object must carry all the keys read below; a
									// missing key makes getString throw, which stops the loop and
									// goes to the catch.
									JSONArray array = json
											.getJSONObject("content")
											.getJSONArray("students");
									int length = array.length();

									// Clearing and refilling the same list keeps the adapter bound
									// to it.
									if (dataList != null) {
										dataList.clear();
									}

									for (int i = 0; i < length; i++) {
										JSONObject object = array
												.getJSONObject(i);
										Student student = new Student();
										student.setName(object
												.getString("name"));
										student.setId(object.getString("id"));
										student.setUp(object.getString("up"));
										String url = object.getString("url");
										student.setUrl(url);
										student.setFlag(object
												.getString("flag"));
										student.setFileLength(object
												.getString("fileLength"));
										student.setFileReplyUrl(object
												.getString("fileReplyUrl"));
										student.setFileReplyLength(object
												.getString("fileReplyLength"));
										student.setPersonId(object
												.getString("personId"));
										dataList.add(student);
									}

									// The first load creates and attaches the adapter; later
									// loads, such as those after a batch praise or an upload, only
									// notify it.
									if (adapter == null) {
										adapter = new MyAdapter();
										detail_kw_listview.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT)
										.show();
							}
							// Runs whether parsing succeeded or not, so the header shows the
							// fields as they now stand.
							initData();
						}
					}
				});
	}

	/**
	 * Builds a new reply popup on each call and points the start, pause, play, delete and upload
	 * fields at its views, so those fields always refer to the latest popup.
	 */
	public void showRecordPopup(final String studentName) {
		// 申请录音权限
		checkRuntimePermission();
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.record_popup, null);
		startTxt = (TextView) view.findViewById(R.id.record_popup_start_txt);
		startTxt.setOnClickListener(this);
		pauseTxt = (TextView) view.findViewById(R.id.record_popup_pause);
		pauseTxt.setOnClickListener(this);
		recordPopupChronometer = (Chronometer) view
				.findViewById(R.id.record_popup_chronometer);
		recordPopupImg = (ImageView) view.findViewById(R.id.record_popup_img);

		fileLayout = (LinearLayout) view
				.findViewById(R.id.record_popup_file_layout);
		fileNameTxt = (TextView) view.findViewById(R.id.record_popup_file_name);
		filePlayTxt = (TextView) view
				.findViewById(R.id.record_popup_file_play_txt);
		filePlayTxt.setOnClickListener(this);
		fileDeleteTxt = (TextView) view
				.findViewById(R.id.record_popup_delete_txt);
		fileDeleteTxt.setOnClickListener(this);
		uploadBtn = (Button) view.findViewById(R.id.record_popup_upload_btn);
		uploadBtn.setOnClickListener(this);
		studentNameTxt = (TextView) view
				.findViewById(R.id.record_popup_student_name_txt);
		// The student name comes from the reply button's tag set in getView.
		studentNameTxt.setText("回复" + studentName);
		popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// A running take is first ended through recordingCode and then deleted; a playing take is
		// paused by playAudio and its file kept; otherwise any kept take is deleted. After a
		// successful upload, uploadFile dismisses the popup and this path removes the local file.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 停止录音
				if (recorder != null
						&& recorder.isRecording()) {
					recordingCode();
					deleteRecord();
				
				} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					playAudio();
				} else {
					deleteRecord();
				}
			}
		});
		// A background drawable together with focusable and outside touch lets a tap outside the
		// popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置菜单显示的位置
		popupWindow.showAtLocation(title2, Gravity.CENTER, 5, 0);

	}

	/**
	 * When a take is saved and no recorder is running, a start tap would replace it, so the user
	 * confirms first; while recording, the same tap goes straight to recordingCode, which ends the
	 * take.
	 */
	private void startRecord() {
		if (Mp3name != null && !"".equals(Mp3name)) {
			if(recorder == null){
				File file1 = new File(Environment
						.getExternalStorageDirectory()
						+ "/audio"
						+ "/"
						+ Mp3name);
				// If the name is set but the file is gone, recording starts without asking.
				if (file1.exists()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("操作").setMessage("你确认要重新录音？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mediaPlayer != null && mediaPlayer.isPlaying()) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
									}
									fileLayout.setVisibility(View.GONE);
									uploadBtn.setVisibility(View.INVISIBLE);
									// 删除文件
									File file = new File(
											Environment.getExternalStorageDirectory() + "/audio" + "/" + Mp3name);
									// Clearing Mp3name before recordingCode means the new take
									// gets a new UUID name instead of reusing the old one.
									file.delete();

									Mp3name = "";
									recordingCode();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}else {
					recordingCode();
				}
			} else {
				recordingCode();
			}
			
		} else {
			recordingCode();
		}
	}

	/**
	 * 控制录音的代码
	 */
	private void recordingCode() {
		// Toggles on recorder: null starts a new take and non-null ends the current one. Any
		// exception is reported and swallowed here, so the popup keeps whatever state it reached.
		try {
			if (recorder == null) {

				File file = new File(Environment
						.getExternalStorageDirectory() + "/audio");
				if (!file.exists()) {
					file.mkdirs();
				}

				// The name is a random UUID with its dashes removed, plus ".mp3": 32 hex
				// characters, then the extension, so each take gets its own file.
				String uuid = UUID.randomUUID().toString()
						.replaceAll("-", "")
						+ ".mp3";
				Mp3name = uuid;
				File file1 = new File(Environment
						.getExternalStorageDirectory()
						+ "/audio"
						+ "/"
						+ uuid);
				
				// If the file cannot be created, nothing has started yet, so clearing the name and
				// returning leaves the popup idle.
				try {
					file1.createNewFile();
				} catch (Exception e) {
					Mp3name = "";
					CommonUtil.sendExceptionToFir(
							getApplicationContext(), e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"未获得文件访问权限,无法录音", Toast.LENGTH_SHORT).show();
					return;
				}
				
				file1.setWritable(true);
				// The recorder writes to the same path as file1 and reports levels and errors to
				// handler.
				recorder = new MP3Recorder(Environment
						.getExternalStorageDirectory()
						+ "/audio"
						+ "/"
						+ uuid, 16000);
				recorder.setHandle(handler);
				recorder.start();
				pauseTxt.setVisibility(View.VISIBLE);

				recordPopupImg.setVisibility(View.VISIBLE);
				recordPopupChronometer
						.setVisibility(View.VISIBLE);
				// Setting the base to now makes the chronometer count from 00:00.
				recordPopupChronometer
						.setBase(SystemClock
								.elapsedRealtime());
				recordPopupChronometer.start();
				startTxt.setText("结束录音");
				Drawable drawable = getResources()
						.getDrawable(
								R.mipmap.enable);
				drawable.setBounds(0, 0,
						drawable
								.getMinimumWidth(),
						drawable
								.getMinimumHeight());
				startTxt.setCompoundDrawables(
						drawable, null,
						null, null);

			} else {// 结束录音
				pauseTxt.setVisibility(View.INVISIBLE);
				pauseTxt.setText("暂停");
				Drawable drawable = getResources()
						.getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				startTxt.setCompoundDrawables(
						drawable, null, null, null);
				startTxt.setText("开始录音");

				recordPopupImg.setVisibility(View.INVISIBLE);
				recordPopupChronometer
						.setVisibility(View.INVISIBLE);

				// The elapsed text is read after stop and before setBase, because setBase redraws
				// the display from the new base and would show 00:00.
				recordPopupChronometer.stop();
				String textStr = recordPopupChronometer.getText()
						.toString();
				String[] time = textStr.split(":");

				recordPopupChronometer
						.setBase(SystemClock
								.elapsedRealtime());
				long minute = Long.valueOf(time[0]);
				long second = Long.valueOf(time[1]);
				// The chronometer is parsed as "MM:SS", so any take whose display still reads
				// 00:00 to 00:02 is thrown away: the recorder is released and the take deleted as
				// the delete button does. Example: "00:02" is rejected and "00:03" is kept.
				if (minute == 0 && second <= 2) {
					recorder.stop();
					recorder = null;
					deleteRecord();
					Toast.makeText(getApplicationContext(),
							"录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
					
				} else {
					// Example: "01:15" gives 75 seconds here and the label 1'15"; "01:05" gives 65
					// seconds and the label 1'5", because no zero is padded.
					fileLength = (minute * 60) + second;// 文件的长度
					uploadBtn.setVisibility(View.VISIBLE);
					fileLayout.setVisibility(View.VISIBLE);
					recorder.stop();
					recorder = null;
					fileNameTxt.setText(Mp3name);
					filePlayTxt.setText(String.valueOf(minute
							+ "'" + second + "\""));
				}
			}
		} catch (Exception e) {
			CommonUtil.sendExceptionToFir(getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while a take is recording; the same button pauses and resumes, and its label names
	 * the next action.
	 */
	private void pauseRecord() {
		if (recorder != null && recorder.isRecording()) {
			if (recorder.isPaus()) {// 暂停
				pauseTxt.setText("暂停");
				// Chronometer.start()继续上次之前记录的时间
				String textStr = recordPopupChronometer
						.getText().toString();
				String[] time = textStr.split(":");
				// Restarting with the old base would also count the paused gap, so the base is
				// moved back by the displayed time: "01:15" gives 75, and base = now - 75000 ms
				// makes the display continue from 01:15.
				long base = (Long.valueOf(time[0]) * 60)
						+ Long.valueOf(time[1]);

				recordPopupChronometer
						.setBase(SystemClock
								.elapsedRealtime()
								- base
								* 1000);
				// Blue text while counting, red while paused.
				recordPopupChronometer
						.setTextColor(0xFF0066FF);
				recordPopupChronometer.start();
				recorder.restore();

			} else {// 继续
				pauseTxt.setText("继续");
				recordPopupChronometer
						.setTextColor(0xFFff0000);
				recordPopupChronometer.stop();
				recorder.pause();

			}
		}
	}

	// 删除录音
	private void deleteRecord() {

		// Playback of the take is stopped before its file is removed.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		fileLayout.setVisibility(View.INVISIBLE);
		uploadBtn.setVisibility(View.INVISIBLE);

		// 删除文件
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/audio" + "/" + Mp3name);
		if (file.exists()) {
			file.delete();
		}

		// An empty name means there is no take, so startRecord will not ask to overwrite.
		Mp3name = "";
	}

	// 上传录音
	private void uploadFile() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();

		// 上传录音，采用xUtils
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ReadReplyAction.a";
		// The take named by Mp3name; disposetId and studentId come from the row whose reply button
		// opened this popup.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/audio" + "/" + Mp3name);
		RequestParams params = new RequestParams(url);
		// Multipart, so the file goes as a part next to the text fields; fileLength is in seconds,
		// as computed by recordingCode.
		params.setMultipart(true);
		params.addBodyParameter("personTeaId", CommonUtil
				.getSharedPreferences(context.getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id),
						""));
		params.addBodyParameter("workid", workid);
		params.addBodyParameter("disposeid", disposetId);
		params.addBodyParameter("personId", studentId);
		params.addBodyParameter("file", file);
		params.addBodyParameter("fileLength", "" + fileLength);

		x.http().post(params, new ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println("uploadFile==-------" + result);
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
								.show();
						// The reload makes the row show its new reply. Dismissing the popup then
						// runs its dismiss listener, which deletes the local take.
						requestData();
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						

					} else {
						int resId = getResources().getIdentifier("c" + code,
								"string", getPackageName());
						Toast.makeText(
								getApplicationContext(),
								resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			// 不管成功或者失败 都会默认调用
			@Override
			public void onFinished() {
				// Runs after both success and error. The popup stays open here so a take that was
				// not accepted can be sent again.
				programDialog.dismiss();

			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}
		});

	}

	// 播放本地录音
	private void playAudio() {
		// Toggles playback of the current take: with no player one is created and started, a
		// playing one is paused, and a paused one is reset and played again from the start instead
		// of resumed.
		try {
			String path = Environment.getExternalStorageDirectory() + "/audio"
					+ "/" + Mp3name;

			File file = new File(path);
			if (!file.exists()) {
				Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();

				// On completion the player is released and nulled, so the next tap builds a new
				// one, and the icon goes back to play.
				mediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
								Drawable drawable = getResources().getDrawable(
										R.mipmap.play_img);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								filePlayTxt.setCompoundDrawables(drawable, null,
										null, null);
							}
						});

			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			// The icon follows the resulting state: the stop image while playing, the play image
			// otherwise.
			Drawable drawable = getResources().getDrawable(
					mediaPlayer.isPlaying() ? R.mipmap.stop_img
							: R.mipmap.play_img);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			filePlayTxt.setCompoundDrawables(drawable, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定item，整个记录
	 * 
	 * @param id
	 * @param student
	 */
	private void deleteWork(String id, final Student student) {
		// POST to deleteMyRecordInfo with the row id. On "01" only the Student's url is cleared,
		// which makes getView hide the row's play, praise and reply controls while the name stays.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/Recording.a?deleteMyRecordInfo";
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addQueryStringParameter("id", id);
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpMethod.POST, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Replies with any other status are dropped without a message.
						if (200 == arg0.statusCode) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String code = jsonObject.getString("code");
								if ("01".equals(code)) {
									Toast.makeText(getApplicationContext(),
											"删除成功", Toast.LENGTH_SHORT).show();
									student.setUrl("");
									adapter.notifyDataSetChanged();
								} else {
									int resId = getResources().getIdentifier(
											"c" + code, "string", getPackageName());
									// Here an unknown code falls back to a plain failure text
									// instead of R.string.c00.
									if (resId != 0) {
										Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
							}

						}
					}
				});

	}

	/**
	 * Handles the popup views that showRecordPopup registers with this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_popup_start_txt:// 开始录音
			// isPermission starts as true, and a denied request result sets it to false.
			if(isPermission){
				startRecord();
			} else {
				Toast.makeText(getApplicationContext(),
						"未获得录音权限,无法录音", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.record_popup_pause:// 暂停录音
			pauseRecord();

			break;
		case R.id.record_popup_file_play_txt: // 播放录音
			playAudio();
			break;
		case R.id.record_popup_delete_txt: // 删除本地录音
			deleteRecord();
			break;
		case R.id.record_popup_upload_btn: // 上传录音

			// 停止播放录音
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			// 上传录音到服务器
			uploadFile();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the playback popup stops its player through the dismiss listener.
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		// Releases a reply take that is still loaded, whether or not it is playing.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Scale factor used to size the playback popups at 300 x 170 density units; for example,
	 * density 2.0 gives 600 x 340 pixels.
	 */
	public float getDisplayDensity() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	/**
	 * Draws dataList. Each row's controls capture that row's Student, and the listeners are set
	 * again on every getView call, replacing those of a recycled row.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Hold the layouts of the row being bound and are reassigned on every getView call.
		 */
		private LinearLayout ly_play_layout;

		private LinearLayout up_layout;

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int i) {

			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {

			// The position doubles as the item id; the click handlers ignore it and read the
			// Student instead.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			// Reuses a recycled row when there is one; the views inside are looked up again on
			// every call.
			if (null == view) {
				view = View.inflate(getApplicationContext(),
						R.layout.work_details_item, null);
			}
			final Student stu = dataList.get(i);
			final TextView name_tv = (TextView) view
					.findViewById(R.id.name_tv);
			final TextView ly_tv = (TextView) view.findViewById(R.id.ly_tv);
			final TextView up_tv = (TextView) view.findViewById(R.id.up_tv);
			final TextView up_iv = (TextView) view.findViewById(R.id.up_iv);
			final ImageView ly_iv = (ImageView) view.findViewById(R.id.ly_iv);
			final TextView ly_pause = (TextView) view
					.findViewById(R.id.ly_pause);
			final TextView detail_reply = (TextView) view
					.findViewById(R.id.detail_reply);
			// Tags carry data to the listeners: the reply button holds the student name for the
			// popup title, and the play icon holds the pause view it swaps with.
			detail_reply.setTag(stu.getName());
			final TextView detail_reply_play = (TextView) view
					.findViewById(R.id.detail_reply_play);
			ly_iv.setTag(ly_pause);
			ly_play_layout = (LinearLayout) view
					.findViewById(R.id.ly_play_layout);
			up_layout = (LinearLayout) view.findViewById(R.id.up_layout);

			name_tv.setText(stu.getName());// 学生的名字

			// An empty url means no student recording, so all play, praise and reply controls are
			// hidden; otherwise exactly one of the reply-record and reply-play buttons is shown,
			// depending on fileReplyUrl.
			if (TextUtils.isEmpty(stu.getUrl())) {
				ly_play_layout.setVisibility(View.GONE);
				up_layout.setVisibility(View.GONE);
				detail_reply.setVisibility(View.GONE);
				detail_reply_play.setVisibility(View.GONE);
			} else {
				if (TextUtils.isEmpty(stu.getFileReplyUrl())) {// 没有回复录音
					detail_reply_play.setVisibility(View.GONE);// 播放回复录音
					detail_reply.setVisibility(View.VISIBLE);
				} else {// 已有回复录音
					detail_reply_play.setVisibility(View.VISIBLE);
					detail_reply.setVisibility(View.GONE);// 回复录音
				}
				ly_play_layout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);

				// Flag "0" means the current user has not praised yet, which shows the dim icon,
				// and a tap sends a praise; any other value shows the filled icon.
				if (stu.getFlag().equals("0")) {
					up_iv.setBackgroundResource(R.mipmap.good2);
					up_iv.setClickable(false);
				} else {
					up_iv.setBackgroundResource(R.mipmap.good1);
					up_iv.setClickable(true);
				}
				up_tv.setText(stu.getUp());

				if ("".equals(stu.getFileLength())) {
					ly_tv.setText("");
				} else {
					// fileLength is in seconds and shown as minutes and zero-padded seconds; for
					// example "125" gives 2'05".
					int fileLength2 = Integer.parseInt(stu.getFileLength());
					int m = fileLength2 / 60;
					int n = fileLength2 % 60;
					ly_tv.setText(m
							+ "'"
							+ (n < 10 ? "0" + n : "" + n) + "\"");
				}

			}
			// Stores the submission and student the reply belongs to before the popup opens;
			// uploadFile reads both fields.
			detail_reply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					disposetId = stu.getId();
					studentId = stu.getPersonId();
					showRecordPopup("" + v.getTag());
				}
			});

			detail_reply_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a new playback popup for the teacher's reply, streaming the study file
					// base URL plus fileReplyUrl.
					View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) inflate
							.findViewById(R.id.music_progress);
					play_popup_playing = (Button) inflate
							.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) inflate
							.findViewById(R.id.play_time_left);
					play_time_right = (TextView) inflate
							.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) inflate
							.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(
							TeaCheckHomeworkOutClassDetail.this,
							R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					// The rotation moves in 10 steps: floor(input * 10) / 10, so input 0.37 maps
					// to 0.3, giving one jump every 50 ms over the 500 ms cycle.
					indicatorAnimation.setInterpolator(new Interpolator() {
						// 每秒10帧
						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * frameCount)
									/ frameCount;
						}

					});
					indicatorImageView.startAnimation(indicatorAnimation);
					play_popup_playing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The same button pauses and resumes, and its background shows the
							// action a tap will take.
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing
										.setBackgroundResource(R.mipmap.poup_play);
							} else {
								playerSeebar.play();
								play_popup_playing
										.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress
							.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(inflate,
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					float density = getDisplayDensity();

					// The fixed size overrides the fill-parent and wrap-content values given to
					// the constructor.
					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));
					// Closing the popup stops the stream, so leaving it does not keep the reply
					// playing.
					Dialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							playerSeebar.stop();// 停止播放声音
						}
					});

					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					final String path = CommonUrl
							.getStudyFileUrl(getApplicationContext())
							+ stu.getFileReplyUrl();
					// The Player gets the popup's views after the popup is shown, and playUrl runs
					// on a new thread so the UI thread is not held while the stream loads.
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

			ly_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 需要SD卡存在的时候才可以播放
					if (!android.os.Environment.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED)) {
						return;
					}

					// The tag set in getView is the pause view: it replaces the play icon while
					// the popup is open, and the dismiss listener swaps them back.
					final TextView vh = (TextView) v.getTag();
					vh.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);

					View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) inflate
							.findViewById(R.id.music_progress);
					play_popup_playing = (Button) inflate
							.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) inflate
							.findViewById(R.id.play_time_left);
					play_time_right = (TextView) inflate
							.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) inflate
							.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(
							TeaCheckHomeworkOutClassDetail.this,
							R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					indicatorAnimation.setInterpolator(new Interpolator() {
						// 每秒10帧
						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * frameCount)
									/ frameCount;
						}

					});
					indicatorImageView.startAnimation(indicatorAnimation);
					play_popup_playing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing
										.setBackgroundResource(R.mipmap.poup_play);
							} else {
								playerSeebar.play();
								play_popup_playing
										.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress
							.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(inflate,
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					// Besides stopping the stream, this listener puts back the row's play icon
					// that was hidden above.
					Dialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {

							vh.setVisibility(View.GONE);
							v.setVisibility(View.VISIBLE);
							playerSeebar.stop();// 停止播放声音
						}
					});
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					float density = getDisplayDensity();

					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));

					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					// Streams the student's recording from the study file base URL plus the row's
					// url.
					final String path = CommonUrl
							.getStudyFileUrl(getApplicationContext())
							+ stu.getUrl();
					System.out.println("path--------" + path);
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
			up_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!stu.getFlag().equals("0")) {
						Toast.makeText(TeaCheckHomeworkOutClassDetail.this,
								"你已经点过赞了", Toast.LENGTH_SHORT).show();
						return;
					}
					// The count and flag change locally before the request. doPraise() undoes the
					// local change if the request fails.
					up_tv.setText(Integer.parseInt(stu.getUp()) + 1 + "");
					// Example: up "4" is shown and stored as "5", and the flag "1" blocks a second
					// tap.
					stu.setUp((Integer.parseInt(stu.getUp()) + 1) + "");
					stu.setFlag("1");
					up_iv.setBackgroundResource(R.mipmap.good1);
					up_iv.setClickable(false);

					// 点赞请求服务器
					doPraise();
				}

				/**
				 * 点赞请求服务器
				 */
				private void doPraise() {
					// Sends the praise for this row's submission as the user whose id is in shared
					// preferences.
					String disposeid = stu.getId();
					String url = CommonUrl
							.getStudyBaseUrl(getApplicationContext())
							+ "/WorkAction.a?doPraise";
					com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
					params.addQueryStringParameter("id", CommonUtil
							.getSharedPreferences(
									context.getApplicationContext())
							.getString(
									getResources().getString(
											R.string.shared_key_id), ""));
					params.addQueryStringParameter("disposeid", disposeid);

					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									undoPraise();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									// A non-200 status, a code other than "01" or an unparsable
									// body all count as failure and revert the local change.
									try {
										if (200 != arg0.statusCode || !"01".equals(
												new JSONObject(arg0.result).getString("code"))) {
											undoPraise();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										undoPraise();
									}
								}
							});

				}

				// Reverses the local change, count minus one and flag back to "0", then a redraw
				// brings back the dim icon; for example "5" returns to "4".
				private void undoPraise() {
					stu.setUp((Integer.parseInt(stu.getUp()) - 1) + "");
					stu.setFlag("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
				}
			});

			return view;
		}

	}

	/**
	 * Seek listener used by both playback popups; it reads playerSeebar.mediaPlayer, so it acts on
	 * the newest Player.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress2,
				boolean fromUser) {

			// Scales the bar position to milliseconds of the track: progress 50 of max 100 on a
			// 200000 ms track gives 100000.
			progress = progress2 * playerSeebar.mediaPlayer.getDuration()
					/ seekBar.getMax();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Seeks only when the user lets go, to the last position worked out while dragging.
			playerSeebar.mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * 运行时权限处理,录音权限
	 */
	private void checkRuntimePermission() {
		// Already granted means isPermission is set right away; otherwise the result arrives later
		// in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {

			// When a rationale is due, a short explanation is shown before the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				Toast.makeText(getApplicationContext(),
						"未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
			}
			// Request code 10 must match the case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
		} else {
			isPermission = true;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 10:
				//成功获得权限 执行的操作
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					isPermission = true;
				} else { //录音权限被禁止
					isPermission = false;
					Toast.makeText(getApplicationContext(),
							"未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
