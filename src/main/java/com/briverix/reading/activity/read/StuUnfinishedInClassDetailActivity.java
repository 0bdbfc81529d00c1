/*
 * Runs the student screen for one in-class reading assignment: it loads the assignment details and
 * example audio from the server, records the student's MP3 answer, plays it back, and uploads it
 * with a computed score. requestData runs on each resume, fills the fields and rebuilds the
 * example rows, then initData copies them into the layout. Recording is toggled through
 * recordingCode, and the recorder's handler messages drive a volume histogram in countMap that
 * count turns into the score. The current file name lives in Mp3name; onDestroy saves it to
 * SharedPreferences under disposeid so requestData can restore the unfinished recording next time.
 */
package com.briverix.reading.activity.read;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AudioRecorder2Mp3Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课内作业详情
 */
public class StuUnfinishedInClassDetailActivity extends AppCompatActivity implements OnClickListener {

	private TextView stu_redio;
	private LinearLayout file_btn_layout;
	private TextView file_path_tv;
	private TextView delete_img;
	private Button file_btn;
	private Chronometer chronometer;
	private TextView my_redio_tv;
	private RelativeLayout stu_RLayout_redio;
	private TextView my_redio_pause;
	private View view, view1, view2;
	private TextView left_title1;
	private TextView left_title2;
	private TextView right_title2;
	private ImageView fh_img;
	private ImageView file_image;
	private TextView file_name_tv, review;
	private LinearLayout file_layout;

	private TextView title;
	private TextView title1;
	private TextView title2;

	private TextView left_title;
	private TextView right_title;

	private ImageView record_img;

	private AudioRecorder2Mp3Util util = null;
	private boolean canClean = false;
	/** 播放我的录音 **/
	private MediaPlayer mediaPlayer;

