/*
 * A teacher-side Android screen for one assignment. It loads the assignment's details, its example
 * audio clips and the students' submissions from the study server and lists them. The teacher can
 * play recordings, praise one or all submissions, delete a submission or a reply, and record and
 * upload an MP3 reply. onCreate reads the assignment id from the launching intent, binds views and
 * calls requestData, whose success callback rebuilds the example rows, refills dataList for
 * MyAdapter and then writes the header through initData. A reply goes through showRecordPopup,
 * recordingCode (start, then stop), optional playAudio and uploadFile, which share recorder,
 * Mp3name, mediaPlayer, fileLength, disposetId and studentId as fields; a successful batch praise
 * or upload calls requestData again.
 */
package com.briverix.reading.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener so the record popup's buttons and every example clip's play icon
 * route into the single onClick switch near the end of the class.
 */
public class Work_Detail extends Activity implements OnClickListener {
	/**
	 * Rows shown by MyAdapter, one Student per entry of the server's students array; requestData
	 * clears and refills it on each successful load, and the row click handlers change its entries
	 * in place.
	 */
	private ArrayList<Student> dataList = new ArrayList<Student>();
	private ListView detail_listview;
	private Button uploadBtn;//上传按钮
	private String worksm;
	private String className;
	private String teacherName;
	private String deploytime;
	private String finishNum;
	/**
	 * Assignment id taken from the launching intent; it is sent with the detail load, the batch
	 * praise and the reply upload.
	 */
	private String workid;
	private String prePersion = "";
	private String decs;
	private ImageView left_back;
	private JSONObject jsonDecs;
	/**
	 * Set from the row's personId by a row's reply button just before the record popup opens, then
	 * sent by uploadFile as personId.
	 */
	private String studentId; // 学生id
	/**
	 * Submission id of the row being replied to, set together with studentId and sent by
	 * uploadFile as disposeid.
	 */
	private String disposetId;

	private TextView title;
	private TextView title1;
	private TextView title2;

	private TextView left_title;
	private TextView left_title1;
	private TextView left_title2;
	private TextView right_title;
	private TextView right_title1;
	private TextView right_title2;

	private LinearLayout radio_fanyin_layout;

	private Context context;
	public ImageView ly_iv;
	private Player playerSeebar;
	private TextView detail_teacher_name;
	private TextView one_key_praise;

	/**
	 * Becomes true only after a batch praise succeeds and is never reset, so for the life of this
	 * activity further taps only show a toast.
	 */
	private boolean isOnekeyPriase; //是否点过赞

	/**
	 * Shared PlayerManage instance; onDestroy stops it if it is playing, and a row's pause icon
	 * pauses it.
	 */
	private PlayerManage player;


	// 录音布局
	private MP3Recorder recorder;//录音对象
	/**
	 * Record-reply popup; uploadFile's onFinished dismisses it, which runs its dismiss listener
	 * and so its cleanup.
	 */
	private PopupWindow popupWindow;
	/**
	 * Popup for streaming a student recording or reply; each play click replaces it with a new
	 * one, and onDestroy dismisses whichever one is showing.
	 */
	private PopupWindow Dialog;
	/**
	 * Starts true, so recording is allowed until a permission result with request code 10 reports
	 * a denial; a later grant sets it back to true.
	 */
	private boolean isPermission = true;//录音权限是否允许
	private TextView startTxt;//开始录音按钮
	private TextView pauseTxt;//暂停录音按钮
	private Chronometer recordPopupChronometer;//计时器
	private ImageView recordPopupImg;//录音动画
	private LinearLayout fileLayout;//录音文件布局
	private TextView fileNameTxt;//文件名
	private TextView filePlayTxt;//文件播放/停止按钮
	private TextView fileDeleteTxt;//删除文件
	private TextView studentNameTxt;
	/**
	 * File name, without directory, of the current recording under external storage /audio/; empty
	 * when no recording exists. playAudio, deleteRecord, startRecord and uploadFile all build the
	 * path from it.
	 */
	private String Mp3name;//录音文件名
	/**
	 * Plays back the local recording in the record popup; each stop call in this class is followed
	 * by release and null, so null means no player exists.
	 */
	private MediaPlayer mediaPlayer;
	private TextView play_time_left;
	private TextView play_time_right;
	private SeekBar music_progress;  // 音乐播放控件拖动条

	private Button play_popup_playing; //底部操作栏的播放和暂停按钮
	private ImageView indicatorImageView;
	private Animation indicatorAnimation;
	/**
	 * Recording length in whole seconds, computed when recording stops and sent with the upload as
	 * fileLength.
	 */
	private long fileLength;

	/**
	 * Player for the example clips; null until the first tap, and again after a clip completes or
	 * another clip replaces it.
	 */
	private MediaPlayer playerM; //播放reply

