/*
 * Lets a student redo a homework item: it records an MP3 answer, plays it back and uploads it, and
 * it shows the assignment's text, pictures, example audio clips and classmates' list, all fetched
 * from the server. onCreate reads the "id" and "workid" extras, asks for permissions and binds the
 * views. It then calls requestData, which restores any saved draft recording and loads the
 * assignment details. The record button toggles recordingCode, which starts an MP3Recorder on a
 * new file under the external audio folder; a second press stops it and either drops a take of two
 * seconds or less or shows it for playback and upload. While recording, level messages from the
 * recorder reach the handler, which feeds recordImg and the countMap histogram that count turns
 * into a score. Mp3name ties these steps together: onDestroy saves it with its length as a draft
 * keyed by the "id" extra, and a successful upload deletes both the file and that draft.
 */
package com.briverix.reading.activity.analysis;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v7.app.AppCompatActivity;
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
import com.lzy.imagepicker.bean.ImageItem;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.PhotoPreviewAdapter;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AudioRecorder2Mp3Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener so that one onClick handles most buttons; the record and pause
 * buttons get their own inner listeners in onCreate.
 */
public class StuRedoMakeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows the elapsed recording time as text that the code splits on the colon into minutes and
     * seconds, to resume after a pause and to measure a finished take.
     */
    private Chronometer chronometer;
    private TextView my_redio_tv, my_redio_pause;
    private ImageView image1, image2;

    private ImageView fh_img;
    // 播放的流
    private MediaPlayer player;
    private RelativeLayout stu_RLayout_redio;

    /**
     * Name of the current recording file inside the external storage audio folder; null or the
     * empty string means there is no take. recordingCode or a restored draft sets it, and it is
     * cleared when a take is dropped, deleted or uploaded.
     */
    private String Mp3name;
    /**
     * Starts true and turns false only when the result for request code 10 is denied; the record
     * button then shows the permission dialog instead of recording.
     */
    private boolean isPermissions = true;// 是否有文件权限
    /**
     * Non-null while a take is in progress, paused or not; recordingCode uses null versus non-null
     * to decide whether a press starts or stops recording.
     */
    private MP3Recorder recorder;
    /**
     * disposeid and workid come from the intent extras "id" and "workid"; the other three are
     * filled from the workDetail response and shown by initData.
     */
    private String deploytime, worksm, teacherName, workid, disposeid;
    private LinearLayout radio_fanyin_layout;// 翻译布局
    /**
     * Set by count each time a take longer than two seconds ends, replacing the previous value.
     */
    private int score;

    /**
     * URLs of the one or two assignment pictures that showPopupWindow pages through; it is only
     * built when the response has exactly one or two pictures.
     */
    private ArrayList<ImageItem> imageItems;
    private LinearLayout file_btn_layout;
    private LinearLayout file_layout;
    private TextView file_name_tv, file_path_tv, delete_img;
    private ImageView file_image;
    private Button file_btn;
    private ImageView fy_text;
    private TextView title, title1, title2;
    private TextView left_title, left_title1, left_title2;
    private TextView right_title, right_title_name, right_title2;
    private TextView stu_redio;
    private TextView review;
    private View view, view1, view2;
    private ArrayList<Student> dataList;
    /**
     * Picture viewer popup; onBackPressed and a finished take dismiss it if it is showing.
     */
    private PopupWindow Dialog;
    private ImageView record_img;

    // 录音转MP3工具
    private AudioRecorder2Mp3Util util = null;
    /**
     * Plays back the local recording and is null when idle; the record button refuses to record
     * while it is playing.
     */
    private MediaPlayer mediaPlayer;
    private String decs, subType;
    /**
     * Length of the current take in whole seconds; it is sent as fileLength on upload and saved
     * with the draft.
     */
    private long fileTimeLen;
    private JSONObject jsonDecs;
    /**
     * Histogram from level bucket (20, 30, up to 100) to the number of level messages that fell in
     * it; count picks its most frequent bucket.
     */
    private Map<Integer, Integer> countMap;
    private boolean canClean = false;

    /**
     * Created during construction on the main thread, so messages the recorder sends through
     * setHandle are handled where the UI may be touched. Code 5 carries a level in obj, -1 shows a
     * toast, and -3 and -8 show the permission dialog and reset the recording UI.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 5:
                    // obj is turned into a string and parsed as a double before truncating, so
                    // integer and decimal levels both work; for example, 47.8 becomes 47, which
                    // shows frame 05 and counts toward bucket 40.
                    recordImg((int) Double.parseDouble("" + msg.obj));
                    break;
                case -1:
                    Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
                    break;
                case -3:// 权限问题
                // Resets to the idle state: stops the timer, hides the pause button, file panel
                // and level image, stops the recorder and clears both recorder and Mp3name so the
                // next press starts a fresh take.
                case -8:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(StuRedoMakeActivity.this);
                    builder.setTitle("提示")
                            .setMessage("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！")
                            .setIcon(R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    Drawable drawable = getResources().getDrawable(R.mipmap.able);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    my_redio_tv.setCompoundDrawables(drawable, null, null, null);
                    my_redio_tv.setText("开始录音");
                    chronometer.setVisibility(View.GONE);
                    chronometer.stop();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    my_redio_pause.setVisibility(View.INVISIBLE);
                    file_layout.setVisibility(View.GONE);
                    file_btn_layout.setVisibility(View.GONE);
                    record_img.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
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
        setContentView(R.layout.activity_stu_redo_make);
        // disposeid is also the SharedPreferences key for the draft recording, so it must be set
        // before requestData runs.
        disposeid = getIntent().getStringExtra("id");
        workid = getIntent().getStringExtra("workid");
        // 检查运行权限
        checkRuntimePermission();
        // Must run before the listeners below are attached, since they use views it looks up.
        init();
        // Pause and resume act only while a recorder exists and reports that it is recording;
        // isPaus decides which way to toggle.
        my_redio_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (recorder != null && recorder.isRecording()) {
                    if (recorder.isPaus()) {
                        my_redio_pause.setText("暂停");
                        String[] split = chronometer.getText().toString().split(":");
                        // Rebuilds the base from the frozen text so the timer continues without
                        // counting the paused time: at 01:05 the base becomes now minus 65,000 ms,
                        // so the display shows 01:05 again. Any fraction of a second before the
                        // pause is lost.
                        chronometer.setBase(SystemClock.elapsedRealtime() - (Long.valueOf(split[0]) * 60 + Long.valueOf(split[1])) * 1000);
                        chronometer.setTextColor(0xff0099ff);
                        chronometer.start();
                        recorder.restore();
                    } else {
                        // Pausing freezes the timer in red and pauses the recorder; the frozen
                        // text is what the resume branch reads back.
                        my_redio_pause.setText("继续");
                        chronometer.setTextColor(getResources().getColor(R.color.red));
                        chronometer.stop();
                        recorder.pause();
                    }
                }
            }
        });
        my_redio_tv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The take is written under external storage, so without mounted storage the press
                // does nothing.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return;
                // Recording is refused while the local take is playing.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    Toast.makeText(getApplicationContext(), "正在播放无法录音", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without permission the press only shows the same dialog the handler shows for
                // codes -3 and -8.
                if (!isPermissions) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(StuRedoMakeActivity.this);
                    builder.setTitle("提示")
                            .setMessage("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！")
                            .setIcon(R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                // A set name with no recorder running means a finished take exists. Recording
                // again deletes that take, so the user is asked first while its file is still
                // there.
                if (Mp3name != null && !"".equals(Mp3name) && recorder == null) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                    if (file.exists()) {
                        // Confirming stops local playback, hides the file panel, deletes the old
                        // file and starts recording; cancelling keeps the old take.
                        new AlertDialog.Builder(StuRedoMakeActivity.this).setTitle("操作").setMessage("你确认要重新录音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
                                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                                file.delete();
                                Mp3name = "";
                                recordingCode();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // The named file is already gone, so recording starts without asking.
                        recordingCode();
                    }
                } else {
                    // Either there is no take yet, or a recorder is running, in which case
                    // recordingCode stops it.
                    recordingCode();
                }
            }

        });
        // Runs after init because it fills the bound views and may show a restored draft.
        requestData();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the picture popup if it is open; only the next press
        // finishes the activity.
        if (Dialog != null && Dialog.isShowing()) {
            Dialog.dismiss();
        } else {
            finish();
        }
    }

    private void checkRuntimePermission() {
        // Requests recording and storage permission together with request code 10, which
        // onRequestPermissionsResult answers. When the system says a rationale should be shown, no
        // request is made and isPermissions keeps its true default.
        if (ContextCompat.checkSelfPermission(StuRedoMakeActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(StuRedoMakeActivity.this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(
                        StuRedoMakeActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
        }
    }

    private void showExistMP3(long length, String time) {
        // Shows the file panel for a restored draft with its saved length in seconds and its saved
        // label, for example 65 and 1'5".
        file_layout.setVisibility(View.VISIBLE);
        file_btn_layout.setVisibility(View.VISIBLE);
        file_btn.setVisibility(View.VISIBLE);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        fileTimeLen = length;
        file_name_tv.setText(Mp3name);
        file_path_tv.setText(time);
    }

    private void recordingCode() {
        // Toggles recording. With no recorder, it creates the audio folder and an empty file named
        // by a dash-free random UUID, starts an MP3Recorder on that file with 16000, and switches
        // the UI to recording. With a recorder, it stops and finishes the take. Exceptions go to
        // CommonUtil.sendExceptionToFir.
        try {
            if (recorder == null) {
                String path = Environment.getExternalStorageDirectory() + "/audio";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
                file = new File(path + "/" + Mp3name);
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    // If the file cannot be created, the name is cleared so no take is offered, a
                    // permission message is shown, and recording does not start.
                    Mp3name = "";
                    CommonUtil.sendExceptionToFir(getApplicationContext(), e);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
                    return;
                }
                file.setWritable(true);
                my_redio_pause.setVisibility(View.VISIBLE);
                recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name, 16000);
                // The recorder reports levels and error codes to handler, which drives recordImg
                // and the permission reset.
                recorder.setHandle(handler);
                recorder.start();
                record_img.setVisibility(View.VISIBLE);
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setTextColor(0xff0099ff);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start(); // 开始计时
                my_redio_tv.setText("结束录音");
                Drawable drawable = getResources().getDrawable(R.mipmap.enable);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                my_redio_tv.setCompoundDrawables(drawable, null, null, null);
            } else {
                my_redio_pause.setVisibility(View.INVISIBLE);
                my_redio_pause.setText("暂停");
                Drawable drawable = getResources().getDrawable(R.mipmap.able);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                my_redio_tv.setCompoundDrawables(drawable, null, null, null);
                my_redio_tv.setText("开始录音");
                record_img.setVisibility(View.GONE);
                chronometer.setVisibility(View.GONE);
                chronometer.stop();
                // The text must be read before the setBase below, which resets the display to
                // 00:00.
                String[] split = chronometer.getText().toString().split(":");
                chronometer.setBase(SystemClock.elapsedRealtime());
                long m = Long.valueOf(split[0]);
                long s = Long.valueOf(split[1]);
                // Takes of two seconds or less are thrown away: at 00:02 the file is deleted and
                // the name cleared, while 00:03 is kept.
                if (m == 0 && s <= 2) {//录音时间太短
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
                } else {
                    file_btn.setVisibility(View.VISIBLE);
                    file_layout.setVisibility(View.VISIBLE);
                    file_btn_layout.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    // Scores the take from the level histogram gathered while recording, and
                    // clears the review text.
                    score = count();
                    review.setText("");
                    recorder.stop();
                    recorder = null;
                    // Stores the length in whole seconds plus a label such as 1'5" for 01:05;
                    // onDestroy saves these same values with the draft.
                    fileTimeLen = m * 60 + s;
                    file_name_tv.setText(Mp3name);
                    file_path_tv.setText(m + "'" + s + "\"");
                    if (Dialog != null && Dialog.isShowing()) {
                        Dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.sendExceptionToFir(getApplicationContext(), e);
            e.printStackTrace();
        }

    }

    // 播放音频
    protected void play(String path, View view) {
        // Plays the example clip at path on the server, with view as its play button. A new player
        // loads the URL on a worker thread with prepareAsync and starts in onPrepared, which
        // closes the buffering dialog. Clicking the same button pauses or resumes; clicking
        // another button releases the player and calls play again for the new clip.
        try {
            if (player == null) {
                player = new MediaPlayer();
                // fy_text records which button owns the current player, so later clicks can tell
                // the same clip from another one.
                fy_text = (ImageView) view;
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final ProgressDialog programDialog = new ProgressDialog(StuRedoMakeActivity.this);
                programDialog.setMessage("正在缓冲中……");
                programDialog.setCanceledOnTouchOutside(false);
                programDialog.setCancelable(true);
                programDialog.show();
                final String url = CommonUrl.getStudyFileUrl(getApplicationContext()) + path;
                // setDataSource with the network URL is called off the main thread; prepareAsync
                // then reports back through the prepared listener set below.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            player.setDataSource(url);
                            player.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                player.setOnCompletionListener(new MyBlackCompletionListener());
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    public void onPrepared(MediaPlayer mp) {
                        programDialog.dismiss();
                        fy_text.setImageResource(R.mipmap.stop_img);
                        mp.start();
                    }
                });
            } else if (player.isPlaying()) {
                ImageView iv = (ImageView) view;
                // Another clip's button: the old button goes back to the play icon, the player is
                // released and set to null, and the recursive call takes the first branch to build
                // a new one.
                if (view != fy_text) {
                    fy_text.setImageResource(R.mipmap.play_img);
                    iv.setImageResource(R.mipmap.stop_img);
                    player.stop();
                    player.release();
                    player = null;
                    play(path, view);
                } else {
                    player.pause();
                    fy_text.setImageResource(R.mipmap.play_img);
                }
            } else {
                ImageView iv = (ImageView) view;
                if (view != fy_text) {
                    iv.setImageResource(R.mipmap.stop_img);
                    player.stop();
                    player.release();
                    player = null;
                    play(path, view);
                } else {
                    // Clicking the same button while paused resumes from where it paused.
                    player.start();
                    fy_text.setImageResource(R.mipmap.stop_img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传录音文件
    private void UpLoadFile() {
        final ProgressDialog programDialog = new ProgressDialog(StuRedoMakeActivity.this); // 进度条，在上传的时候实时更新进度，提高用户友好度
        programDialog.setMessage("正在上传录音……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        programDialog.show();
        // Uploads the take as the multipart field stuFile, with its length in seconds as
        // fileLength, disposeid as id and workid as workId on the query string.
        String url = APIUtils.getRedoWorkUpload(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
        params.addBodyParameter("stuFile", file);
        params.addQueryStringParameter("fileLength", fileTimeLen + "");
        params.addQueryStringParameter("id", disposeid);
        params.addQueryStringParameter("workId", workid);
        final File mp3 = file;
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String arg0) {
                programDialog.dismiss();
                System.out.println("arg0.result-------------" + arg0);
                try {
                    JSONObject json = new JSONObject(arg0);
                    // On code 01 the local file and its saved draft are removed, so the take is
                    // not offered again, and the activity closes.
                    if ("01".equals(json.getString("code"))) {
                        mp3.delete();
                        Mp3name = "";
                        SharedPreferences sharedPrefs = CommonUtil.getSharedPreferences(getApplicationContext());
                        sharedPrefs.edit().remove(disposeid).commit();
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Other codes map to a string resource named "c" plus the code. If there
                        // is no such resource, c00 is shown.
                        int id = getResources().getIdentifier("c" + json.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), id != 0 ? id : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    CommonUtil.sendExceptionToFir(getApplicationContext(), e);
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // A network or server failure keeps the file and Mp3name, so the user can upload
                // again.
                programDialog.dismiss();
                arg0.printStackTrace();
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean arg2) {
                // Switches the bar to determinate and sets the current and total bytes on each
                // callback.
                programDialog.setIndeterminate(false);
                programDialog.setProgress((int) current);
                programDialog.setMax((int) total);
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
     * Frees the example player when a clip ends and puts its button back to the play icon; the
     * next click on any clip builds a new player.
     */
    class MyBlackCompletionListener implements MediaPlayer.OnCompletionListener {

        public void onCompletion(MediaPlayer mp) {
            player.stop();
            player.release();
            player = null;
            fy_text.setImageResource(R.mipmap.play_img);
        }

    }

    private void playAudio() {
        // Plays or pauses the local take, and reports a missing file as a permission problem. When
        // paused, the next click resets and prepares the file again, so playback starts over from
        // the beginning rather than where it paused. After each action the button icon is set from
        // isPlaying.
        try {
            String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(getApplicationContext(), "请打开录音权限", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(file.getPath());
                // Prepares synchronously on the main thread from the local path.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MyCompletionListener());
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(file.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            }
            file_image.setImageResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the local player at the end of playback, so the next playAudio call takes the
     * creation branch.
     */
    class MyCompletionListener implements MediaPlayer.OnCompletionListener {

        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            file_image.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    // 点击事件
    public void onClick(View v) {
        // Dispatches clicks from the views registered in init and from the example row buttons
        // added in requestData.
        switch (v.getId()) {
            case R.id.file_btn:// 上传录音文件
                // Upload needs a finished take: a name must be set and no recorder may be running.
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
            case R.id.fh_img:
                finish();
                break;
            case R.id.delete_img:
                // Deleting stops local playback first, hides the file panel, clears the level
                // histogram and removes the file.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                file_btn_layout.setVisibility(View.GONE);
                file_layout.setVisibility(View.GONE);
                file_btn.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                if (countMap != null) {
                    countMap.clear();
                }
                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                file.delete();
                Mp3name = "";
                break;
            case R.id.file_image:
                playAudio();
                break;
            //播放翻译
            case R.id.fy_text:
                // The tag holds the clip's relative path, set in requestData.
                play(v.getTag() + "", v);
                break;
            case R.id.image1:
                showPopupWindow(0);
                break;
            case R.id.image2:
                showPopupWindow(1);
                break;
            case R.id.stu_RLayout_redio:
                Intent intent = new Intent(StuRedoMakeActivity.this, StuPraiseListActivity.class);
                // The list goes through the Serializable overload of putExtra, so its Student
                // items are serialized with it.
                intent.putExtra("data", dataList);
                intent.putExtra("workid", workid);
                intent.putExtra("isKN", true);
                startActivity(intent);
                break;
        }
    }

    private void showPopupWindow(int index) {
        // Shows the assignment pictures in a ViewPager popup opened at index (0 for image1, 1 for
        // image2). The popup spans the full screen width and 80% of its height, for example 1536
        // px on a 1920 px tall display, and sits at the top of the window.
        LayoutInflater layoutInfalter = (LayoutInflater) StuRedoMakeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pagerView = layoutInfalter.inflate(R.layout.image_pager_view, null);
        //获取并设置布局
        ViewPager viewPager = (ViewPager) pagerView.findViewById(R.id.image_view_pager);
        viewPager.setAdapter(new PhotoPreviewAdapter(imageItems, this));
        viewPager.setCurrentItem(index);
        Dialog = new PopupWindow(pagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Because the popup is not focusable, the back key still reaches the activity, whose
        // onBackPressed dismisses it.
        Dialog.setFocusable(false);
        Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
        Dialog.setOutsideTouchable(false);
        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DisplayMetrics dm = getDisplayDensity();
        Dialog.setWidth(dm.widthPixels);
        Dialog.setHeight((int) (dm.heightPixels * 0.8));
        Dialog.showAtLocation(image1, Gravity.TOP, 0, 0);
    }

    public DisplayMetrics getDisplayDensity() {
        // Reads the current display size in pixels, used here to size the popup.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    private void init() {
        // Looks up the views and registers this activity as click listener for the upload, delete,
        // playback, back, picture and classmates views; the record and pause buttons get their
        // listeners in onCreate.
        dataList = new ArrayList<>();
        review = (TextView) findViewById(R.id.review);
        record_img = (ImageView) findViewById(R.id.record_img);
        fh_img = (ImageView) findViewById(R.id.fh_img);
        title = (TextView) findViewById(R.id.title_text);
        title1 = (TextView) findViewById(R.id.title1_text);
        title2 = (TextView) findViewById(R.id.title2_text);
        left_title = (TextView) findViewById(R.id.left_title_text);
        left_title1 = (TextView) findViewById(R.id.left_title_text1);
        left_title2 = (TextView) findViewById(R.id.left_title_text2);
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
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        file_btn.setOnClickListener(this);
        delete_img.setOnClickListener(this);
        file_image.setOnClickListener(this);
        fh_img.setOnClickListener(this);
        image2.setOnClickListener(this);
        image1.setOnClickListener(this);
        stu_RLayout_redio.setOnClickListener(this);
    }

    private void recordImg(int normalValue) {
        // Maps a level to one of 14 animation frames and, above 20, counts it in a bucket. For
        // example, 15 shows frame 01 and counts nothing, 47 shows frame 05 and counts as 40, 58
        // shows frame 07 and counts as 50, and 82 shows frame 12 and counts as 80.
        if (normalValue < 20) {
            record_img.setImageResource(R.mipmap.record_animate_01);
        } else if (normalValue > 20 && normalValue < 30) {
            countMap(20);
            record_img.setImageResource(R.mipmap.record_animate_02);
        } else if (normalValue > 30 && normalValue < 40) {
            countMap(30);
            record_img.setImageResource(R.mipmap.record_animate_03);
        } else if (normalValue > 40 && normalValue < 45) {
            countMap(40);
            record_img.setImageResource(R.mipmap.record_animate_04);
        } else if (normalValue > 45 && normalValue < 50) {
            countMap(40);
            record_img.setImageResource(R.mipmap.record_animate_05);
        } else if (normalValue > 50 && normalValue < 55) {
            countMap(50);
            record_img.setImageResource(R.mipmap.record_animate_06);
        } else if (normalValue > 55 && normalValue < 60) {
            countMap(50);
            record_img.setImageResource(R.mipmap.record_animate_07);
        } else if (normalValue > 60 && normalValue < 65) {
            countMap(60);
            record_img.setImageResource(R.mipmap.record_animate_08);
        } else if (normalValue > 65 && normalValue < 70) {
            countMap(60);
            record_img.setImageResource(R.mipmap.record_animate_09);
        } else if (normalValue > 70 && normalValue < 75) {
            countMap(70);
            record_img.setImageResource(R.mipmap.record_animate_10);
        } else if (normalValue > 75 && normalValue < 80) {
            countMap(70);
            record_img.setImageResource(R.mipmap.record_animate_11);
        } else if (normalValue > 80 && normalValue < 90) {
            countMap(80);
            record_img.setImageResource(R.mipmap.record_animate_12);
        } else if (normalValue > 90 && normalValue < 100) {
            countMap(90);
            record_img.setImageResource(R.mipmap.record_animate_13);
        } else if (normalValue > 100) {
            countMap(100);
            record_img.setImageResource(R.mipmap.record_animate_14);
        }
    }

    private void countMap(int key) {
        // Increments the tally for key, creating the map on first use; a new key starts at 1.
        if (countMap == null) {
            countMap = new HashMap<>();
        }
        if (countMap.containsKey(key)) {
            int old = countMap.get(key);
            countMap.put(key, ++old);
        } else {
            countMap.put(key, 1);
        }
    }

    private int count() {
        // Picks the bucket hit most often, taking the higher bucket on a tie, adds a random 0 to
        // 9, then adjusts the sum: below 40 it is multiplied by 1.3 and truncated, 40 to 59 gets
        // 40 added, 60 to 79 gets 30 added, and 80 or more is kept. With {20:3, 40:5, 50:5} the
        // key is 50; adding 3 gives 53, which returns 93. An empty map gives key 0, so the result
        // is 0 to 11.
        int maxCount = 0;
        int key = 0;
        if (countMap == null)
            countMap = new HashMap<>();
        Iterator iter = countMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int tempKey = (int) entry.getKey();
            int tempValue = (int) entry.getValue();
            if (tempValue > maxCount) {
                maxCount = tempValue;
                key = tempKey;
            } else if (tempValue == maxCount && tempKey > key) {
                key = tempKey;
            }
        }
        Random random = new Random();
        int score = key + random.nextInt(10);
        if (score < 40) {
            // Compound assignment narrows back to int, so 25 becomes 32 rather than 32.5.
            score *= 1.3;
        } else if (score < 60) {
            score += 40;
        } else if (score < 80) {
            score += 30;
        }
        return score;
    }

    // 初始化data
    private void initData() {
        // Fills the page labels after the request; fields that a failed parse left unset appear as
        // empty text.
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
        // Stops the timer, releases both players, finishes a take still being recorded, drops
        // pending handler messages, and saves any remaining take as a JSON draft under disposeid
        // so requestData can offer it next time.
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
        if (recorder != null && recorder.isRecording()) {
            // As in recordingCode, the text is read before the base is reset. Takes of 00:02 or
            // less are stopped and dropped with their file, so no draft is saved for them.
            String[] split = chronometer.getText().toString().split(":");
            chronometer.setBase(SystemClock.elapsedRealtime());
            long m = Long.valueOf(split[0]);
            long s = Long.valueOf(split[1]);
            if (!(m == 0 && s <= 2)) {
                recorder.stop();
                fileTimeLen = m * 60 + s;
                file_path_tv.setText(m + "'" + s + "\"");
            } else {
                recorder.stop();
                new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name).delete();
                Mp3name = "";
            }
        }
        // Clears queued recorder messages so none are handled after the activity is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The draft holds the file name, the length in seconds and the label text, the three
        // values showExistMP3 restores.
        if (Mp3name != null && !"".equals(Mp3name)) {
            JSONObject json = new JSONObject();
            try {
                json.put("Mp3name", Mp3name);
                json.put("fileTimeLen", fileTimeLen);
                json.put("file_path_tv", file_path_tv != null ? file_path_tv.getText() : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences sharedPrefs = CommonUtil.getSharedPreferences(getApplicationContext());
            // commit writes synchronously, so the draft is stored before onDestroy returns.
            sharedPrefs.edit().putString(disposeid, json.toString()).commit();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, for RECORD_AUDIO, decides isPermissions; the storage result is
        // not checked.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissions = true;
                } else {
                    Toast.makeText(getApplicationContext(), "未获得文件访问权限,将无法录音", Toast.LENGTH_SHORT).show();
                    isPermissions = false;
                }
                break;
        }
    }

    private void requestData() {
        // Restores a saved draft for disposeid if its file still exists, then posts to the
        // workDetail endpoint. On code 01 it fills the assignment texts, pictures, example rows
        // and classmates list, and initData then labels the page.
        final ProgressDialog programDialog = new ProgressDialog(StuRedoMakeActivity.this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        SharedPreferences sharedPrefs = CommonUtil.getSharedPreferences(getApplicationContext());
        String records = sharedPrefs.getString(disposeid, "");
        // A draft whose file is gone, or whose JSON cannot be read, leaves Mp3name empty so no
        // stale take is shown.
        if (!"".equals(records)) {
            JSONObject json = null;
            try {
                json = new JSONObject(records);
                Mp3name = json.getString("Mp3name");
                File file = new File(Environment.getExternalStorageDirectory() + "/audio/" + Mp3name);
                if (file.exists()) {
                    showExistMP3(json.getLong("fileTimeLen"), json.getString("file_path_tv"));
                } else {
                    Mp3name = "";
                }
            } catch (JSONException e) {
                Mp3name = "";
                e.printStackTrace();
            }
        }
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?workDetail";
        RequestParams params = new RequestParams(url);
        SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(getApplicationContext());
        // id is the value stored under the key named by R.string.shared_key_id, or empty if
        // nothing is stored.
        params.addQueryStringParameter("id", sharedPreferences.getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("workid", workid);
        params.addQueryStringParameter("disposeid", disposeid);
        params.addQueryStringParameter("unionMates", "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    System.out.println("onSuccess---解题分析学生详情----------" + result);
                    if ("01".equals(json.getString("code"))) {
                        deploytime = json.getJSONObject("content").getString("deploytime");
                        subType = json.getJSONObject("content").getString("subType");
                        worksm = json.getJSONObject("content").getString("work");
                        teacherName = json.getJSONObject("content").getString("teacherName");
                        JSONArray picList = json.getJSONObject("content").getJSONArray("picList");
                        // Only one or two pictures are handled; any other count leaves imageItems
                        // and the image views untouched.
                        if (picList.length() == 2) {
                            String url1 = CommonUrl.getStudyImgUrl(getApplicationContext()) + picList.getString(0);
                            String url2 = CommonUrl.getStudyImgUrl(getApplicationContext()) + picList.getString(1);
                            imageItems = new ArrayList<>();
                            ImageItem item1 = new ImageItem();
                            item1.path = url1;
                            imageItems.add(item1);
                            ImageItem item2 = new ImageItem();
                            item2.path = url2;
                            imageItems.add(item2);
                            CommonUtil.squareImgFromNetwork(getApplicationContext(), image1, url1);
                            CommonUtil.squareImgFromNetwork(getApplicationContext(), image2, url2);
                        } else if (picList.length() == 1) {
                            String url1 = CommonUrl.getStudyImgUrl(getApplicationContext()) + picList.getString(0);
                            imageItems = new ArrayList<>();
                            ImageItem item1 = new ImageItem();
                            item1.path = url1;
                            imageItems.add(item1);
                            CommonUtil.squareImgFromNetwork(getApplicationContext(), image1, url1);
                        }

                        //解析
                        JSONArray examples = json.getJSONObject("content").getJSONArray("examples");
                        JSONArray students = json.getJSONObject("content").getJSONArray("students");
                        // Each example becomes an inflated row appended to radio_fanyin_layout,
                        // showing its text and its length formatted by CommonUtil.secondToMinute;
                        // its play button is tagged with the clip path that play uses.
                        for (int i = 0; i < examples.length(); i++) {
                            jsonDecs = examples.getJSONObject(i);
                            decs = jsonDecs.getString("decs");
                            // 动态生成布局  填充布局  
                            View view = LayoutInflater.from(StuRedoMakeActivity.this).inflate(R.layout.fanyin_merge, null);
                            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            ((TextView) view.findViewById(R.id.right_title_text1)).setText(decs);
                            ((TextView) view.findViewById(R.id.fy_time)).setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
                            ImageView fy_text = (ImageView) view.findViewById(R.id.fy_text);
                            fy_text.setOnClickListener(StuRedoMakeActivity.this);
                            fy_text.setTag(jsonDecs.getString("url"));
                            // The play button is only made visible when a clip path exists;
                            // otherwise it keeps its inflated visibility.
                            if (!"".equals(jsonDecs.getString("url"))) {
                                fy_text.setVisibility(View.VISIBLE);
                            }
                            radio_fanyin_layout.addView(view);
                        }
                        // Cleared before filling, so the list only holds this response's students.
                        dataList.clear();
                        for (int i = 0; i < students.length(); i++) {
                            JSONObject obj = students.getJSONObject(i);
                            Student student = new Student();
                            student.setId(obj.getString("id"));
                            student.setName(obj.getString("name"));
                            student.setUrl(obj.getString("url"));
                            student.setUp(obj.getString("up"));
                            student.setFileLength(obj.getString("fileLength"));
                            student.setFlag(obj.getString("flag"));
                            dataList.add(student);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any successful response, even after a failed parse or a code other
                // than 01; onError skips it and only closes the dialog.
                initData();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    protected void onResume() {
        super.onResume();
    }
}
