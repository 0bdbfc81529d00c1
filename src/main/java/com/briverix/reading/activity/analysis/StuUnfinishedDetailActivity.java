/*
 * Shows one homework item to a student and lets them record, pause, play back and upload an MP3
 * answer. onCreate asks for recording permission, binds the views, wires the record and pause
 * buttons, then requestData restores a saved draft take keyed by disposeid and fetches the item's
 * details, pictures, example audio and classmates list. recordingCode switches between starting
 * and stopping a take depending on whether recorder is null, while level messages from MP3Recorder
 * reach handler and feed recordImg and countMap, which count() turns into a score at stop. The
 * fields Mp3name, recorder, fileTimeLen and score are shared by recording, playback, UpLoadFile
 * and onDestroy, which saves an unsent take as a draft for the next visit.
 */
package com.briverix.reading.activity.analysis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.bean.ImageItem;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.PhotoPreviewAdapter;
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

/**
 * The activity is the click listener for the fixed controls bound in init and for each example-row
 * icon built in requestData. The record and pause buttons get their own listeners in onCreate.
 */
public class StuUnfinishedDetailActivity extends Activity implements View.OnClickListener{
    private ArrayList<Student> dataList;
    private TextView review, stu_redio, my_redio_tv, my_redio_pause,left_title1,left_title2,title,title1
            ,title2,right_title2,left_title ,right_title, delete_img,file_name_tv,file_path_tv,right_title_name;
    /**
     * Image preview popup, null until the first preview. onBackPressed and recordingCode dismiss
     * it when it is showing.
     */
    private PopupWindow Dialog;

    /**
     * fy_text holds the icon of the example row whose audio the shared player last started; play
     * compares the tapped view against it.
     */
    private ImageView record_img, fh_img, fy_text,file_image, image1, image2;

    /**
     * Mp3name is the file name of the current take under external storage "/audio". Empty or null
     * means there is no local take, and the record, delete, upload and draft paths all check it.
     */
    private String Mp3name, teacherName ,subType, filename;
    private View view, view1, view2;
    private LinearLayout file_layout,file_btn_layout,radio_fanyin_layout;
    private Chronometer chronometer;


    private RelativeLayout stu_RLayout_redio;
    /**
     * A non-null recorder means a take is running or paused. recordingCode uses null as its
     * start/stop switch, so every stop path sets it back to null.
     */
    private MP3Recorder recorder;
    /**
     * player streams the example audio from the server, and mediaPlayer plays the local take. Each
     * is released and nulled when it completes, so the next tap builds a fresh one.
     */
    private MediaPlayer player, mediaPlayer;
    /**
     * Tally of level band to the number of level messages that fell in that band during recording;
     * filled by countMap(int) and read by count().
     */
    private Map<Integer, Integer> countMap;

    /**
     * Score from count(), computed when a take is kept, sent with the upload and stored in the
     * draft.
     */
    private int score;
    /**
     * disposeid comes from the intent. It is the SharedPreferences key of the draft and the id
     * sent to the server; workid is passed on to the classmates list.
     */
    private String disposeid , workid;

    private String decs,deploytime,worksm;
    private Button file_btn;

    private ArrayList<ImageItem> imageItems;
    private JSONObject jsonDecs;
    /**
     * Length of the kept take in whole seconds, e.g. 65 for a chronometer reading of "01:05".
     */
    private long fileTimeLen;

    /**
     * Starts true and becomes false only when the permission result in onRequestPermissionsResult
     * is a denial; the record button checks it.
     */
    private boolean isPermissions = true;
    private boolean canClean = false;



