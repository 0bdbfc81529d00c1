/*
 * Teacher-side screen for one problem-analysis work: it loads the work from the study server on
 * every resume and fills the header, the example clips, up to two reference images and a list of
 * students through MyAdapter. From a row the teacher can stream a student recording or an earlier
 * reply in a Player popup, praise it, delete the recording or the reply, or record an mp3 reply
 * with MP3Recorder and upload it. dataList backs the adapter and is refilled in place by each
 * load. disposetId and studentId are set by a row's reply button before the recording popup
 * uploads. Mp3name names the draft under the external storage audio folder and is emptied whenever
 * the draft is discarded.
 */
package com.briverix.reading.activity.analysis;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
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
import org.xutils.x;

/**
 * 教师端解题分析详情
 */
public class TeaArithDetailActivity extends Activity implements OnClickListener {
	/**
	 * Created by the first successful load and reused afterwards, so later loads only call
	 * notifyDataSetChanged on the same dataList.
	 */
	private MyAdapter adapter;
	// title相关控件声明
	private TextView title2, left_title1, right_title, right_title1,
			right_title2;
	private ImageView left_back, image1, image2, indicatorImageView;
	public ImageView ly_iv;
	private TextView startTxt, pauseTxt, fileNameTxt, filePlayTxt,
			fileDeleteTxt, studentNameTxt, detail_teacher_name;
	private Button uploadBtn, play_popup_playing;
	private ListView detail_listview;
	private LinearLayout radio_fanyin_layout, fileLayout;
	private TextView one_key_praise;
	/** seekbar相关 */
	private SeekBar music_progress;
	private TextView play_time_left, play_time_right;
	/** 播放录音 */
	private MediaPlayer playerM;
	/** 录音相关 */
	private Chronometer recordPopupChronometer;
	/**
	 * The clip button that playerM is bound to; play() compares the tapped view with it to choose
	 * between pause/resume and switching to another clip.
	 */
	private ImageView fy_text;
	/**
	 * The header values are filled by requestData from the response content; finishNum comes from
	 * the launching intent and is only shown in the title.
	 */
	private String className, deploytime, teacherName, worksm, decs, finishNum;
	/**
	 * Streaming popup for a student recording or reply; each open replaces it, and onDestroy
	 * closes one still showing, which runs its dismiss listener.
	 */
	private PopupWindow Dialog;
	/**
	 * The shared PlayerManage instance; ly_pause pauses it and onDestroy stops it.
	 */
	private PlayerManage player;
	/**
	 * Player built for the streaming popup that opened most recently; the popup's play button and
	 * SeekBarChangeEvent both read this field, so they act on the latest popup.
	 */
	private Player playerSeebar;
	private Animation indicatorAnimation;
	/**
	 * Hold the last example parsed by requestData; they are scratch values for building the
	 * example rows.
	 */
	private JSONObject jsonDecs;
	/** 上传参数相关 */
	private String workid, disposetId, studentId;
	/**
	 * The reply recording popup; showRecordPopup builds a new one each time, and uploadFile and
	 * onDestroy dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Preview list built from picList; it stays null until a load returns at least one picture,
	 * and the image click handlers pass it as it is.
	 */
	private ArrayList<ImageItem> imageItems;
	private Context context;
	/** 录音相关 */
	private MediaPlayer mediaPlayer;
	/**
	 * Non-null exactly between the start and stop of a reply recording; recordingCode uses the
	 * null check as its start/stop switch, and the -3/-8 handler case also clears it.
	 */
	private MP3Recorder recorder;
	private ImageView recordPopupImg;
	/**
	 * Draft file name only, without folder; the full path is always the external storage directory
	 * plus "/audio/" plus this name. An empty value means there is no draft.
	 */
	private String Mp3name;
	/**
	 * Becomes true only after one-key praise returns code "01"; it lives in this instance only, so
	 * a new activity starts with it false.
	 */
	private boolean isOnekeyPriase;
	/**
	 * Whole seconds read from the chronometer when recording stops, sent as fileLength with the
	 * upload.
	 */
	private long fileLength;
	/**
	 * Rows shown by MyAdapter; requestData clears and refills this same instance, so the adapter
	 * never needs a new list.
	 */
	private ArrayList<Student> dataList = new ArrayList<Student>();
	private String prePersion = "";
	/**
	 * Read by the start/stop button in onClick; when false a toast is shown instead of
	 * startRecord.
	 */
	private boolean isPermission = true;
	/**
	 * Built on the thread that creates the activity, so messages from the recorder, set through
	 * setHandle in recordingCode, run on the UI thread and may touch the popup views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// obj is parsed through its string form, so any numeric type works; the cast drops
				// the fraction, e.g. 42.7 becomes 42 and recordImg shows frame 04.
				double num = Double.parseDouble("" + msg.obj);
				int volume = (int) num;
				recordImg(volume);
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
				break;
			// Both codes are handled as refused record permission: a non-cancelable alert is
			// shown, the popup controls return to their idle look, the recorder is stopped and
			// dropped, and the draft name is cleared while the file on disk is left in place.
			case -3:
			case -8:
				AlertDialog.Builder mbuilder = new AlertDialog.Builder(
						TeaArithDetailActivity.this);
				mbuilder.setTitle("录音权限被禁止,请打开后再录音!!")
						.setIcon(R.mipmap.indicator_input_error);
				mbuilder.setCancelable(false);
				mbuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				mbuilder.show();
				// A drawable from getDrawable has no bounds, and setCompoundDrawables draws only
				// with explicit bounds, so each icon swap in this class sets them to the intrinsic
				// minimum size first.
				Drawable ableDrawable = getResources().getDrawable(
						R.mipmap.able);
				ableDrawable.setBounds(0, 0, ableDrawable.getMinimumWidth(),
						ableDrawable.getMinimumHeight());
				startTxt.setCompoundDrawables(ableDrawable, null, null, null);
				startTxt.setText("开始录音");
				recordPopupChronometer.setVisibility(View.GONE);
				recordPopupChronometer.stop();
				// Resetting the base makes the next start count from 00:00.
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				pauseTxt.setVisibility(View.INVISIBLE);
				fileLayout.setVisibility(View.INVISIBLE);
				uploadBtn.setVisibility(View.INVISIBLE);
				recorder.stop();
				recorder = null;
				Mp3name = "";
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arith_problem_detail);
		// workid keys every request on this screen: the detail load, one-key praise and the reply
		// upload.
		workid = getIntent().getStringExtra("workid");
		finishNum = getIntent().getStringExtra("finishNum");
		// init must run before the listeners are set, because it looks up the views and sets
		// context, which the dialogs below use.
		init();
		left_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With no reply on the row, only the student recording can be deleted, and only when the
		// row id is non-null and not "0"; with a reply, the teacher picks which one to delete.
		// Returning true consumes the press, so the item click dialog does not also open.
		detail_listview
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, long rowId) {
						// s is captured by the dialog listeners below, which compiles because it
						// is never reassigned.
						Student s = ((Student) parent.getAdapter().getItem(position));
						final String id = s.getId();
						if (TextUtils.isEmpty(s.getFileReplyUrl())) {
							if (id == null || "0".equals(id))
								;
							else {
								AlertDialog.Builder b = new AlertDialog.Builder(
										context);
								b.setTitle("操作").setMessage("是否删除录音");
								b.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// On success deleteWork clears the row's url
												// locally, so the rebound row hides its play, praise
												// and reply controls.
												deleteWork(id, s);
											}
										});
								b.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								b.show();
							}
						} else {
							final CharSequence[] ss = { "删除学生录音",
									"删除回复录音" };
							AlertDialog.Builder b = new AlertDialog.Builder(
									context);
							b.setTitle("操作");
							b.setItems(ss, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										dialog.dismiss();
										deleteWork(id, s);
										break;
									case 1:
										dialog.dismiss();
										deleteReply(id, s);
										break;
									default:
										break;
									}
								}
							});
							b.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							b.show();
						}
						return true;
					}
				});

		// Guarded by isOnekeyPriase so a second praise is refused with a toast once the first has
		// succeeded.
		one_key_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOnekeyPriase) {
					Toast.makeText(getApplicationContext(), "已点过赞", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled before the request so repeated taps cannot send more requests;
					// oneKeyPriase enables it again on code "01".
					one_key_praise.setClickable(false);
					oneKeyPriase();
				}
			}
		});

		// A row with no redo goes straight to the praise list when its id is usable; a row with
		// redo work opens a chooser between the praise list and the redo list.
		detail_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The three reads go through the adapter, which returns dataList entries, so they
				// reflect the last load.
				final String disposeid = ((Student) parent.getAdapter().getItem(position)).getId();
				final int redoNum = ((Student) parent.getAdapter().getItem(position)).getRedoNum();
				String name = ((Student) parent.getAdapter().getItem(position)).getName();
				if (redoNum == 0) {
					if (disposeid == null || "0".equals(disposeid));
					else {
						Intent i = new Intent(TeaArithDetailActivity.this,
								PraiseMembersListActivity.class);
						i.putExtra("disposeid", disposeid);
						startActivity(i);
					}
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					final String[] strs = { "查看点赞", "查看作业" };
					b.setTitle("操作");
					b.setItems(strs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								if (disposeid == null || "0".equals(disposeid));
								else {
									Intent i = new Intent(TeaArithDetailActivity.this, PraiseMembersListActivity.class);
									i.putExtra("disposeid", disposeid);
									startActivity(i);
								}
								break;
							case 1:
								// The redo list receives the row id and the student name; this
								// entry runs without the null/"0" id check used for the praise
								// list.
								Intent i = new Intent(TeaArithDetailActivity.this, TeaRedoWorkListActivity.class);
								i.putExtra("id", disposeid);
								i.putExtra("name", name);
								startActivity(i);
								break;
							default:
								break;
							}
						}
					});
					b.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					b.show();
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Only looks up views and makes this activity the click handler of the two images; the
		// content arrives later from requestData, which onResume calls.
		detail_teacher_name = (TextView) findViewById(R.id.detail_teacher_name);
		radio_fanyin_layout = (LinearLayout) findViewById(R.id.radio_fanyin_layout);
		left_back = (ImageView) findViewById(R.id.left_back);
		title2 = (TextView) findViewById(R.id.title2_tv);
		player = PlayerManage.getInstance(null);
		left_title1 = (TextView) findViewById(R.id.left_title_tv1);
		// Set before any listener can run, since the dialogs and toasts built in the listeners use
		// it.
		context = this;
		right_title = (TextView) findViewById(R.id.right_title_tv);
		right_title1 = (TextView) findViewById(R.id.right_title_tv1);
		right_title2 = (TextView) findViewById(R.id.right_title_tv2);

		detail_listview = (ListView) findViewById(R.id.detail_listview);

		one_key_praise = (TextView) findViewById(R.id.one_key_praise);
		image1 = (ImageView) findViewById(R.id.image1);
		image1.setOnClickListener(this);
		image2 = (ImageView) findViewById(R.id.image2);
		image2.setOnClickListener(this);
	}

	/**
	 * 更新数据
	 */
	private void initData() {
		// Called after every HTTP 200 reply, even when the code is not "01" or parsing threw, so
		// it shows whatever the fields hold; before the first good load they are null and the text
		// views show empty text.
		title2.setText("学生作业(" + finishNum + ")");

		right_title.setText(worksm);
		left_title1.setText("班     级:");
		right_title1.setText(className);
		detail_teacher_name.setText(teacherName);
		right_title2.setText(deploytime);
	}