	/**
	 * Receives status messages from MP3Recorder, which is given this handler in recordingCode; the
	 * handler is built along with the activity on the main thread, so its UI work runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {  
			case -1:// 错误，当前采样率手机不支持  
				Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
				break;  
			case -3:
			// Both codes take the same path: after the alert, the popup is reset to its idle
			// state, the recorder is stopped and dropped, and Mp3name is cleared so the next start
			// tap creates a new file.
			case -8://录音权限被禁止
				AlertDialog.Builder builds = new AlertDialog.Builder(Work_Detail.this);
				builds.setTitle("录音权限被禁止,请打开后再录音!!")
				.setIcon(R.mipmap.indicator_input_error);
				builds.setCancelable(false);
				builds.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				builds.show();
				Drawable drawable = getResources().getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				startTxt.setCompoundDrawables(drawable, null, null, null);
				startTxt.setText("开始录音");
				recordPopupChronometer.setVisibility(View.GONE);
				recordPopupChronometer.stop();
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
				pauseTxt.setVisibility(View.INVISIBLE);
				fileLayout.setVisibility(View.INVISIBLE);
				uploadBtn.setVisibility(View.INVISIBLE);
				recorder.stop();
				recorder = null;
				Mp3name = "";
				break;  
			case 5:// 当前缓冲区音量大小  
				// The volume arrives as an object, is turned into text and parsed, then truncated
				// to int; for example 47.8 becomes 47 and recordImg shows frame 05.
				double dbSize = Double.parseDouble(msg.obj + "");
				recordImg((int) dbSize);
				break;  

			} 

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.work_detail);
		// Both extras are read as strings; finishNum is only shown in the heading as the count in
		// brackets.
		workid = getIntent().getStringExtra("workid");
		finishNum = getIntent().getStringExtra("finishNum");
		// init must run before requestData, since the request's callbacks use the views and
		// context it assigns; initClick then attaches listeners to those same views.
		init();
		requestData(); //后台加载数据
		initClick();
	}

	private void initClick() {
		left_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 长按删除学生录音
		detail_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The adapter's getItem returns the Student at that position in dataList.
				final Student item = (Student) parent.getAdapter().getItem(position);
				final String id = item.getId(); //主键
				//点击菜单选项,是删除学生的录音,还是删除回复录音
				if (!TextUtils.isEmpty(item.getFileReplyUrl())) {
					// Menu index 0 maps to deleteWork and index 1 to deleteReply in the switch
					// below.
					CharSequence[] items = new String[]{"删除学生录音", "删除回复录音"};
					final Student finalItem = item;
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
					builder.setTitle("操作");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									dialog.dismiss();
									deleteWork(id,finalItem);//删除学生录音(音频+数据)
									break;
								case 1:
									dialog.dismiss();
									deleteReply(id,finalItem); //只删除回复(音频+数据)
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
				} else {
					// A row with a null or "0" id gets no dialog, but true is still returned so
					// the long press is consumed.
					if(id == null || "0".equals(id)) return true;
					//否则弹出删除学生录音确认框
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
					builder.setTitle("操作");
					builder.setMessage("是否删除录音");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//删除学生录音(音频+数据)
							deleteWork(id,item);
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
				return true; //消费长按事件
			}


		});
		// 一键点赞
		one_key_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a batch praise has succeeded, further taps only toast and send nothing.
				if (isOnekeyPriase){
					Toast.makeText(getApplicationContext(),"已点过赞",Toast.LENGTH_SHORT).show();
				}else {
					// The button stays disabled until the server answers, which prevents
					// duplicate batch requests.
					one_key_praise.setClickable(false);
					oneKeyPriase();
				}
			}
		});
		detail_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Student item = (Student) parent.getAdapter().getItem(position);
				String disposeId = item.getId();
				// Rows whose id is null or "0" do not open the praise list.
				if(disposeId == null || "0".equals(disposeId)) return;
				Intent intent = new Intent(Work_Detail.this,
						PraiseMembersListActivity.class);
				intent.putExtra("disposeid", disposeId);
				startActivity(intent);
			}
		});
	}


	private void init() {
		detail_teacher_name = (TextView) findViewById(R.id.detail_teacher_name);
		radio_fanyin_layout = (LinearLayout) findViewById(R.id.radio_fanyin_layout);
		left_back = (ImageView) findViewById(R.id.left_back);
		title = (TextView) findViewById(R.id.work_title_tv);
		title1 = (TextView) findViewById(R.id.title1_tv);
		title2 = (TextView) findViewById(R.id.title2_tv);
		// The manager is fetched once here and reused by the row pause handler and onDestroy.
		player = PlayerManage.getInstance(null);

		left_title = (TextView) findViewById(R.id.left_title_tv);
		left_title1 = (TextView) findViewById(R.id.left_title_tv1);
		left_title2 = (TextView) findViewById(R.id.left_title_tv2);
		context = Work_Detail.this;
		right_title = (TextView) findViewById(R.id.right_title_tv);
		right_title1 = (TextView) findViewById(R.id.right_title_tv1);
		right_title2 = (TextView) findViewById(R.id.right_title_tv2);
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		one_key_praise = (TextView) findViewById(R.id.one_key_praise);
	}

	/**
	 * Copies the fields parsed by requestData into the header. It is only called at the end of
	 * requestData's success callback, so the header shows server values only after a response
	 * arrives, and after a failed parse it shows whatever values the fields already held.
	 */
	private void initData() {
		title.setText("课内作业");
		title2.setText("学生作业" + "(" + finishNum + ")");
		right_title.setText(worksm);
		left_title1.setText("班     级:");
		right_title1.setText(className);
		detail_teacher_name.setText(teacherName);
		right_title2.setText(deploytime);
	}


	/**
	 * 请求网络数据
	 */
	private void requestData() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();

		// The request goes to the study base URL from CommonUrl plus this action path; both
		// parameters travel in the query string even though the call is a POST.
		String requestPath = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?searchDetailNew"; // 加载教师端作业详情
		RequestParams request = new RequestParams(requestPath);
		// The teacher's id is read from shared preferences under the key named by shared_key_id,
		// with an empty string if none is stored.
		request.addQueryStringParameter(
				"id",
				CommonUtil
						.getSharedPreferences(context.getApplicationContext())
						.getString(
								getResources().getString(R.string.shared_key_id),
								""));

