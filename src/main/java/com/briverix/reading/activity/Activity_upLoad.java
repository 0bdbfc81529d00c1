/*
 * Lets the user pick a lesson, record microphone audio into a file in the external storage "audio"
 * folder, play it back or delete it, and upload it. The lesson id comes back from UpLoad_record
 * through onActivityResult. The record button toggles startRecord between starting and stopping.
 * The confirm button runs a two-request chain: UpLoadFile sends the file, then saveLib registers
 * it with the lesson and the typed name. Mp3Name, time and fileName carry state between these
 * steps, and one ProgressDialog is passed along the chain and dismissed when it ends.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_upLoad extends Activity{
	private ImageView left_back;
	private TextView title;
	private TextView ly,ly_text,zysm_text;
	private EditText zysm;
	private Button btn;
	/**
	 * Stime is the start time in ms of the current recording. time is its length in ms, set when
	 * recording stops and used later to build fileName.
	 */
	private long Stime,time;
	/**
	 * Non-null only while a recording is running. The confirm button and startRecord both treat it
	 * as the "recording in progress" flag.
	 */
	private MediaRecorder recorder;
	/**
	 * Name of the latest recording file. Playback, delete and upload each rebuild the same path
	 * from it.
	 */
	private String Mp3Name;
	private TextView start_redio;
	private String TreeId,text,fileName;
	private MediaPlayer mediaPlayer;
	private TextView filename,filepath,delete;
	private LinearLayout file_upload_layout;
	private ImageView fileimage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_upload);
		
		init();
		
		left_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly.setText("");
				Intent intent = new Intent();
				intent.setClass(Activity_upLoad.this, UpLoad_record.class);
				// Request code 101 is not checked in onActivityResult, so any returned data sets
				// the lesson.
				startActivityForResult(intent, 101);
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null test after equals still catches null, because "".equals(null) is false.
				if("".equals(TreeId)||TreeId==null){
					Toast.makeText(getApplicationContext(), "请选择课文信息", Toast.LENGTH_SHORT).show();
				}else {
					if("".equals(zysm.getText().toString())||zysm.getText().toString()==null){
						Toast.makeText(getApplicationContext(), "请输入录音名字", Toast.LENGTH_SHORT).show();
					}else if(recorder!=null||!new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name).exists()){
						Toast.makeText(getApplicationContext(), "请先完成录音", Toast.LENGTH_SHORT).show();
					}else {
						SureClick(v);
					}
				}
			}
		});
		
		start_redio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRecord();
			}
		});
	}
	
	/**
	 * With no recorder, this creates one and starts writing a new file. Otherwise it stops and
	 * releases the recorder, then shows the duration with the playback and delete controls. Any
	 * exception is only printed.
	 */
	protected void startRecord() {
		try {
			// Without mounted external storage the tap does nothing and shows no message.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			if (recorder == null) {
				// MediaRecorder needs the source, format and encoder set before setOutputFile, and
				// prepare before start. Calling them in another order throws
				// IllegalStateException.
				recorder = new MediaRecorder();
				//设置音频录制的声音来源
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				//设置录制的声音的输出格式
				recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				//设置声音编码的格式
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				Long currentTime = System.currentTimeMillis();

				// The name is whole seconds since the epoch, so two recordings started within the
				// same second get the same name and the second overwrites the first file.
				Mp3Name = currentTime/1000+".mp3";
				File dir = new File(Environment.getExternalStorageDirectory() + "/audio");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name);
				file.createNewFile();
				file.setWritable(true);
				//设置录音保存的文件
				recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name);
				//开始录音
				recorder.prepare();
				recorder.start();
				Stime = System.currentTimeMillis();
				start_redio.setText("结束录音");
				Drawable drawable1= getResources().getDrawable(R.mipmap.enable);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				start_redio.setCompoundDrawables(drawable1, null, null, null);
			}else{
				
				// The finally block releases and clears the recorder even if stop throws, so the
				// next tap starts a new recording. The exception still reaches the outer catch, so
				// the button and controls below are not updated in that case.
				try {
					recorder.stop();
				} finally {
					//释放资源
					recorder.release();
					recorder=null;
				}
				long currentTime = System.currentTimeMillis();
				Drawable drawable = getResources().getDrawable(R.mipmap.able);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				start_redio.setCompoundDrawables(drawable, null, null, null);
				start_redio.setText("开始录音");
				time=currentTime-Stime;
				// hour holds whole minutes past the hour and mini the remaining seconds. For time
				// = 125000 ms, hour = 125000 % 3600000 / 60000 = 2 and mini = 125000 % 60000 /
				// 1000 = 5, shown as 2'5".
				long hour=(time%(1000*60*60))/(1000*60);
				long mini=(time%(60*1000))/1000;
				// A recording under one second gives 0 and 0, so the controls stay hidden. The
				// file stays on disk, and the confirm button's check still finds it.
				if(hour==0&&mini<=0){
					file_upload_layout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "录音时间太短，请重新录音", Toast.LENGTH_SHORT).show();
				}else {
					file_upload_layout.setVisibility(View.VISIBLE);
				}
				filename.setText(Mp3Name);
				filepath.setText(String.valueOf(hour+"'"+mini+"\""));
				
				// These listeners are attached again on every stop. They read Mp3Name when
				// clicked, so they act on the latest recording.
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						file_upload_layout.setVisibility(View.GONE);
						File file = new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name);
						file.delete();
					}
				});
				fileimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						playAudio();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each tap moves playback on. With no player, it creates one and starts. While playing, it
	 * pauses. When paused, it resets the player and starts again from the beginning of the file.
	 * When playback ends, MyCompletionListener releases the player, so the next tap takes the
	 * first branch.
	 */
	private void playAudio() {
		try {
			File file=new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name);
			if(!file.exists()){
				Toast.makeText(getApplicationContext(), "没有这个文件", Toast.LENGTH_SHORT).show();
			}else {
				if(mediaPlayer==null){
					
					mediaPlayer=new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					//设置播放的数据源
					mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MyCompletionListener());
				}else if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}else {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(file.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			
				// The icon is set from the player's state after whichever branch ran.
				fileimage.setImageResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First step of the upload. It sends the recording as the multipart field "file" with query
	 * type=2. On code "01", the server's content plus "-" plus the length in whole seconds becomes
	 * fileName: content "abc" and time 125000 give "abc-125". saveLib then runs with the same
	 * dialog still open.
	 */
	private void UpLoadFile(final ProgressDialog programDialog){
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a";		
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(Environment.getExternalStorageDirectory() + "/audio/"+ Mp3Name));
		params.addQueryStringParameter("type","2");
		HttpUtils http = new HttpUtils();			
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				programDialog.show();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				programDialog.setIndeterminate(false);
				// Progress and max are byte counts from the callback, cast to int.
				programDialog.setProgress((int) current);
				programDialog.setMax((int) total);
			}			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (200 == responseInfo.statusCode) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if ("01".equals(jsonObject.getString("code"))) {
							fileName = jsonObject.getString("content")+"-"+time/1000;
							saveLib(programDialog);
						}else {
							programDialog.dismiss();
							Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
						}						
					} catch (Exception e) {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}					
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败"+error.getExceptionCode(), Toast.LENGTH_SHORT).show();
			}
		});
	}	
	
	
	/**
	 * Looks up the views and sets the fixed labels. onCreate calls it before attaching listeners,
	 * which need these fields to be non-null.
	 */
	private void init() {
		left_back = (ImageView)findViewById(R.id.upload_back);
		title = (TextView)findViewById(R.id.upload_title_tv);
		title.setText("上传录音");
		ly = (TextView)findViewById(R.id.upload_ly_et);
		ly_text = (TextView)findViewById(R.id.upload_ly_tv);
		zysm = (EditText)findViewById(R.id.upload_lysm_et);
		zysm_text = (TextView)findViewById(R.id.upload_lysm_text);
		btn = (Button)findViewById(R.id.upload_btn);
		ly_text.setText("选择课信息:");
		zysm_text.setText("录音名称:");
		btn.setText("确定");
		start_redio = (TextView)findViewById(R.id.start_redio_tv);
		start_redio.setText("开始录音");
		file_upload_layout = (LinearLayout)findViewById(R.id.file_upload_layout);
		filename = (TextView)findViewById(R.id.filename_tv);
		fileimage = (ImageView)findViewById(R.id.fileimage);
		filepath = (TextView)findViewById(R.id.filepath_tv);
		delete = (TextView)findViewById(R.id.delete_file_img);
		delete.setText("删除");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data == null){
			return;
		}
		TreeId = data.getExtras().getString("treeId");
		text = data.getExtras().getString("TreeText");
		ly.setText(text);		
	}
	
	/**
	 * The dialog can be closed with the back key but not by touching outside it. Closing it does
	 * not cancel the HTTP request, whose callbacks still run.
	 */
	public void SureClick(View v) {
		ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		UpLoadFile(programDialog);
	}
	/**
	 * Second step of the upload. It registers the uploaded file under the user's id from shared
	 * preferences (empty if missing), the lesson TreeId, fileName and the typed name. The
	 * recording controls are hidden only when the code is "01".
	 */
	private void saveLib(final ProgressDialog programDialog){
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/Recording.a?saveLib";
		RequestParams params = new RequestParams();		
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("treeid", TreeId);
		params.addQueryStringParameter("fileName", fileName);
		try {
			// The name is percent-encoded in UTF-8 before it is added. If encoding threw, the name
			// parameter would be left out.
			String name = URLEncoder.encode(zysm.getText().toString(), "utf-8");
			params.addQueryStringParameter("name", name);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String str) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "录音上传失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> str) {
				if(200 == str.statusCode){
					JSONObject json;		
					try {
						json = new JSONObject(str.result);
						programDialog.dismiss();
						if("01".equals(json.getString("code"))){
							file_upload_layout.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),"录音上传成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "录音上传失败", Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						programDialog.dismiss();
						Toast.makeText(getApplicationContext(), "录音上传失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Releases the recorder and the player if the activity closes during recording or
		// playback, freeing the microphone and audio resources.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * When playback ends, it frees the player, clears the field so playAudio builds a new one, and
	 * resets the icon to play.
	 */
	class MyCompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			fileimage.setImageResource(android.R.drawable.ic_media_play);
		}
	}
}