	/**
	 * 网络请求数据
	 */
	private void requestData() {

		// Back can cancel the dialog but a tap outside cannot; both callbacks below dismiss it,
		// onSuccess only on status 200.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		// The teacher id comes from shared preferences under shared_key_id and falls back to an
		// empty string when nothing is stored.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/AnalysisMathAction.a?searchDetail";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(
				getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("workid", workid);

		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				programDialog.dismiss();
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// Only status 200 is processed; the body must be a JSON object with a "code"
				// field, where "01" means the content can be read.
				if (200 == info.statusCode) {
					programDialog.dismiss();
					System.out.println("教师端----解题分析----" + info.result);
					try {
						JSONArray picArr, answersArr;
						JSONObject jsonObject = new JSONObject(info.result);
						String code = jsonObject.getString("code");
						if ("01".equals(code)) {
							JSONObject content = jsonObject.getJSONObject("content");
							className = content.getString("classname");
							deploytime = content.getString("deploytime");
							teacherName = content.getString("teacherName");
							worksm = content.getString("work");
							picArr = content.getJSONArray("picList");

							// Two pictures fill both image views and a two-item preview list, one
							// picture fills image1 only; with any other count imageItems and the
							// images keep what they held before.
							if (picArr.length() == 2) {
								String img1path = CommonUrl.getStudyImgUrl(getApplicationContext()) + picArr.getString(0);
								String img2path = CommonUrl.getStudyImgUrl(getApplicationContext()) + picArr.getString(1);
								imageItems = new ArrayList<>();
								ImageItem imageItem = new ImageItem();
								imageItem.path = img1path;
								imageItems.add(imageItem);
								ImageItem imageItem2 = new ImageItem();
								imageItem2.path = img2path;
								imageItems.add(imageItem2);
								CommonUtil.squareImgFromNetwork(getApplicationContext(), image1, img1path);
								CommonUtil.squareImgFromNetwork(getApplicationContext(), image2, img2path);
							} else if (picArr.length() == 1) {
								System.out.println("picArr.getString(1)------"+ picArr.getString(0));
								imageItems = new ArrayList<>();
								String img1path = CommonUrl.getStudyImgUrl(getApplicationContext()) + picArr.getString(0);
								ImageItem imageItem = new ImageItem();
								imageItem.path = img1path;
								imageItems.add(imageItem);
								CommonUtil.squareImgFromNetwork(getApplicationContext(), image1, img1path);
							}
							// Any missing key makes getString, getJSONArray or getInt throw; the
							// catch below then ends the parse, and the steps after the failing
							// point, such as the adapter update, are skipped.
							answersArr = content.getJSONArray("examples");
							JSONArray students = content.getJSONArray("students");
							// The example rows of an earlier load are removed first, since this runs
							// again on every resume and after a reply upload or one-key praise.
							radio_fanyin_layout.removeAllViews();
							for (int i = 0; i < answersArr.length(); i++) {

								// Each example becomes one inflated row with its description, its
								// duration turned from fileLength by secondToMinute, and a play
								// button.
								jsonDecs = answersArr.getJSONObject(i);
								decs = jsonDecs.getString("decs");
								LayoutInflater mInflater = LayoutInflater.from(TeaArithDetailActivity.this);
								View view = mInflater.inflate(R.layout.fanyin_merge,null);

								view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								TextView decstv = (TextView) view.findViewById(R.id.right_title_text1);
								decstv.setText(decs);
								TextView time = (TextView) view.findViewById(R.id.fy_time);
								time.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
								ImageView fyImg = (ImageView) view.findViewById(R.id.fy_text);
								fyImg.setOnClickListener(TeaArithDetailActivity.this);
								// The tag carries the clip's relative url; onClick passes it to
								// play, which prefixes the study file base url.
								fyImg.setTag(jsonDecs.getString("url"));
								// The play button is made visible only for a non-empty url; it is
								// never hidden here.
								if (!"".equals(jsonDecs.getString("url"))) {
									fyImg.setVisibility(View.VISIBLE);
								}
								radio_fanyin_layout.addView(view);
							}

							JSONObject studentJson = null;
							Student student = null;
							int size = students.length();
							// dataList is set at declaration and never reassigned, so this check
							// always passes; clearing in place keeps the adapter on the same list.
							if (dataList != null) {
								dataList.clear();
							}
							for (int i = 0; i < size; i++) {
								studentJson = students.getJSONObject(i);
								student = new Student();
								student.setName(studentJson.getString("name"));
								student.setId(studentJson.getString("id"));
								student.setUp(studentJson.getString("up"));
								student.setUrl(studentJson.getString("url"));
								student.setPersonId(studentJson.getString("personId"));
								student.setFileReplyLength(studentJson.getString("fileReplyLength"));
								student.setFileReplyUrl(studentJson.getString("fileReplyUrl"));
								// Every row gets score "0", so for rows loaded here the adapter's
								// grade branch is skipped and the score text is empty.
								student.setScore("0");
								student.setFlag(studentJson.getString("flag"));
								student.setFileLength(studentJson.getString("fileLength"));
								student.setRedoNum(studentJson.getInt("redoNum"));
								student.setRedoUnreadNum(studentJson.getInt("redoUnreadNum"));
								dataList.add(student);
							}
							// The first successful load binds the adapter to the list; later loads
							// just notify it of the refilled data.
							if (adapter == null) {
								adapter = new MyAdapter();
								detail_listview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					initData();
				}
			}
		});
	}