		request.addQueryStringParameter("workid", workid);
		x.http().post(request, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(context, "加载失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				programDialog.dismiss();

			}

			@Override
			public void onSuccess(String result) { // 请求成功
				programDialog.dismiss();
				System.out.println("教师端----课内----" + result);
				try {
					JSONObject RequestResult = new JSONObject(result);
					// The server marks success with code "01"; any other code shows the
					// load-failed toast, and a missing key throws into the catch below.
					if ("01".equals(RequestResult.getString("code"))) {
						
						//解析json数据
						className = RequestResult.getJSONObject("content").getString("classname");
						deploytime = RequestResult.getJSONObject("content").getString("deploytime");
						teacherName= RequestResult.getJSONObject("content").getString("teacherName");
						worksm = RequestResult.getJSONObject("content").getString("work");
						JSONArray examples = RequestResult.getJSONObject("content").getJSONArray("examples");
						JSONArray students = RequestResult.getJSONObject("content").getJSONArray("students");
						
						// 处理教材示例
						if(radio_fanyin_layout.getChildCount()>0){
							radio_fanyin_layout.removeAllViews();
						}
						for (int i = 0; i < examples.length(); i++) {
							jsonDecs = examples.getJSONObject(i);
							decs = jsonDecs.getString("decs");
							View inflate = LayoutInflater.from(Work_Detail.this).inflate(R.layout.fanyin_merge, null);
							inflate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							TextView right_title_text1 = (TextView) inflate.findViewById(R.id.right_title_text1);
							right_title_text1.setText(decs);
							TextView fyTime = (TextView) inflate.findViewById(R.id.fy_time);
							// fileLength arrives as a string, and CommonUtil.secondToMinute
							// formats it for display.
							fyTime.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
							ImageView fyText = (ImageView) inflate.findViewById(R.id.fy_text);
							fyText.setOnClickListener(Work_Detail.this);
							// The clip's URL is stored as the icon's tag; onClick reads it back,
							// and play() prefixes it with the study file URL.
							fyText.setTag(jsonDecs.getString("url"));
							// The icon is made visible only for a non-empty URL; otherwise it
							// keeps the visibility set in the fanyin_merge layout.
							if(!"".equals(jsonDecs.getString("url"))){
								fyText.setVisibility(View.VISIBLE);
							}
							radio_fanyin_layout.addView(inflate);
						}
						
						//处理学生数据
						int length = students.length();
						 // The list is cleared and rebuilt, so a reload replaces the rows rather
						 // than appending to them.
						 if(dataList!=null){
							 dataList.clear();
						 }
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = students.getJSONObject(i);
							Student s = new Student();
							s.setName(jsonObject.getString("name"));
							s.setId(jsonObject.getString("id"));
							s.setUp(jsonObject.getString("up"));
							s.setUrl(jsonObject.getString("url"));
							s.setFileReplyLength(jsonObject.getString("fileReplyLength"));
							s.setFileReplyUrl(jsonObject.getString("fileReplyUrl"));
							// Score is always set to "0", which getView treats as no score and
							// shows as an empty label.
							s.setScore("0");
							s.setPersonId(jsonObject.getString("personId"));
							s.setFlag(jsonObject.getString("flag"));
							s.setFileLength(jsonObject.getString("fileLength"));
							dataList.add(s);
						}
						// The adapter is created on the first successful load and only notified on
						// later loads.
						if (adapter == null) {
							adapter = new MyAdapter();
							detail_listview
									.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						
					} else {
						Toast.makeText(context, "加载失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(context, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
				// Runs after parsing and also after either failure branch, so the header is
				// refreshed on every successful HTTP response.
				initData();
			}
		});
	}

	/**
	 * 开始录音PopupWindow
	 *
	 * @param studentName
	 */
	public void showRecordPopup(String studentName) {

		// Asks for the recording permission each time the popup opens; the answer arrives later in
		// onRequestPermissionsResult, so the popup opens before the answer is known.
		checkRuntimePermission();//检测是否授权
		// 获取LayoutInflater实例
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.record_popup, null);
		startTxt = (TextView) popupView.findViewById(R.id.record_popup_start_txt);
		startTxt.setOnClickListener(this);
		pauseTxt = (TextView) popupView.findViewById(R.id.record_popup_pause);
		pauseTxt.setOnClickListener(this);
		recordPopupChronometer = (Chronometer) popupView.findViewById(R.id.record_popup_chronometer);
		recordPopupImg = (ImageView) popupView.findViewById(R.id.record_popup_img);
		fileLayout = (LinearLayout) popupView.findViewById(R.id.record_popup_file_layout);
		fileNameTxt = (TextView) popupView.findViewById(R.id.record_popup_file_name);
		filePlayTxt = (TextView) popupView.findViewById(R.id.record_popup_file_play_txt);
		filePlayTxt.setOnClickListener(this);
		fileDeleteTxt = (TextView) popupView.findViewById(R.id.record_popup_delete_txt);
		fileDeleteTxt.setOnClickListener(this);
		uploadBtn = (Button) popupView.findViewById(R.id.record_popup_upload_btn);
		uploadBtn.setOnClickListener(this);
		studentNameTxt = (TextView) popupView.findViewById(R.id.record_popup_student_name_txt);
		studentNameTxt.setText("回复" + studentName);

		// 创建PopupWindow对象
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Together with the focus and background set below, this lets outside taps dismiss the
		// popup and run the dismiss listener.
		popupWindow.setOutsideTouchable(true);//设置弹出框以外区域可以点击

		// 监听window消失事件，消失后，停止录音。。
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal while recording stops the recorder and deletes the partial file. While
				// the recording is playing, it only pauses playback through playAudio and keeps
				// the file. In the remaining case, including after an upload, the file is deleted
				// and Mp3name cleared.
				if (recorder != null && recorder.isRecording()) {//如果还在录音
					recordingCode();//结束录音
					deleteRecord();
				} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {//正在播放录音
					playAudio();//暂停播放
				} else {
					deleteRecord();//清空数据
				}
			}
		});
		// 使其聚集
		popupWindow.setFocusable(true);

		// On older platform releases a PopupWindow only dismisses on outside touches when it has a
		// background drawable, hence the empty one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// title2 only supplies the window token; the popup is centred on screen with a 5 pixel
		// horizontal offset.
		popupWindow.showAtLocation(title2,  Gravity.CENTER, 5, 0);

	}

	/**
	 * 改变图标
	 *
	 * @param db 音量大小
	 */
	private void recordImg(int db) {

		// Louder input picks a later frame: below 20 shows frame 01, and 100 or above shows frame 14.
		if (db < 20) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_01);
		} else if (db >= 20 && db < 30) {
			// Bands are 10 wide up to 40, 5 wide from 40 to 80, then 10 wide up to 100; a value of
			// 47 lands in the 45 to 50 band.
			recordPopupImg.setImageResource(R.mipmap.record_animate_02);
		} else if (db >= 30 && db < 40) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_03);
		} else if (db >= 40 && db < 45) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_04);
		} else if (db >= 45 && db < 50) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_05);
		} else if (db >= 50 && db < 55) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_06);
		} else if (db >= 55 && db < 60) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_07);
		} else if (db >= 60 && db < 65) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_08);
		} else if (db >= 65 && db < 70) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_09);
		} else if (db >= 70 && db < 75) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_10);
		} else if (db >= 75 && db < 80) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_11);
		} else if (db >= 80 && db < 90) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_12);
		} else if (db >= 90 && db < 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_13);
		} else if (db >= 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_14);
		}

	}
	@Override
	protected void onDestroy() {
		// Stops the shared manager only if it is playing, releases the local recording player,
		// stops any recorder and dismisses the streaming popup, all before super.onDestroy.
		if(player != null && player.isPlaying()){
			player.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		super.onDestroy();
	}





	/**
	 * 播放录音文件
	 */
	private void playAudio() {
		try {
			// The file is looked up under external storage /audio/ by Mp3name, the same place
			// recordingCode writes it.
			String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
			File file = new File(path);
			if (!file.exists()) {
				Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}

			// A new player is prepared synchronously from the local file and started at once; the
			// completion listener then releases it, so the next tap starts again from here.
			if (mediaPlayer == null) {
				//创建MediaPlayer对象
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				//设置DataSource
				mediaPlayer.setDataSource(file.getPath());
				//准备播放
				mediaPlayer.prepare();
				//开始播放
				mediaPlayer.start();
				//设置事件监听
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;

						Drawable playDrawable = getResources().getDrawable(R.mipmap.play_img);
						playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
						filePlayTxt.setCompoundDrawables(playDrawable, null, null, null);
					}
				});
			} else {
				//判断播放状态
				if (mediaPlayer.isPlaying()) {
					//正在播放
					mediaPlayer.pause();
				} else {
					//重新播放
					mediaPlayer.reset();//重置播放器
					// A paused player is reset and reloaded, so the recording restarts from its
					// beginning rather than resuming.
					mediaPlayer.setDataSource(file.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			}

			//修改按钮的图片
			Drawable d = getResources().getDrawable(
					mediaPlayer.isPlaying() ? R.mipmap.stop_img : R.mipmap.play_img);
			// The icon follows the state after the toggle: stop while playing, play when paused.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			filePlayTxt.setCompoundDrawables(d, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 录音方法
	 */
	private void recordingCode() {
		try {
			// A null recorder means nothing is recording, so this branch starts a recording and
			// the else branch ends it; startRecord and the popup's dismiss listener both rely on
			// this toggle.
			if (recorder == null) {//开始录音

				String fileStr = Environment.getExternalStorageDirectory() + "/audio";
				File file = new File(fileStr);
				if (!file.exists()) {
					file.mkdirs();
				}
				//创建录音文件名称
				Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
				//创建xxx.mp3文件
				File mp3File = new File(fileStr + "/" + Mp3name);
				// If the empty file cannot be created, Mp3name is cleared and the exception is
				// reported through CommonUtil, and the method returns without recording.
				try {
					mp3File.createNewFile();
				} catch (Exception e) {
					Mp3name = "";
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "未获得文件访问权限,无法录音", Toast.LENGTH_SHORT).show();
					return;
				}
				mp3File.setWritable(true);

				// The handler is attached before start, so status and volume messages from the
				// recorder reach this activity.
				recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/"+Mp3name,16000);
				recorder.setHandle(handler);
				recorder.start();//开始录音

				pauseTxt.setVisibility(View.VISIBLE);
				recordPopupImg.setVisibility(View.VISIBLE);
				recordPopupChronometer.setVisibility(View.VISIBLE);
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
				recordPopupChronometer.start();//计时
				startTxt.setText("结束录音");

				Drawable d = getResources().getDrawable(R.mipmap.enable);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				startTxt.setCompoundDrawables(d, null, null, null);


			} else {//结束录音
				/**
				 * 设置文件长度
				 */
				pauseTxt.setVisibility(View.INVISIBLE);
				// Resetting the label undoes the text pauseRecord sets while paused, so the next
				// recording starts with the pause label.
				pauseTxt.setText("暂停");

				Drawable d = getResources().getDrawable(R.mipmap.able);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				startTxt.setCompoundDrawables(d, null, null, null);
				startTxt.setText("开始录音");
				recordPopupImg.setVisibility(View.INVISIBLE);
				recordPopupChronometer.setVisibility(View.INVISIBLE);
				recordPopupChronometer.stop();
				// The chronometer text is split before the timer is reset; for "01:05" the parts
				// give 1 minute and 5 seconds.
				String[] minuteStr = recordPopupChronometer.getText().toString().split(":");
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
				long fenLeng = Long.valueOf(minuteStr[0]);
				long miaoLeng = Long.valueOf(minuteStr[1]);
				// Recordings of two seconds or less are dropped here. The recorder is stopped and
				// nulled, Mp3name keeps its value, and the upload button is not made visible.
				if (fenLeng == 0 && miaoLeng <= 2) {
					recorder.stop();
					recorder = null;
					Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
					return;
				}
				// For "01:05", fileLength becomes 1 * 60 + 5 = 65 seconds.
				fileLength = fenLeng * 60 + miaoLeng; //获取时间
				uploadBtn.setVisibility(View.VISIBLE);
				fileLayout.setVisibility(View.VISIBLE);
				recorder.stop();
				recorder = null;
				fileNameTxt.setText(Mp3name);
				// The play button shows minutes and seconds without padding, so 65 seconds reads
				// 1'5".
				filePlayTxt.setText(String.valueOf(fenLeng + "\'" + miaoLeng + "\""));

			}

		} catch (Exception e) {
			CommonUtil.sendExceptionToFir(getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	/**
	 * 一键点赞
	 */
	private void oneKeyPriase() {
		// Batch praise for the whole assignment, sent as a GET with the assignment id and the
		// teacher id from shared preferences.
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/Recording.a?doBatchUpvote";// 一键点赞URL

		RequestParams request = new RequestParams(path);
		String sharedPrefInStr = getResources().getString(R.string.shared_key_id);
		// 获得 id 值
		request.addQueryStringParameter("workid", workid); //作业id
		request.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext())
				.getString(sharedPrefInStr, "")); //教师id

		x.http().get(request, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinished() {
				// Re-enabling here covers both success and error, since onFinished follows either
				// callback.
				one_key_praise.setClickable(true);
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject onKeyObject = new JSONObject(result);
					String flag = onKeyObject.getString("code");
					if ("01".equals(flag)) {
						// The flag is set before requestData reloads the rows.
						isOnekeyPriase = true;
						one_key_praise.setClickable(true);
						Toast.makeText(getApplicationContext(), "一键点赞成功", Toast.LENGTH_SHORT).show();
						requestData(); //重新加载数据
					} else {
						Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					Toast.makeText(getApplicationContext(), "服务器返回错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 教师端删除录音方法
	 */
	private void deleteWork(String disposeId, final Student s) {
		// Deletes one student submission by its id, which is sent as a POST body parameter.
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/Recording.a?deleteMyRecordInfo";// 删除录音URL

		RequestParams request = new RequestParams(path);
		// 获得 id 值
		request.addBodyParameter("id", disposeId);
		x.http().post(request, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

				Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {

				try {
					JSONObject deleteWorkResult = new JSONObject(result);
					String string = deleteWorkResult.getString("code");
					if ("01".equals(string)) {
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_SHORT).show();
						// Only the local row's URL is cleared, which makes getView hide the play,
						// praise and reply controls for that student; the row itself stays in the
						// list.
						s.setUrl("");
						adapter.notifyDataSetChanged();
					} else {
						// Other codes are mapped to a string resource named "c" plus the code, so
						// code "05" looks up R.string.c05; if no such resource exists,
						// getIdentifier returns 0 and the generic c00 message is shown.
						int resId = getResources().getIdentifier("c"+string,"string",getPackageName());
						Toast.makeText(getApplicationContext(), 
								resId != 0 ? resId : R.string.c00,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * 删除回复录音
	 */
	private void deleteReply(String disposeId, final Student s) {
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/WorkAction.a?delReadReply";// 删除回复URL

		RequestParams request = new RequestParams(path);
		// 获得 id 值
		request.addQueryStringParameter("disposeid", disposeId);
		// Deletes only the teacher's reply, identified by the submission id in the query string.
		x.http().get(request, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {

				try {
					JSONObject deleteWorkResult = new JSONObject(result);
					String string = deleteWorkResult.getString("code");
					if ("01".equals(string)) {
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_SHORT).show();
						// Clearing both reply fields makes getView show the reply button again
						// instead of the reply play button.
						s.setFileReplyUrl("");
						s.setFileReplyLength("");
						adapter.notifyDataSetChanged();
					} else {
						int resId = getResources().getIdentifier("c"+string, "string", getPackageName());
						Toast.makeText(getApplicationContext(),
								resId != 0 ? resId : R.string.c00,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
				}

			}
		});
	}


	/**
	 * 动态申请录音权限
	 */
	private void checkRuntimePermission() {
		// The request is made only when the permission is missing and no rationale should be
		// shown; if a rationale is due, nothing is asked and isPermission keeps its current value.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
			// Request code 10 is what onRequestPermissionsResult matches on.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

		// An empty result array, which the platform delivers when the request is interrupted,
		// falls into the denial branch.
		if (requestCode == 10){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//已经获得授权
				isPermission = true;
			} else {
				isPermission = false;
				Toast.makeText(getApplicationContext(), "未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
			}
		}
	}



	/**
	 * Created on the first successful load; deleteWork, deleteReply and undoPraise notify it, and
	 * those calls only come from row actions, which exist once the adapter has been set.
	 */
	private MyAdapter adapter;

	/**
	 * Binds dataList to work_details_item rows and wires each row's reply, reply-play, play, pause
	 * and praise controls to the activity's popups and requests.
	 */
	public class MyAdapter extends BaseAdapter {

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
			// The position is returned as the id; the click handlers fetch the Student through
			// getItem instead.
			return position;
		}

		/**
		 * Holds one row's views; it is set as the tag of the praise, play and pause views so their
		 * click handlers can reach sibling views through v.getTag().
		 */
		class ViewHolder {
			String persion;
			TextView name_tv; // 学生姓名
			LinearLayout ly_layout; // 录音的布局
			TextView ly_tv; // 录音的时间
			LinearLayout ly_play_layout; // 录音播放布局
			TextView up_tv; // 录音点赞的个数
			LinearLayout up_layout; // 点赞布局
			TextView up_iv; // 点赞
			TextView detail_reply;
			TextView detail_reply_play;
			TextView detail_score;
			ImageView ly_iv;
			TextView ly_pause;
			TextView play_stop;
			LinearLayout layout_play_view;

		}

		protected Intent intent;
		private ViewHolder prevh;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Student s = dataList.get(position);
			// A new holder and view are built on every call and convertView is not reused, so each
			// rebind creates fresh listeners bound to the current Student.
			final ViewHolder h = new ViewHolder();
			View view = LayoutInflater.from(Work_Detail.this).inflate(
					R.layout.work_details_item, null);
			h.persion = position + "";
			h.name_tv = (TextView) view.findViewById(R.id.name_tv); // 学生姓名
			h.ly_layout = (LinearLayout) view.findViewById(R.id.ly_layout); // 录音
			h.ly_tv = (TextView) view.findViewById(R.id.ly_tv); // 录音时间
			h.up_tv = (TextView) view.findViewById(R.id.up_tv); // 录音点赞的个数
			h.up_iv = (TextView) view.findViewById(R.id.up_iv); // 点赞(TextView,用来改变text状态)
			h.detail_reply = (TextView) view.findViewById(R.id.detail_reply);
			// The student's name is carried in the reply button's tag and becomes part of the
			// record popup's heading.
			h.detail_reply.setTag(s.getName());
			h.detail_reply_play = (TextView) view.findViewById(R.id.detail_reply_play);
			h.detail_score = (TextView) view.findViewById(R.id.detail_score);
			h.up_iv.setTag(h); // 标志
			h.ly_iv = (ImageView) view.findViewById(R.id.ly_iv); // 录音播放设置
			h.ly_iv.setTag(h);
			h.ly_pause = (TextView) view.findViewById(R.id.ly_pause); // 录音停止
			h.ly_pause.setTag(h); // 标志
			h.ly_play_layout = (LinearLayout) view.findViewById(R.id.ly_play_layout);
			h.up_layout = (LinearLayout) view.findViewById(R.id.up_layout);
			view.setTag(h); //标志
			h.name_tv.setText(s.getName());
			String score = s.getScore();
			// Only a non-empty score other than "0" is parsed and shown as a grade via
			// CommonUtil.scoreToGrade; requestData always stores "0", so this label stays blank.
			if (score != null && !"".equals(score) && !"0".equals(score)) {
				int intScore = Integer.parseInt(score);
				String grade = CommonUtil.scoreToGrade(intScore);
				h.detail_score.setText(grade);

			} else {
				h.detail_score.setText("");
			}
			// With no recording URL, playback, praise and both reply controls are hidden. With a
			// URL, exactly one of the reply button or the reply play button is visible, depending
			// on whether a reply URL exists.
			if (TextUtils.isEmpty(s.getUrl())) {
				h.ly_play_layout.setVisibility(View.GONE);
				h.up_layout.setVisibility(View.GONE);
				h.detail_reply_play.setVisibility(View.GONE);
				h.detail_reply.setVisibility(View.GONE);
			} else {
				if (TextUtils.isEmpty(s.getFileReplyUrl())) {
					h.detail_reply_play.setVisibility(View.GONE);
					h.detail_reply.setVisibility(View.VISIBLE);
				} else {
					h.detail_reply_play.setVisibility(View.VISIBLE);
					h.detail_reply.setVisibility(View.GONE);
				}
				h.ly_play_layout.setVisibility(View.VISIBLE);
				h.up_layout.setVisibility(View.VISIBLE);
				//判断点赞
				if (s.getFlag().equals("0")) {
					// Flag "0" shows the good2 icon and disables clicks; any other flag shows
					// good1 and enables them.
					h.up_iv.setBackgroundResource(R.mipmap.good2);
					h.up_iv.setClickable(false);
				} else {
					h.up_iv.setBackgroundResource(R.mipmap.good1);
					h.up_iv.setClickable(true);
				}
				h.up_tv.setText(s.getUp());

				// Lengths are in seconds: 75 is shown as 1'15" and 65 as 1'05", with seconds
				// padded to two digits. An empty or "0" length is shown as stored.
				if (!"".equals(s.getFileLength()) && !"0".equals(s.getFileLength())) {
					int parseInt = Integer.parseInt(s.getFileLength());
					int minute = parseInt / 60;
					int miao = parseInt % 60;
					String miaoString = "";
					if (miao < 10) {
						miaoString = "0" + miao;
					} else {
						miaoString += miao;
					}
					h.ly_tv.setText(minute + "'" + miaoString + "\"");
				} else {
					h.ly_tv.setText(s.getFileLength());
				}
			}


			h.detail_reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row's ids are copied into activity fields before the popup opens,
					// because uploadFile reads them later and the Student itself is not passed
					// along.
					disposetId = s.getId();
					studentId = s.getPersonId();
					System.out.println("教师回复录音------" + disposetId + "---studentId--" + studentId);
					showRecordPopup("" + view.getTag());

				}
			});

			h.detail_reply_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Streams the teacher's reply in a popup. Setup matches the play icon handler
					// below, except that the path uses the reply URL and the dismiss listener only
					// stops playback.
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View p_contentView = inflater.inflate(R.layout.play_online_popup, null);
					// 布局添加视图
					music_progress = (SeekBar) p_contentView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) p_contentView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) p_contentView.findViewById(R.id.play_time_left);// 左边时间
					play_time_right = (TextView) p_contentView.findViewById(R.id.play_time_right);// 右边时间
					indicatorImageView = (ImageView) p_contentView.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					// The interpolator quantises the rotation into 10 steps, so the loading icon
					// ticks rather than spins smoothly; an input of 0.37 maps to 0.3.
					Interpolator interpolator = new Interpolator() {
						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * frameCount) / frameCount;
						}

					};
					indicatorAnimation.setInterpolator(interpolator);
					indicatorImageView.startAnimation(indicatorAnimation);

					play_popup_playing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles the Player created below; a click can only arrive after this
							// handler finishes, by which time playerSeebar has been assigned.
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							} else {
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}

						}
					});


					// A new SeekBarChangeEvent converts drag positions into milliseconds for
					// playerSeebar.
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

					// 创建PopupWindow对象，指定宽度和高度
					Dialog = new PopupWindow(p_contentView, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());

					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					//得到屏幕的相关参数(密度)
					float density = getDisplayDensity();
					// Width and height are given in dp and scaled by density, overriding the
					// MATCH_PARENT and WRAP_CONTENT passed to the constructor; at density 2.0 the
					// popup is 600 by 340 pixels.
					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));
					Dialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							// Closing the popup stops the stream.
							playerSeebar.stop();
						}
					});

					Dialog.showAtLocation(title2,  Gravity.CENTER, 5, 0);
					// The relative reply path is appended to the study file URL from CommonUrl.
					final String path = CommonUrl
							.getStudyFileUrl(getApplicationContext()) + s.getFileReplyUrl();
					// Each tap replaces playerSeebar with a new Player built over this popup's
					// views; the seek listener and play button use whichever Player the field
					// holds.
					playerSeebar = new Player(music_progress, Dialog,
							indicatorImageView, play_time_left, play_time_right,
							indicatorAnimation);

					// playUrl runs on a new background thread, keeping the streaming setup off the
					// main thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();

				}
			});

			h.ly_pause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pausing goes to the shared PlayerManage instance; the icons are then swapped
					// so the play icon shows again.
					player.pause();

					ViewHolder holder = (ViewHolder) v.getTag();
					holder.ly_iv.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);

				}
			});

			h.ly_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The holder comes from the view's tag; the play icon hides and the pause icon
					// shows until the popup is dismissed.
					final ViewHolder vh = (ViewHolder) v.getTag();
					vh.ly_pause.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View p_contentView = inflater.inflate(R.layout.play_online_popup, null);
					// 布局添加视图
					music_progress = (SeekBar) p_contentView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) p_contentView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) p_contentView.findViewById(R.id.play_time_left);// 左边时间
					play_time_right = (TextView) p_contentView.findViewById(R.id.play_time_right);// 右边时间
					indicatorImageView = (ImageView) p_contentView.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					Interpolator interpolator = new Interpolator() {
						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * frameCount) / frameCount;
						}

					};
					indicatorAnimation.setInterpolator(interpolator);
					indicatorImageView.startAnimation(indicatorAnimation);

					play_popup_playing.setOnClickListener(new OnClickListener() {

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

					// 创建PopupWindow对象，指定宽度和高度
					Dialog = new PopupWindow(p_contentView, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());

					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					//显示layout
					//得到屏幕的相关参数(密度)
					float density = getDisplayDensity();
					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));

					Dialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							// Dismissal restores the row's play icon, hides the pause icon and
							// stops the stream.
							vh.ly_pause.setVisibility(View.GONE);
							v.setVisibility(View.VISIBLE);
							playerSeebar.stop();
						}
					});

					Dialog.showAtLocation(title2,  Gravity.CENTER, 5, 0);
					// Here the path is the student's recording URL rather than the reply URL.
					final String path = CommonUrl
							.getStudyFileUrl(getApplicationContext()) + s.getUrl();
					playerSeebar = new Player(music_progress, Dialog,
							indicatorImageView, play_time_left, play_time_right,
							indicatorAnimation);
					new Thread(new Runnable() {

						@Override
						public void run() {

							playerSeebar.playUrl(path);
						}
					}).start();

				}
			});
			h.up_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 判断是否可以点赞
					if (!s.getFlag().equals("0")) {
						Toast.makeText(getApplicationContext(), "你已经点过赞了",
								Toast.LENGTH_SHORT).show();
					} else {

						// The count and flag change before the request is sent; doPraise reverts
						// them through undoPraise if the server rejects the praise or the request
						// fails.
						ViewHolder holder = (ViewHolder) v.getTag();
						holder.up_tv.setText(Integer.parseInt(s.getUp()) + 1
								+ "");
						s.setUp(Integer.parseInt(s.getUp()) + 1 + "");
						v.setBackgroundResource(R.mipmap.good1);
						s.setFlag("1");
						doPraise();
					}
				}

				/**
				 * 点赞方法
				 */
				private void doPraise() {
					// Sends the teacher id from shared preferences and the row's submission id as
					// POST body parameters.
					final String id = s.getId();
					String path = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?doPraise";
					RequestParams params = new RequestParams(path);
					// 添加参数
					String sharedPrefInStr = getResources().getString(R.string.shared_key_id);
					params.addBodyParameter("id", CommonUtil
							.getSharedPreferences(context.getApplicationContext())
							.getString(sharedPrefInStr, ""));

					params.addBodyParameter("disposeid", id);
					x.http().post(params, new CommonCallback<String>() {


						@Override
						public void onSuccess(String arg0) {
							try {
								JSONObject praiseResult = new JSONObject(arg0);
								// Any code other than "01" counts as a failure and is reverted; an
								// unparsable body is only logged, leaving the raised count in
								// place.
								if (!"01".equals(praiseResult.getString("code"))) {
									Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
									undoPraise();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
							undoPraise();
						}

						@Override
						public void onCancelled(CancelledException arg0) {

						}
					});
				}

				// Decrements the count, resets the flag to "0" and rebinds the list, which redraws
				// this row from the Student.
				private void undoPraise() {
					s.setUp(Integer.parseInt(s.getUp()) - 1 + "");
					s.setFlag("0");
					adapter.notifyDataSetChanged();
				}
			});

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the views that use the activity as their listener: the record
		// popup's buttons and the example clip icons.
		switch (v.getId()) {
			case R.id.record_popup_start_txt://开始录音
				if (isPermission) {
					startRecord();
				} else {
					Toast.makeText(getApplicationContext(), "未获得录音权限,无法录音", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.record_popup_pause://暂停
				pauseRecord();
				break;
			case R.id.record_popup_file_play_txt://播放文件
				playAudio();
				break;
			case R.id.record_popup_delete_txt://删除文件
				deleteRecord();
				break;
			case R.id.record_popup_upload_btn://上传文件
				// Playback of the local file is stopped and released before uploading, so when
				// uploadFile closes the popup, its dismiss listener takes the delete branch.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				uploadFile();
				break;
			// Every example icon shares this id; the clip URL comes from the tag set in
			// requestData.
			case R.id.fy_text:
					play(v.getTag()+"", v);
					break;
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		// When a finished recording exists and none is in progress, the teacher confirms before
		// the old file is deleted and a new recording starts; otherwise recordingCode starts or
		// stops as usual.
		if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
			File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
			if (file.exists()) {
				new AlertDialog.Builder(this)
						.setTitle("操作")
						.setMessage("你确认要重新录音？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mediaPlayer != null && mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								// Confirming stops local playback, hides the file row and deletes
								// the old file before recordingCode runs, which sees a null
								// recorder and starts fresh.
								fileLayout.setVisibility(View.GONE);
								File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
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
						})
						.show();
			} else {
				recordingCode();
			}

		} else {
			recordingCode();//创建文件录音
		}
	}

	/**
	 * 暂停录音
	 */
	private void pauseRecord() {
		// Does nothing unless a recording is in progress; isPaus decides whether this tap resumes
		// or pauses.
		if (recorder != null && recorder.isRecording()) {
			if (recorder.isPaus()) {//暂停状态
				pauseTxt.setText("暂停");
				String[] minuteStr = recordPopupChronometer.getText().toString().split(":");
				// On resume, the chronometer base is set back by the displayed seconds so counting
				// continues from the frozen value; for "00:12" the base becomes 12000 ms before
				// now.
				int time = Integer.valueOf(minuteStr[0]) * 60 + Integer.valueOf(minuteStr[1]);

				//设置基准时间
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime() - (1000L * time));
				recordPopupChronometer.setTextColor(0xFF0066FF);
				recordPopupChronometer.start();
				recorder.restore();
			} else {//录音中
				pauseTxt.setText("继续");
				recordPopupChronometer.setTextColor(Color.RED);
				recordPopupChronometer.stop();
				// Pausing turns the timer red and stops it, freezing the displayed time that
				// resume reads back.
				recorder.pause();
			}

		}
	}

	/**
	 * 删除当前录音和文件
	 */
	private void deleteRecord() {
		// Stops any local playback, hides the file row and upload button, deletes the recording
		// file if present and clears Mp3name; the delete button and the popup's dismiss listener
		// both use it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		fileLayout.setVisibility(View.INVISIBLE);
		uploadBtn.setVisibility(View.INVISIBLE);
		//删除存在的录音文件
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
		if (file.exists()) {
			file.delete();
		}
		// With Mp3name empty, startRecord skips its confirmation, and paths built from it no
		// longer name a recording.
		Mp3name = "";
	}

	/**
	 * 上传录音文件
	 */
	private void uploadFile() {
		//显示进度条
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();

		// Posts the recording as a multipart file together with the teacher id, assignment id,
		// submission id, student id and length in seconds.
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ReadReplyAction.a";// 上传回复URL
		//创建文件
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);

		//设置发送参数
		RequestParams request = new RequestParams(path);
		// personTeaId is the logged-in teacher's id from shared preferences, read the same way as
		// in the other requests.
		request.addBodyParameter(
				"personTeaId",
				CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), ""));
		request.addBodyParameter("workid", workid);
		request.addBodyParameter("disposeid", disposetId);
		request.addBodyParameter("personId",studentId);
		// The file is built from Mp3name at call time, so Mp3name must still hold the recording's
		// name when this runs.
		request.addBodyParameter("file", file);
		request.addBodyParameter("fileLength", fileLength + "");
		//上传文件
		x.http().post(request, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println("uploadFile==-------"+result);
				try {
					JSONObject upLoadFileResult = new JSONObject(result);
					String string = upLoadFileResult.getString("code");
					if ("01".equals(string)) {
						Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
						// On success the whole screen is reloaded so the row shows its new reply.
						requestData(); //重新加载数据
					} else {
						int resId = getResources().getIdentifier("c"+string, "string", getPackageName());
						Toast.makeText(getApplicationContext(),
								resId != 0 ? resId : R.string.c00,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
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

			@Override
			public void onFinished() {
				programDialog.dismiss();
				// Closing the record popup here runs its dismiss listener, which deletes the local
				// file whether the upload succeeded or failed.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long l, long l1, boolean b) {

			}
		});
	}

	/**
	 * 播放文件
	 *
	 * @param path
	 * @param view
	 */
	// 主要用于控制图标,正在播放中
	private ImageView fy_text;
	/**
	 * Plays the example clip at path for the tapped icon, keeping one playerM and remembering its
	 * icon in fy_text. The first tap creates and streams a player, and a tap on the same icon
	 * pauses or resumes. A tap on another icon releases the current player and starts over for the
	 * new one.
	 */
	protected void play(String path,View view) {
		try {
			if (playerM == null) {
				playerM = new MediaPlayer();
				// fy_text is set only when a new player is created, so while playerM exists it
				// names the icon of the clip that player holds.
				fy_text =(ImageView)view;

				playerM.setAudioStreamType(AudioManager.STREAM_MUSIC);

				//显示进度条
				final ProgressDialog programDialog = new ProgressDialog(this);
				programDialog.setMessage("正在缓冲中……");
				programDialog.setCanceledOnTouchOutside(false);
				programDialog.setCancelable(true);
				programDialog.show();

				// setDataSource and prepareAsync run on a background thread; onPrepared later
				// dismisses the buffering dialog, shows the stop icon and starts playback.
				final String url = CommonUrl.getStudyFileUrl(getApplicationContext()) + path;

				// 异步准备
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							playerM.setDataSource(url);
							playerM.prepareAsync();
						} catch (Exception e) {
							programDialog.dismiss();
							e.printStackTrace();
						}
					}
				}).start();

				// 设置播放监听器
				playerM.setOnCompletionListener(new MyBlackCompletionListener()); //播放完成后复位

				playerM.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						programDialog.dismiss();
						fy_text.setImageResource(R.mipmap.stop_img);
						mp.start();
					}
				});
			} else if (playerM.isPlaying()) {
				// While playing, a different icon resets the old icon, releases the player and
				// calls play again, which now takes the creation branch for the new icon.
				if (view != fy_text) {

					fy_text.setImageResource(R.mipmap.play_img);
					ImageView playPrev = (ImageView) view;
					playPrev.setImageResource(R.mipmap.stop_img);

					playerM.stop();
					playerM.release();
					playerM = null;
					play(path,view);

				} else {
					playerM.pause();
					fy_text.setImageResource(R.mipmap.play_img);
				}

			} else {
				// When not playing, a different icon likewise releases the player and restarts for
				// that icon, while the same icon resumes playback.
				if (view != fy_text) {
					ImageView playPrev = (ImageView) view;
					playPrev.setImageResource(R.mipmap.stop_img);

					playerM.stop();
					playerM.release();
					playerM = null;
					play(path,view);
				} else {
					playerM.start();
					fy_text.setImageResource(R.mipmap.stop_img);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs when an example clip ends: it releases playerM and sets it to null so the next tap
	 * creates a new player, then resets the icon.
	 */
	class MyBlackCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playerM.stop();
			playerM.release();
			playerM = null;
			fy_text.setImageResource(R.mipmap.play_img);

		}

	}


	/**
	 * Maps seek bar positions to playback milliseconds and seeks only when the user releases the
	 * thumb.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Scales the bar position by the track duration: with max 100, position 50 and a
			// 200000 ms track, the target is 100000 ms. This also runs for programmatic updates,
			// but only onStopTrackingTouch seeks.
			this.progress = progress * playerSeebar.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
			playerSeebar.mediaPlayer.seekTo(progress);
		}

	}

	/**
	 * Returns the default display's density, the dp-to-pixel factor used to size the streaming
	 * popup.
	 */
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}


}