	/**
	 * Score sent with the upload; it is set by count() only when a recording longer than two
	 * seconds is stopped.
	 */
	private int score;
	/** 录音文件名 **/
	private String Mp3name;
	private String deploytime;
	private String subType;
	private String worksm;
	private String workid;
	private String teacherName;
	private LinearLayout radio_fanyin_layout;
	private TextView right_title_name;
	/**
	 * Classmates' submissions, refilled by each successful requestData response and handed to the
	 * classmate screen.
	 */
	private ArrayList<Student> dataList;
	/**
	 * Taken from the launching intent; it is both the SharedPreferences key for the saved draft
	 * recording and the "id" field of the upload.
	 */
	private String disposeid;
	/**
	 * Recording length in whole seconds, e.g. a timer reading of 01:05 gives 65; it is sent as
	 * fileLength and saved with the draft.
	 */
	private long fileTimeLen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the listeners are attached, because every view field is null until
		// findViewById fills it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		checkRuntimePermission();
		init();
		file_btn.setOnClickListener(this);
		delete_img.setOnClickListener(this);
		file_image.setOnClickListener(this);
		fh_img.setOnClickListener(this);
		stu_RLayout_redio.setOnClickListener(this);
		// 暂停/继续录音
		my_redio_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only acts during an active recording. Resuming rebuilds the timer base from its
				// frozen text, so the count continues where it stopped and the paused time is not
				// counted.
				if (recorder != null && recorder.isRecording()) {
					if (recorder.isPaus()) {
						my_redio_pause.setText("暂停");
						String[] str = chronometer.getText().toString().split(":");
						// For a displayed "01:05", (1 × 60 + 5) × 1000 = 65000 ms is subtracted
						// from the current time, so the chronometer resumes at 1:05.
						chronometer.setBase(SystemClock.elapsedRealtime() - ((Long.valueOf(str[0]) * 60) + Long.valueOf(str[1])) * 1000);
						chronometer.setTextColor(0xff0066ff);
						chronometer.start();
						recorder.restore();

					} else {
						my_redio_pause.setText("继续");
						chronometer.setTextColor(0xffff0000);
						chronometer.stop();
						recorder.pause();
					}
				}
			}
		});

		// 开始/结束录音
		my_redio_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording needs external storage, so the tap is ignored when it is not mounted.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				// The student's own playback and recording are mutually exclusive; the recorder is
				// not started while mediaPlayer is playing.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Toast.makeText(getApplicationContext(), "正在播放无法录音", Toast.LENGTH_SHORT).show();
					return;
				}

				// An existing recording is only replaced after confirmation. The check applies
				// only when no recording is in progress, so tapping during a recording goes
				// straight to recordingCode, which stops it.
				if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
					File audioFile = new File(Environment.getExternalStorageDirectory() + "/" + "audio" + "/" + Mp3name);
					if (audioFile.exists()) {
						new android.app.AlertDialog.Builder(StuUnfinishedInClassDetailActivity.this).setTitle("操作").setMessage("你确认要重新录音？").setPositiveButton("确定", new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mediaPlayer != null && mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								// Before starting over, the old file's panel is hidden and the
								// file deleted. Mp3name is cleared so recordingCode creates a
								// fresh name.
								file_layout.setVisibility(View.GONE);
								file_btn.setVisibility(View.GONE);
								view1.setVisibility(View.GONE);
								view2.setVisibility(View.GONE);
								File audioFile = new File(Environment.getExternalStorageDirectory() + "/" + "audio" + "/" + Mp3name);
								audioFile.delete();
								Mp3name = "";
								recordingCode();

							}
						}).setNegativeButton("取消", new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						}).show();
					} else {
						recordingCode();
					}

				} else {
					recordingCode();
				}

			}
		});

	}

	/**
	 * 检查录音权限
	 */
	private void checkRuntimePermission() {
		// Request code 10 here must match the case handled in onRequestPermissionsResult.
		int hasRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

		if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
			}
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 10);
		}
	}

	/**
	 * Shows the file panel for a recording restored from a saved draft. It takes the saved length
	 * in seconds and the saved label, not values measured from the file.
	 */
	private void showExistMP3(long fileTimeLeng, String fileTimeMinutes) {
		file_layout.setVisibility(View.VISIBLE);
		file_btn_layout.setVisibility(View.VISIBLE);
		file_btn.setVisibility(View.VISIBLE);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);

		this.fileTimeLen = fileTimeLeng;
		file_name_tv.setText(Mp3name);
		file_path_tv.setText(fileTimeMinutes);
	}

	/**
	 * 开始录音
	 */
	private void recordingCode() {
		try {
			// A null recorder means no recording is in progress, so this call starts one;
			// otherwise the else branch stops it.
			if (recorder == null) {
				// 创建文件
				String sdCardPath = Environment.getExternalStorageDirectory() + "/" + "audio";

				File fileCreate = new File(sdCardPath);
				if (!fileCreate.exists()) {
					fileCreate.mkdirs();
				}

				// A random UUID with its dashes removed keeps each new recording's name unique
				// inside the shared audio folder.
				Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
				File tempMp3 = new File(sdCardPath + "/" + Mp3name);
				// If the empty file cannot be created, Mp3name is cleared and recording is aborted
				// before any recorder exists. The screen stays in its idle state.
				try {
					tempMp3.createNewFile();
				} catch (Exception e) {
					Mp3name = "";
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
					return;
				}
				tempMp3.setWritable(true);
				my_redio_pause.setVisibility(View.VISIBLE);
				recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name, 16000);
				// The handler is attached before start so the recorder's volume and error messages
				// reach this activity from the first sample.
				recorder.setHandle(handler);
				recorder.start();
				record_img.setVisibility(View.VISIBLE);
				chronometer.setVisibility(View.VISIBLE);
				// Resetting the base to now makes the timer count from 00:00 for each new
				// recording.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				my_redio_tv.setText("结束录音");
				Drawable drawable = StuUnfinishedInClassDetailActivity.this.getResources().getDrawable(R.mipmap.enable);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				my_redio_tv.setCompoundDrawables(drawable, null, null, null);
			} else {
				// 结束录音
				my_redio_pause.setVisibility(View.INVISIBLE);
				my_redio_pause.setText("暂停");
				Drawable drawable = StuUnfinishedInClassDetailActivity.this.getResources().getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				my_redio_tv.setCompoundDrawables(drawable, null, null, null);
				my_redio_tv.setText("开始录音");
				record_img.setVisibility(View.GONE);
				chronometer.setVisibility(View.GONE);
				chronometer.stop();
				// The elapsed time is read from the timer text before its base is reset; the
				// minutes:seconds parts become the recording length.
				String[] str = chronometer.getText().toString().split(":");
				chronometer.setBase(SystemClock.elapsedRealtime());
				long minute = Long.valueOf(str[0]);
				long second = Long.valueOf(str[1]);
				// Recordings of two seconds or less are thrown away. For example, "00:02" is
				// deleted with a toast, while "00:03" is kept and shown for upload. The volume
				// histogram is cleared in both this case and on delete.
				if (minute == 0 && second <= 2) {
					file_layout.setVisibility(View.GONE);
					file_btn_layout.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					if (countMap != null)
						countMap.clear();
					recorder.stop();
					recorder = null;
					new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
					Mp3name = "";
					Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
					return;
				} else {
					file_btn.setVisibility(View.VISIBLE);
					file_layout.setVisibility(View.VISIBLE);
					file_btn_layout.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);

					// The score is taken from the volume histogram gathered while recording,
					// before the recorder is stopped and released.
					score = count();
					review.setText("");
				}
				recorder.stop();

				recorder = null;

				// For "01:05" this stores 65 and shows the label 1'5"; seconds are not zero-padded
				// in the label.
				fileTimeLen = minute * 60 + second;
				file_name_tv.setText(Mp3name);
				file_path_tv.setText(minute + "'" + second + "\"");

			}
		} catch (Exception e) {
			CommonUtil.sendExceptionToFir(getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Non-null exactly while a recording is in progress; each stop or error path sets it back to
	 * null.
	 */
	private MP3Recorder recorder;
	/**
	 * Created with the no-argument constructor while the activity is being built, so its messages
	 * run on the main thread and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				// What 5 carries a volume reading as its object; it is converted through its
				// string form and truncated to int for the animation and histogram.
				double soundLenei = Double.parseDouble("" + msg.obj);
				int soundLen = (int) soundLenei;
				recordImg(soundLen);
				break;
			case -8:
			case -3:
				// For what -8 and -3 a blocking dialog shows the permission message. The recording
				// controls are reset, and the recorder and file name are discarded.
				AlertDialog.Builder builder = new AlertDialog.Builder(StuUnfinishedInClassDetailActivity.this);
				builder.setTitle("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！").setIcon(R.mipmap.indicator_input_error);
				builder.setCancelable(false);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.show();
				Drawable drawable = StuUnfinishedInClassDetailActivity.this.getResources().getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				my_redio_tv.setCompoundDrawables(drawable, null, null, null);
				chronometer.setVisibility(View.GONE);
				chronometer.stop();
				chronometer.setBase(SystemClock.elapsedRealtime());
				my_redio_pause.setVisibility(View.INVISIBLE);
				file_layout.setVisibility(View.GONE);
				file_btn_layout.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);

				// Setting recorder to null lets the next tap on the record button start a new
				// recording rather than try to stop this one.
				recorder.stop();
				recorder = null;
				Mp3name = "";
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Streams the teacher's example audio; it is kept separate from mediaPlayer, which plays the
	 * student's own file.
	 */
	private MediaPlayer player;
	/**
	 * The example row icon that belongs to player's current track; it is used to tell a tap on the
	 * same row from a tap on another row.
	 */
	private ImageView fy_text;

	/**
	 * 播放范音
	 */
	protected void play(String url, View view) {
		try {
			// No player yet: a new one is created and the row icon is switched to the stop image
			// once preparation finishes.
			if (player == null) {
				player = new MediaPlayer();
				fy_text = (ImageView) view;
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				final ProgressDialog programDialog = new ProgressDialog(StuUnfinishedInClassDetailActivity.this);
				programDialog.setMessage("正在缓冲中……");
				programDialog.setCanceledOnTouchOutside(false);
				programDialog.setCancelable(true);
				programDialog.show();
				final String fullUrl = CommonUrl.getStudyFileUrl(getApplicationContext()) + url;

				// setDataSource on a network URL and prepareAsync run on a worker thread, and the
				// buffering dialog stays up until onPrepared dismisses it. If that call fails, the
				// error is only printed.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 设置要播放的文件

							player.setDataSource(fullUrl);

							// 服务器返回，播放流播放时使用
							player.prepareAsync();

						} catch (Exception e1) {

							e1.printStackTrace();
						}
					}
				}).start();

				// The listeners are attached after the worker thread starts. Preparation is
				// asynchronous, so onPrepared still reaches the main thread.
				player.setOnCompletionListener(new MyBlackCompletionListener());

				player.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer preparedPlayer) {
						programDialog.dismiss();
						fy_text.setImageResource(R.mipmap.stop_img);
						preparedPlayer.start();
					}
				});
			} else if (player.isPlaying()) {
				// Tapping another row while audio plays resets the old row icon, releases the
				// player and calls play again, which builds a fresh player for the new URL.
				if (view != fy_text) {

					fy_text.setImageResource(R.mipmap.play_img);
					((ImageView) view).setImageResource(R.mipmap.stop_img);
					player.stop();
					player.release();
					player = null;
					play(url, view);
				} else {
					// Tapping the playing row pauses it; player is kept so the next tap resumes
					// from the same position.
					player.pause();
					fy_text.setImageResource(R.mipmap.play_img);
				}
			} else {
				// Paused, and a different row was tapped: the paused player is released and
				// playback starts over on the new URL.
				if (view != fy_text) {

					((ImageView) view).setImageResource(R.mipmap.stop_img);
					player.stop();
					player.release();
					player = null;
					play(url, view);
				} else {

					player.start();
					fy_text.setImageResource(R.mipmap.stop_img);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 播放结束后触发的监听事件
	class MyBlackCompletionListener implements OnCompletionListener {

		/**
		 * Releases the shared player field rather than the mp argument and nulls it, so the next
		 * play call starts a new stream.
		 */
		public void onCompletion(MediaPlayer mp) {
			player.stop();
			player.release();
			player = null;
			fy_text.setImageResource(R.mipmap.play_img);
		}
	}

	/**
	 * 上传录音
	 */
	private void UpLoadFile() {
		final ProgressDialog programDialog = new ProgressDialog(StuUnfinishedInClassDetailActivity.this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		programDialog.show();

		// The upload reads the file named by Mp3name in the audio folder, so it relies on a
		// finished recording existing there.
		final String filePath = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
		final File file = new File(filePath);

		String urlString = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/RecordingActionThree.a";
		RequestParams params = new RequestParams(urlString);
		// Multipart form, so the audio file is sent with length, assignment id, type, score and
		// the logged-in user's id from SharedPreferences.
		params.setMultipart(true);

		params.addBodyParameter("file", file);
		params.addBodyParameter("fileLength", fileTimeLen + "");
		params.addBodyParameter("id", disposeid);
		params.addBodyParameter("type", subType);
		params.addBodyParameter("score", score + "");
		SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(getApplicationContext());
		String stringId = sharedPreferences.getString(getResources().getString(R.string.shared_key_id), "");
		params.addBodyParameter("personId", stringId);

		x.http().post(params, new ProgressCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败,服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				programDialog.setIndeterminate(false);
				// Upload byte counts are cast to int for the progress bar, so they are only exact
				// below Integer.MAX_VALUE.
				programDialog.setProgress((int) current);
				programDialog.setMax((int) total);
			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onSuccess(String result) {
				programDialog.dismiss();
				System.out.println("arg0.result-------------" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Code "01" counts as success. The stored classwork counter drops by one, the
					// local file and the saved draft entry are removed, and the screen closes.
					if ("01".equals(code)) {
						SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(getApplicationContext());
						int integerWork = sharedPreferences.getInt(getResources().getString(R.string.shared_key_classwork), 0) - 1;
						sharedPreferences.edit().putInt(getResources().getString(R.string.shared_key_classwork), integerWork).commit();
						file.delete();
						Mp3name = "";
						CommonUtil.getSharedPreferences(getApplicationContext()).edit().remove(disposeid).commit();
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Other codes are mapped to a string resource named "c" plus the code,
						// e.g. "05" looks up c05; if no such resource exists the id is 0 and c00
						// is shown.
						int des = getResources().getIdentifier("c" + jsonObject.getString("code"), "string", getPackageName());
						Toast.makeText(getApplicationContext(), des != 0 ? des : R.string.c00, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CommonUtil.sendExceptionToFir(getApplicationContext(), e);
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onWaiting() {
			}
		});
	}

	/**
	 * 播放录音
	 */
	private void playAudio() {
		try {
			String filePath = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
			File f = new File(filePath);
			// Without the file there is nothing to play, so the tap only shows a toast.
			if (!f.exists()) {
				Toast.makeText(getApplicationContext(), "请打开录音权限", Toast.LENGTH_SHORT).show();
				return;
			}
			// The first tap creates the player, prepares synchronously from the local file and
			// starts it, with a completion listener that releases it.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(f.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MyCompletionListener());
			} else {
				// A tap while playing pauses. A tap while paused resets and prepares again, so
				// playback restarts from the beginning instead of resuming.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(f.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			}
			// The icon is chosen from the player's state after the tap, so it shows pause while
			// audio plays and play otherwise.
			file_image.setImageResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 删除录音
		case R.id.delete_img:
			// Deleting stops the student's own playback first and resets its icon.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				file_image.setImageResource(android.R.drawable.ic_media_play);
			}
			file_btn_layout.setVisibility(View.GONE);
			file_layout.setVisibility(View.GONE);
			file_btn.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			// Clearing the histogram keeps volumes from the deleted recording out of the next
			// score.
			if (countMap != null)
				countMap.clear();
			File audioFile = new File(Environment.getExternalStorageDirectory() + "/" + "audio" + "/" + Mp3name);
			audioFile.delete();
			Mp3name = "";
			break;
		case R.id.fh_img:
			finish();
			break;
		case R.id.file_btn:
			// Uploading needs a recorded file and no recording in progress; the checks use Mp3name
			// and the recorder state.
			if (Mp3name != null && !"".equals(Mp3name)) {
				if (recorder != null && recorder.isRecording()) {

					Toast.makeText(getApplicationContext(), "正在录音,无法上传!", Toast.LENGTH_SHORT).show();
					return;
				}
				UpLoadFile();
				break;
			} else {
				Toast.makeText(getApplicationContext(), "请录完音再上传!", Toast.LENGTH_SHORT).show();
				return;
			}
		case R.id.file_image:
			playAudio();
			break;

		// 播放范音

		case R.id.fy_text:
			// Each example row icon carries its audio URL as its tag, set in requestData; the
			// string form of the tag is passed on as the relative URL.
			play(v.getTag() + "", v);
			break;
		// 查看同学作业
		case R.id.stu_RLayout_redio:
			// Opens the classmates' recordings for this assignment, passing the student list,
			// workid and an isKN flag of true.
			Intent intent = new Intent(this, StuCheckClassmateHomeworkActivity.class);
			intent.putExtra("data", dataList);
			intent.putExtra("workid", workid);
			intent.putExtra("isKN",true);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 初始化布局
	 */
	private void init() {
		// The list exists before any server response, so requestData and the classmate screen
		// never see null.
		dataList = new ArrayList<Student>();
		review = (TextView) findViewById(R.id.review);
		record_img = (ImageView) findViewById(R.id.record_img);
		fh_img = (ImageView) findViewById(R.id.fh_img);
		// 标题
		title = (TextView) findViewById(R.id.title_text);
		title1 = (TextView) findViewById(R.id.title1_text);
		title2 = (TextView) findViewById(R.id.title2_text);
		// 左侧标题
		left_title = (TextView) findViewById(R.id.left_title_text);
		left_title1 = (TextView) findViewById(R.id.left_title_text1);
		left_title2 = (TextView) findViewById(R.id.left_title_text2);
		// 右侧标题
		right_title_name = (TextView) findViewById(R.id.right_title_name);
		right_title = (TextView) findViewById(R.id.right_title_text);
		right_title2 = (TextView) findViewById(R.id.right_title_text2);

		chronometer = (Chronometer) findViewById(R.id.chronometer);
		my_redio_tv = (TextView) findViewById(R.id.my_redio_tv);
		my_redio_pause = (TextView) findViewById(R.id.my_redio_pause);
		view = findViewById(R.id.view);

		stu_redio = (TextView) findViewById(R.id.stu_redio);
		stu_RLayout_redio = (RelativeLayout) findViewById(R.id.stu_RLayout_redio);
		file_btn_layout = (LinearLayout) findViewById(R.id.file_btn_layout);

		file_layout = (LinearLayout) findViewById(R.id.file_layout);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		file_name_tv = (TextView) findViewById(R.id.file_name_tv);
		file_path_tv = (TextView) findViewById(R.id.file_path_tv);
		delete_img = (TextView) findViewById(R.id.delete_img);
		file_image = (ImageView) findViewById(R.id.file_image);
		file_btn = (Button) findViewById(R.id.file_btn);
		radio_fanyin_layout = (LinearLayout) findViewById(R.id.radio_fanyin_layout);
	}

	/**
	 * Picks one of fourteen animation frames for the volume and counts the reading into a coarse
	 * bucket for scoring. Bounds are strict, so readings of exactly 20, 30, 40, 45, 50, 55, 60,
	 * 65, 70, 75, 80, 90 or 100 match no branch and change nothing.
	 */
	private void recordImg(int sound) {

		// Readings below 20 update the animation only and add nothing to the histogram.
		if (sound < 20) {
			record_img.setImageResource(R.mipmap.record_animate_01);
		} else if (sound > 20 && sound < 30) {
			countMap(20);
			record_img.setImageResource(R.mipmap.record_animate_02);
		} else if (sound > 30 && sound < 40) {
			countMap(30);
			record_img.setImageResource(R.mipmap.record_animate_03);
		} else if (sound > 40 && sound < 45) {
			countMap(40);
			record_img.setImageResource(R.mipmap.record_animate_04);
		} else if (sound > 45 && sound < 50) {
			// Adjacent five-wide ranges share a bucket: 41–44 and 46–49 both count as 40, and the
			// same pairing holds for 50 and 60.
			countMap(40);
			record_img.setImageResource(R.mipmap.record_animate_05);
		} else if (sound > 50 && sound < 55) {
			countMap(50);
			record_img.setImageResource(R.mipmap.record_animate_06);
		} else if (sound > 55 && sound < 60) {
			countMap(50);
			record_img.setImageResource(R.mipmap.record_animate_07);
		} else if (sound > 60 && sound < 65) {
			countMap(60);
			record_img.setImageResource(R.mipmap.record_animate_08);
		} else if (sound > 65 && sound < 70) {
			countMap(60);
			record_img.setImageResource(R.mipmap.record_animate_09);
		} else if (sound > 70 && sound < 75) {
			countMap(70);
			record_img.setImageResource(R.mipmap.record_animate_10);
		} else if (sound > 75 && sound < 80) {
			countMap(70);
			record_img.setImageResource(R.mipmap.record_animate_11);
		} else if (sound > 80 && sound < 90) {
			countMap(80);
			record_img.setImageResource(R.mipmap.record_animate_12);
		} else if (sound > 90 && sound < 100) {
			countMap(90);
			record_img.setImageResource(R.mipmap.record_animate_13);
		} else if (sound > 100) {
			countMap(100);
			record_img.setImageResource(R.mipmap.record_animate_14);
		}
	}

	/**
	 * Volume histogram: bucket key to number of readings. It is created lazily on the first
	 * counted reading and cleared when a short or deleted recording is discarded.
	 */
	private Map<Integer, Integer> countMap;

	/**
	 * Adds one to bucket i, starting it at 1 when absent; e.g. three readings of 55 leave {50=3}.
	 */
	private void countMap(int i) {
		if (countMap == null) {
			countMap = new HashMap<Integer, Integer>();
		}
		boolean containsKey = countMap.containsKey(i);
		if (containsKey) {
			int inte = countMap.get(i);
			countMap.put(i, inte + 1);
		} else {
			countMap.put(i, 1);
		}
	}

	/**
	 * Turns the histogram into a score: the most frequent bucket wins, a random 0–9 is added, and
	 * the sum is scaled by range.
	 */
	private int count() {
		int data = 0;
		int number = 0;
		if (countMap != null) {
			// When two buckets tie on count, the higher key wins; e.g. {30=4, 50=4} selects 50.
			for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
				if (data < entry.getValue()) {
					number = entry.getKey();
					data = entry.getValue();
				} else if (data == entry.getValue() && number < entry.getKey()) {
					number = entry.getKey();
				}
			}
		}
		// With an empty or null histogram the bucket is 0, so the score is just the random part
		// passed through the first range below.
		Random random = new Random();
		int nextInt2 = random.nextInt(10);
		number = number + nextInt2;
		// Below 40 the value is multiplied by 1.3 and truncated (35 becomes 45). From 40 to 59 it
		// gains 40 (53 becomes 93), and from 60 to 79 it gains 30. Values of 80 or more stay
		// unchanged, so bucket 100 plus 9 returns 109.
		if (number < 40) {
			number = (int) (number * 1.3);
		} else if (number < 60) {
			number = number + 40;
		} else if (number < 80) {
			number = number + 30;
		}
		return number;

	}

	/**
	 * Runs after every details response, including a failed parse, so fields not yet filled from
	 * the server reach the views as they are.
	 */
	private void initData() {
		title.setText("课内作业");
		title1.setText("作业内容");
		title2.setText("我的录音");
		left_title.setText("作业说明:");
		right_title.setText(worksm);
		left_title1.setText("范      音:");
		left_title2.setText("布置时间:");
		right_title2.setText(deploytime);
		// The record button text follows recorder state, so a resume during an active recording
		// still shows the stop label.
		my_redio_tv.setText(recorder != null ? "结束录音" : "开始录音");
		stu_redio.setText("同学录音");
		file_btn.setText("上  传");
		right_title_name.setText(teacherName);

	}

	class MyCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Releases the shared mediaPlayer field and resets the play icon, so the next tap in
			// playAudio creates a new player.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			file_image.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Both players are released here whether or not they are playing, unlike the delete path.
		if (chronometer != null)
			chronometer.stop();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// A recording still running is stopped and measured like a normal stop. Two seconds or
		// less clears Mp3name so no draft is saved; longer ones get their length and label stored.
		if (recorder != null && recorder.isRecording()) {
			String[] str = chronometer.getText().toString().split(":");
			chronometer.setBase(SystemClock.elapsedRealtime());
			long minute = Long.valueOf(str[0]);
			long second = Long.valueOf(str[1]);
			if (minute == 0 && second <= 2) {
				recorder.stop();
				Mp3name = "";
			} else {
				recorder.stop();
				fileTimeLen = minute * 60 + second;
				file_path_tv.setText(minute + "'" + second + "\"");
			}
		}
		// Removing pending messages keeps recorder callbacks from reaching views after the
		// activity is gone.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		// Saves the draft as JSON with name, length in seconds and label text under disposeid;
		// requestData reads these three keys back.
		if (Mp3name != null && !"".equals(Mp3name)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Mp3name", Mp3name);
				jsonObject.put("fileTimeLen", fileTimeLen);
				jsonObject.put("file_path_tv", file_path_tv != null ? file_path_tv.getText() : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtil.getSharedPreferences(getApplicationContext()).edit().putString(disposeid, jsonObject.toString()).commit();
		}
		super.onDestroy();
	}

	/**
	 * 获取权限结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the request from checkRuntimePermission is handled; a grant needs no action and a
		// denial shows a toast.
		switch (requestCode) {
		case 10:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {

				Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scratch values overwritten by each example row in requestData; after the loop they hold the
	 * last row.
	 */
	private String decs;
	private JSONObject jsonDecs;

	/**
	 * 请求数据
	 */
	private void requestData() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据……");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.show();

		// Reloaded from the intent on every resume, before they are used for the draft lookup and
		// the request.
		disposeid = this.getIntent().getStringExtra("disposeid");
		workid = this.getIntent().getStringExtra("workid");
		String stringShared = CommonUtil.getSharedPreferences(getApplicationContext()).getString(disposeid, "");
		// The saved draft is restored only when no recording is currently named, so a recording
		// made during this visit is not replaced on resume.
		if (!"".equals(stringShared) && (Mp3name == null || "".equals(Mp3name))) {
			try {
				JSONObject jsonObject = new JSONObject(stringShared);
				Mp3name = jsonObject.getString("Mp3name");
				File f = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
				// A draft whose file is gone is dropped by clearing Mp3name; the stored entry
				// stays until an upload succeeds.
				if (f.exists()) {
					showExistMP3(jsonObject.getLong("fileTimeLen"), jsonObject.getString("file_path_tv"));
				} else {
					Mp3name = "";
				}
			} catch (JSONException e) {
				Mp3name = "";
				e.printStackTrace();
			}
		}

		String urlString = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?workDetail";
		RequestParams rParams = new RequestParams(urlString);

		rParams.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		rParams.addQueryStringParameter("workid", workid);
		rParams.addQueryStringParameter("disposeid", disposeid);
		rParams.addQueryStringParameter("unionMates", "0");
		// The request is posted, not sent as GET, even though its fields are added as query string
		// parameters.
		x.http().post(rParams, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialog.dismiss();

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				progressDialog.dismiss();
				try {
					System.out.println("课内未完成-------" + result);
					JSONObject jsonObject1 = new JSONObject(result);
					if ("01".equals(jsonObject1.getString("code"))) {
						deploytime = jsonObject1.getJSONObject("content").getString("deploytime");
						subType = jsonObject1.getJSONObject("content").getString("subType");
						worksm = jsonObject1.getJSONObject("content").getString("work");
						teacherName = jsonObject1.getJSONObject("content").getString("teacherName");
						JSONArray jsonArray = jsonObject1.getJSONObject("content").getJSONArray("examples");
						JSONArray stuArray = jsonObject1.getJSONObject("content").getJSONArray("students");
						// Example rows are rebuilt from scratch, because this response arrives on
						// every resume and would otherwise add duplicate rows.
						if (radio_fanyin_layout.getChildCount() > 0) {
							radio_fanyin_layout.removeAllViews();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonDecs = jsonArray.getJSONObject(i);
							decs = jsonDecs.getString("decs");
							View merge = LayoutInflater.from(StuUnfinishedInClassDetailActivity.this).inflate(R.layout.fanyin_merge, null);
							merge.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							TextView decsTv = (TextView) merge.findViewById(R.id.right_title_text1);
							decsTv.setText(decs);
							TextView time = (TextView) merge.findViewById(R.id.fy_time);
							time.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
							ImageView fyImg = (ImageView) merge.findViewById(R.id.fy_text);
							fyImg.setOnClickListener(StuUnfinishedInClassDetailActivity.this);
							// The tag holds the relative URL that play later appends to the study
							// file base. The icon is made visible only when the URL is non-empty.
							fyImg.setTag(jsonDecs.getString("url"));
							if (!"".equals(jsonDecs.getString("url"))) {
								fyImg.setVisibility(View.VISIBLE);
							}
							radio_fanyin_layout.addView(merge);

						}

						// The student list is cleared before refilling, so repeated resumes do not
						// duplicate classmates.
						dataList.clear();
						for (int i = 0; i < stuArray.length(); i++) {
							JSONObject filesJsonObject = stuArray.getJSONObject(i);
							Student stu = new Student();
							stu.setId(filesJsonObject.getString("id"));
							stu.setName(filesJsonObject.getString("name"));
							stu.setUrl(filesJsonObject.getString("url"));
							stu.setUp(filesJsonObject.getString("up"));
							stu.setFileLength(filesJsonObject.getString("fileLength"));
							stu.setFlag(filesJsonObject.getString("flag"));
							dataList.add(stu);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when the response code is not "01" or parsing threw, but not when the
				// request itself failed.
				initData();
			}
		});
	}

	@Override
	protected void onResume() {
		// Calling requestData on each resume refreshes the assignment when returning from the
		// classmate screen as well as on first launch.
		requestData();
		super.onResume();
	}
}