	/***
	 * 录音权限检测
	 */
	private void checkRuntimePermission() {

		// requestPermissions only opens the system prompt; it returns at once, and showRecordPopup
		// goes on building the popup without waiting for the answer.
		if (ContextCompat.checkSelfPermission(TeaArithDetailActivity.this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// 申请录音权限
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					TeaArithDetailActivity.this,
					Manifest.permission.RECORD_AUDIO)) {
				// After an earlier denial a short explanation comes first. The request is made
				// whenever the permission is missing. It uses request code 10.
				Toast.makeText(getApplicationContext(), "未获得录音权限,将无法录音", Toast.LENGTH_SHORT).show();
			}
			ActivityCompat
					.requestPermissions(
							TeaArithDetailActivity.this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							10);
		}
	}

	/**
	 * 显示教师回复录音的popup
	 * 
	 * @param title
	 *            被回复学生的姓名
	 */
	public void showRecordPopup(String title) {
		// The permission is checked each time the popup opens, and the popup is shown whatever the
		// result.
		checkRuntimePermission();
		// Each call inflates a fresh layout and rebinds every popup field, so the handler,
		// recordingCode, pauseRecord and deleteRecord always act on the newest popup's views.
		View contentView = LayoutInflater.from(context).inflate(R.layout.record_popup, null);
		startTxt = (TextView) contentView.findViewById(R.id.record_popup_start_txt);
		startTxt.setOnClickListener(this);
		pauseTxt = (TextView) contentView.findViewById(R.id.record_popup_pause);
		pauseTxt.setOnClickListener(this);
		recordPopupChronometer = (Chronometer) contentView.findViewById(R.id.record_popup_chronometer);
		recordPopupImg = (ImageView) contentView.findViewById(R.id.record_popup_img);
		fileLayout = (LinearLayout) contentView.findViewById(R.id.record_popup_file_layout);
		fileNameTxt = (TextView) contentView.findViewById(R.id.record_popup_file_name);
		filePlayTxt = (TextView) contentView.findViewById(R.id.record_popup_file_play_txt);
		filePlayTxt.setOnClickListener(this);
		fileDeleteTxt = (TextView) contentView.findViewById(R.id.record_popup_delete_txt);
		fileDeleteTxt.setOnClickListener(this);
		uploadBtn = (Button) contentView.findViewById(R.id.record_popup_upload_btn);
		uploadBtn.setOnClickListener(this);
		studentNameTxt = (TextView) contentView.findViewById(R.id.record_popup_student_name_txt);
		// The title is the student name read from the reply button's tag, prefixed with the word
		// for reply.
		studentNameTxt.setText("回复" + title);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touch, focus and a background drawable together let a tap outside or the back
		// key close the popup, which routes through the dismiss listener below.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// An active recording is stopped through the start/stop toggle and then deleted.
				// Active playback is stopped and released, and the file is kept. In every other
				// case the draft file is deleted.
				if (recorder != null && recorder.isRecording()) {
					recordingCode();
					deleteRecord();
				} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				} else {
					deleteRecord();
				}
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// title2 is used only as the anchor that supplies the window; the popup is centered,
		// shifted 5 px to the right.
		popupWindow.showAtLocation(title2, Gravity.CENTER, 5, 0);
	}

	/***
	 * 删除录音文件
	 */
	private void deleteRecord() {
		// Local playback, playing or paused, is stopped before the file it reads is deleted.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Hiding the file row and upload button returns the popup to its no-draft state.
		fileLayout.setVisibility(View.INVISIBLE);
		uploadBtn.setVisibility(View.INVISIBLE);
		File playMusicFileTemp = new File(Environment.getExternalStorageDirectory () + "/audio/"+ Mp3name);
		if (playMusicFileTemp.exists()) {
			playMusicFileTemp.delete();
		}
		// With the name cleared, startRecord skips the re-record confirmation and playAudio
		// reports a missing file.
		Mp3name = "";
	}

	/**
	 * 删除回复录音
	 * @param disposetId 解题id
	 * @param student 学生
	 */
	private void deleteReply( String disposetId, final Student student) {
		// Sends a GET through xUtils3 with the row id as disposeid. On code "01" the reply url and
		// length are cleared locally, so the rebound row shows the reply button again instead of
		// the reply play button.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?delReadReply";
		org.xutils.http.RequestParams parmas = new org.xutils.http.RequestParams(url);
		parmas.addQueryStringParameter("disposeid",disposetId);
		x.http().get(parmas, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						student.setFileReplyUrl("");
						student.setFileReplyLength("");
						adapter.notifyDataSetChanged();
					} else {
						// Other codes map to a string resource named "c" plus the code, e.g. code
						// "12" shows R.string.c12 if it exists, otherwise the generic
						// R.string.c00.
						int codeIdentifier = getResources().getIdentifier("c" + code, "string", getPackageName());
						Toast.makeText(getApplicationContext(), codeIdentifier != 0 ? codeIdentifier : R.string.c00,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * recordImg:根据音量值改变录音的规律图 <br/>
	 * 
	 * @param volume 音量值
	 */
	private void recordImg(int volume) {
		// Maps the level to one of 14 frames that rise with volume. Below 20 gives frame 01, 42
		// gives frame 04, and 100 or above gives frame 14.
		if (volume < 20) {
			// Negative levels also land here, since every value below 20 picks the first frame.
			recordPopupImg.setImageResource(R.mipmap.record_animate_01);
		} else if (volume >= 20 && volume < 30) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_02);
		} else if (volume >= 30 && volume < 40) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_03);
		} else if (volume >= 40 && volume < 45) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_04);
		} else if (volume >= 45 && volume < 50) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_05);
		} else if (volume >= 50 && volume < 55) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_06);
		} else if (volume >= 55 && volume < 60) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_07);
		} else if (volume >= 60 && volume < 65) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_08);
		} else if (volume >= 65 && volume < 70) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_09);
		} else if (volume >= 70 && volume < 75) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_10);
		} else if (volume >= 75 && volume < 80) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_11);
		} else if (volume >= 80 && volume < 90) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_12);
		} else if (volume >= 90 && volume < 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_13);
		} else if (volume >= 100) {
			recordPopupImg.setImageResource(R.mipmap.record_animate_14);
		}
	}

	/***
	 * 播放录音
	 */
	private void playAudio() {
		// Toggles local playback of the draft: with no player it creates one, prepares it from the
		// file and starts; while playing it pauses; otherwise it reloads the file and starts
		// again. The icon is then set from the resulting state.
		try {
			String stringUrl = Environment.getExternalStorageDirectory() + "/audio/"+ Mp3name;
			File file = new File(stringUrl);
			if (!file.exists()) {
				Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getPath());
				// Synchronous prepare is used because the source is a local file, so start can
				// follow at once.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// On completion the player is released and set to null, so the next tap takes the
				// create branch; the icon goes back to play.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						Drawable playImg = getResources().getDrawable(R.mipmap.play_img);
						playImg.setBounds(0, 0, playImg.getMinimumWidth(), playImg.getMinimumHeight());
						filePlayTxt.setCompoundDrawables(playImg, null, null, null);
					}
				});
			} else {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					// A paused player is reset and reloaded here, so pressing play again starts
					// the draft from its beginning rather than from the pause point.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(file.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			}
			// Stop icon while playing, play icon while paused.
			Drawable playImg = getResources().getDrawable(mediaPlayer.isPlaying() ? R.mipmap.stop_img : R.mipmap.play_img);
			playImg.setBounds(0, 0, playImg.getMinimumWidth(), playImg.getMinimumHeight());
			filePlayTxt.setCompoundDrawables(playImg, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * recordingCode:开始录音的代码 <br/>
	 */
	private void recordingCode() {
		// Start/stop switch keyed on recorder: null starts a new recording into a fresh file,
		// non-null stops the current one and either rejects it as too short or offers it for
		// playback and upload.
		try {
			if (recorder == null) {
				String foderpath =  Environment.getExternalStorageDirectory () + "/audio";
				File file = new File(foderpath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// 用UUID生成录音文件名
				UUID uuid = UUID.randomUUID();
				// The UUID without its four dashes gives a 32-character hex name, so each draft
				// gets a new file.
				Mp3name = uuid.toString().replaceAll("-", "") + ".mp3";
				File filenew = new File(foderpath + "/" + Mp3name);
				try {
					// Creating the empty file first also tests write access; on failure the name
					// is cleared and nothing is started.
					filenew.createNewFile();
				} catch (Exception e) {
					Mp3name = "";
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "未获得文件访问权限,无法录音", Toast.LENGTH_SHORT).show();
					return;
				}
				filenew.setWritable(true);
				recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3name, 16000);
				// The handler is attached before start so volume levels and error codes from the
				// recorder reach handleMessage from the first moment.
				recorder.setHandle(handler);
				recorder.start();
				pauseTxt.setVisibility(View.VISIBLE);
				recordPopupImg.setVisibility(View.VISIBLE);
				recordPopupChronometer.setVisibility(View.VISIBLE);
				// A base of now makes the display start at 00:00 for each new recording.
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				recordPopupChronometer.start();
				startTxt.setText("结束录音");
				Drawable enableDrawable = getResources().getDrawable(R.mipmap.enable);
				enableDrawable.setBounds(0, 0, enableDrawable.getMinimumWidth(), enableDrawable.getMinimumHeight());
				startTxt.setCompoundDrawables(enableDrawable, null, null, null);
			} else {
				pauseTxt.setVisibility(View.INVISIBLE);
				// The pause label is reset to its default so the next recording starts with the
				// right text after a paused stop.
				pauseTxt.setText("暂停");
				Drawable ableDrawable = getResources().getDrawable(R.mipmap.able);
				ableDrawable.setBounds(0, 0, ableDrawable.getMinimumWidth(), ableDrawable.getMinimumHeight());
				startTxt.setCompoundDrawables(ableDrawable, null, null, null);
				startTxt.setText("开始录音");
				recordPopupImg.setVisibility(View.INVISIBLE);
				recordPopupChronometer.setVisibility(View.INVISIBLE);
				recordPopupChronometer.stop();
				// The elapsed time is read from the displayed text before the base is reset below,
				// because setBase redraws the text as 00:00.
				String second = recordPopupChronometer.getText().toString();
				String[] timeArr = second.split(":");
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
				long minute = Long.valueOf(timeArr[0]);
				long secondLong = Long.valueOf(timeArr[1]);
				// Two seconds or less is rejected: e.g. "00:02" gives 0 and 2, the recorder is
				// stopped and dropped, but Mp3name and the file remain, so the next start asks
				// whether to record again.
				if (minute == 0 && secondLong <= 2) {
					recorder.stop();
					recorder = null;
					Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
					return;
				}
				/** 录音大于2秒 */
				fileLength = minute * 60 + secondLong;
				uploadBtn.setVisibility(View.VISIBLE);
				fileLayout.setVisibility(View.VISIBLE);
				recorder.stop();
				recorder = null;
				fileNameTxt.setText(Mp3name);
				// The label shows minutes and unpadded seconds, e.g. 65 seconds becomes 1'5".
				filePlayTxt.setText(String.valueOf(minute + "'" + secondLong
						+ "\""));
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
		// GET to the batch-upvote action with workid and the teacher id from shared preferences; a
		// success reloads the whole list so the new praise counts and flags show.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a?doBatchUpvote";
		RequestParams params = new RequestParams("utf-8");
		params.addQueryStringParameter("workid", workid);
		params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		HttpUtils sender = new HttpUtils();
		sender.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtil.sendExceptionToFir(getApplicationContext(),error);
						Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Status 0 is accepted as well as 200; only code "01" changes any state.
						if (info.statusCode == 200 || info.statusCode == 0) {
							try {
								JSONObject object = new JSONObject(info.result);
								String code = object.getString("code");
								if ("01".equals(code)) {
									isOnekeyPriase = true;
									one_key_praise.setClickable(true);
									Toast.makeText(getApplicationContext(), "一键点赞成功", Toast.LENGTH_SHORT).show();
									requestData();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.sendExceptionToFir(getApplicationContext(), e);
								Toast.makeText(getApplicationContext(),"服务器返回错误", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "服务器错误",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 老师删除学生作业
	 */
	private void deleteWork(final String id, final Student student) {
		// POST with the row id; on code "01" only the url of the given Student is cleared, other
		// codes map to a "c" + code string resource or to a generic failure toast.
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/Recording.a?deleteMyRecordInfo";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (200 == info.statusCode) {
							try {
								JSONObject object = new JSONObject(info.result);
								String code = object.getString("code");
								if ("01".equals(code)) {
									Toast.makeText(getApplicationContext(), "删除成功",
											Toast.LENGTH_SHORT).show();
									student.setUrl("");
									adapter.notifyDataSetChanged();

								} else {
									int codeIdentifier = getResources()
											.getIdentifier("c" + code, "string",
													getPackageName());
									if (codeIdentifier != 0) {
										Toast.makeText(getApplicationContext(),
												codeIdentifier, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * startRecord:开始录音 <br/>
	 */
	private void startRecord() {
		// A finished draft that still exists on disk, with no recording running, must be confirmed
		// before it is replaced; in every other case the tap goes straight to recordingCode, which
		// starts or stops.
		if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
			File file = new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3name);
			if (file.exists()) {
				new AlertDialog.Builder(this).setTitle("操作")
						.setMessage("你确认要重新录音？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only a playing player is stopped here before the file under it
								// is deleted.
								if (mediaPlayer != null
										&& mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								fileLayout.setVisibility(View.GONE);
								file.delete();
								// Clearing the name before recordingCode matches the no-draft
								// state; recordingCode then creates a new file name since recorder
								// is null.
								Mp3name = "";
								recordingCode();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return;
			}
			// The name is set but the file is gone, so recording starts without asking.
			recordingCode();
		} else {
			recordingCode();
		}
	}

	/**
	 * pauseRecord:暂停录音 <br/>
	 */
	private void pauseRecord() {
		// Acts only while recording; isPaus decides between resume and pause, and the chronometer
		// colour shows which state is active.
		if (recorder != null && recorder.isRecording()) {
			if (recorder.isPaus()) {
				pauseTxt.setText("暂停");
				String second = recordPopupChronometer.getText().toString();
				String[] timeArr = second.split(":");
				long minute = Long.valueOf(timeArr[0]);
				long secondLong = Long.valueOf(timeArr[1]);
				// While paused the chronometer is frozen on its text, e.g. "00:07"; shifting the
				// base 7000 ms into the past lets it resume from 00:07, so the time shown and
				// fileLength leave out the paused gap.
				long pauseTime = (minute * 60 + secondLong) * 1000;
				recordPopupChronometer.setBase(SystemClock.elapsedRealtime() - pauseTime);
				recordPopupChronometer.setTextColor(0xFF0066FF);
				recordPopupChronometer.start();
				recorder.restore();
			} else {
				pauseTxt.setText("继续");
				recordPopupChronometer.setTextColor(Color.RED);
				recordPopupChronometer.stop();
				recorder.pause();
			}
		}
	}

	/***
	 * 上传文件
	 */
	private void uploadFile() {
		// Multipart POST through xUtils3 with the teacher id, workid, disposetId and studentId set
		// by the row's reply button, the draft mp3 and its length in seconds; it relies on a draft
		// existing, which the visible upload button indicates.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ReadReplyAction.a";
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
		org.xutils.http.RequestParams parmas = new org.xutils.http.RequestParams(url);
		parmas.setMultipart(true);
		parmas.addBodyParameter("personTeaId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		parmas.addBodyParameter("workid", workid);
		parmas.addBodyParameter("disposeid", disposetId);
		parmas.addBodyParameter("personId", studentId);
		parmas.addBodyParameter("file", file);
		parmas.addBodyParameter("fileLength", "" + fileLength);
		x.http().post(parmas, new org.xutils.common.Callback.ProgressCallback<String>() {
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished() {
						// The popup is closed only on code "01" in onSuccess. Its dismiss listener
						// then takes the deleteRecord branch, since playback was stopped before
						// upload and the recorder is idle. After a failure the local mp3 is kept
						// for another try.
						programDialog.dismiss();
					}

					@Override
					public void onLoading(long total, long current, boolean isDownloading) {

					}

					@Override
					public void onSuccess(String result) {
						System.out.println("uploadFile==-------" + result);
						try {

							JSONObject json = new JSONObject(result);

							String code = json.getString("code");
							if ("01".equals(code)) {
								Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
								// The list is reloaded before the popup is closed, so the replied
								// row switches to its reply play button.
								requestData();
								if (popupWindow != null) {
									popupWindow.dismiss();
								}
							} else {
								int codeIdentifier = getResources()
										.getIdentifier("c" + code, "string",
												getPackageName());
								// Non-"01" codes are shown through the "c" + code string resource
								// with R.string.c00 as fallback, and the popup stays open with its
								// draft.
								Toast.makeText(getApplicationContext(),
										codeIdentifier != 0 ? codeIdentifier : R.string.c00, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onStarted() {

					}

					@Override
					public void onWaiting() {

					}

				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for every view that registered this activity: the example clip
		// buttons, the two reference images, and the controls of the current reply popup.
		switch (v.getId()) {
		case R.id.fy_text:
			play("" + v.getTag(), v);
			break;
		case R.id.image1:
			Intent intent1 = new Intent(this, ImagePreviewDelActivity.class);
			// Both images open the same preview list, at index 0 or 1.
			intent1.putExtra("extra_image_items", imageItems);
			intent1.putExtra("selected_image_position", 0);
			intent1.putExtra("extra_from_items", true);
			startActivity(intent1);
			break;
		case R.id.image2:
			Intent intent2 = new Intent(this, ImagePreviewDelActivity.class);
			intent2.putExtra("extra_image_items", imageItems);
			intent2.putExtra("selected_image_position", 1);
			intent2.putExtra("extra_from_items", true);
			startActivity(intent2);
			break;
			/**删除录音文件**/
		case R.id.record_popup_delete_txt:
			deleteRecord();
			break;
			/**播放/暂停录音文件**/
		case R.id.record_popup_file_play_txt:
			playAudio();
			break;
			/**暂停/继续**/
		case R.id.record_popup_pause:
			pauseRecord();
			break;
			/**开始录音/停止录音**/
		case R.id.record_popup_start_txt:
			if (isPermission) {
				startRecord();
			}else{
				Toast.makeText(getApplicationContext(), "未获得录音权限,无法录音", Toast.LENGTH_SHORT).show();
			}
			break;
			/**上传录音文件**/
		case R.id.record_popup_upload_btn:
			// Stopping playback first makes the dismiss after upload take the delete branch, not
			// the playback branch.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			uploadFile();
			break;
		}

	}

	/**
	 * play:播放老师布置的作业录音. <br/>
	 * 
	 * @param url
	 *            作业录音url
	 * @param view
	 *            单击按钮
	 */
	protected void play(String url, View view) {
		// Handles the example clips with one shared player: no player creates one bound to the
		// tapped button and prepares it asynchronously behind a buffering dialog; a tap on a
		// different button releases the old player and calls play again, which then takes the
		// create branch once; a tap on the same button pauses or resumes.
		try {
			if (playerM == null) {
				playerM = new MediaPlayer();
				fy_text = (ImageView) view;
				playerM.setAudioStreamType(AudioManager.STREAM_MUSIC);
				final ProgressDialog programDialog = new ProgressDialog(this);
				programDialog.setMessage("正在缓冲中……");
				programDialog.setCanceledOnTouchOutside(false);
				programDialog.setCancelable(true);
				programDialog.show();
				final String url1 = CommonUrl.getStudyFileUrl(getApplicationContext()) + url;
				// setDataSource and prepareAsync run on a worker thread so a network url does not
				// block the UI; the listeners are set right after the thread starts.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							playerM.setDataSource(url1);
							playerM.prepareAsync();
						} catch (Exception e) {
							programDialog.dismiss();
							e.printStackTrace();

						}
					}
				}).start();
				playerM.setOnCompletionListener(new MyBlackCompletionListener());
				// The prepared callback is delivered through the looper of the thread that created
				// the player, here the UI thread, so it may close the dialog and change the icon.
				playerM.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						programDialog.dismiss();
						fy_text.setImageResource(R.mipmap.stop_img);
						mp.start();
					}
				});
			} else if (playerM.isPlaying()) {
				// Switching while playing: the old button returns to the play icon and the new one
				// shows stop before the new clip loads.
				if (view != fy_text) {
					fy_text.setImageResource(R.mipmap.play_img);
					((ImageView) view).setImageResource(R.mipmap.stop_img);
					playerM.stop();
					playerM.release();
					playerM = null;
					play(url, view);
				} else {
					playerM.pause();
					fy_text.setImageResource(R.mipmap.play_img);
				}
			} else {
				if (view != fy_text) {
					((ImageView) view).setImageResource(R.mipmap.stop_img);
					playerM.stop();
					playerM.release();
					playerM = null;
					play(url, view);
				} else {
					// Same button while paused resumes from the pause point.
					playerM.start();
					fy_text.setImageResource(R.mipmap.stop_img);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases and clears playerM when a clip ends, so the next tap on any clip builds a new
	 * player, and restores the play icon on the bound button.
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

	@Override
	protected void onResume() {
		// Reloads on every return to the screen, e.g. back from the praise or redo list, so counts
		// and flags match the server.
		super.onResume();
		requestData();
	}

	@Override
	protected void onDestroy() {
		// The shared PlayerManage is stopped, and an open playback popup is closed, which stops
		// its Player. An open reply popup is closed, which stops its recorder or local playback,
		// and the example clip player is released.
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (playerM != null) {
			playerM.release();
			playerM = null;
		}
		super.onDestroy();
	}

	/**
	 * List adapter over dataList; getView inflates a new row for each call and builds a new
	 * ViewHolder, which is tagged onto its own widgets so listeners can reach sibling views from
	 * the clicked view.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, so the long-press rowId is not used and items are found by
			// position.
			return position;
		}

		protected Intent intent;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder prevh;
			final Student stu = dataList.get(position);
			prevh = new ViewHolder();
			convertView = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
			prevh.persion = position + "";
			prevh.detail_redo_num_txt = (TextView) convertView.findViewById(R.id.detail_redo_num_txt);
			prevh.detail_right_img = (ImageView) convertView.findViewById(R.id.detail_right_img);
			prevh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			prevh.ly_layout = (LinearLayout) convertView.findViewById(R.id.ly_layout);
			prevh.ly_tv = (TextView) convertView.findViewById(R.id.ly_tv);
			prevh.up_tv = (TextView) convertView.findViewById(R.id.up_tv);
			prevh.up_iv = (TextView) convertView.findViewById(R.id.up_iv);
			prevh.detail_reply = (TextView) convertView.findViewById(R.id.detail_reply);// 回复
			// The student name is kept in the tag and read back as the reply popup title.
			prevh.detail_reply.setTag(stu.getName());
			prevh.detail_reply_play = (TextView) convertView.findViewById(R.id.detail_reply_play);// 播放
			prevh.detail_score = (TextView) convertView.findViewById(R.id.detail_score);

			prevh.up_iv.setTag(prevh);
			prevh.ly_iv = (ImageView) convertView.findViewById(R.id.ly_iv);
			prevh.ly_iv.setTag(prevh);
			prevh.ly_pause = (TextView) convertView.findViewById(R.id.ly_pause);
			prevh.ly_pause.setTag(prevh);
			prevh.ly_play_layout = (LinearLayout) convertView.findViewById(R.id.ly_play_layout);
			prevh.up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);
			convertView.setTag(prevh);
			prevh.name_tv.setText(stu.getName());
			// A grade is shown only for a non-empty score other than "0"; the score must then
			// parse as an integer for scoreToGrade.
			if (stu.getScore() != null && !"".equals(stu.getScore()) && !"0".equals(stu.getScore())) {
				int parseInt = Integer.parseInt(stu.getScore());
				prevh.detail_score.setText(CommonUtil.scoreToGrade(parseInt));
			} else {
				prevh.detail_score.setText("");
			}

			// Without a student recording the play, praise and both reply controls are hidden;
			// with one, exactly one of the reply and reply-play buttons shows, chosen by whether a
			// reply url exists.
			if (TextUtils.isEmpty(stu.getUrl())) {
				prevh.ly_play_layout.setVisibility(View.GONE);
				prevh.up_layout.setVisibility(View.GONE);
				prevh.detail_reply_play.setVisibility(View.GONE);
				prevh.detail_reply.setVisibility(View.GONE);
			} else {
				if (TextUtils.isEmpty(stu.getFileReplyUrl())) {
					prevh.detail_reply_play.setVisibility(View.GONE);
					prevh.detail_reply.setVisibility(View.VISIBLE);
				}else{
					prevh.detail_reply_play.setVisibility(View.VISIBLE);
					prevh.detail_reply.setVisibility(View.GONE);
				}
				prevh.ly_play_layout.setVisibility(View.VISIBLE);
				prevh.up_layout.setVisibility(View.VISIBLE);
				// Flag "0" shows the good2 background and makes the praise control not clickable;
				// any other flag shows good1 and lets it be clicked.
				if (stu.getFlag().equals("0")) {

					prevh.up_iv.setBackgroundResource(R.mipmap.good2);

					prevh.up_iv.setClickable(false);
				} else {

					prevh.up_iv.setBackgroundResource(R.mipmap.good1);

					prevh.up_iv.setClickable(true);
				}
				prevh.up_tv.setText(stu.getUp());
				// Whole seconds become minutes and zero-padded seconds, e.g. "75" gives 1'15" and
				// "9" gives 0'09"; an empty or "0" length is shown as it is.
				if (!"".equals(stu.getFileLength()) && !"0".equals(stu.getFileLength())) {
					int time = Integer.parseInt(stu.getFileLength());
					int m = time / 60;
					int s = time % 60;
					String strs = "";
					if (s < 10) {
						strs = "0" + s;
					} else {
						strs = s + "";
					}
					prevh.ly_tv.setText(m + "'" + strs + "\"");
				} else {
					prevh.ly_tv.setText(stu.getFileLength());
				}
			}
			// The redo badge is hidden for no redo; otherwise it shows the count, tinted blue when
			// every redo was viewed and with a fixed ARGB tint when some are unread.
			if (stu.getRedoNum() == 0) {
				prevh.detail_redo_num_txt.setVisibility(View.INVISIBLE);
				prevh.detail_right_img.setVisibility(View.INVISIBLE);
			}else {//有重做
				if (stu.getRedoUnreadNum() ==0) {//重做都查看过
					prevh.detail_redo_num_txt.setVisibility(View.VISIBLE);
					prevh.detail_right_img.setVisibility(View.VISIBLE);
					prevh.detail_redo_num_txt.setText(stu.getRedoNum()+"");
					Drawable wrappedDrawable = DrawableCompat.wrap(prevh.detail_redo_num_txt.getBackground());
					// mutate gives this badge its own drawable state, so the tint does not spread
					// to other views sharing the same background resource.
					Drawable mutate = wrappedDrawable.mutate();
					int color = ContextCompat.getColor(getApplicationContext(),R.color.blue);
					DrawableCompat.setTint(mutate, color);
					prevh.detail_redo_num_txt.setBackground(mutate);
				} else {//有未查看的重做
					prevh.detail_redo_num_txt.setVisibility(View.VISIBLE);
					prevh.detail_right_img.setVisibility(View.VISIBLE);
					prevh.detail_redo_num_txt.setText(stu.getRedoNum() + "");
					Drawable wrappedDrawable = DrawableCompat.wrap(prevh.detail_redo_num_txt.getBackground());
					Drawable mutate = wrappedDrawable.mutate();
					DrawableCompat.setTint(mutate, 0xffe7526a);
					prevh.detail_redo_num_txt.setBackground(mutate);
				}
			}
			/**
			 * 回复
			 */
			prevh.detail_reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// These activity fields carry the row's ids to uploadFile; they are
					// overwritten by the next reply button pressed.
					disposetId = stu.getId();
					studentId = stu.getPersonId();
					System.out.println("教师回复录音------" + disposetId + "---studentId--" + studentId);
					showRecordPopup(v.getTag() + "");
				}
			});
			/**
			 * 播放回复的录音
			 */
			prevh.detail_reply_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a streaming popup for the reply: a spinning loading indicator, a
					// play/pause button and a seek bar, with a Player that loads the reply url on
					// a worker thread.
					LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View view = mLayoutInflater.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) view.findViewById(R.id.music_progress);
					play_popup_playing = (Button) view.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) view.findViewById(R.id.play_time_left);
					play_time_right = (TextView) view.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) view.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					indicatorAnimation.setInterpolator(new Interpolator() {
						@Override
						public float getInterpolation(float input) {
							// Rounds down to tenths, e.g. 0.37 becomes 0.3, so each 500 ms turn of
							// the indicator moves in ten discrete steps.
							return (float) Math.floor(input * 10) / 10;
						}
						private final int frameCount = 10;
					});
					indicatorImageView.startAnimation(indicatorAnimation);
					play_popup_playing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View button) {
							// The button switches the current playerSeebar between pause and play
							// and swaps its own icon to match.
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
					Dialog = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					float density = getDisplayDensity();
					// 300 by 170 density-independent units turned into pixels, e.g. density 2.0
					// gives 600 by 340.
					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));
					Dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Closing the popup by any route stops the stream.
							playerSeebar.stop();
						}
					});

					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					// The reply url is relative and gets the study file base url prepended.
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + stu.getFileReplyUrl();
					// The Player is given the seek bar, popup, indicator, both time labels and the
					// animation, and is assigned before the worker thread and the popup's button
					// use it.
					playerSeebar = new Player(music_progress, Dialog, indicatorImageView, play_time_left,
							play_time_right, indicatorAnimation);
					new Thread(new Runnable() {

						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});

			prevh.ly_pause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pauses the shared PlayerManage instance, then swaps this row back to its
					// play button through the holder tag.
					player.pause();
					((ViewHolder) v.getTag()).ly_iv.setVisibility(View.VISIBLE);// 播放按钮
					v.setVisibility(View.GONE);// 暂停按钮

				}
			});
			// Same popup as the reply player but streams the student's own recording; its dismiss
			// listener also swaps the row's pause button back to the play button.
			prevh.ly_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final ViewHolder vh = (ViewHolder) v.getTag();
					vh.ly_pause.setVisibility(View.VISIBLE);// 暂停按钮
					v.setVisibility(View.GONE);// 播放按钮
					LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View view = mLayoutInflater.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) view.findViewById(R.id.music_progress);
					play_popup_playing = (Button) view.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) view.findViewById(R.id.play_time_left);
					play_time_right = (TextView) view.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) view.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					indicatorAnimation.setInterpolator(new Interpolator() {
						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * 10) / 10;

						}
					});
					indicatorImageView.startAnimation(indicatorAnimation);
					play_popup_playing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View button) {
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
					Dialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setBackgroundDrawable(new BitmapDrawable());
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					float density = getDisplayDensity();
					Dialog.setWidth((int) (300 * density));
					Dialog.setHeight((int) (170 * density));
					Dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							vh.ly_pause.setVisibility(View.GONE);
							v.setVisibility(View.VISIBLE);
							playerSeebar.stop();
						}
					});

					Dialog.showAtLocation(title2, Gravity.CENTER, 5, 0);
					// The student recording url is relative and gets the study file base url
					// prepended.
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + stu.getUrl();
					System.out.println("path--------" + path);
					playerSeebar = new Player(music_progress, Dialog, indicatorImageView, play_time_left,
							play_time_right, indicatorAnimation);
					new Thread(new Runnable() {
						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});

			prevh.up_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doPraise(v);
				}

				// POST with the teacher id and the row id. Code "01" adds a praise and "34"
				// removes one; both update the label and the Student model, e.g. up "4" becomes
				// "5", so a later rebind shows the same count and flag.
				private void doPraise(final View v) {
					String disposeId = stu.getId();
					String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/AnalysisMathAction.a?doPraise";
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id",CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
					params.addQueryStringParameter("disposeid", disposeId);
					HttpUtils httputils = new HttpUtils();
					httputils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						}

						/**
						 * "01" 点赞成功, "34" 取消点赞成功
						 */
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							try {
								JSONObject obj = new JSONObject(info.result);
								String code = obj.getString("code");
								if ("01".equals(code)) {
									ViewHolder vh = (ViewHolder) v.getTag();
									vh.up_tv.setText((Integer.parseInt(stu.getUp())+ 1)+ "");
									stu.setUp((Integer.parseInt(stu.getUp()) + 1)+ "");
									v.setBackgroundResource(R.mipmap.good1);
									stu.setFlag("1");
								} else if ("34".equals(code)) {
									ViewHolder vh = (ViewHolder) v.getTag();
									vh.up_tv.setText((Integer.parseInt(stu.getUp())- 1)+ "");
									stu.setUp((Integer.parseInt(stu.getUp()) - 1)+ "");
									v.setBackgroundResource(R.mipmap.good2);
									stu.setFlag("0");
								} else {
									// Any other code is shown through the "c" + code string
									// resource, falling back to R.string.c00.
									int codeIdentifier = getResources()
											.getIdentifier("c" + obj.getString("code"), "string",
													getPackageName());
									Toast.makeText(getApplicationContext(),
											codeIdentifier != 0 ? codeIdentifier : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			});

			return convertView;
		}

		class ViewHolder {
			TextView name_tv; // 姓名
			LinearLayout layout_play_view; // 播放控件所在的布局
			TextView ly_tv;// 录音时长
			ImageView ly_iv;// 播放
			LinearLayout ly_layout;// 播放布局
			TextView up_tv;// 点赞数
			TextView up_iv;// 点赞
			TextView detail_score;// 评分
			TextView detail_reply;// 回复
			TextView play_stop;
			TextView ly_pause;// 暂停
			LinearLayout ly_play_layout;
			LinearLayout up_layout;
			TextView detail_reply_play;
			ImageView detail_right_img;//查看更多
			TextView detail_redo_num_txt;//重做次数
			String persion;
		}

	}

	/**
	 * Pixels per density-independent unit for the default display, e.g. 2.0 on a 320 dpi screen;
	 * used to size the streaming popups.
	 */
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, recomputed on every progress change, user-driven or
		 * not, and applied by seekTo only when the finger lifts.
		 */
		int progress;

		// 当进度条停止修改的时候触发
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 设置当前播放的位置
			playerSeebar.mediaPlayer.seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Scales bar progress to playback time, e.g. max 100, duration 200000 ms and progress
			// 25 give 25 * 200000 / 100 = 50000 ms.
			this.progress = progress * playerSeebar.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}
	}
}
