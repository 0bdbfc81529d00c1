/*
 * Shows a teacher one in-class homework assignment and lets them act on each student's submission:
 * it loads the assignment details and the students from the server, lists them, plays example and
 * student audio, sends praise for one submission or for all of them, deletes recordings or
 * replies, and records and uploads an mp3 reply. onCreate reads the work id from the Intent, binds
 * the views, starts the load and then wires the clicks. When a load succeeds it fills dataList for
 * the adapter, and initData writes the header text afterwards. A row's reply button stores the
 * submission and student ids and opens a recording popup. That popup's buttons go through onClick
 * into recordingCode, playAudio, deleteRecord and uploadFile, which share Mp3name, recorder and
 * mediaPlayer. Three separate players are in use: playerM plays the examples, mediaPlayer plays
 * the local reply take, and playerSeebar streams in the progress popup.
 */
package com.briverix.reading.activity.read;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.media.MediaPlayer.OnPreparedListener;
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
import com.briverix.reading.PlayerManage;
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

public class TeaCheckHomeworkInClassDetail extends Activity implements OnClickListener {

	private TextView detail_teacher_name;
	private LinearLayout radio_fanyin_layout;
	private ImageView left_back;
	private TextView title;
	private TextView title1;
	private TextView title2;
	/**
	 * Shared player from PlayerManage; this screen only pauses it from a row and stops it in
	 * onDestroy.
	 */
	private PlayerManage player;
	private TextView left_title;
	private TextView left_title1;
	private TextView left_title2;
	private TextView right_title;
	private TextView right_title1;
	private TextView right_title2;
	private TextView one_key_praise;
	private ListView detail_listview;
	private String className;
	private String teacherName;
	private String deploytime;
	private String worksm;
	private String decs;
	private JSONObject jsonDecs;
	/**
	 * Rows behind the list. Each successful load clears it and refills it in place, and MyAdapter
	 * reads it directly, so the adapter only needs notifyDataSetChanged.
	 */
	private ArrayList<Student> dataList = new ArrayList<Student>();
	private MyAdapter adapter;
	private String workid;
	/**
	 * Set only after the batch praise returns code "01" and never cleared, so for the rest of this
	 * activity's life the button only shows a toast.
	 */
	private boolean isOnekeyPriase;
	/**
	 * Passed in by the caller and shown as the count in the student-work heading.
	 */
	private String finishNum;
	
	//录音弹出框
	private Context context;
	private Button uploadBtn;
	
	/**
	 * Recording popup. A new one is built on every showRecordPopup call, and the popup view fields
	 * below are rebound to its views each time.
	 */
	private PopupWindow popupWindow;
	/**
	 * Plays the local take named by Mp3name. It is null when no local playback exists and is set
	 * back to null after each release.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView recordPopupImg;
	private Chronometer recordPopupChronometer;
	/**
	 * Non-null from the moment a take starts until recordingCode stops it, pause included. Several
	 * checks use null to mean no take is in progress.
	 */
	private MP3Recorder recorder;
	private TextView startTxt;
	private TextView pauseTxt;
	
	private TextView fileNameTxt;
	private TextView filePlayTxt;
	private TextView fileDeleteTxt;
	private TextView studentNameTxt;
	private LinearLayout fileLayout;
	private String prePersion = "";
	/**
	 * Starts true and becomes false only when a permission result reports a denial, so the record
	 * button is enabled before any answer arrives.
	 */
	private boolean isPermission = true;
	/**
	 * Streaming player for the progress popup. It is replaced each time a row opens that popup,
	 * and the popup's play button and SeekBarChangeEvent act on whichever instance is current.
	 */
	private Player playerSeebar;
	/**
	 * Progress popup for streaming a student recording or a reply. onDestroy closes it if it is
	 * still showing.
	 */
	private PopupWindow Dialog;
	/**
	 * File name of the current take inside the audio folder on external storage. recordingCode
	 * sets it and deleteRecord, the re-record path and the recorder error path set it back to "".
	 */
	private String Mp3name;
	public ImageView ly_iv;
	private SeekBar music_progress;
	private Button play_popup_playing;
	private TextView play_time_left;
	private TextView play_time_right;
	private ImageView indicatorImageView;
	private Animation indicatorAnimation;
	/**
	 * personId of the student being replied to. The row's reply button sets it, and uploadFile
	 * sends it.
	 */
	private String studentId;
	/**
	 * Id of the submission being replied to. It is set together with studentId and sent as
	 * disposeid on upload.
	 */
	private String disposetId;
	/**
	 * Seconds derived from the chronometer when a take stops, for example a reading of 01:05 gives
	 * 65.
	 */
	private long fileLength;  //将要上传的音频文件的时长
	
