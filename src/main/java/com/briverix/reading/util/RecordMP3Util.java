/*
 * Drives an MP3 recording popup: showRecorDialog inflates a centered popup whose start text
 * toggles between starting and stopping a take, and whose pause text toggles pause and resume
 * through onClick. Starting a take creates a uniquely named file under the audio folder of
 * external storage and an MP3Recorder that posts messages to the handler. The handler swaps the
 * microphone image by level or resets the popup on error codes. Stopping reads the chronometer
 * text to get the length, drops takes of under three seconds, and otherwise passes the file path
 * and an "m:s" length to the Mp3RecordCallback and dismisses the popup. The recorder field is the
 * state flag: null means idle, non-null means a take is running or paused.
 */
package com.briverix.reading.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.Mp3RecordCallback;

import java.io.File;
import java.util.UUID;

/**
 * 录制mp3工具类
 */
public class RecordMP3Util implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private TextView startReordTxt, pauseRecordTxt;
    private ImageView recordImg;//录音图片
    private Chronometer chronometer;//录音计时器
    /**
     * Non-null exactly while a take is running or paused; startRecord, pauseReord, the dismiss
     * listener and the handler all branch on it or clear it.
     */
    private MP3Recorder recorder;
    /**
     * mp3Name is set for each take and cleared to "" on failure; mp3FullPath and fileTimeLen hold
     * the last values passed to the callback.
     */
    private String mp3Name, mp3FullPath, fileTimeLen;

    /**
     * Computed once per instance from the external storage root, so every file lands in its audio
     * folder; startRecord creates the folder when it is missing.
     */
    private String mp3Path = Environment.getExternalStorageDirectory() + "/audio/";

    private View parent;
    private Mp3RecordCallback recordCallback;

    public RecordMP3Util(Activity activity, View parent, Mp3RecordCallback recordCallback) {
        this.activity = activity;
        this.parent = parent;
        this.recordCallback = recordCallback;
        // Permission is checked at construction, before any popup is shown, so a request can be
        // raised as soon as the helper is built.
        checkRuntimePermission();
    }


    /**
     * Builds a new popup and new view references on each call, so the fields always point at the
     * latest popup's views; the width and height set near the end override the MATCH_PARENT and
     * WRAP_CONTENT sizes given to the constructor.
     */
    public void showRecorDialog() {
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取布局
        View view = mLayoutInflater.inflate(R.layout.reord_mp3_popup, null);
        startReordTxt = (TextView) view.findViewById(R.id.start_record_txt);
        startReordTxt.setOnClickListener(this);
        pauseRecordTxt = (TextView) view.findViewById(R.id.pause_record_txt);
        pauseRecordTxt.setOnClickListener(this);
        recordImg = (ImageView) view.findViewById(R.id.record_img);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);//需要获取焦点
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing during a take runs the stop branch of startRecord, so a take longer
                // than two seconds still reaches the callback and a shorter one is discarded; a
                // recorder that exists but is not recording is left alone.
                if (recorder != null && recorder.isRecording()) {
                    //关闭popupWindow的时候 停止录音,返回空的 停止录音和重置
                    startRecord();

                }
            }
        });
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.poup_back));
        //设置popupWindow外部不可点击
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Sizes are in density-independent units: at a density of 2.0 the popup becomes 600 by 340
        // pixels.
        float density = getDisplayDensity();
        //设置宽和高
        popupWindow.setWidth((int) (300 * density));
        popupWindow.setHeight((int) (170 * density));
        // Shown centered over the window that holds parent, with no offset.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    //获取屏幕密度
    @SuppressWarnings("deprecation")
    private float getDisplayDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    /**
     * Bound to the looper of the thread that builds this object; startRecord hands it to the
     * recorder so the recorder's messages update the views here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Code 5 carries a number in obj that is turned to text, parsed as a double
                    // and truncated, so 42.7 becomes 42 and selects image 04.
                    recordImg((int) (Double.parseDouble(msg.obj + "")));
                    break;
                case -1:
                    Toast.makeText(activity.getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                case -8:
                    // Both codes show the permission dialog and then return the start button,
                    // microphone image, chronometer and pause control to their idle look.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！")
                            .setIcon(R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();

                    Drawable img_on =activity.getResources().getDrawable(R.mipmap.able) ;
                    img_on.setBounds(0,0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                    startReordTxt.setCompoundDrawables(img_on, null, null, null);
                    startReordTxt.setText("开始录音");
                    recordImg.setVisibility(View.GONE);
                    chronometer.setVisibility(View.GONE);
                    chronometer.stop();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    pauseRecordTxt.setVisibility(View.INVISIBLE);

                    // Clearing recorder and mp3Name puts the helper back to idle, so the next
                    // start click creates a new file and a new recorder.
                    recorder = null;
                    mp3Name = "";
                    break;
            }
        };
    };

    /***
     * 话筒图片
     * @param amp
     */
    private void recordImg(int amp) {

        // Thresholds step by 10 below 40 and from 80 up, and by 5 in between; for example 37
        // selects image 03, 62 selects 08, and anything of 100 or more selects 14.
        if (amp < 20) {
            recordImg.setImageResource(R.mipmap.record_animate_01);
        } else if (amp >= 20 && amp < 30) {
            recordImg.setImageResource(R.mipmap.record_animate_02);
        } else if (amp >= 30 && amp < 40) {
            recordImg.setImageResource(R.mipmap.record_animate_03);
        } else if (amp >= 40 && amp < 45) {
            recordImg.setImageResource(R.mipmap.record_animate_04);
        } else if (amp >= 45 && amp < 50) {
            recordImg.setImageResource(R.mipmap.record_animate_05);
        } else if (amp >= 50 && amp < 55) {
            recordImg.setImageResource(R.mipmap.record_animate_06);
        } else if (amp >= 55 && amp < 60) {
            recordImg.setImageResource(R.mipmap.record_animate_07);
        } else if (amp >= 60 && amp < 65) {
            recordImg.setImageResource(R.mipmap.record_animate_08);
        } else if (amp >= 65 && amp < 70) {
            recordImg.setImageResource(R.mipmap.record_animate_09);
        } else if (amp >= 70 && amp < 75) {
            recordImg.setImageResource(R.mipmap.record_animate_10);
        } else if (amp >= 75 && amp < 80) {
            recordImg.setImageResource(R.mipmap.record_animate_11);
        } else if (amp >= 80 && amp < 90) {
            recordImg.setImageResource(R.mipmap.record_animate_12);
        } else if (amp >= 90 && amp < 100) {
            recordImg.setImageResource(R.mipmap.record_animate_13);
        } else if (amp >= 100) {
            recordImg.setImageResource(R.mipmap.record_animate_14);
        }

    }

    /***
     * 开始或结束录音
     */
    private void startRecord() {
        //如果录音对象为空，才能再进行录音  判断录音状态
        if (recorder == null) {
            // A failure to create the folder surfaces at createNewFile below, where it is caught.
            File file = new File(mp3Path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A random UUID with its dashes stripped gives a 32-character hex name, so each take
            // gets its own file.
            mp3Name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
            File mp3File = new File(mp3Path + mp3Name);
            try {

                mp3File.createNewFile();
            } catch (Exception e) {
                // On failure the name is cleared and the method returns before any view or
                // recorder changes, which leaves the popup in its idle state.
                mp3Name = "";
                CommonUtil.sendExceptionToFir(activity.getApplicationContext(),e);
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(),"录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！",Toast.LENGTH_SHORT).show();
                return;
            }
            mp3File.setWritable(true);
            //开始录音 录音开始 暂停按钮可以点击
            pauseRecordTxt.setVisibility(View.VISIBLE);
            // The recorder gets the full file path and the handler before start, so its level and
            // error messages reach the handler from the beginning of the take.
            recorder = new MP3Recorder(mp3Path + mp3Name, 16000);
            recorder.setHandle(handler);
            recorder.start();

            //图片和话筒计时器显示
            recordImg.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.VISIBLE);

            // Resetting the base to now makes the display start at 00:00.
            chronometer.setBase(SystemClock.elapsedRealtime()); //开始计时
            chronometer.start();
            //按钮显示
            startReordTxt.setText("结束录音");
            Drawable img_on =activity.getResources().getDrawable(R.mipmap.enable) ;
            img_on.setBounds(0,0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            startReordTxt.setCompoundDrawables(img_on, null, null, null);

        } else {
            //暂停按钮隐藏
            pauseRecordTxt.setVisibility(View.INVISIBLE);
            // Resets the label to its idle text in case the take was stopped while paused.
            pauseRecordTxt.setText("暂停");

            //录音按钮样式变化
            Drawable img_on =activity.getResources().getDrawable(R.mipmap.able) ;
            img_on.setBounds(0,0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            startReordTxt.setCompoundDrawables(img_on, null, null, null);
            startReordTxt.setText("开始录音");

            //话筒和计时器隐藏 停止计时时间置零
            recordImg.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            chronometer.stop();
            // Restores the normal colour, which pauseReord turns red while paused.
            chronometer.setTextColor(0xFF0066FF);
            // Read the display after stopping but before the base is reset below, which would turn
            // it back to 00:00. The display may be in "MM:SS" or "H:MM:SS" form.
            String times = chronometer.getText().toString();//获取计时器计录时间
            String[] time = times.split(":");//分割 分和秒
            chronometer.setBase(SystemClock.elapsedRealtime());//将计时器置零
            // For a display of 01:05, toSeconds gives 65, so muit is 1 and second is 5.
            long total = toSeconds(time);
            long muit = total / 60;
            long second = total % 60;
            // Only takes showing 0:00 to 0:02 are rejected; the recorder is still stopped and
            // released, but the callback is not called and the popup stays open.
            if((muit == 0) && (second <= 2)){
                recorder.stop();
                recorder = null;
                Toast.makeText(activity.getApplicationContext(),"录音时间太短，请大于2秒",Toast.LENGTH_SHORT).show();
                return;
            }else{
                //停止录音 返回结果
                recorder.stop();
                recorder = null;
                // The length is not zero-padded, so 65 seconds becomes "1:5" and 125 seconds
                // becomes "2:5".
                fileTimeLen = muit+":"+second;
                mp3FullPath = mp3Path+mp3Name;
                recordCallback.recordCallback(mp3FullPath,fileTimeLen);
                // Dismissing runs the dismiss listener, which finds recorder already null and does
                // nothing.
                popupWindow.dismiss();
            }



        }

    }

    /***
     * 暂停录音
     */
    private void pauseReord() {
        // Does nothing when idle or when the recorder is not recording.
        if (recorder != null) {
            if (recorder.isRecording()) {
                if (recorder.isPaus()) {
                    pauseRecordTxt.setText("暂停");
                    String times = chronometer.getText().toString();
                    String[] time = times.split(":");
                    // Shifting the base back by the shown seconds resumes the count from the
                    // paused value: a display of 00:12 sets the base 12000 ms before now.
                    chronometer.setBase(SystemClock.elapsedRealtime() - toSeconds(time) * 1000);//接着从之前的开始计时
                    chronometer.setTextColor(0xFF0066FF);
                    chronometer.start();//继续计时
                    recorder.restore();
                } else {
                    //暂停按钮文字 暂停变化为继续
                    pauseRecordTxt.setText("继续");
                    //计时器颜色变化
                    chronometer.setTextColor(0xFFFF0000);
                    //停止计时
                    chronometer.stop();
                    // The chronometer is stopped first, so its frozen text is what the resume
                    // branch and startRecord read back later.
                    recorder.pause();
                }

            }

        }
    }

    /** The seconds a chronometer text shows, in the "MM:SS" or the "H:MM:SS" form, split at ":". */
    public static long toSeconds(String[] time) {
        long total = 0;
        for (String part : time) {
            total = total * 60 + Long.valueOf(part);
        }
        return total;
    }

    /**
     * Requests the permission only when it is missing and the system says no rationale is needed;
     * the result goes to the activity's onRequestPermissionsResult with request code 10.
     */
    private void checkRuntimePermission(){
        //检查这个权限有没有被授权
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED && ( !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) ) {
            //请求用户(同意|不同意)授权
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},10);
        }
    }

    @Override
    public void onClick(View v) {
        // The start text toggles start and stop through startRecord, the pause text toggles pause
        // and resume through pauseReord, and clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.start_record_txt:
                //开始录音
                startRecord();
                break;
            case R.id.pause_record_txt:
                //暂停录音
                pauseReord();
                break;
            default:
                break;
        }
    }
}