    //连续录音
    private AudioRecorder2Mp3Util util = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request comes before init, and init before the listeners, because the
        // listeners and requestData use views that init binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_make);
        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        checkRuntimePermission();
        init();
        my_redio_pause.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The pause button does anything only while a recorder exists and reports that it
                // is recording; it toggles between pause and resume.
                if (recorder != null && recorder.isRecording()) {
                    if (recorder.isPaus()) {
                        my_redio_pause.setText("暂停");
                        // On resume the stopped chronometer still shows its frozen "mm:ss" text.
                        // The base is set to now minus those seconds so counting continues, e.g.
                        // "01:05" gives base = now − 65000 ms and the next tick shows 01:06.
                        String[] split = chronometer.getText().toString().split(":");
                        chronometer.setBase(SystemClock.elapsedRealtime() - (Long.valueOf(split[0]) * 60 + Long.valueOf(split[1])) * 1000);
                        chronometer.setTextColor(0xff0066ff);
                        chronometer.start();

                        recorder.restore();
                    } else {
                        // Pausing freezes the chronometer text in red. That frozen text is what
                        // resume and the stop path in recordingCode read back.
                        my_redio_pause.setText("继续");
                        chronometer.setTextColor(getResources().getColor(R.color.red));
                        chronometer.stop();
                        recorder.pause();
                    }
                }
            }
        });
        my_redio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The take is written to external storage, so the button does nothing when that
                // storage is not mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    return;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    Toast.makeText(getApplicationContext(), "正在播放无法录音", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a denial a dialog explains how to enable the permission, and no recording
                // starts.
                if (!isPermissions) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StuUnfinishedDetailActivity.this);
                    builder.setTitle("提示").setMessage("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！").setIcon(R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                // When idle with an earlier take file on disk, the user must confirm. On confirm,
                // local playback is stopped, the take panel hidden, the file deleted and the name
                // cleared, then recordingCode starts a new take because recorder is null. With a
                // take running, recorder is non-null, so the call goes straight to recordingCode,
                // which stops it.
                if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                    if (file.exists()) {
                        new AlertDialog.Builder(StuUnfinishedDetailActivity.this).setTitle("操作").setMessage("你确认要重新录音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                file_layout.setVisibility(View.GONE);
                                file_btn.setVisibility(View.GONE);
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.GONE);
                                new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
                                Mp3name = "";
                                recordingCode();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }else {
                        recordingCode();
                    }
                }else{
                    recordingCode();
                }
            }
        });
        // Runs last because restoring a draft shows the take panel, whose views init has just
        // bound.
        requestData();
    }

    @Override
    public void onBackPressed() {
        // The preview popup is not focusable, so the back key reaches the activity. The first
        // press closes the preview, and a press with no preview open finishes the activity.
        if(Dialog != null && Dialog.isShowing()){
            Dialog.dismiss();
        }
        else{
            finish();
        }
    }

    /**
     * Receives the messages MP3Recorder posts after setHandle. -1 shows a toast, -8 and -3 share
     * the permission-denied handling, and 5 carries a volume level in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
                    break;
                case -8:
                case -3:
                    // Besides the dialog, the record controls are reset to idle, the recorder is
                    // stopped and dropped, and Mp3name is cleared, so the next tap on the record
                    // button starts a fresh take.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(StuUnfinishedDetailActivity.this);
                    builder1.setTitle("提示").setMessage("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！").setIcon(R.mipmap.indicator_input_error);
                    builder1.setCancelable(false);
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder1.show();
                    Drawable drwable = getResources().getDrawable(R.mipmap.able);
                    drwable.setBounds(0, 0, drwable.getMinimumWidth(), drwable.getMinimumHeight());
                    my_redio_tv.setCompoundDrawables(drwable, null, null, null);
                    my_redio_tv.setText("开始录音");
                    chronometer.setVisibility(View.GONE);
                    chronometer.stop();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    my_redio_pause.setVisibility(View.INVISIBLE);
                    file_layout.setVisibility(View.GONE);
                    file_btn_layout.setVisibility(View.GONE);
                    record_img.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);view2.setVisibility(View.GONE);
                    recorder.stop();
                    recorder = null;
                    Mp3name = "";
                    break;
                case 5:
                    // The level is passed through its string form to a double and truncated, e.g.
                    // 47.8 becomes 47, which recordImg shows as picture 05 and tallies under band
                    // 40.
                    double obj = Double.parseDouble("" + msg.obj);
                    recordImg((int) obj);
                    break;
            }
        }
    };

    private void checkRuntimePermission() {
        // Requests both permissions under request code 10, which onRequestPermissionsResult
        // matches. Nothing is requested when the permission is already granted or when a rationale
        // would be due; in that case isPermissions keeps its value.
        if (ContextCompat.checkSelfPermission(StuUnfinishedDetailActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }
    }

    /**
     * Shows the take panel for a draft restored in requestData. The path argument is the saved
     * duration label that onDestroy takes from file_path_tv, such as 1'5", and it goes back into
     * that view.
     */
    private void showExistMP3(long l1,String path) {
        file_layout.setVisibility(View.VISIBLE);
        file_btn_layout.setVisibility(View.VISIBLE);
        file_btn.setVisibility(View.VISIBLE);
        view1.setVisibility(View.VISIBLE);view2.setVisibility(View.VISIBLE);
        fileTimeLen = l1;
        file_name_tv.setText(Mp3name);
        file_path_tv.setText(path);
    }

    /**
     * Works as a toggle. With recorder null it creates a new file and starts a take; otherwise it
     * stops the current take and either keeps it or drops it. Any exception is reported through
     * sendExceptionToFir and printed, and the UI stays as far as it got.
     */
    private void recordingCode() {
        try {
            if (recorder == null){
                String path = Environment.getExternalStorageDirectory()+ "/audio";
                File file = new File(path);
                // Creates the "/audio" directory on first use.
                if(!file.exists()){
                    file.mkdirs();
                }
                // Each take gets a fresh random name, the UUID's 32 hex characters plus ".mp3". A
                // new take therefore never reuses an old file, and old files are deleted
                // explicitly elsewhere.
                Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
                File file2 = new File(path+ "/"+ Mp3name);
                try {
                    file2.createNewFile();
                }catch (Exception e){
                    // Clearing the name on failure keeps the upload and delete buttons from acting
                    // on a file that was never made.
                    Mp3name = "";
                    CommonUtil.sendExceptionToFir(getApplicationContext(),e);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // 可写
                file2.setWritable(true);
                my_redio_pause.setVisibility(View.VISIBLE);
                // The recorder writes straight to the new file at a 16000 sampling rate and
                // reports errors and levels to handler.
                recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name,16000);
                recorder.setHandle(handler);
                recorder.start();
                record_img.setVisibility(View.VISIBLE);
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setTextColor(0xff0066ff);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                my_redio_tv.setText("结束录音");
                Drawable drwable = getResources().getDrawable(R.mipmap.enable);
                drwable.setBounds(0, 0, drwable.getMinimumWidth(), drwable.getMinimumHeight());
                my_redio_tv.setCompoundDrawables(drwable, null, null, null);
                // Returning here keeps the start path from falling into the stop code below.
                return;
            }
            // Stop path: the controls go back to idle before the length decides whether the take
            // is kept.
            my_redio_pause.setVisibility(View.INVISIBLE);
            my_redio_pause.setText("暂停");
            Drawable drwable = getResources().getDrawable(R.mipmap.able);
            drwable.setBounds(0, 0, drwable.getMinimumWidth(), drwable.getMinimumHeight());
            my_redio_tv.setCompoundDrawables(drwable, null, null, null);
            my_redio_tv.setText("开始录音");
            record_img.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            chronometer.stop();
            // The chronometer has just been stopped, so its "mm:ss" text is the final length. It
            // is split into minute and second before the base is reset.
            String[] split = chronometer.getText().toString().split(":");
            chronometer.setBase(SystemClock.elapsedRealtime());
            long minute = Long.valueOf(split[0]);
            long second = Long.valueOf(split[1]);
            // Takes of 0 minutes and at most 2 seconds are dropped: "00:02" is dropped, "00:03" is
            // kept with fileTimeLen 3. The recorder is still stopped and cleared and the take's
            // file removed here, as the delete button does, so the next tap starts a new take.
            if(0==minute && second <= 2){
                file_layout.setVisibility(View.GONE);
                file_btn_layout.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);view2.setVisibility(View.GONE);
                if (countMap != null) {
                    countMap.clear();
                }
                recorder.stop();
                recorder = null;
                new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
                Mp3name = "";
                Toast.makeText(getApplicationContext(),"录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept take: e.g. "01:05" gives fileTimeLen 65 and the label 1'5". The panel with
            // play, delete and upload is shown.
            file_btn.setVisibility(View.VISIBLE);
            file_layout.setVisibility(View.VISIBLE);
            file_btn_layout.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);view2.setVisibility(View.VISIBLE);
            // count() reads the tally that handler filled during the take, so the score is
            // computed before the recorder is dropped.
            score = count();
            review.setText("");
            recorder.stop();
            recorder = null;
            fileTimeLen = minute * 60 + second;
            file_name_tv.setText(Mp3name);
            file_path_tv.setText(minute + "'"+second+"\"");
            if (Dialog != null && Dialog.isShowing()) {
                Dialog.dismiss();
            }
        }catch (Exception e){
            CommonUtil.sendExceptionToFir(getApplicationContext(),e);
            e.printStackTrace();
        }
    }


    /**
     * Runs when an example's audio ends. It releases the shared player, nulls it so the next tap
     * builds a new one, and resets the last row's icon to play.
     */
    class MyBlackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            player.stop();
            player.release();
            player = null;
            fy_text.setImageResource(R.mipmap.play_img);
        }
    }

    /**
     * Plays or pauses one example's audio through the single shared player; view1 is the tapped
     * row icon. Tapping a different row stops the current audio and starts that row's, and tapping
     * the same row pauses or resumes it.
     */
    protected void play(final String url ,final View view1){
        try {
            // With no player, one is created and the tapped icon stored in fy_text. A cancelable
            // buffering dialog is shown while setDataSource and prepareAsync run on a new thread.
            // onPrepared closes the dialog, shows the stop icon and starts playback.
            if(player == null){
                player = new MediaPlayer();
                fy_text = (ImageView) view1;
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final ProgressDialog programDialog = new ProgressDialog(this);
                programDialog.setMessage("正在缓冲中……");
                programDialog.setCanceledOnTouchOutside(false);
                programDialog.setCancelable(true);
                programDialog.show();
                // The view's tag holds the example's relative audio path, which is appended to the
                // study file base URL.
                final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + url;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.setDataSource(path);
                            player.prepareAsync();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
                player.setOnCompletionListener(new StuUnfinishedDetailActivity.MyBlackCompletionListener());
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        programDialog.dismiss();
                        fy_text.setImageResource(R.mipmap.stop_img);
                        mp.start();
                    }
                });
                return;
            }
            // Playing: another row resets the old icon, marks the new one, releases the player and
            // calls play again, which now takes the new-player branch; the same row pauses.
            if (player.isPlaying()) {
                if(view1 != fy_text){
                    fy_text.setImageResource(R.mipmap.play_img);
                    ((ImageView)view1).setImageResource(R.mipmap.stop_img);
                    player.stop();
                    player.release();
                    player = null;
                    play(url,view1);
                }else{
                    player.pause();
                    fy_text.setImageResource(R.mipmap.play_img);
                }
            }else {
                // Not playing: another row releases the paused player and starts the new one; the
                // same row resumes from where it paused.
                if(view1 != fy_text){
                    ((ImageView)view1).setImageResource(R.mipmap.stop_img);
                    player.stop();
                    player.release();
                    player = null;
                    play(url,view1);
                }else{
                    player.start();
                    fy_text.setImageResource(R.mipmap.stop_img);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs when the local take ends. It releases mediaPlayer, nulls it so playAudio builds a new
     * one, and resets the panel's icon to play.
     */
    class MyCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            file_image.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Uploads the local take as a multipart POST to AnalysisMathUploadAction.a, with a horizontal
     * progress dialog. On an accepted reply with code "01" it clears the take and draft and
     * finishes the activity.
     */
    private void UpLoadFile() {

        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在上传录音……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/AnalysisMathUploadAction.a";
        RequestParams params = new RequestParams();
        String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
        final File file = new File(path);
        params.addBodyParameter("file", file);
        // Query values: length in seconds, disposeid, subType from the details reply, the computed
        // score, and the user id stored under shared_key_id.
        params.addQueryStringParameter("fileLength", fileTimeLen + "");
        params.addQueryStringParameter("id", disposeid);
        params.addQueryStringParameter("type", subType);
        params.addQueryStringParameter("score",score+"");
        params.addQueryStringParameter("personId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long l1, long progress, boolean flag) {
                // l1 is the total byte count and progress the bytes sent so far; both are cast to
                // int for the dialog.
                programDialog.setIndeterminate(false);
                programDialog.setProgress((int) progress);
                programDialog.setMax((int)l1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                programDialog.dismiss();
                System.out.println("arg0.result-------------" + arg0.result);
                // Status 200 or 0 is treated as a server reply; any other status only shows a busy
                // toast.
                if (200 != arg0.statusCode && 0!=arg0.statusCode) {
                    Toast.makeText(getApplicationContext(), "服务器繁忙", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        String returnCode = jsonObject.getString("code");
                        // On code "01" the analysisMathNum counter drops by one only while it is
                        // positive, e.g. 3 becomes 2 and 0 stays 0.
                        if ("01".equals(returnCode)) {
                            SharedPreferences s = CommonUtil.getSharedPreferences(getApplicationContext());
                            int p = s.getInt(getResources().getString(R.string.shared_key_analysisMathNum),0);
                            if(p>0){
                                p--;
                                s.edit().putInt(getResources().getString(R.string.shared_key_analysisMathNum),p).commit();
                            }
                            // The file is deleted and Mp3name cleared before finish, so onDestroy
                            // finds no take and saves no draft. The old draft under disposeid is
                            // removed as well.
                            file.delete();
                            Mp3name = "";
                            CommonUtil.getSharedPreferences(getApplicationContext()).edit().remove(disposeid).commit();
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Other codes are shown through a string resource named "c" plus the
                            // code, e.g. "07" looks up c07. When no such resource exists,
                            // getIdentifier returns 0 and c00 is shown.
                            int id = getResources().getIdentifier("c" + jsonObject.getString("code"), "string", getPackageName());
                            Toast.makeText(getApplicationContext(), id != 0 ? id : R.string.c00, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        CommonUtil.sendExceptionToFir(getApplicationContext(),e);
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtil.sendExceptionToFir(getApplicationContext(),arg0);
                programDialog.dismiss();
                arg0.printStackTrace();
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts only metadata to Recording.a: filename, the length in seconds and disposeid. On an
     * accepted status it lowers the classwork counter by one, toasts and finishes.
     */
    private void upLoad() {
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/Recording.a?uploadMyRecordInfo";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("fileName", filename);
        params.addQueryStringParameter("fileLength", fileTimeLen + "");
        params.addQueryStringParameter("id", disposeid);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtil.sendExceptionToFir(getApplicationContext(),arg0);
                Toast.makeText(getApplicationContext(), "录音文件上传失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (200 != arg0.statusCode && 0 != arg0.statusCode) {
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                    CommonUtil.sendExceptionToFir(getApplicationContext(),new Exception("课内作业-----"+arg0.result));
                } else {
                    SharedPreferences sharedPreferencess = CommonUtil.getSharedPreferences(getApplicationContext());
                    int aaa = sharedPreferencess.getInt(getResources().getString(R.string.shared_key_classwork), 0);
                    aaa -= 1;
                    sharedPreferencess.edit().putInt(getResources().getString(R.string.shared_key_classwork), aaa).commit();
                    Toast.makeText(getApplicationContext(), "录音文件已上传", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Plays, pauses or restarts the local take. A missing file gets a toast and nothing else.
     */
    private void playAudio() {
        try {
            String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
            File file1 = new File(path);
            if (!file1.exists()) {
                Toast.makeText(getApplicationContext(), "请打开录音权限", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first play builds mediaPlayer from the file, prepares it synchronously and
            // starts it; the completion listener releases it at the end.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(file1.getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new StuUnfinishedDetailActivity.MyCompletionListener());
            } else if (mediaPlayer.isPlaying()) {
                // A pause keeps mediaPlayer, so the next tap takes the branch below.
                mediaPlayer.pause();
            } else {
                // After a pause the player is reset and prepared again from the file, so playback
                // restarts from the beginning rather than where it paused.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file1.getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            // The icon follows the state after the branch: pause while playing, play after a
            // pause.
            file_image.setImageResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the click for every control registered in init and for the example icons
        // registered in requestData.
        switch (v.getId()) {
            case R.id.fh_img:
                finish();
                break;
            case R.id.file_image:
                playAudio();
                break;
            case R.id.delete_img:
                // Delete stops local playback, hides the take panel, clears the level tally,
                // deletes the file and clears the name. score keeps its old value until the next
                // kept take.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                file_btn_layout.setVisibility(View.GONE);
                file_layout.setVisibility(View.GONE);
                file_btn.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);view2.setVisibility(View.GONE);
                if(countMap != null){
                    countMap.clear();
                }
                new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
                Mp3name = "";
                break;
            case R.id.file_btn:
                // Upload needs a take that exists and is not still recording.
                if (Mp3name == null || "".equals(Mp3name)) {
                    Toast.makeText(getApplicationContext(), "请录完音再上传!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (recorder != null && recorder.isRecording()) {
                    Toast.makeText(getApplicationContext(), "正在录音,无法上传!", Toast.LENGTH_SHORT).show();
                    return;
                }
                UpLoadFile();
                break;
            case R.id.stu_RLayout_redio:
                // Opens the classmates list with the students parsed in requestData, the workid
                // and isKN set to true.
                Intent intent = new Intent(this, StuPraiseListActivity.class);
                intent.putExtra("data", dataList);
                intent.putExtra("workid", workid);
                intent.putExtra("isKN",true);
                startActivity(intent);
                break;
            case R.id.fy_text:
                // The tag holds the example's relative audio path set in requestData; play uses
                // the view itself to tell which row was tapped.
                play(v.getTag()+"",v);
                break;
            case R.id.image1:
                // image1 and image2 open the preview at page 0 and page 1 of imageItems.
                showPopupWindow(0);
                break;
            case R.id.image2:
                showPopupWindow(1);
                break;
        }
    }


    /**
     * Builds a ViewPager over imageItems, opened at the given page, inside a popup that is full
     * screen width and 80% of its height, e.g. 1920 pixels tall gives 1536. It is stored in Dialog
     * for onBackPressed and recordingCode.
     */
    private void showPopupWindow(int postion) {
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_pager_view, null);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.image_view_pager);
        PhotoPreviewAdapter photoPreviewAdapter = new PhotoPreviewAdapter(imageItems, this);
        viewPager.setAdapter(photoPreviewAdapter);
        viewPager.setCurrentItem(postion);
        Dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is neither focusable nor closed by outside touches, so it closes only through
        // the back key in onBackPressed or a stop in recordingCode.
        Dialog.setFocusable(false);
        Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
        Dialog.setOutsideTouchable(false);
        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DisplayMetrics localDisplayMetrics = getDisplayDensity();
        Dialog.setWidth(localDisplayMetrics.widthPixels);
        Dialog.setHeight((int) (0.8d * localDisplayMetrics.heightPixels));
        // image1 only provides the window the popup is attached to, at the top with no offset.
        Dialog.showAtLocation(image1, Gravity.TOP, 0, 0);
    }

    /**
     * Fills a DisplayMetrics from the default display; showPopupWindow uses its pixel sizes.
     */
    public DisplayMetrics getDisplayDensity() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics;
    }

    /**
     * Binds the views and registers this activity for the fixed controls. The record and pause
     * buttons are wired in onCreate and the example icons in requestData.
     */
    private void init() {
        // dataList is created empty here so requestData can clear and refill it, and the
        // classmates button can pass it even before the reply arrives.
        dataList = new ArrayList<Student>();
        review = (TextView) findViewById(R.id.review);
        record_img = (ImageView) findViewById(R.id.record_img);
        fh_img = (ImageView) findViewById(R.id.fh_img);
        title = (TextView) findViewById(R.id.title_text);
        title1 = (TextView) findViewById(R.id.title1_text);
        title2 = (TextView) findViewById(R.id.title2_text);
        left_title = (TextView) findViewById(R.id.left_title_text);
        left_title1 = (TextView) findViewById(R.id.left_title_text1);
        left_title2 = (TextView) findViewById(R.id.left_title_text2);
        right_title_name= (TextView) findViewById(R.id.right_title_name);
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
        delete_img  = (TextView) findViewById(R.id.delete_img);
        file_image  = (ImageView) findViewById(R.id.file_image);
        file_btn = (Button) findViewById(R.id.file_btn);
        radio_fanyin_layout = (LinearLayout) findViewById(R.id.radio_fanyin_layout);
        image1 =(ImageView)findViewById(R.id.image1);
        image2 =(ImageView)findViewById(R.id.image2);

        file_btn.setOnClickListener(this);
        delete_img.setOnClickListener(this);
        file_image.setOnClickListener(this);
        fh_img.setOnClickListener(this);
        image2.setOnClickListener(this);
        image1.setOnClickListener(this);
        stu_RLayout_redio.setOnClickListener(this);
    }

    private void recordImg(int iii) {
        // Maps a level to one of 14 pictures and a tally band. The ranges are open at both ends,
        // so the exact values 20, 30, 40, 45, 50, 55, 60, 65, 70, 75, 80, 90 and 100 match no
        // branch. Levels below 20 show the first picture without a tally. E.g. 72 shows picture 10
        // and tallies band 70, and 47 shows 05 and tallies band 40.
        if (iii < 20) {
            record_img.setImageResource(R.mipmap.record_animate_01);
        } else if (iii > 20 && iii < 30) {
            countMap(20);
            record_img.setImageResource(R.mipmap.record_animate_02);
        } else if (iii > 30 && iii < 40) {
            countMap(30);
            record_img.setImageResource(R.mipmap.record_animate_03);
        } else if (iii > 40 && iii < 45) {
            countMap(40);
            record_img.setImageResource(R.mipmap.record_animate_04);
        } else if (iii > 45 && iii < 50) {
            countMap(40);
            record_img.setImageResource(R.mipmap.record_animate_05);
        } else if (iii > 50 && iii < 55) {
            countMap(50);
            record_img.setImageResource(R.mipmap.record_animate_06);
        } else if (iii > 55 && iii < 60) {
            countMap(50);
            record_img.setImageResource(R.mipmap.record_animate_07);
        } else if (iii > 60 && iii < 65) {
            countMap(60);
            record_img.setImageResource(R.mipmap.record_animate_08);
        } else if (iii > 65 && iii < 70) {
            countMap(60);
            record_img.setImageResource(R.mipmap.record_animate_09);
        } else if (iii > 70 && iii < 75) {
            countMap(70);
            record_img.setImageResource(R.mipmap.record_animate_10);
        } else if (iii > 75 && iii < 80) {
            countMap(70);
            record_img.setImageResource(R.mipmap.record_animate_11);
        } else if (iii > 80 && iii < 90) {
            countMap(80);
            record_img.setImageResource(R.mipmap.record_animate_12);
        } else if (iii > 90 && iii < 100) {
            countMap(90);
            record_img.setImageResource(R.mipmap.record_animate_13);
        } else if (iii > 100) {
            countMap(100);
            record_img.setImageResource(R.mipmap.record_animate_14);

        }
    }

    /* 录音动画图片给每张图片累计加上数量用作最终评分*/
    private void countMap(int i) {
        // The tally is created on first use. It is cleared only by the delete button and the
        // too-short path, so otherwise its counts carry over into later takes.
        if (countMap == null) {
            countMap = new HashMap<>();
        }
        if (countMap.containsKey(i)) {
            int t = countMap.get(i);
            countMap.put(i, t + 1);
        } else {
            countMap.put(i, 1);
        }
    }
    /*取出现次数最多的动画图片档位（次数相同取较高档位），
    * 加上随机数后再按区间提分
    * */
    private int count() {
        // Picks the band with the most hits, with ties going to the higher band, so HashMap
        // iteration order does not change the result. A random 0–9 is added, then the sum is
        // raised by range: 52 becomes 92 and 65 becomes 95, while 80 and above stay as they are,
        // e.g. 100 + 9 = 109. An empty or null tally gives key 0.
        int i = 0;
        int key = 0;
        if (countMap != null) {
            for (Map.Entry entry : countMap.entrySet()) {
                if ((int) entry.getValue() > i) {
                    key = (Integer) entry.getKey();
                    i = (Integer) entry.getValue();
                } else if((int) entry.getValue() == i && (Integer) entry.getKey() > key){
                    key = (Integer) entry.getKey();
                }
            }
        }
        int y = key+ new Random().nextInt(10);
        if(y< 40){
            // The compound assignment truncates back to int, e.g. 25 × 1.3 = 32.5 becomes 32. With
            // an empty tally the result is 0 to 11, since 9 × 1.3 = 11.7 becomes 11.
            y *= 1.3;
        }else if(y<60){
            y+=40;
        }else if(y<80){
            y+=30;
        }
        return y;
    }

    private void initData() {
        // Fills the fixed labels and the values parsed in requestData. It runs after any
        // status-200 details reply, so fields that were not parsed are shown as null values.
        title1.setText("作业内容");
        title2.setText("我的录音");
        left_title.setText("作业说明:");
        right_title.setText(worksm);
        left_title2.setText("布置时间:");
        right_title2.setText(deploytime);
        my_redio_tv.setText("开始录音");
        stu_redio.setText("同学录音");
        file_btn.setText("上  传");
        right_title_name.setText(teacherName);
    }


    @Override
    protected void onDestroy() {
        if (chronometer != null) {
            chronometer.stop();
        }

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
        // A take longer than 2 seconds is stopped, scored and measured. Shorter ones are stopped
        // and dropped with their file, as in recordingCode, so no draft is saved for them.
        if (recorder != null && recorder.isRecording()) {
            // The same "mm:ss" parse and 2-second rule as recordingCode. A kept take gets its
            // score, length and label here so the draft has them.
            String[] split = chronometer.getText().toString().split(":");
            chronometer.setBase(SystemClock.elapsedRealtime());
            long minute = Long.valueOf(split[0]);
            long second = Long.valueOf(split[1]);
            if(0 != minute || second > 2){
                score = count();
                recorder.stop();
                fileTimeLen = minute * 60 + second;
                file_path_tv.setText(minute + "'"+second+"\"");
            }else{
                recorder.stop();
                new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
                Mp3name = "";
            }
        }
        if(handler != null){
            // Removing pending messages keeps recorder level or error messages from being handled
            // after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
        // The draft is a JSON object with Mp3name, fileTimeLen, score and the duration label,
        // stored under disposeid. requestData reads these same keys back, and a successful upload
        // removes it.
        if(Mp3name != null && !"".equals(Mp3name)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mp3name",Mp3name);
                jsonObject.put("fileTimeLen",fileTimeLen);
                jsonObject.put("score",score);
                jsonObject.put("file_path_tv",file_path_tv!= null? file_path_tv.getText():"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonUtil.getSharedPreferences(getApplicationContext()).edit().putString(disposeid,jsonObject.toString()).commit();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissions = true;
                } else {
                    //权限拒绝
                    Toast.makeText(getApplicationContext(), "未获得文件访问权限,将无法录音", Toast.LENGTH_SHORT).show();
                    isPermissions = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the intent ids, restores any draft at once, then loads the details in the background
     * behind a cancelable progress dialog.
     */
    private void requestData() {

        final ProgressDialog programDialog = new ProgressDialog(StuUnfinishedDetailActivity.this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        // The draft lookup needs disposeid, so the extras are read before the SharedPreferences
        // lookup.
        disposeid = getIntent().getStringExtra("disposeid");
        workid = getIntent().getStringExtra("workid");
        String s = CommonUtil.getSharedPreferences(getApplicationContext()).getString(disposeid,"");
        // A draft is restored only while its file still exists. Otherwise the name is cleared, so
        // the record button and upload treat the activity as having no take.
        if(!"".equals(s)){
            try {
                JSONObject jsonObject = new JSONObject(s);
                Mp3name = jsonObject.getString("Mp3name");
                if(new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).exists()){
                    showExistMP3(jsonObject.getLong("fileTimeLen"),jsonObject.getString("file_path_tv"));
                    // The score is restored with the take, so the upload sends it. A draft saved
                    // without one restores 0.
                    score = jsonObject.optInt("score");
                }else{
                    Mp3name = "";
                }
            } catch (JSONException e) {
                // A draft that is not valid JSON, or lacks a key, is discarded the same way.
                Mp3name = "";
                e.printStackTrace();
            }
        }
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?workDetail";
        RequestParams p = new RequestParams();
        // The user id stored under shared_key_id, the workid and the disposeid identify the item;
        // unionMates is sent as "0".
        p.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString
                (getResources().getString(R.string.shared_key_id), ""));
        p.addQueryStringParameter("workid", workid);//作业id
        p.addQueryStringParameter("disposeid", disposeid);//作业处理id
        p.addQueryStringParameter("unionMates","0");
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.POST, url, p, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure only the dialog closes, and the labels keep their layout
                // defaults.
                programDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Only status 200 is handled; the dialog is dismissed here and in onFailure.
                if (200 == arg0.statusCode) {
                    programDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        System.out.println("onSuccess---解题分析学生详情----------" + arg0.result);
                        String returnCode = jsonObject.getString("code");
                        // With code "01" the content object supplies the deploy time, subType
                        // (later sent by UpLoadFile), work text, teacher name, pictures, examples
                        // and students.
                        if ("01".equals(returnCode)) {
                            deploytime = jsonObject.getJSONObject("content").getString("deploytime");
                            subType = jsonObject.getJSONObject("content").getString("subType");
                            worksm = jsonObject.getJSONObject("content").getString("work");
                            teacherName = jsonObject.getJSONObject("content").getString("teacherName");
                            JSONArray pics = jsonObject.getJSONObject("content").getJSONArray("picList");
                            // Two pictures fill image1 and image2, and one fills only image1. Each
                            // URL is the study image base plus the path, and the same URLs back
                            // imageItems for the preview. Other counts leave imageItems as it was.
                            if(pics.length()==2){
                                String url1 = CommonUrl.getStudyImgUrl(getApplicationContext()) + pics.getString(0);
                                String url2 = CommonUrl.getStudyImgUrl(getApplicationContext()) + pics.getString(1);
                                imageItems = new ArrayList<>();
                                ImageItem item = new ImageItem();
                                item.path = url1;
                                imageItems.add(item);
                                ImageItem item2 = new ImageItem();
                                item2.path = url2;
                                imageItems.add(item2);
                                CommonUtil.squareImgFromNetwork(getApplicationContext(),image1,url1);
                                CommonUtil.squareImgFromNetwork(getApplicationContext(),image2,url2);
                            }else if(pics.length() ==1){
                                String url1 = CommonUrl.getStudyImgUrl(getApplicationContext()) + pics.getString(0);
                                imageItems = new ArrayList<>();
                                ImageItem item = new ImageItem();
                                item.path = url1;
                                imageItems.add(item);
                                CommonUtil.squareImgFromNetwork(getApplicationContext(),image1,url1);
                            }
                            JSONArray examples = jsonObject.getJSONObject("content").getJSONArray("examples");
                            JSONArray datas = jsonObject.getJSONObject("content").getJSONArray("students");
                            // Each example inflates a row with its text and a duration from
                            // secondToMinute. Its icon is tagged with the audio path and set to
                            // VISIBLE only when that path is non-empty; taps go to onClick and on
                            // to play.
                            for (int i = 0; i < examples.length(); i++) {
                                jsonDecs = examples.getJSONObject(i);
                                decs = jsonDecs.getString("decs");
                                View view = LayoutInflater.from(StuUnfinishedDetailActivity.this).inflate(R.layout.fanyin_merge, null);
                                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                TextView mDecs = (TextView) view.findViewById(R.id.right_title_text1);
                                mDecs.setText(decs);
                                TextView mFyTime = (TextView) view.findViewById(R.id.fy_time);
                                mFyTime.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
                                ImageView imageMe = (ImageView) view.findViewById(R.id.fy_text);
                                imageMe.setOnClickListener(StuUnfinishedDetailActivity.this);
                                imageMe.setTag(jsonDecs.getString("url"));
                                if(!"".equals(jsonDecs.getString("url"))){
                                    imageMe.setVisibility(View.VISIBLE);
                                }
                                radio_fanyin_layout.addView(view);
                            }

                            // dataList is rebuilt from the students array; the classmates button
                            // passes it on.
                            dataList.clear();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject job = datas.getJSONObject(i);
                                Student student = new Student();
                                student.setId(job.getString("id"));
                                student.setName(job.getString("name"));
                                student.setUrl(job.getString("url"));
                                student.setUp(job.getString("up"));
                                student.setFileLength(job.getString("fileLength"));
                                student.setFlag(job.getString("flag"));
                                dataList.add(student);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the labels are set even when the code is not "01"
                    // or parsing throws partway.
                    initData();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
