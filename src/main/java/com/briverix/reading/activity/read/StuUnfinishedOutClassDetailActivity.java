/*
 * Records, replays and uploads a student's spoken answer for one out-of-class homework assignment,
 * and fills in the assignment details from the server. Each time the screen resumes, requestData
 * reloads the details and classmate list, and can restore a saved draft recording. The record
 * button switches recordingCode between starting an MP3Recorder and stopping it, and a separate
 * button pauses or resumes it. A stopped recording can be played, deleted or sent by UpFile. The
 * recording's file name, length and label are saved in shared preferences under the disposeid key
 * when the screen is destroyed, and that entry is removed after a successful upload.
 */
package com.briverix.reading.activity.read;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课外作业 未完成
 */
public class StuUnfinishedOutClassDetailActivity extends Activity {
    //录音控件
    private LinearLayout title_linearlayout;
    private TextView my_redio_tv, stu_redio, file_name_tv, file_path_tv, left_title, right_title,
            left_title2, right_title2, my_redio_pause, delete_img, title1, title2, title, right_title_name;
    private Chronometer chronometer;
    private RelativeLayout stu_RLayout_redio;
    private LinearLayout file_layout, file_btn_layout;
    private View view, view1, view2;
    /**
     * disposeid comes from the launching intent in requestData. It is the shared-preferences key
     * for the saved draft and the "id" sent with the upload.
     */
    private String disposeid, worksm, deploytime, teacherName;
    private String decs;
    /**
     * File name of the current recording inside the external-storage "/audio/" folder. The code
     * treats null or an empty string as "no recording", and every path in this class is built from
     * it.
     */
    private String Mp3name;
    private MediaPlayer mediaPlayer;
    /**
     * A non-null recorder means a recording session is in progress, possibly paused. recordingCode
     * uses this to decide between starting and stopping.
     */
    private MP3Recorder recorder;
    private AudioRecorder2Mp3Util util = null;
    private ImageView file_image, fh_img;
    private boolean canClean = false;
    private Button file_btn;
    private ArrayList<Student> dataList;

