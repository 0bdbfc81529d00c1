/*
 * Dictation recording screen. It works like the reading screen but saves its audio to a different
 * file and adds a create button that builds a grid of item views. The resource field opens
 * Record_Zy, and the lesson field opens Record_select1 for a result that fills the lesson field.
 * The record image toggles a microphone recording held in the recorder field, and onDestroy
 * releases any recorder left running. ChangeView lays out itemCount copies of gridview_item in
 * rows of four inside cj_layout, which stays hidden until the first build.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;

public class Record_Tx extends Activity implements View.OnClickListener {

    private EditText zy_edit, kw_et, lr_et;
    private TextView record_tx_title, zyk_txt, lr_left_tv, rec_ok_tv, lr_right_tv, ke_tv, reco_txt;
    private TextView record_txt;
    private ImageView record_img, dele_img;
    private Button back_button, cj_btn, fh_button;
    /**
     * Null when idle and non-null while recording; the record image handler and onDestroy both
     * branch on it.
     */
    private MediaRecorder recorder;
    private String result;
    /**
     * Number of grid items ChangeView lays out. It is fixed at 4 here, so each build produces
     * exactly one full row.
     */
    private int itemCount = 4;
    /**
     * Container for the generated rows; it starts hidden (GONE).
     */
    private LinearLayout cj_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_tx_layout);
        initView();
        zy_edit.setOnClickListener(this);
        kw_et.setOnClickListener(this);
        lr_et.setOnClickListener(this);
        record_img.setOnClickListener(this);
        back_button.setOnClickListener(this);
        fh_button.setOnClickListener(this);
        cj_btn.setOnClickListener(this);

    }

    private void initView() {
        //初始化各控件
        back_button = (Button) findViewById(R.id.back_button);
        fh_button = (Button) findViewById(R.id.fh_button);
        cj_btn = (Button) findViewById(R.id.cj_btn);
        record_tx_title = (TextView) findViewById(R.id.record_tx_title);
        zyk_txt = (TextView) findViewById(R.id.zyk_txt);
        ke_tv = (TextView) findViewById(R.id.ke_tv);
        lr_left_tv = (TextView) findViewById(R.id.lr_left_tv);
        lr_et = (EditText) findViewById(R.id.lr_et);
        lr_right_tv = (TextView) findViewById(R.id.lr_right_tv);
        record_txt = (TextView) findViewById(R.id.record_txt);
        record_img = (ImageView) findViewById(R.id.record_img);
        rec_ok_tv = (TextView) findViewById(R.id.rec_ok_tv);
        dele_img = (ImageView) findViewById(R.id.dele_img);
        rec_ok_tv.setVisibility(View.INVISIBLE);
        dele_img.setVisibility(View.INVISIBLE);
        reco_txt = (TextView) findViewById(R.id.reco_txt);
        zy_edit = (EditText) findViewById(R.id.zy_edit);
        kw_et = (EditText) findViewById(R.id.kw_et);
        //动态添加按钮
        cj_layout = (LinearLayout) findViewById(R.id.cj_layout);
        // Stays hidden until the create button is first pressed.
        cj_layout.setVisibility(View.GONE);
        //设置各控件的文本
        record_tx_title.setText("听写录音");
        back_button.setText("back");
        cj_btn.setText("创建");
        fh_button.setText("确定");
        zyk_txt.setText("资源库:");
        lr_left_tv.setText("共");
        lr_right_tv.setText("个字");
        ke_tv.setText("选择课文:");
        record_txt.setText("录入新词:");
        reco_txt.setText("新词录音:");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zy_edit:
                startActivity(new Intent(Record_Tx.this, Record_Zy.class));
                break;
            case R.id.kw_et:
                // The field is cleared before the picker opens with request code 100; if no data
                // comes back, it stays empty.
                kw_et.setText("");
                Intent intent = new Intent(Record_Tx.this, Record_select1.class);
                startActivityForResult(intent, 100);
                break;

            case R.id.record_img:
                // Both views are hidden on every tap; the delete image returns only after a
                // successful stop.
                rec_ok_tv.setVisibility(View.INVISIBLE);
                dele_img.setVisibility(View.INVISIBLE);
                // When external storage is not mounted, the tap only hides the two views and
                // nothing else happens.
                try {
                    //如果外部储存可用
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //如果没有在录音
                        if (recorder == null) {
                            // The setter order is required by MediaRecorder: audio source, format,
                            // encoder, output file, prepare, start. The fixed output path means
                            // each recording overwrites the last.
                            recorder = new MediaRecorder();
                            //设置录音来自于麦克风
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            //设置录制的音频为3gp格式
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            //设置音频编码为amr
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            //设置录制的音频保存的文件
                            recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/pop.amr");
                            //准备录制
                            recorder.prepare();
                            //开始录制
                            recorder.start();
                            record_img.setImageResource(R.mipmap.play_stop);
                        } else {
                            //结束录制
                            recorder.stop();
                            //释放录音
                            recorder.release();
                            // Clearing the field puts the toggle back to idle, so the next tap
                            // starts a new recording.
                            recorder = null;
                            record_img.setImageResource(R.mipmap.play_button);
                            rec_ok_tv.setText("");
                            dele_img.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, the recorder is released and the icon is reset to idle, so the
                    // next tap tries a fresh start.
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                        record_img.setImageResource(R.mipmap.play_button);
                    }
                }
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.cj_btn:
                Log.i("Record_Tx", "添加布局");
                ChangeView();
                break;
            case R.id.fh_button:
                finish();
                break;
        }

    }
    //重新载入布局

    private void ChangeView() {
        // Made visible on the first call; later calls leave it visible.
        cj_layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps repeated presses from stacking another set of rows each time.
        cj_layout.removeAllViews(); // 移除后重新添加
        // 根据视图数量排列视图
        int itemCount_rem = itemCount % 4; // 求4的余
        int itemCount_div = itemCount / 4;

        // Each full row is a new horizontal LinearLayout holding exactly four inflated item views.
        if (itemCount_div != 0) {

            for (int i = 0; i < itemCount_div; i++) {
                LinearLayout ll = new LinearLayout(this); // 每行添加一个线性布局

                ll.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < 4; j++) {
                    // With a null parent, the item root's layout attributes are not applied, and
                    // the row gives each view default wrap-content params when it is added.
                    View convertView = inflater.inflate(R.layout.gridview_item, null); // 装载布局
                    // A 10-pixel left padding separates the items within a row.
                    convertView.setPadding(10, 0, 0, 0);
                    ll.addView(convertView);
                }
                cj_layout.addView(ll);
            }
        }

        // A partial row is added only when the count is not a multiple of four; a count of zero
        // adds no rows at all.
        if (itemCount_rem != 0) {
            LinearLayout ll = new LinearLayout(this); // 每行添加一个线性布局
            ll.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < itemCount_rem; i++) {
                View convertView = inflater.inflate(R.layout.gridview_item, null); // 装载布局
                convertView.setPadding(10, 0, 0, 0);
                ll.addView(convertView);
            }
            cj_layout.addView(ll);
        }

    }

    @Override
    protected void onDestroy() {
        // stop can throw a RuntimeException if recording never started properly, so it is caught
        // and release still runs.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data means the picker closed without a result. Otherwise its "result" extra fills
        // the lesson field, and the request and result codes are not checked.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        result = bundle.getString("result");
        kw_et.setText(result);

    }
}
