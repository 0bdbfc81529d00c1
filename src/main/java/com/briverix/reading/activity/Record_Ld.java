/*
 * Screen for recording a reading. The resource-library field opens Record_Zyk, and the paragraph
 * field opens Record_select for a result that comes back through onActivityResult. The record
 * image toggles microphone recording into a fixed file on external storage. The recorder field
 * doubles as the recording state: null means idle, non-null means a recording is running. Each
 * successful tap swaps the icon, and the delete image is shown after a stop. onDestroy stops and
 * releases any recorder still running.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;

public class Record_Ld extends Activity implements View.OnClickListener {

    private TextView record_ld_title, zy_tv, dl_tv, reco_tv, reco_text, sm_tv;
    private Button back_btn, fh_btn;
    private ImageView reco_img, delete_img;
    private EditText zy_et, dl_et, sm_et;
    /**
     * Non-null only while recording. The tap handler uses it to choose between start and stop, and
     * onDestroy uses it to decide whether cleanup is needed.
     */
    private MediaRecorder recorder;
    /**
     * Holds the last "result" string returned by the paragraph picker.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_ld_layout);
        initView();

        zy_et.setOnClickListener(this);
        dl_et.setOnClickListener(this);
        reco_img.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        fh_btn.setOnClickListener(this);

    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        fh_btn = (Button) findViewById(R.id.fh_btn);
        record_ld_title = (TextView) findViewById(R.id.record_ld_title);
        zy_tv = (TextView) findViewById(R.id.zy_text);
        dl_tv = (TextView) findViewById(R.id.dl_tv);
        reco_tv = (TextView) findViewById(R.id.reco_tv);
        reco_img = (ImageView) findViewById(R.id.reco_img);
        reco_text = (TextView) findViewById(R.id.reco_text);
        delete_img = (ImageView) findViewById(R.id.delete_img);
        // Both views stay hidden until a recording has been stopped.
        reco_text.setVisibility(View.INVISIBLE);
        delete_img.setVisibility(View.INVISIBLE);
        sm_tv = (TextView) findViewById(R.id.sm_tv);
        zy_et = (EditText) findViewById(R.id.zy_et);
        dl_et = (EditText) findViewById(R.id.dl_et);
        sm_et = (EditText) findViewById(R.id.sm_et);

        record_ld_title.setText("朗读录音");
        back_btn.setText("back");
        fh_btn.setText("确定");
        zy_tv.setText("资源库:");
        dl_tv.setText("选择段落:");
        reco_tv.setText("开始录音:");
        sm_tv.setText("说明:");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.zy_et:
                startActivity(new Intent(this, Record_Zyk.class));
                break;
            case R.id.dl_et:
                // The field is cleared before the picker opens with request code 101. If the
                // picker returns no data, onActivityResult returns early and the field stays
                // empty.
                dl_et.setText("");
                Intent intent = new Intent(Record_Ld.this, Record_select.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.reco_img:
                // Both views are hidden on every tap, so the delete image reappears only after a
                // successful stop.
                reco_text.setVisibility(View.INVISIBLE);
                delete_img.setVisibility(View.INVISIBLE);
                // If external storage is not mounted, a tap only hides the two views and nothing
                // is recorded.
                try {
                    //如果外部储存可用
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //如果没有在录音
                        if (recorder == null) {
                            // MediaRecorder needs this order: audio source, output format,
                            // encoder, output file, then prepare and start; calls out of order
                            // throw IllegalStateException. Every recording writes to the same
                            // path, so each new one replaces the previous file.
                            recorder = new MediaRecorder();
                            //设置录音来自于麦克风
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            //设置录制的音频为3gp格式
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            //设置音频编码为amr
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            //设置录制的音频保存的文件
                            recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/peipei.amr");
                            //准备录制
                            recorder.prepare();
                            //开始录制
                            recorder.start();
                            reco_img.setImageResource(R.mipmap.play_stop);
                        } else {
                            //结束录制
                            recorder.stop();
                            //释放录音
                            recorder.release();
                            // Clearing the field returns the toggle to idle, so the next tap
                            // builds a fresh recorder.
                            recorder = null;
                            reco_img.setImageResource(R.mipmap.play_button);
                            reco_text.setText("");
                            delete_img.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure during setup or stop, the recorder is released and cleared,
                    // so the next tap starts from scratch; the icon is not changed here.
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                }
                break;
            case R.id.fh_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker gives null data. The request and result codes are not checked,
        // so any returned intent carrying a "result" extra fills the paragraph field.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        result = bundle.getString("result");
        dl_et.setText(result);

    }

    @Override
    protected void onDestroy() {
        // stop throws if the recorder never reached a proper recording state, so it is caught on
        // its own and release still runs afterwards.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