    /**
     * Recording length in whole seconds, taken from the chronometer when recording stops, restored
     * from the draft, and sent as "fileLength" with the upload.
     */
    private long fileTimeLen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android, window features must be requested before setContentView adds content, so
        // this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_radio);
        // 检查动态权限
        checkRuntimePermission();
        // init fills every view field; the listeners registered below dereference those fields and
        // would throw if this ran later.
        init();
        file_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否有录音文件 录音文件不存在 提示重新录音
                if (Mp3name != null && !"".equals(Mp3name)) {
                    // Mp3name is already set when recording starts, so the non-empty check alone
                    // would allow uploading a file that is still being written; this blocks that
                    // case.
                    if (recorder != null && recorder.isRecording()) {
                        Toast.makeText(getApplicationContext(), "正在录音,无法上传!", Toast.LENGTH_SHORT).show();
                    } else {
                        UpFile();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请录完音再上传!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //删除按钮点击事件
        delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Playback is stopped and released first so the player no longer holds the file
                // that is deleted below.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    StuUnfinishedOutClassDetailActivity.this.file_image.setImageResource(android.R.drawable.ic_media_play);
                }
                file_layout.setVisibility(View.GONE);
                file_btn.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                // The file is deleted and the name cleared, so later playback or upload reports
                // "file not found" and the record button no longer asks for confirmation.
                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                file.delete();
                Mp3name = "";
            }
        });
        //播放按钮点击事件
        file_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        //返回按钮点击事件
        fh_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StuUnfinishedOutClassDetailActivity.this.finish();
            }
        });
        //点击同学录音
        stu_RLayout_redio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StuUnfinishedOutClassDetailActivity.this, StuCheckClassmateHomeworkActivity.class);
                intent.putExtra("data", dataList);
                startActivity(intent);
            }
        });
        //暂停按钮点击事件
        my_redio_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause and resume only act while a recorder is running; taps at any other time
                // are ignored.
                if (recorder != null && recorder.isRecording()) {
                    if (recorder.isPaus()) {
                        my_redio_pause.setText("暂停");
                        chronometer.setTextColor(Color.rgb(0, 102, 255));
                        //从哪里开始计时的，给chronometer设置一个基准时间，按照它来计时
                        String[] d = chronometer.getText().toString().split(":");
                        // Rebuilds the elapsed time from the displayed "MM:SS" text. For example,
                        // "01:05" gives 1*60+5 = 65 seconds, and the base set below is 65000 ms
                        // before now, so the chronometer resumes from 01:05 instead of counting
                        // the pause.
                        long second = Long.valueOf(d[0]) * 60 + Long.valueOf(d[1]);
                        chronometer.setBase(SystemClock.elapsedRealtime() - second * 1000);
                        chronometer.start();
                        // The recorder is resumed after the chronometer restarts, so the displayed
                        // time and the captured audio resume together.
                        recorder.restore();
                    } else {
                        my_redio_pause.setText("继续");
                        chronometer.setTextColor(Color.RED);
                        chronometer.stop();
                        // The chronometer is stopped with the recorder; the resume branch relies
                        // on its frozen text to rebuild the base time.
                        recorder.pause();
                    }
                }
            }
        });
        my_redio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external
                // storage, the "/audio/" folder cannot be created.
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    Toast.makeText(getApplicationContext(), "没有外部存贮设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    Toast.makeText(getApplicationContext(), "正在播放无法录音", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Asks for confirmation only when a finished recording exists (a name is set and
                // no recorder is active) and its file is still on disk. Every other case goes
                // straight to recordingCode, which either starts or stops.
                if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                    if (file.exists()) {
                        new AlertDialog.Builder(StuUnfinishedOutClassDetailActivity.this).setTitle("操作")
                                .setMessage("你确认要重新录音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                file_layout.setVisibility(View.GONE);
                                file_btn.setVisibility(View.GONE);
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.GONE);
                                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                                file.delete();
                                Mp3name = "";
                                // Mp3name has just been cleared and recorder is null, so
                                // recordingCode takes its start branch and creates a new file.
                                recordingCode();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        recordingCode();
                    }
                } else {
                    // Reached when no recording exists or one is in progress; in the second case
                    // recordingCode stops it.
                    recordingCode();
                }
            }
        });

    }

    private void checkRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // A short explanation is shown when a rationale is needed, then the request is sent.
            // Code 10 must match the case in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        }
    }

    /**
     * Re-shows the recorded-file panel for a restored draft without a recording session. The
     * parameter file_path_tv shadows the field and holds the saved length label, such as 1'5".
     */
    private void showExistMP3(long fileTimeLen, String file_path_tv) {
        file_layout.setVisibility(View.VISIBLE);
        file_btn_layout.setVisibility(View.VISIBLE);
        file_btn.setVisibility(View.VISIBLE);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        this.fileTimeLen = fileTimeLen;
        this.file_name_tv.setText(this.Mp3name);
        this.file_path_tv.setText(file_path_tv);
    }

    @SuppressLint("ResourceAsColor")
    private void recordingCode() {
        try {
            // Starts when no recorder exists and stops otherwise, so each tap of the record button
            // switches the state.
            if (recorder == null) {
                String path = Environment.getExternalStorageDirectory() + "/audio";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A random UUID without its hyphens gives a 32-character hex name plus ".mp3", so
                // each recording gets a distinct file.
                Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
                File mp3 = new File(path + "/" + Mp3name);
                try {
                    // The empty file is created before recording starts; if that fails, the name
                    // is cleared and recording never starts.
                    mp3.createNewFile();
                } catch (Exception e) {
                    Mp3name = "";
                    CommonUtil.sendExceptionToFir(getApplicationContext(), e);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mp3.setWritable(true);
                my_redio_pause.setVisibility(View.VISIBLE);
                // The recorder writes to the file created above. It receives 16000 as its second
                // argument and reports problems through handler, which handles message codes -1,
                // -3 and -8.
                recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name, 16000);
                recorder.setHandle(handler);
                recorder.start();
                //给chronometer设置效果
                chronometer.setVisibility(View.VISIBLE);
                // The chronometer base is reset to now so the timer starts at 00:00 with the
                // recording.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                //按钮颜色变化
                Drawable drawable = getResources().getDrawable(R.mipmap.enable);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                my_redio_tv.setCompoundDrawables(drawable, null, null, null);
                my_redio_tv.setText("结束录音");
            } else {
                // Stop branch: the record button is set back to its idle look, and the pause
                // control is hidden and its label reset for the next recording.
                my_redio_pause.setVisibility(View.INVISIBLE);
                my_redio_pause.setText("暂停");
                Drawable drawable = getResources().getDrawable(R.mipmap.able);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                my_redio_tv.setCompoundDrawables(drawable, null, null, null);
                my_redio_tv.setText("开始录音");
                //chronometer设置效果
                chronometer.setVisibility(View.GONE);
                chronometer.stop();
                // The text is read before the base is reset below, because after the reset the
                // display would fall back to 00:00.
                String[] d = chronometer.getText().toString().split(":");
                chronometer.setBase(SystemClock.elapsedRealtime());
                //结束时间
                long minute = Long.valueOf(d[0]); //分
                long secend = Long.valueOf(d[1]); //秒
                // Recordings of 2 seconds or less are stopped and discarded by clearing the name.
                // For example, 00:02 is dropped and 00:03 is kept. The empty MP3 file is left on
                // disk and is no longer referenced.
                if (minute == 0 && secend <= 2) {
                    file_layout.setVisibility(View.GONE);
                    file_btn_layout.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    recorder.stop();
                    recorder = null;
                    Mp3name = "";
                    Toast.makeText(getApplicationContext(), "录音时间太短，请重新录音", Toast.LENGTH_SHORT).show();
                } else {
                    recorder.stop();
                    recorder = null;
                    file_layout.setVisibility(View.VISIBLE);
                    file_btn_layout.setVisibility(View.VISIBLE);
                    file_btn.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    // Same arithmetic as the resume handler: 01:05 stores 65 seconds and the label
                    // 1'5".
                    fileTimeLen = minute * 60 + secend;
                    file_name_tv.setText(Mp3name);
                    file_path_tv.setText(minute + "'" + secend + "\"");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        // Runs on every onResume. The dialog can be dismissed with Back but not by touching
        // outside it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        disposeid = this.getIntent().getStringExtra("disposeid");
        String workId = this.getIntent().getStringExtra("workid");
        String data = CommonUtil.getSharedPreferences(getApplicationContext()).getString(disposeid, "");
        // A saved draft is restored only when no recording is currently named, so a recording made
        // in this session is not replaced when returning from the classmate screen.
        if (!"".equals(data) && (this.Mp3name == null || "".equals(this.Mp3name))) {
            try {
                JSONObject object = new JSONObject(data);
                this.Mp3name = object.getString("Mp3name");
                //判断是否有录音文件 录音文件不存在 提示重新录音
                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + this.Mp3name);
                if (file.exists()) {
                    // The saved JSON holds the keys written by onDestroy: "Mp3name", "fileTimeLen"
                    // and "file_path_tv". A missing key throws JSONException, and the catch below
                    // clears the name.
                    showExistMP3(object.getLong("fileTimeLen"), object.getString("file_path_tv"));
                } else {
                    this.Mp3name = "";
                }
            } catch (JSONException e) {
                this.Mp3name = "";
                e.printStackTrace();
            }
        }
        //获得服务器数据
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?workDetail";
        RequestParams params = new RequestParams(url);
        // The user id is read from shared preferences under the key in R.string.shared_key_id,
        // with an empty string when it is absent.
        params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("workid", workId);
        params.addQueryStringParameter("disposeid", disposeid);
        params.addQueryStringParameter("unionMates", "1");
        // The xUtils callbacks run on the main thread, so the views can be updated directly inside
        // them.
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                programDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(arg0);
                    String code = json.getString("code");
                    // Only code "01" fills the fields; any other code leaves them unchanged, and
                    // initData below still runs.
                    if ("01".equals(code)) {
                        deploytime = json.getJSONObject("content").getString("deploytime");
                        worksm = json.getJSONObject("content").getString("work");
                        teacherName = json.getJSONObject("content").getString("teacherName");
                        JSONArray jsonArray = json.getJSONObject("content").getJSONArray("examples");
                        JSONArray students = json.getJSONObject("content").getJSONArray("students");
                        // decs is overwritten on each pass, so only the last example's description
                        // is kept; an empty array leaves it unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            decs = object.getString("decs");
                        }
                        // The list is cleared first, so the repeated reloads on each resume
                        // replace the classmates instead of adding duplicates.
                        dataList.clear();
                        for (int i = 0; i < students.length(); i++) {
                            JSONObject object = students.getJSONObject(i);
                            Student student = new Student();
                            student.setId(object.getString("id"));
                            student.setName(object.getString("name"));
                            student.setUrl(object.getString("url"));
                            student.setUp(object.getString("up"));
                            student.setFileLength(object.getString("fileLength"));
                            student.setFlag(object.getString("flag"));
                            dataList.add(student);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the fixed labels are always set; detail fields
                // that were never loaded are shown as null.
                initData();
            }

        });
    }

    /**
     * Uploads the named recording as a multipart POST. On success it removes every local trace of
     * the recording and closes the screen.
     */
    private void UpFile() {
        final File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), "未找到文件", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在上传录音……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        programDialog.show();
        //上传入库
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/RecordingAction.a";
        RequestParams params = new RequestParams(url);
        // Multipart is needed because a File is sent as a body parameter alongside the text
        // fields.
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        // The length is sent in whole seconds as a string, taken from recordingCode or the
        // restored draft.
        params.addBodyParameter("fileLength", fileTimeLen + "");
        params.addBodyParameter("id", disposeid);
        params.addBodyParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onLoading(long arg0, long arg1, boolean isDownloading) {
                programDialog.setIndeterminate(false);
                // xUtils reports total size first and current size second; both are cast to int
                // for the horizontal progress bar.
                programDialog.setProgress((int) arg1);
                programDialog.setMax((int) arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器繁忙……", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String arg0) {
                programDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(arg0);
                    String code = json.getString("code");
                    // Code "01" means success. Any other code or a parse failure is reported with
                    // sendExceptionToFir and a toast, and the file and draft are kept for another
                    // try.
                    if ("01".equals(code)) {
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        SharedPreferences preferences = CommonUtil.getSharedPreferences(getApplicationContext());
                        // Decreases the stored homework count by one. It starts from 0 when the
                        // key is absent, so the first decrement would store -1.
                        int homeworkNum = preferences.getInt(getResources().getString(R.string.shared_key_homework), 0) - 1;
                        preferences.edit().putInt(getResources().getString(R.string.shared_key_homework), homeworkNum).commit();
                        file.delete();
                        Mp3name = "";
                        // The file is deleted and the name cleared before finish, so onDestroy
                        // finds no name and writes no new draft under this key.
                        CommonUtil.getSharedPreferences(getApplicationContext()).edit().remove(disposeid).commit();
                        finish();
                    } else {
                        CommonUtil.sendExceptionToFir(getApplicationContext(), new Exception(arg0));
                        Toast.makeText(getApplicationContext(), "上传文件失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    CommonUtil.sendExceptionToFir(getApplicationContext(), e);
                    Toast.makeText(getApplicationContext(), "上传文件失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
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

    @SuppressLint("ResourceAsColor")
    /**
     * 播放录音
     */
    private void playAudio() {
        // Also handles errors from setDataSource and prepare, such as an unreadable file, by only
        // printing the stack trace.
        try {
            //判断是否有录音文件 录音文件不存在 提示重新录音
            File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
            if (!file.exists()) {
                // Nothing is played when the file is missing.
                Toast.makeText(getApplicationContext(), "未找到文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first tap creates and prepares a player synchronously and starts it. Later taps
            // switch between pause and play until completion releases the player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The completion listener releases the player and sets it to null, so the next tap
                // creates a new player and plays from the beginning.
                mediaPlayer.setOnCompletionListener(new MyCompletionListener());
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
            // The icon is chosen after the state change: the pause icon while playing and the play
            // icon once paused.
            StuUnfinishedOutClassDetailActivity.this.file_image.setImageResource(
                    mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放结束监听
     */
    class MyCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Works on the field rather than mp because they are the same player; setting it to
            // null lets the record button and playAudio see that nothing is playing.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            StuUnfinishedOutClassDetailActivity.this.file_image.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    //初始化控件
    private void init() {
        // The list is created here so the student click handler and requestData never see null,
        // even before any data arrives.
        dataList = new ArrayList<Student>();
        title_linearlayout = (LinearLayout) findViewById(R.id.title_linearlayout);
        title_linearlayout.setVisibility(View.GONE);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        title = (TextView) findViewById(R.id.title_text);
        title1 = (TextView) findViewById(R.id.title1_text);
        title2 = (TextView) findViewById(R.id.title2_text);
        right_title_name = (TextView) findViewById(R.id.right_title_name);
        left_title = (TextView) findViewById(R.id.left_title_text);
        left_title2 = (TextView) findViewById(R.id.left_title_text2);
        right_title = (TextView) findViewById(R.id.right_title_text);
        right_title2 = (TextView) findViewById(R.id.right_title_text2);
        fh_img = (ImageView) findViewById(R.id.fh_img);
        my_redio_tv = (TextView) findViewById(R.id.my_redio_tv);
        view = findViewById(R.id.view);
        stu_redio = (TextView) findViewById(R.id.stu_redio);
        stu_RLayout_redio = (RelativeLayout) findViewById(R.id.stu_RLayout_redio);
        my_redio_pause = (TextView) findViewById(R.id.my_redio_pause);
        file_btn_layout = (LinearLayout) findViewById(R.id.file_btn_layout);
        file_layout = (LinearLayout) findViewById(R.id.file_layout);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        file_name_tv = (TextView) findViewById(R.id.file_name_tv);
        file_path_tv = (TextView) findViewById(R.id.file_path_tv);
        delete_img = (TextView) findViewById(R.id.delete_img);
        file_image = (ImageView) findViewById(R.id.file_image);
        file_btn = (Button) findViewById(R.id.file_btn);
    }

    //初始化数据---绑定数据
    private void initData() {
        // Fixed labels are set together with the fields loaded in requestData; this runs only
        // after a request succeeds.
        title.setText("课外作业");
        title1.setText("作业内容");
        title2.setText("我的录音");
        left_title.setText("作业说明:");
        right_title.setText(worksm);
        left_title2.setText("布置时间:");
        right_title2.setText(deploytime);
        // The record button label follows the recorder state, so a reload during recording still
        // offers "结束录音".
        my_redio_tv.setText(recorder != null ? "结束录音" : "开始录音");
        stu_redio.setText("同学录音");
        file_btn.setText("上  传");
        right_title_name.setText(teacherName);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 10 from checkRuntimePermission is handled; a grant needs no action,
        // and a denial only shows the toast.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the chronometer and player before the recording is handled, so the saved draft
        // does not depend on playback state.
        if (chronometer != null) {
            chronometer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Applies the same two-second rule as recordingCode. A longer recording is stopped and
        // has its length and label saved for the draft below; a shorter one is stopped and dropped.
        if (recorder != null && recorder.isRecording()) {
            // Reads the chronometer text the same way recordingCode does. For example, 00:02
            // clears the name so no draft is saved, and 00:10 stores 10 seconds and the label
            // 0'10".
            String[] d = chronometer.getText().toString().split(":");
            chronometer.setBase(SystemClock.elapsedRealtime());
            long minute = Long.valueOf(d[0]); //分
            long secend = Long.valueOf(d[1]); //秒
            if (minute != 0 || secend > 2) {
                recorder.stop();
                fileTimeLen = minute * 60 + secend;
                file_path_tv.setText(minute + "'" + secend + "\"");
            } else {
                recorder.stop();
                Mp3name = "";
            }
        }
        // Pending messages from the recorder are removed so handleMessage does not run against a
        // destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A draft is saved only while a recording is named. For an interrupted recording, this
        // keeps the partial file for requestData to restore later.
        if (Mp3name != null && !"".equals(Mp3name)) {
            JSONObject object = new JSONObject();
            try {
                object.put("Mp3name", this.Mp3name);
                object.put("fileTimeLen", this.fileTimeLen);
                object.put("file_path_tv", this.file_path_tv != null ? this.file_path_tv.getText() : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // commit writes synchronously, so the draft is stored before the activity is gone.
            CommonUtil.getSharedPreferences(getApplicationContext()).edit().putString(disposeid, object.toString()).commit();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The request runs on every resume, which also refreshes the classmate list after
        // returning from the classmate screen.
        requestData();
        super.onResume();
    }

    /**
     * Created as a field, so it exists before recordingCode passes it to the recorder. Its Looper
     * comes from the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code -1 only shows a toast and leaves the recording state unchanged.
                case -1:
                    Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                // Codes -3 and -8 show the permission dialog and reset the recording controls and
                // the file panel to their empty state.
                case -8: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StuUnfinishedOutClassDetailActivity.this);
                    builder.setTitle("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！").setIcon(R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                    //按钮颜色变化
                    Drawable drawable = getResources().getDrawable(R.mipmap.able);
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
                    // The recorder is stopped and set to null, and the name is cleared, so the
                    // next tap of the record button starts a new recording.
                    recorder.stop();
                    recorder = null;
                    Mp3name = "";
                }
                break;
            }
        }
    };
}
