/*
 * Records a voice clip to an MP3 file in the "audio" folder of external storage, lets the user
 * play it back or delete it, and then uploads it with a course selection and a name. The Mp3name
 * field ties these together: an empty name means there is no take, and recording, playback,
 * deletion and upload all build the same file path from it. A non-null recorder means a take is in
 * progress, so the record button stops the take instead of starting one. Upload runs in two steps:
 * UpLoadFile posts the file, then on success saveLib posts its metadata. After that second post
 * succeeds, the local file is removed.
 */
package com.briverix.reading.activity.read;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.briverix.reading.R;
import com.briverix.reading.activity.UpLoad_record;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.LogUtils;
import com.briverix.reading.util.RecordMP3Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaUpLoadRecordActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView left_back;
	private ImageView record_img;

	/**
	 * Text views for the record toggle, pause/resume, the finished file's name and length, and
	 * deletion; file_layout holds the finished-file row.
	 */
	private TextView title,courseInformationTxt,ly_text,zysm_text,my_redio_tv,my_redio_pause,file_name_tv,file_path_tv,delete_img;
	private Button uploadBtn;

	private EditText zysm;
	private MediaPlayer mediaPlayer;
	private Chronometer chronometer;
	private MP3Recorder recorder;
	private LinearLayout file_layout;
	/**
	 * Length in whole seconds of the last kept take; it becomes the suffix of fileName that is
	 * sent to saveLib.
	 */
	private long fileTimeLen;
    /**
     * TreeId and text come back from the course picker through onActivityResult; fileName is the
     * server's file identifier plus "-" plus fileTimeLen.
     */
    private String TreeId,text,fileName;
	private ImageView file_image;
	private String Mp3name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload);
		init();
		checkRuntimePermission();
	}

	/**
	 * The record button's toggle: it returns at once when external storage is not mounted or while
	 * playback is running. Otherwise it hands off to recordingCode, which starts or stops a take
	 * depending on whether recorder is null.
	 */
	protected void startRecord() {
		//先判断手机上是否插入SD卡
		String state = Environment.getExternalStorageState();
		if(!state.equals(Environment.MEDIA_MOUNTED))return;
			if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				Toast.makeText(getApplicationContext(), "正在播放无法录音", Toast.LENGTH_SHORT).show();
				return;
			}

			// No take is running, but an earlier take may still be on disk, so the user must
			// confirm before it is replaced.
			if(Mp3name!=null&&!"".equals(Mp3name)&&recorder==null){
				File file=new File(Environment.getExternalStorageDirectory()+"/audio/"+Mp3name);
				if(file.exists()){
					new  AlertDialog.Builder(TeaUpLoadRecordActivity.this).setTitle("操作").setMessage("你确认要重新录音？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer=null;
									}
									// On confirming, the old take is hidden and deleted, and
									// Mp3name is cleared before recordingCode creates a new name.
									file_layout.setVisibility(View.GONE);
									new File(Environment.getExternalStorageDirectory()+"/audio/"+Mp3name).delete();
									Mp3name="";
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
				}else{
					recordingCode();
				}
			}else{
				recordingCode();
			}

	}
	/**
	 * Starts a take when recorder is null and stops it otherwise, updating the button text, icons,
	 * level image and chronometer to match. Any exception is reported through CommonUtil and
	 * printed, and the UI is left as it was at that point.
	 */
	private void recordingCode(){
		try {
			if(recorder==null){
				String filePath=Environment.getExternalStorageDirectory()+"/audio";
				File fileDir = new File(filePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// A random UUID with its hyphens removed gives a 32-character name, so a new take
				// does not reuse an earlier file name.
				Mp3name= UUID.randomUUID().toString().replaceAll("-","")+".mp3";
				File filetext = new File(filePath+"/"+Mp3name);
				try {
					filetext.createNewFile();
				} catch (Exception e) {
					// If the empty file cannot be created, the name is cleared so no later step
					// points at a missing file, and the user is told to grant permission.
					Mp3name="";
					CommonUtil.sendExceptionToFir(getApplicationContext(),e);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
					return;
				}
				filetext.setWritable(true);
				my_redio_pause.setVisibility(View.VISIBLE);
				recorder=new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name,16000);
				// The recorder posts level and error messages to handler, which updates this
				// screen on the thread that created the handler.
				recorder.setHandle(handler);
				recorder.start();
				record_img.setVisibility(View.VISIBLE);
				chronometer.setVisibility(View.VISIBLE);
				// The chronometer counts from now, so its text is the length of the take.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				my_redio_tv.setText("结束录音");
				Drawable drawable = getResources().getDrawable(R.mipmap.enable);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				my_redio_tv.setCompoundDrawables(drawable, null, null, null);
			}else{
				my_redio_pause.setVisibility(View.INVISIBLE);
				my_redio_pause.setText("暂停");
				Drawable drawable = getResources().getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				my_redio_tv.setCompoundDrawables(drawable, null, null, null);
				my_redio_tv.setText("开始录音");
				record_img.setVisibility(View.GONE);
				chronometer.setVisibility(View.GONE);
				chronometer.stop();
				chronometer.setTextColor(Color.rgb(0,102,255));
				// The text has to be read before the base is reset below. It may have the "MM:SS"
				// or the "H:MM:SS" form.
				String[] str = chronometer.getText().toString().split(":");
				chronometer.setBase(SystemClock.elapsedRealtime());
				// The parts are turned into total seconds and then split into minutes and seconds.
				// For example, 125 seconds gives min 2 and sec 5.
				long total = RecordMP3Util.toSeconds(str);
				long min = total / 60;
				long sec = total % 60;
				// Takes of 2 seconds or less are thrown away: the recorder is stopped, the file is
				// deleted and Mp3name is cleared. A 62-second take has min 1, so it is kept.
				if(min==0&&sec<=2){
					file_layout.setVisibility(View.GONE);
					recorder.stop();
					recorder=null;
					new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
					Mp3name="";
					Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
				}else{
					file_layout.setVisibility(View.VISIBLE);
					recorder.stop();
					recorder=null;
					// Kept takes show their length as minutes'seconds". For example, 125 seconds
					// displays as 2'5" and sets fileTimeLen to 125.
					fileTimeLen = min * 60 + sec;
					file_name_tv.setText(Mp3name);
					file_path_tv.setText(min+"'"+sec+"\"");
				}
			}
		} catch (Exception e) {
			CommonUtil.sendExceptionToFir(getApplicationContext(),e);
			e.printStackTrace();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 5://录音音量更新
					recordImg((int)Double.parseDouble(msg.obj+""));
					break;
                case -1://不支持采样率
					Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
					break;
				case -3://录音被禁止
				case -8:
					// The dialog cannot be cancelled by tapping outside it; only its button closes
					// it.
					AlertDialog.Builder builder = new AlertDialog.Builder(TeaUpLoadRecordActivity.this);
					builder.setTitle("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！").setIcon(R.mipmap.indicator_input_error);
					builder.setCancelable(false);
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					// This resets the same views as the stop branch of recordingCode, but it also
					// hides the file row and clears Mp3name without deleting any file.
					Drawable drawable = TeaUpLoadRecordActivity.this.getResources().getDrawable(R.mipmap.able);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					my_redio_tv.setCompoundDrawables(drawable, null, null, null);
					my_redio_tv.setText("开始录音");
					record_img.setVisibility(View.GONE);
					chronometer.setVisibility(View.GONE);
					chronometer.stop();
					chronometer.setBase(SystemClock.elapsedRealtime());
					my_redio_pause.setVisibility(View.INVISIBLE);
					file_layout.setVisibility(View.GONE);
					recorder.stop();
					recorder=null;
					Mp3name="";
				break;
				default:
					break;
			}
		}

	};
	/**更新话筒状态*/
	private void recordImg(int volume) {
		// The volume is mapped to one of 14 level images through fixed bands. Anything below 20,
		// including negatives, gives frame 01, and 100 or more gives frame 14. For example, 47
		// falls in 45–50 and shows frame 05.
		if(volume<20)
			record_img.setImageResource(R.mipmap.record_animate_01);
		else if(volume>=20&&volume<30)
			record_img.setImageResource(R.mipmap.record_animate_02);
		else if(volume>=30&&volume<40)
			record_img.setImageResource(R.mipmap.record_animate_03);
		else if(volume>=40&&volume<45)
			record_img.setImageResource(R.mipmap.record_animate_04);
		else if(volume>=45&&volume<50)
			record_img.setImageResource(R.mipmap.record_animate_05);
		else if(volume>=50&&volume<55)
			record_img.setImageResource(R.mipmap.record_animate_06);
		else if(volume>=55&&volume<60)
			record_img.setImageResource(R.mipmap.record_animate_07);
		else if(volume>=60&&volume<65)
			record_img.setImageResource(R.mipmap.record_animate_08);
		else if(volume>=65&&volume<70)
			record_img.setImageResource(R.mipmap.record_animate_09);
		else if(volume>=70&&volume<75)
			record_img.setImageResource(R.mipmap.record_animate_10);
		else if(volume>=75&&volume<80)
			record_img.setImageResource(R.mipmap.record_animate_11);
		else if(volume>=80&&volume<90)
			record_img.setImageResource(R.mipmap.record_animate_12);
		else if(volume>=90&&volume<100)
			record_img.setImageResource(R.mipmap.record_animate_13);
		else if(volume>=100)
			record_img.setImageResource(R.mipmap.record_animate_14);

	}
	//播放音频
	private void playAudio() {
		// Plays the current take, handling three player states. With no player, one is created and
		// started. If it is playing, it is paused. Otherwise it is reset and started again from
		// the beginning, so a pause followed by another tap restarts the clip rather than resuming
		// it.
		try{

			String filePath=Environment.getExternalStorageDirectory()+"/audio/"+Mp3name;
			File file = new File(filePath);
			// A missing file means there is nothing to play; the message shown asks for the
			// recording permission.
			if (!file.exists()) {
				Toast.makeText(getApplicationContext(),"请打开录音权限", Toast.LENGTH_SHORT).show();
				return;
			}

			if (mediaPlayer==null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//来设置AudioManager管理这个播放的音频流
				mediaPlayer.setDataSource(file.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MyCompletionListener());
			}else if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}else{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			// The icon shows pause while audio plays and play otherwise, so it always matches the
			// player's state after this tap.
			file_image.setImageResource(mediaPlayer.isPlaying()?android.R.drawable.ic_media_pause:android.R.drawable.ic_media_play);
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the player is released and set to null, so the next tap builds a new
			// one.
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
			file_image.setImageResource(android.R.drawable.ic_media_play);
			Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When playback ends, this releases the activity's player field, not the callback argument,
	 * and sets it to null. The next playAudio call then takes the create-new branch.
	 */
	class MyCompletionListener implements MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mediaplayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
			file_image.setImageResource(android.R.drawable.ic_media_play);
		}
	}


	/**
	 * First upload step: the take is posted as a multipart "file" part with query type=2. It goes
	 * to the "Recording.a" endpoint under the base URL from CommonUrl. The dialog stays open on
	 * success so that saveLib can close it; every failure path here closes it.
	 */
	private void UpLoadFile(final ProgressDialog programDialog) {
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/Recording.a";
		RequestParams params = new RequestParams(path);
		File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
		params.setMultipart(true);
		params.addBodyParameter("file", file);
		params.addQueryStringParameter("type", 2+"");
		x.http().post(params, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					if ("01".equals(resultObj.getString("code"))) {
						// A code of "01" means success; "content" is combined with the length. For
						// example, content "abc" and 125 seconds give "abc-125".
						fileName = resultObj.getString("content")+"-"+fileTimeLen;
						saveLib(programDialog);
					}else {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "上传服务器返回失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					programDialog.dismiss();
					Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// xUtils reports bytes sent and total bytes. Both are cast to int for the
				// horizontal progress bar, and the progress is set before the maximum.
				programDialog.setIndeterminate(false);
				programDialog.setProgress((int) current);
				programDialog.setMax((int) total);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败,服务器错误", Toast.LENGTH_SHORT).show();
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
	 * Looks up the views and registers this activity as the click listener for every clickable
	 * control; onClick tells them apart by view id.
	 */
	private void init() {
		//标题
		left_back= (ImageView) findViewById(R.id.upload_back);
		left_back.setOnClickListener(this);
		title= (TextView)findViewById(R.id.upload_title_tv);
		title.setText("上传录音");
		courseInformationTxt=(TextView) findViewById(R.id.upload_course_information_txt);
		courseInformationTxt.setOnClickListener(this);

		ly_text=(TextView) findViewById(R.id.upload_ly_tv);
		zysm=(EditText)findViewById(R.id.upload_lysm_et);
		zysm_text=(TextView) findViewById(R.id.upload_lysm_text);
		uploadBtn=(Button)findViewById(R.id.upload_btn);
		uploadBtn.setOnClickListener(this);
		ly_text.setText("选择课信息:");
		zysm_text.setText("录音名称:");


		chronometer=(Chronometer) findViewById(R.id.chronometer);
		my_redio_tv=(TextView) findViewById(R.id.my_redio_tv);
		my_redio_pause=(TextView) findViewById(R.id.my_redio_pause);
		record_img=(ImageView) findViewById(R.id.record_img);
		file_layout=(LinearLayout) findViewById(R.id.file_layout);
		file_name_tv=(TextView)findViewById(R.id.file_name_tv);
		file_path_tv=(TextView)findViewById(R.id.file_path_tv);
		delete_img=(TextView)findViewById(R.id.delete_img);
		file_image=(ImageView)findViewById(R.id.file_image);
		my_redio_tv.setOnClickListener(this);
		delete_img.setOnClickListener(this);
		file_image.setOnClickListener(this);
		my_redio_pause.setOnClickListener(this);

	}

	private void checkRuntimePermission(){
		// Permission is requested whenever it is missing, after a short explanation when a
		// rationale is due; 10 is the request code.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
			}
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},10);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This returns when no data comes back, such as when the picker is backed out of. Any
		// result that carries data replaces the course selection whatever the request code is.
		if(data==null){
			return;
		}
		Bundle studdent = data.getExtras();
		TreeId=studdent.getString("treeId");
		text=studdent.getString("TreeText");
		courseInformationTxt.setText(text);
	}

	@Override
	protected void onDestroy() {
		if(chronometer!=null)
			chronometer.stop();
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		// A recording still running at destroy time is stopped; its length is kept only for takes
		// longer than 2 seconds.
		if(recorder!=null&&recorder.isRecording()){
			// Here the chronometer text is read as minutes and seconds directly from its first two
			// parts.
			String[] str = chronometer.getText().toString().split(":");
			chronometer.setBase(SystemClock.elapsedRealtime());
			long min = Long.valueOf(str[0]);
			long sec= Long.valueOf(str[1]);
			recorder.stop();
			if(!(min==0&&sec<=2)){
				fileTimeLen=min*60+sec;
				file_path_tv.setText(min+"'"+sec+"\"");
			}
		}
		if(null!=handler){
			// Passing null removes every pending message, so no recorder message reaches the
			// handler after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.upload_back:
				TeaUpLoadRecordActivity.this.finish();
				break;
			case R.id.upload_course_information_txt://点击--选择课信息
				courseInformationTxt.setText("");
				Intent i=new Intent();
				i.setClass(TeaUpLoadRecordActivity.this, UpLoad_record.class);
				// The course picker sends treeId and TreeText back to onActivityResult. The label
				// is cleared first, so it stays empty if nothing is picked.
				startActivityForResult(i, 101);
				break;
			case R.id.upload_btn://点击事件--上传
				// The checks run in order: course, then name, then a recorded take. Only the first
				// unmet one is reported.
				if(TextUtils.isEmpty(TreeId)){
					Toast.makeText(getApplicationContext(), "请选择课文信息", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(zysm.getText())){
					Toast.makeText(getApplicationContext(), "请输入录音名字", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(Mp3name)){
					Toast.makeText(getApplicationContext(), "请录音", Toast.LENGTH_SHORT).show();
				}else{
					final  ProgressDialog programDialog = new ProgressDialog(this);
					programDialog.setMessage("正在上传录音……");
					programDialog.setCanceledOnTouchOutside(false);
					// The dialog can be cancelled with the back button, but not by touching
					// outside it.
					programDialog.setCancelable(true);
					programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					programDialog.show();
					UpLoadFile(programDialog);
				}
				break;
			case R.id.my_redio_tv:
				startRecord();
				break;
			case R.id.my_redio_pause:
				// Pause and resume only apply while a take is being recorded; otherwise the tap
				// does nothing.
				if(recorder!=null&&recorder.isRecording()){
					if(recorder.isPaus()){
						my_redio_pause.setText("暂停");
						String[] str = chronometer.getText().toString().split(":");
						// The base is moved back by the seconds already counted, so the display
						// continues from its frozen value. For example, pausing at 00:07 sets the
						// base 7000 ms before now, and the display resumes at 00:07. Any fraction
						// of a second is dropped.
						chronometer.setBase(SystemClock.elapsedRealtime()-RecordMP3Util.toSeconds(str)*1000);
						chronometer.setTextColor(Color.rgb(0,102,255));
						chronometer.start();//继续计时
						recorder.restore();//继续录音
					}else{
						my_redio_pause.setText("继续");
						// Red text marks a paused clock; blue is restored when recording resumes.
						chronometer.setTextColor(Color.rgb(255,0,0));
						chronometer.stop();//暂停计时
						recorder.pause();//暂停录音
					}

				}
				break;
			case R.id.delete_img:
				// Playback is stopped only if it is running. The file is then deleted and the name
				// cleared either way, which leaves the upload check with no take.
				if(mediaPlayer!=null&& mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer=null;
					file_image.setImageResource(android.R.drawable.ic_media_play);
				}
				file_layout.setVisibility(View.GONE);
				new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
				Mp3name="";
				break;
			case R.id.file_image:
				playAudio();
				break;
			default:
				break;
		}
	}
	/**
	 * Second upload step: the user id from shared preferences (empty if absent), the course id,
	 * the server file name and the URL-encoded UTF-8 recording name are sent as query parameters.
	 * On "01" the local file is deleted and Mp3name is cleared, so the same take cannot be
	 * uploaded twice.
	 */
	private void saveLib(final ProgressDialog programDialog) {
		String path = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/Recording.a?saveLib";
		RequestParams params = new RequestParams(path);
		String id = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("treeid", TreeId);
		params.addQueryStringParameter("fileName", fileName);
		try {
			params.addQueryStringParameter("name", URLEncoder.encode(zysm.getText().toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					LogUtils.systemPrint("上传录音-------" + result);
					JSONObject resultObj = new JSONObject(result);
					// The dialog is closed before the code is checked, so it closes on both
					// success and failure.
					programDialog.dismiss();
					if("01".equals(resultObj.getString("code"))){
						file_layout.setVisibility(View.GONE);
						new File(Environment.getExternalStorageDirectory()+"/audio/"+Mp3name).delete();
						Mp3name="";
						Toast.makeText(getApplicationContext(), "录音上传成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "录音上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					programDialog.dismiss();
					Toast.makeText(getApplicationContext(), "录音上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network errors close the dialog without showing any message.
				programDialog.dismiss();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

}