	/**
	 * Receives the recorder's messages on the main thread, because recordingCode hands this
	 * handler to MP3Recorder.
	 */
	private Handler handler = new Handler(){

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// The level arrives in msg.obj. It is turned into a string and parsed as a double,
				// and the cast truncates it, so 47.8 becomes 47 and recordImg picks frame 05.
				recordImg((int)Double.parseDouble(msg.obj + ""));
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
				break;
			// Codes -8 and -3 are handled alike. An alert is shown and the popup goes back to its
			// idle look.
			case -8:
			case -3:
				AlertDialog.Builder builder=new AlertDialog.Builder(TeaCheckHomeworkInClassDetail.this);
				builder.setTitle("录音权限被禁止,请打开后再录音!!")
				.setIcon(R.mipmap.indicator_input_error);
				builder.setCancelable(false);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				Drawable start = getResources().getDrawable(R.mipmap.able);
				start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
				startTxt.setCompoundDrawables(start, null, null, null);
				startTxt.setText("开始录音");
				recordPopupChronometer.setVisibility(View.GONE);
				recordPopupChronometer.stop();
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				pauseTxt.setVisibility(View.INVISIBLE);
				fileLayout.setVisibility(View.INVISIBLE);
				uploadBtn.setVisibility(View.INVISIBLE);
				// The recorder is stopped and dropped so the next start tap builds a new one. Only
				// the name is cleared here and no file row is shown.
				recorder.stop();
				recorder=null;
				Mp3name="";
				break;
			default:
				break;
			}
		};
	};
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init must run before requestData, because init sets context and requestData reads the
		// shared preferences through it.
		setContentView(R.layout.work_detail);
		
		workid = getIntent().getStringExtra("workid");
		// Kept as a string and only displayed, so a missing extra shows the word null in the
		// heading.
		finishNum = getIntent().getStringExtra("finishNum");
		init();
		requestData();
		initClick();
	}

	private void initClick() {
		
		left_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Long press offers deletion. The choices depend on whether the submission already has a
		// teacher reply.
		detail_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			/**
			 * ListView 的长点击事件，长按可删除录音 
			 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The Student comes from the adapter, so it is the same object held in dataList.
				// Changes made to it by deleteWork or deleteReply show up after
				// notifyDataSetChanged.
				final Student student = (Student)parent.getAdapter().getItem(position);
				final String id2 = student.getId();
				
				//如果不存在回复录音
				if (TextUtils.isEmpty(student.getFileReplyUrl())) {
					// A null or "0" id means there is nothing to delete on the server, so the
					// press is consumed and nothing is shown.
					if(null != id2 && !"0".equals(id2)){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("操作");
						builder.setMessage("是否删除录音");
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								deleteWork(id2,student);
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
				}else {
					// When a reply exists both deletions are offered. Index 0 goes to deleteWork
					// and index 1 to deleteReply, matching the order of items.
					final CharSequence[] items = {"删除学生录音", "删除回复录音"};
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("操作");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								dialog.dismiss();
								deleteWork(id2,student);
								break;
							case 1:
								dialog.dismiss();
								deleteReply(id2,student);
								break;
							default:
								break;
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					
				}
				// Returning true consumes the long press, so the item click that opens the praise
				// list does not fire as well.
				return true;
			}
		});
		one_key_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isOnekeyPriase) {
					Toast.makeText(getApplicationContext(), "已点过赞", Toast.LENGTH_SHORT).show();	
				}else {
					// The button is disabled while the request is out, so a second tap cannot send
					// the batch praise again. It is re-enabled when the request finishes, and code
					// "01" also sets isOnekeyPriase so later taps just show a toast.
					one_key_praise.setClickable(false);
					oneKeyPriase();
				}
			}
		});
		
		// A tap opens the list of people who praised the submission, but only for rows with a real
		// id. The id is passed under the key disposeid.
		detail_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Student s0 = (Student)parent.getAdapter().getItem(position);
				String id2 = s0.getId();
				if (null !=id2 && !"0".equals(id2)) {
					Intent it = new Intent(TeaCheckHomeworkInClassDetail.this, PraiseMembersListActivity.class);
					it.putExtra("disposeid", id2);
					startActivity(it);
				}
				
			}
		});
		
	}

	private void init() {
		// Binds only the views of the activity layout. The recording popup's views are bound later
		// in showRecordPopup.
		detail_teacher_name = (TextView) findViewById(R.id.detail_teacher_name);
		radio_fanyin_layout = (LinearLayout) findViewById(R.id.radio_fanyin_layout);
		left_back = (ImageView) findViewById(R.id.left_back);
		title = (TextView) findViewById(R.id.work_title_tv);
		title1 = (TextView) findViewById(R.id.title1_tv);
		title2 = (TextView) findViewById(R.id.title2_tv);
		player = PlayerManage.getInstance(null);
		left_title = (TextView) findViewById(R.id.left_title_tv);
		left_title1 = (TextView) findViewById(R.id.left_title_tv1);
		left_title2 = (TextView) findViewById(R.id.left_title_tv2);
		// context is this activity. Dialog builders use it, so they get an activity window.
		context = this;
		
		right_title = (TextView) findViewById(R.id.right_title_tv);
		right_title1 = (TextView) findViewById(R.id.right_title_tv1);
		right_title2 = (TextView) findViewById(R.id.right_title_tv2);
		
		
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		one_key_praise = (TextView) findViewById(R.id.one_key_praise);
		
	}

	/**
	 * Writes the loaded header values into the views. requestData calls it after every response,
	 * success or not, so after a failed first load these fields are still null.
	 */
	private void initData() {
		title.setText("课内作业");
		title2.setText("学生作业(" + finishNum + ")");
		right_title.setText(worksm);
		
		left_title1.setText("班     级:");
		right_title1.setText(className);
		
		detail_teacher_name.setText(teacherName);
		
		
		right_title2.setText(deploytime);
	}
	
	private void deleteReply(String id,final Student student) {
		// Plain GET carrying the submission id as the disposeid query parameter.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?delReadReply";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("disposeid", id);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String flag = json.getString("code");
					// On "01" only the local Student is changed: clearing the reply url and length
					// makes getView show the reply button again instead of reply playback.
					if ("01".equals(flag)) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						student.setFileReplyUrl("");
						student.setFileReplyLength("");
						adapter.notifyDataSetChanged();
					}else {
						// Other codes are turned into a string resource named "c" plus the code.
						// For example "12" looks up R.string.c12, and R.string.c00 is used when
						// getIdentifier finds none and returns 0.
						int identifier = getResources().getIdentifier("c" + flag, "string", getPackageName());
						Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onFinished() {
				
			}
		});
		
	}
	
	/**
	 * The permission is requested whenever it is missing, after a short explanation when a
	 * rationale is due. The result arrives in onRequestPermissionsResult under request code 10.
	 */
	private void checkRuntimePermission() {
		//录音权限检查
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				Toast.makeText(getApplicationContext(), "未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
			}
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        }else {
			// With the permission already held, the flag is set at once. Otherwise it keeps its
			// earlier value until onRequestPermissionsResult runs.
			isPermission = true;
		}
	}
	
	private void requestData() {
		// The dialog can be cancelled with back but not by touching outside. It is dismissed both
		// in onSuccess and in onFinished, which follows every outcome.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?searchDetailNew";
		RequestParams params = new RequestParams(url);
		// The signed-in user's id comes from shared preferences, with "" when none is stored.
		String id = CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("workid", workid);
		// The request is a POST, but both values go on the query string.
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				programDialog.dismiss();
				System.out.println("教师端----课内----" + result);
				try {
					JSONObject json = new JSONObject(result);
					String flag = json.getString("code");
					if ("01".equals(flag)) {
						// Each getString and getJSONArray throws JSONException when a key is
						// missing. The broad catch below turns any such gap into a single
						// load-failed toast.
						className = json.getJSONObject("content").getString("classname");
						deploytime = json.getJSONObject("content").getString("deploytime");
						teacherName = json.getJSONObject("content").getString("teacherName");
						worksm = json.getJSONObject("content").getString("work");
						JSONArray examples = json.getJSONObject("content").getJSONArray("examples");
						JSONArray students = json.getJSONObject("content").getJSONArray("students");
						
						// Earlier example rows are removed first, so reloading after a praise or
						// an upload does not stack duplicates.
						if (radio_fanyin_layout.getChildCount() > 0) {
							radio_fanyin_layout.removeAllViews();
						}
						// One inflated row per example. Its play image carries the example's
						// relative url as its tag, which onClick later passes to play.
						for(int i = 0; i < examples.length() ; i++) {
							jsonDecs = examples.getJSONObject(i);
							decs = jsonDecs.getString("decs");
							View view = LayoutInflater.from(TeaCheckHomeworkInClassDetail.this).inflate(R.layout.fanyin_merge, null);
							android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(params2);
							TextView tv1 = (TextView) view.findViewById(R.id.right_title_text1);
							TextView tv3 = (TextView) view.findViewById(R.id.fy_time);
							tv1.setText(decs);
							
							//录音时长
							tv3.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
							
							ImageView fy_text = (ImageView) view.findViewById(R.id.fy_text);
							fy_text.setOnClickListener(TeaCheckHomeworkInClassDetail.this);
							fy_text.setTag(jsonDecs.getString("url"));
							// The image is made visible only for a non-empty url. Otherwise it
							// keeps the visibility set in the layout.
							if (!"".equals(jsonDecs.getString("url"))) {
								fy_text.setVisibility(View.VISIBLE);
							}
							
							radio_fanyin_layout.addView(view);
							
						}
						
						int len = students.length();
						if (null != dataList) {
							// dataList is cleared in place rather than replaced, because MyAdapter
							// reads this same list.
							dataList.clear();
						}
						for (int j= 0; j < len ; j++) {
							JSONObject jsonStu = students.getJSONObject(j);
							Student stu = new Student();
							stu.setName(jsonStu.getString("name"));
							stu.setId(jsonStu.getString("id"));
							stu.setUp(jsonStu.getString("up"));
							stu.setUrl(jsonStu.getString("url"));
							
							//回复录音也传入实体bean
							stu.setFileReplyLength(jsonStu.getString("fileReplyLength"));
							stu.setFileReplyUrl(jsonStu.getString("fileReplyUrl"));
							// Every student's score is set to "0", so getView's grade branch
							// always leaves the score text blank for data loaded here.
							stu.setScore("0");
							stu.setPersonId(jsonStu.getString("personId"));
							stu.setFlag(jsonStu.getString("flag"));
							stu.setFileLength(jsonStu.getString("fileLength"));
							dataList.add(stu);
						}
						
						// The adapter is created and attached once. Later loads only notify it of
						// the refilled list.
						if (adapter == null) {
							adapter = new MyAdapter();
							detail_listview.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}
					}else {
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				
				// initData runs even after the failure toast, so the header is always rewritten
				// once a response has been handled.
				initData();
			}
			
			@Override
			public void onFinished() {
				programDialog.dismiss();
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled(CancelledException arg0) {
			}
		});
	}

	//弹出录音窗口
	@SuppressLint("InflateParams")
	public void showRecordPopup(String name){
		// The permission request does not block. The popup opens at once, and isPermission decides
		// on the next start tap whether recording is allowed.
		checkRuntimePermission();
		// A fresh popup view is built each time, and all popup view fields are rebound to it. The
		// handler and recordingCode therefore work on the newest popup.
		View view = LayoutInflater.from(context).inflate(R.layout.record_popup, null);

		startTxt = (TextView) view.findViewById(R.id.record_popup_start_txt);
		startTxt.setOnClickListener(this);
		pauseTxt = (TextView) view.findViewById(R.id.record_popup_pause);
		pauseTxt.setOnClickListener(this);
		recordPopupChronometer = (Chronometer) view.findViewById(R.id.record_popup_chronometer);
		recordPopupImg = (ImageView) view.findViewById(R.id.record_popup_img);
		
		fileLayout = (LinearLayout) view.findViewById(R.id.record_popup_file_layout);
		fileNameTxt = (TextView) view.findViewById(R.id.record_popup_file_name);
		filePlayTxt = (TextView) view.findViewById(R.id.record_popup_file_play_txt);
		filePlayTxt.setOnClickListener(this);
		fileDeleteTxt = (TextView) view.findViewById(R.id.record_popup_delete_txt);
		fileDeleteTxt.setOnClickListener(this);
		uploadBtn = (Button) view.findViewById(R.id.record_popup_upload_btn);
		uploadBtn.setOnClickListener(this);

		studentNameTxt = (TextView) view.findViewById(R.id.record_popup_student_name_txt);
		// The row passes the student's name, taken from the reply button's tag, for the popup
		// heading.
		studentNameTxt.setText("回复" + name);
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// On close: a running take is first stopped through recordingCode and its file deleted.
		// Local playback that is still playing is paused through playAudio, and the take is kept.
		// In every other case the take is deleted.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (recorder != null && recorder.isRecording()) {
					recordingCode();
					deleteRecord();
				}else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playAudio();
                }else {
					deleteRecord();
				}
			}
		});
		popupWindow.setFocusable(true);
		// A background drawable is set together with outside-touchable and focusable, so a touch
		// outside or the back key closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(title2, Gravity.CENTER, 5, 0);
	}
	
	/**
	 * This picks one of 14 level images, from frame 01 below 20 up to frame 14 from 100 on.
	 */
	private void recordImg(int decibel){
		// A level of 57 fails the first six tests and lands on frame 07. The >= lower bound in
		// each test repeats what the earlier else already ruled out.
		if (decibel < 20) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_01);
		}else if (decibel >= 20 && decibel < 30) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_02);
		}else if (decibel >= 30 && decibel < 40) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_03);
		}else if (decibel >= 40 && decibel < 45) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_04);
		}else if (decibel >= 45 && decibel < 50) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_05);
		}else if (decibel >= 50 && decibel < 55) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_06);
		}else if (decibel >= 55 && decibel < 60) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_07);
		}else if (decibel >= 60 && decibel < 65) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_08);
		}else if (decibel >= 65 && decibel < 70) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_09);
		}else if (decibel >= 70 && decibel < 75) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_10);
		}else if (decibel >= 75 && decibel < 80) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_11);
		}else if (decibel >= 80 && decibel < 90) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_12);
		}else if (decibel >= 90 && decibel < 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_13);
		}else if (decibel >= 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_14);
		}
	}
	
	/**
	 * Toggles playback of the local take. It is only reached while the file row is visible, or
	 * from the popup's dismiss listener while the take is playing.
	 */
	private void playAudio(){
		try {
			String file = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
			File file2 = new File(file);
			// If the file is missing, only a toast is shown. The player and the icon stay as they
			// were.
			if(!file2.exists()){
				Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// First play creates the player and prepares it synchronously, which suits a local
			// file. Its completion listener releases it and sets it to null, so the next tap
			// starts over here.
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file2.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						Drawable play = getResources().getDrawable(R.mipmap.play_img);
						play.setBounds(0, 0, play.getMinimumWidth(), play.getMinimumHeight());
						filePlayTxt.setCompoundDrawables(play, null, null, null);
					}
				});
			}else{
				// A playing take is paused. A paused or finished one is reset and prepared again,
				// so the next tap plays from the start rather than resuming.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}else{
					mediaPlayer.reset();
					mediaPlayer.setDataSource(file2.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			}
			// The icon follows the player's state after the branch above: the stop image while
			// playing and the play image otherwise.
			Drawable play = getResources().getDrawable(mediaPlayer.isPlaying() ? R.mipmap.stop_img : R.mipmap.play_img);
			play.setBounds(0, 0, play.getMinimumWidth(), play.getMinimumHeight());
			filePlayTxt.setCompoundDrawables(play, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//开始或结束录音
	private void recordingCode(){
		try {
			if (recorder == null) {
				String path = Environment.getExternalStorageDirectory() + "/audio";
				File file = new File(path);
				
				// The audio folder is created on first use. mkdirs also creates any missing parent
				// folders.
				if (!file.exists()) {
					file.mkdirs();
				}
				// Each take gets a random UUID with its dashes removed, 32 hex characters, plus
				// .mp3, so takes never overwrite one another.
				Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
				File file2 = new File(path + "/" + Mp3name);
				try {
					//生成相应的文件
					file2.createNewFile();
				} catch (Exception e) {
					// If the file cannot be created, the name is cleared and the method returns
					// before a recorder exists, so the popup stays idle.
					Mp3name = "";
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "未获得文件访问权限,无法录音", Toast.LENGTH_SHORT).show();
					return;
				}
				file2.setWritable(true);
				recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name,16000);
				
				// The recorder posts its level and error messages to the handler above, which
				// updates the level image or resets the popup.
				recorder.setHandle(handler);
				recorder.start();
				
				pauseTxt.setVisibility(View.VISIBLE);
				recordPopupImg.setVisibility(View.VISIBLE);
				recordPopupChronometer.setVisibility(View.VISIBLE);
				// The base is set to now so the chronometer counts from 00:00 for this take.
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				recordPopupChronometer.start();
				
				startTxt.setText("结束录音");
				Drawable stop = getResources().getDrawable(R.mipmap.enable);
				stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
				startTxt.setCompoundDrawables(stop, null, null, null);
			}else {
				// Stop branch. The controls go back to their idle look before the length of the
				// take is read.
				pauseTxt.setVisibility(View.INVISIBLE);
				pauseTxt.setText("暂停");
				Drawable start = getResources().getDrawable(R.mipmap.able);
				start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
				startTxt.setCompoundDrawables(start, null, null, null);
				startTxt.setText("开始录音");
				recordPopupImg.setVisibility(View.INVISIBLE);

				recordPopupChronometer.setVisibility(View.INVISIBLE);
				recordPopupChronometer.stop();
				
				// The elapsed time is read from the chronometer's text, which is in
				// minutes:seconds form. For example "01:05" splits into 1 and 5.
				String timeStr = recordPopupChronometer.getText().toString();
				String[] split = timeStr.split(":");
				
				// The base is reset only after the text has been read, so the reading above is the
				// length of the take.
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				long minute = Long.valueOf(split[0]);
				long second =Long.valueOf(split[1]);
				// Readings from 00:00 to 00:02 are rejected. The recorder is stopped and the take
				// deleted as the delete button does, and no file row or upload button appears.
				if (minute == 0 && second <= 2) {
					recorder.stop();
					recorder = null;
					deleteRecord();
					Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒",Toast.LENGTH_SHORT).show();
				}else{
					// With the reading 01:05, fileLength becomes 1 * 60 + 5 = 65 seconds, which
					// uploadFile sends.
					fileLength = minute * 60 + second;
					uploadBtn.setVisibility(View.VISIBLE);
					fileLayout.setVisibility(View.VISIBLE);
					recorder.stop();
					recorder=null;
					
					fileNameTxt.setText(Mp3name);
					// The label is built from the same numbers, so 01:05 shows as 1'5" with the
					// seconds not padded.
					filePlayTxt.setText(String.valueOf(minute + "'" + second + "\"" ));
				}
			}
		} catch (Exception e) {
			CommonUtil.sendExceptionToFir(getApplicationContext(), e);
			e.printStackTrace();
		}
	}
	
	private void oneKeyPriase() {
		// The batch request carries the work id and the teacher's id from shared preferences as
		// query parameters on a GET.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a?doBatchUpvote";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("workid", workid);
		String id = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
		params.addQueryStringParameter("personId", id);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					String flag = json.getString("code");
					if ("01".equals(flag)) {
						isOnekeyPriase = true;
						one_key_praise.setClickable(true);
						Toast.makeText(getApplicationContext(), "一键点赞成功", Toast.LENGTH_SHORT).show();
						// The list is reloaded after a batch praise, so every row's count and
						// praise state come from the server rather than being changed locally.
						requestData();
					}else {
						Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					Toast.makeText(getApplicationContext(), "服务器返回错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the button is re-enabled
				// whatever the outcome.
				one_key_praise.setClickable(true);
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
		});
	}
	
	private void deleteWork(String id,final Student stu) {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a?deleteMyRecordInfo";
		RequestParams params = new RequestParams(url);
		// Unlike deleteReply, the submission id goes in a POST body, under the name id.
		params.addBodyParameter("id", id);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					String code = json.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						// Clearing the url makes getView hide the row's playback, praise and reply
						// controls, because each of them depends on a non-empty url.
						stu.setUrl("");
						adapter.notifyDataSetChanged();
					}else {
						int identifier = getResources().getIdentifier("c" + code, "string", getPackageName());
						Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFinished() {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
		});
	}
	
	//1.开始录音
	private void startRecord() {
		// Confirmation is only needed when an earlier take exists and nothing is being recorded.
		// While recording, the else branch below stops the take.
		if(Mp3name != null && !"".equals(Mp3name) && recorder == null){
			File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
			if(file.exists()){
				AlertDialog.Builder builder = new AlertDialog.Builder(TeaCheckHomeworkInClassDetail.this).setTitle("操作").setMessage("你确认要重新录音？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(mediaPlayer != null && mediaPlayer.isPlaying()){
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								fileLayout.setVisibility(View.GONE);
								uploadBtn.setVisibility(View.INVISIBLE);
								new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
								Mp3name = "";
								recordingCode();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}else{
				recordingCode();
			}
		}else{
			recordingCode();
		}
	}
	
	//2.暂停录音
	private void pauseRecord() {		
		// Pause and resume apply only while a take is running. At any other time the tap does
		// nothing.
		if (null == recorder || !recorder.isRecording()) {
			return;
		}
		if (recorder.isPaus()) {
			pauseTxt.setText("暂停");
			// While paused the chronometer is stopped, so its text is frozen at the length
			// recorded so far.
			String timeStr = recordPopupChronometer.getText().toString();
			String[] split = timeStr.split(":");
			long minute = Long.valueOf(split[0]);
			long second =Long.valueOf(split[1]);
			// The base is moved back by that length so counting continues from it. For example a
			// frozen "00:07" at an elapsedRealtime of 100000 ms gives a base of 93000.
			long time = SystemClock.elapsedRealtime() - (minute * 60 + second) * 1000 ;
			recordPopupChronometer.setBase(time);
			// The colours are ARGB values: blue-ish while recording, red while paused.
			recordPopupChronometer.setTextColor(0xff0066ff);
			recordPopupChronometer.start();
			recorder.restore();
		}else {
			pauseTxt.setText("继续");
			recordPopupChronometer.setTextColor(0xffff0000);
			recordPopupChronometer.stop();
			recorder.pause();
		}
	}
	
	//3.删除录音文件
	private void deleteRecord() {
		
		// Only a player that is still playing is released here. A paused player is left as it is.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		fileLayout.setVisibility(View.INVISIBLE);
		uploadBtn.setVisibility(View.INVISIBLE);
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
		// The file is removed only if it exists, and then the name is cleared so startRecord sees
		// no earlier take.
		if(file.exists()){
			file.delete();
		}
		Mp3name = "";
	}
	

	//4.上传文件
	private void uploadFile() {
		// The upload dialog can be cancelled with back. onFinished dismisses it after every
		// outcome.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ReadReplyAction.a";
		// The file is the current take. Its length and the two ids come from shared fields set by
		// recordingCode and by the row's reply button.
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);

		RequestParams params = new RequestParams(url);
		// Multipart is required so that the file body parameter is sent as an uploaded file along
		// with the text fields.
		params.setMultipart(true);
		String personTeaId = CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
		params.addBodyParameter("personTeaId", personTeaId);  //老师身份标识
		params.addBodyParameter("workid", workid);  //作业ID
		params.addBodyParameter("disposeid", disposetId);
		params.addBodyParameter("personId", studentId);   //学生的personId
		params.addBodyParameter("file", file);
		params.addBodyParameter("fileLength", fileLength + "");  //录音文件时长
		
		x.http().post(params, new ProgressCallback<String>() {
			@Override
			public void onSuccess(String arg0) {
				System.out.println("uploadFile==-------" + arg0);
				try {
					JSONObject json = new JSONObject(arg0);
					String code = json.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
						// Reloading makes the row switch from its reply button to its reply
						// playback button once the server holds the reply.
						requestData();
						// Dismissing the popup here runs its dismiss listener. Recording has already
						// stopped and local playback was released before upload, so that listener takes
						// the deleteRecord path and the local mp3 is removed. On failure the popup stays
						// open so the reply can be uploaded again.
						if(popupWindow != null){
							popupWindow.dismiss();
						}
					}else {
						// Error codes map to string resources the same way as in deleteReply, with
						// R.string.c00 as the fallback.
						int identifier = getResources().getIdentifier("c" + code, "string", getPackageName());
						Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinished() {
				programDialog.dismiss();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
			@Override
			public void onLoading(long arg0, long arg1, boolean arg2) {
			}
			@Override
			public void onStarted() {
			}
			@Override
			public void onWaiting() {
			}
		});
	}

	/**
	 * A single click handler for the recording popup's buttons and the example play images. Each
	 * case is chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_popup_start_txt:
			// isPermission can still be true if the permission answer has not arrived yet.
			if (isPermission) {
				startRecord();
			}else {
				Toast.makeText(getApplicationContext(), "未获得录音权限,无法录音", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.record_popup_pause:
			pauseRecord();
			break;
		case R.id.record_popup_delete_txt:
			deleteRecord();
			break;
		case R.id.record_popup_upload_btn:
			// Playing local audio is stopped and released before the upload starts.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			uploadFile();
			break;
		case R.id.record_popup_file_play_txt:
			playAudio();
			break;
		case R.id.fy_text:
			// The tag holds the example's relative url, set in requestData. String concatenation
			// turns it into a String.
			play(v.getTag() + "", v);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Player for the example recordings. It is null when idle, and fy_text is the play image it
	 * currently belongs to.
	 */
	private MediaPlayer playerM;
	private ImageView fy_text;

	/**
	 * Toggles example playback. The view decides whether the tap is on the same example or on a
	 * different one.
	 */
	protected void play(final String path, View view) {
		try {
			// No player yet: a new one is created, bound to this image, and prepared from the file
			// server url while a buffering dialog is shown.
			if (null == playerM) {
				playerM = new MediaPlayer();
				fy_text = (ImageView) view;
				playerM.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				final ProgressDialog programDialog = new ProgressDialog(this);
				programDialog.setMessage("正在缓冲中……");
				programDialog.setCanceledOnTouchOutside(false);
				programDialog.setCancelable(true);
				programDialog.show();
				
				final String url = CommonUrl.getStudyFileUrl(getApplicationContext()) + path;
				
				// setDataSource runs on a worker thread and prepareAsync returns at once.
				// onPrepared later dismisses the dialog and starts playback.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							playerM.setDataSource(url);
							playerM.prepareAsync();  //准备开始，但需要缓冲，所以异步，
						} catch (Exception e) {
							// If setting the source fails, only the dialog is closed. playerM
							// stays non-null and unprepared, so later taps go to the else branch.
							programDialog.dismiss();
							e.printStackTrace();
						}
					}
				}).start();
				
				playerM.setOnCompletionListener(new MyBlackCompletionListener());
				playerM.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						programDialog.dismiss();
						fy_text.setImageResource(R.mipmap.stop_img);
						arg0.start();
					}
				});
				
			} else {
				// Playing: a tap on a different example resets the old icon, releases the player
				// and calls play again. Since playerM is then null, that call takes the create
				// path, so it nests only one level.
				if (playerM.isPlaying()) {
					if (view!=fy_text) {
						fy_text.setImageResource(R.mipmap.play_img);
						((ImageView)view).setImageResource(R.mipmap.stop_img);
						playerM.stop();
						playerM.release();
						playerM=null;
						play(path, view);
					}else {
						// A tap on the same example pauses it and shows the play icon.
						playerM.pause();
						fy_text.setImageResource(R.mipmap.play_img);
					}
				}else {
					// Not playing, which covers paused or still preparing: a different example is
					// switched to in the same way, and the same example resumes.
					if (view!=fy_text) {
						((ImageView)view).setImageResource(R.mipmap.stop_img);
						playerM.stop();
						playerM.release();
						playerM=null;
						play(path, view);
					}else {
						playerM.start();
						fy_text.setImageResource(R.mipmap.stop_img);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * When an example ends, its player is released and set to null, and its icon reset, so the
	 * next tap on any example creates a new player.
	 */
	class MyBlackCompletionListener implements OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			playerM.stop();
			playerM.release();
			playerM=null;
			fy_text.setImageResource(R.mipmap.play_img);
		}
	}
	/**
	 * Builds one row per Student in dataList. Click listeners inside each row change both the
	 * Student and the activity's shared player and popup fields.
	 */
	public class MyAdapter extends BaseAdapter{
		private ViewHolder prevh;
		protected Intent intent;

		@Override
		public int getCount() {
			// A null list counts as empty.
			return null == dataList ? 0 : dataList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The id is just the position. The long-click and item-click handlers read the Student
			// through getItem instead.
			return position;
		}
		
		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			final int position = p;
			final Student stu = dataList.get(position);
			ViewHolder holder = null;
			// Each call inflates a new row and a new holder. Because convertView is never reused,
			// each row's listeners always capture that row's own Student.
			holder = new ViewHolder();
			View view = LayoutInflater.from(TeaCheckHomeworkInClassDetail.this).inflate(R.layout.work_details_item, null);
			
			holder.persion = position + "";
			holder.name_tv = (TextView)view.findViewById(R.id.name_tv);
			
			holder.ly_layout = (LinearLayout) view.findViewById(R.id.ly_layout);
			holder.ly_tv = (TextView)view.findViewById(R.id.ly_tv);
			holder.up_tv = (TextView)view.findViewById(R.id.up_tv);
			holder.up_iv = (TextView)view.findViewById(R.id.up_iv);
			holder.detail_reply = (TextView) view.findViewById(R.id.detail_reply);
			// The reply button carries the student's name, which becomes the recording popup's
			// heading.
			holder.detail_reply.setTag(stu.getName());
			holder.detail_reply_play = (TextView) view.findViewById(R.id.detail_reply_play);
			holder.detail_score = (TextView) view.findViewById(R.id.detail_score);
			// The holder is stored as the tag of up_iv, ly_iv and ly_pause, so their click code
			// can reach the other views of the same row.
			holder.up_iv.setTag(holder);
			holder.ly_iv = (ImageView)view.findViewById(R.id.ly_iv);
			holder.ly_iv.setTag(holder);
			holder.ly_pause = (TextView)view.findViewById(R.id.ly_pause);
			holder.ly_pause.setTag(holder);
			holder.ly_play_layout = (LinearLayout) view.findViewById(R.id.ly_play_layout);
			
			holder.up_layout = (LinearLayout) view.findViewById(R.id.up_layout);
			view.setTag(holder);
			final ViewHolder vh = holder;
			
			holder.name_tv.setText(stu.getName());
			
			// A score is shown as a grade only when it is non-empty and not "0". For example "85"
			// is parsed and passed to CommonUtil.scoreToGrade.
			if (null != stu.getScore() && !"".equals(stu.getScore()) && !"0".equals(stu.getScore())) {
				int parseInt = Integer.parseInt(stu.getScore());
				String scoreToGrade = CommonUtil.scoreToGrade(parseInt);
				holder.detail_score.setText(scoreToGrade);
			}else {
				holder.detail_score.setText("");
			}
			
			// With no student recording, the playback, praise and both reply controls are all
			// hidden.
			if (TextUtils.isEmpty(stu.getUrl())) {  //如果该学生没有录音
				holder.ly_play_layout.setVisibility(View.GONE);
				holder.up_layout.setVisibility(View.GONE);
				
				holder.detail_reply_play.setVisibility(View.GONE);
				holder.detail_reply.setVisibility(View.GONE);
			}else {
				
				/**
				 * 老师回复按钮
				 * 1. 如果老师录音不存在，则显示老师回复按钮
				 * 2. 如果老师录音存在，则显示老师回复播放按钮
				 */
				if (TextUtils.isEmpty(stu.getFileReplyUrl())) {
					holder.detail_reply_play.setVisibility(View.GONE);
					holder.detail_reply.setVisibility(View.VISIBLE);
				}else {
					holder.detail_reply_play.setVisibility(View.VISIBLE);
					holder.detail_reply.setVisibility(View.GONE);
				}
				
				holder.ly_play_layout.setVisibility(View.VISIBLE);
				holder.up_layout.setVisibility(View.VISIBLE);
				// A flag of "0" shows the good2 image and anything else shows good1. doPraise
				// stores "1" after code "01" and "0" after code "34".
				if (stu.getFlag().equals("0")){
					holder.up_iv.setBackgroundResource(R.mipmap.good2);
				}else {
					holder.up_iv.setBackgroundResource(R.mipmap.good1);
				}
				holder.up_tv.setText(stu.getUp());
				
				/**
				 * 录音时长转换
				 */
				if (!"".equals(stu.getFileLength()) && !"0".equals(stu.getFileLength())) {
					int length = Integer.parseInt(stu.getFileLength());
					int m = length / 60;
					int s = length % 60;
					String fileLengthStr = s < 10 ? "0" + s : s + "";
					holder.ly_tv.setText(m + "'" + fileLengthStr + "\"");
				}else {
					holder.ly_tv.setText(stu.getFileLength());
				}
			}
			
			// The ids are stored before the popup opens because uploadFile reads them from the
			// shared fields, not from the row.
			holder.detail_reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//参数传过去
					disposetId = stu.getId();
					studentId = stu.getPersonId();
					
					System.out.println("教师回复录音------" + disposetId + "---studentId--" + studentId);
					showRecordPopup(v.getTag() + "");
				}
			});
			
			// Opens the progress popup and streams the teacher's reply for this row.
			holder.detail_reply_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View playView = inflater.inflate(R.layout.play_online_popup, null);
					
					music_progress = (SeekBar) playView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) playView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) playView.findViewById(R.id.play_time_left);
					play_time_right = (TextView) playView.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) playView.findViewById(R.id.loading);
		            // The rotation lasts 500 ms. The interpolator rounds down to tenths, so the
		            // indicator moves in 10 steps. For example an input of 0.37 gives floor(3.7) /
		            // 10 = 0.3.
		            indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
		            indicatorAnimation.setDuration(500);
		            indicatorAnimation.setInterpolator(new Interpolator() {
		                private final int frameCount = 10;

		                @Override
		                public float getInterpolation(float input) {
		                    return (float)Math.floor(input * frameCount) / frameCount;
		                }
		            });
		            indicatorImageView.startAnimation(indicatorAnimation);
					
					play_popup_playing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup's button toggles the current Player and shows the icon of
							// the action it will perform next.
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							}else {
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(playView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					// The popup is sized as 300 by 170 density-independent units. With a density
					// of 2.0 that comes to 600 by 340 pixels.
					float density = getDisplayDensity();
					int width = (int) (density * 300);
					Dialog.setWidth(width);
					int height2 = (int) (density * 170);
					Dialog.setHeight(height2);
					// Closing the popup stops the streaming player, which happens on outside
					// touch, back, or onDestroy.
					Dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							playerSeebar.stop();
						}
					});
					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					// The file server base plus the stored relative reply path make up the stream
					// url.
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + stu.getFileReplyUrl();
					// The Player is built after the popup is shown and receives its views. playUrl
					// then runs on a worker thread so buffering does not block the UI.
					playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
					new Thread(new Runnable() {
						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});
			
			// Pause pauses the shared PlayerManage player and swaps the row back to its play
			// image. It does not touch the popup's playerSeebar.
			holder.ly_pause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					player.pause();
					((ViewHolder)v.getTag()).ly_iv.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
				}
			});
			
			// Play swaps the row to its pause control and opens the same progress popup as reply
			// playback, but streams the student's own recording.
			holder.ly_iv.setOnClickListener(new OnClickListener() {
				@SuppressLint("CommitPrefEdits")
				@Override
				public void onClick(final View v) {
					vh.ly_pause.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View playView = inflater.inflate(R.layout.play_online_popup, null);
					
					music_progress = (SeekBar) playView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) playView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) playView.findViewById(R.id.play_time_left);
					play_time_right = (TextView) playView.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) playView.findViewById(R.id.loading);
		            indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
		            indicatorAnimation.setDuration(500);
		            indicatorAnimation.setInterpolator(new Interpolator() {
		                private final int frameCount = 10;

		                @Override
		                public float getInterpolation(float input) {
		                    return (float)Math.floor(input * frameCount) / frameCount;
		                }
		            });
		            indicatorImageView.startAnimation(indicatorAnimation);
					
					play_popup_playing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							}else {
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(playView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					float density = getDisplayDensity();
					int width = (int) (density * 300);
					Dialog.setWidth(width);
					int height2 = (int) (density * 170);
					Dialog.setHeight(height2);
					// Closing this popup also restores the row's play image and hides its pause
					// control, besides stopping the stream.
					Dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							vh.ly_pause.setVisibility(View.GONE);
							v.setVisibility(View.VISIBLE);
							playerSeebar.stop();
						}
					});
					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					// The stream url uses the student's recording path rather than the reply path.
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + stu.getUrl();
					playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
					new Thread(new Runnable() {
						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});
			
			holder.up_iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The praise view is disabled while the request is out. It becomes clickable
					// again once the response or a failure arrives.
					v.setClickable(false);
					doPraise(v);
				}
				
				// The teacher's id and the submission id are posted. The server's code says
				// whether the praise was added or removed.
				private void doPraise(final View v) {
					String id = stu.getId();
					String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?doPraise";
					RequestParams params = new RequestParams(url);
					params.addBodyParameter("id", CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
					params.addBodyParameter("disposeid", id);
					x.http().post(params, new CommonCallback<String>() {
						@Override
						public void onSuccess(String arg0) {
							// The tag on up_iv is this row's holder, so the callback can update
							// the count text on the same row.
							ViewHolder h = (ViewHolder) v.getTag();
							try { 
								JSONObject json = new JSONObject(arg0);
								v.setClickable(true);
								String codes = json.getString("code");
								
								// Code "01" adds one, for example "4" becomes "5", and code "34"
								// takes one away. Both change the Student as well, so redrawn rows
								// keep the new count and image.
								if ("01".equals(codes)) {
										h.up_tv.setText(Integer.parseInt(stu.getUp()) + 1 + "");
										stu.setUp(Integer.parseInt(stu.getUp()) + 1 + "");
										v.setBackgroundResource(R.mipmap.good1);
										stu.setFlag("1");
										notifyDataSetChanged();
								}else if ("34".equals(codes)) {
										h.up_tv.setText(Integer.parseInt(stu.getUp()) - 1 + "");
										stu.setUp(Integer.parseInt(stu.getUp()) - 1 + "");
										v.setBackgroundResource(R.mipmap.good2);
										stu.setFlag("0");
										notifyDataSetChanged();
								}else {
									// Other codes show the string resource named "c" plus the
									// code, or R.string.c00 when there is none.
									int identifier = getResources().getIdentifier("c" + json.getString("code"), "string", getPackageName());
									Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								v.setClickable(true);
								Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFinished() {
						}
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							v.setClickable(true);
							Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
							
						}
						@Override
						public void onCancelled(CancelledException arg0) {
						}
					});
				}
			});
			return view;
		}
		class ViewHolder {
			TextView name_tv;
			TextView play_stop;
			LinearLayout layout_play_view;
			TextView up_iv;
			TextView up_tv;
			LinearLayout ly_layout;
			ImageView ly_iv;
			TextView ly_pause;
			TextView ly_tv;
			String persion;
			LinearLayout ly_play_layout;
			LinearLayout up_layout;
			TextView detail_reply;
			TextView detail_reply_play;
			TextView detail_score;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closing the playback popup stops its player through the dismiss listener. The example
		// and local reply players are released.
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		// The example player is released whether or not it is playing.
		if (playerM != null) {
			playerM.release();
			playerM = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	

	@SuppressLint("InlinedApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 10 matches the one used in checkRuntimePermission.
		if (requestCode == 10) {
			// An empty result array, which is what an interrupted request gives, is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isPermission = true;
			} else {
				isPermission = false;
				Toast.makeText(getApplicationContext(), "未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the display's scale factor, which is the dpi divided by 160. For example 480 dpi
	 * gives 3.0, and the popups multiply their sizes by it.
	 */
	public float getDisplayDensity() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.density;
	}
	
	/**
	 * Lets the user seek in the progress popup. Bar positions are turned into milliseconds of the
	 * current playerSeebar.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The bar position is scaled to the track length in milliseconds. For example 50 on a
			// bar with max 100, on a track of 200000 ms, gives 100000.
			this.progress = progress * playerSeebar.mediaPlayer.getDuration() / seekBar.getMax();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The player seeks only once the user lets go of the bar, to the last position
			// computed while dragging.
			playerSeebar.mediaPlayer.seekTo(progress);
		}
	}
}
