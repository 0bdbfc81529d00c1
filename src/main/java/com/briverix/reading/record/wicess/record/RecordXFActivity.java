/*
 * Records a spoken phrase with the iFlytek recognizer, saves the captured PCM audio as an MP3
 * named after the recognized text, and uploads it for a lesson picked from a tree screen. The
 * recognizer writes raw audio to the path set as ASR_AUDIO_PATH in setXFParam, while both
 * recognition listeners append their results to the name field. Saving stops listening and encodes
 * that PCM file on a background thread through MP3Recorder; a main-thread Handler then shows the
 * MP3 path and stores the name in mp3Name. The fields text, mp3Name, isChange and TreeId carry
 * state between these steps: play and delete act on text, while upload needs a TreeId from
 * onActivityResult, isChange set, and a non-empty mp3Name. onCreate must run init before initData
 * and setXFParam, since they use the views, context and language that init sets up.
 */
package com.briverix.reading.record.wicess.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.kubility.demo.MP3Recorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.Record_select_tree;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.record.mp3encodedemo.JNIMp3Encode;
import com.briverix.reading.util.BytesTransUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 录制词组音频，转码为MP3并上传
 */
public class RecordXFActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null whenever no playback session is open; play creates it, and the completion listener,
     * play's catch and onDestroy release it and set it back to null, so the next tap starts over.
     */
    private MediaPlayer mediaPlayer;

    private AudioTrack audioTrack = null;
    private ImageView left_back;
    private TextView title, ly_text;


    /**
     * Recognition language code, replaced in init by the value CommonUtil stored; the spinner
     * listener writes a new choice back there as well as to the recognizer and the dialog.
     */
    private String LANGUAGE = "zh_cn";
    /**
     * Parallel arrays filled in initData: spinner position i shows XFLANGUAGETextArr[i] and
     * selects the code XFLANGUAGEArr[i].
     */
    private String[] XFLANGUAGEArr;
    private String[] XFLANGUAGETextArr;
    private Spinner recordLanguageSpinner;

    int ret = 0;// 函数调用返回值


    private EditText mResultText;
    private ImageView record_iv;
    private TextView record_text, ly;
    private Button btn_ok, btn_recognize, btn, btn_queding;
    private Context context;
    private JNIMp3Encode mp3Encode;
    private LinearLayout rec_over_layout;
    /**
     * Holds the file name chosen when saving. Play and the delete button build their .mp3 paths
     * from it.
     */
    private String text = "";
    /**
     * Lesson id returned by the tree picker in onActivityResult and sent as lessonId; upload is
     * refused while it is null or empty.
     */
    private String TreeId;
    /**
     * Gate for upload: set true by a recognition result or a save, and set false on recognizer
     * errors, a failed start or delete.
     */
    private boolean isChange = false;

    /**
     * Base name, without folder or extension, of the MP3 saved last; set by the
     * EVENT_TRANSFLATE_OVER handler, cleared by delete and by a successful upload, and upload
     * needs it non-empty.
     */
    private String mp3Name = "";

    private MP3Recorder recorder;

    private static final String TAG = "IatDemo";
    private RecognizerDialog iatDialog;
    private SharedPreferences mSharedPreferences;

    private static int FREQUENCY = 16000;
    private static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int bSize = AudioRecord.getMinBufferSize(FREQUENCY,
            CHANNEL, ENCODING);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // init must run first because it looks up the views and sets context and LANGUAGE;
        // initData fills the spinner from LANGUAGE, and setXFParam creates the recognizer that the
        // click handlers use.
        init();
        initData();
        setXFParam();
    }

    /**
     * Posts /audio/<mp3Name>.mp3 as the multipart field mp3file to the study server's
     * ListenWordAction.a, with fileName, lessonId and personId as query parameters. The callbacks
     * drive a horizontal progress dialog, and a reply whose code is 01 deletes the local MP3 and
     * resets the screen for the next phrase.
     */
    private void UpLoadFile() {
        final ProgressDialog programDialog = new ProgressDialog(context);
        programDialog.setMessage("正在上传录音……");
        programDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss this dialog; only the callbacks below close it.
        programDialog.setCancelable(false);
        programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/ListenWordAction.a";
        RequestParams params = new RequestParams();
        params.addBodyParameter(
                "mp3file",
                new File(Environment.getExternalStorageDirectory() + "/audio/"
                        + mp3Name + ".mp3"));

        // URLEncoder.encode declares UnsupportedEncodingException, hence the try; the name is
        // percent-encoded as UTF-8, so a Chinese phrase travels as escaped bytes.
        try {

            params.addQueryStringParameter("fileName",
                    URLEncoder.encode(mp3Name, "utf-8"));
            params.addQueryStringParameter("lessonId", TreeId);
            params.addQueryStringParameter("personId",
                    CommonUtil.getPersonId(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                programDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is given in bytes as current of total, and each call resets both
                // progress and max; for example 40000 of 160000 fills a quarter of the bar.
                programDialog.setIndeterminate(false);
                programDialog.setProgress((int) current);
                programDialog.setMax((int) total);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only an HTTP 200 reply is parsed. The body must be JSON with a string field
                // code; a parse error or a missing code ends in the catch as an upload failure.
                if (200 == responseInfo.statusCode) {
                    try {
                        JSONObject resultObj = new JSONObject(
                                responseInfo.result);
                        if ("01".equals(resultObj.getString("code"))) {
                            programDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传成功",
                                    Toast.LENGTH_SHORT).show();
                            // After a successful upload the local MP3 is removed and mp3Name
                            // cleared, so another upload first needs a new save.
                            File mp3FileDel = new File(
                                    Environment.getExternalStorageDirectory()
                                            + "/audio/" + mp3Name + ".mp3");
                            if (mp3FileDel.exists()) {
                                mp3FileDel.delete();
                            }
                            mp3Name = "";
                            rec_over_layout.setVisibility(View.GONE);
                            record_iv.setImageResource(R.mipmap.play_img);
                            mResultText.setText("");
                        } else {
                            // A non-"01" code is shown through a string resource named "c" plus
                            // the code. If no such resource exists, getIdentifier returns 0
                            // and c00 is shown.
                            programDialog.dismiss();
                            int resId = getResources().getIdentifier(
                                    "c" + resultObj.getString("code"),
                                    "string", getPackageName());
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(resId != 0 ? resId : R.string.c00),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        programDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures close the dialog and show the exception code after the
                // failure text.
                programDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "上传失败" + e.getExceptionCode(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Message codes for mHandler: EVENT_PLAY_OVER drops mThread and resets the play icon, and
     * EVENT_TRANSFLATE_OVER publishes the result of a save.
     */
    final int EVENT_PLAY_OVER = 0x100;
    final int EVENT_TRANSFLATE_OVER = 0x101;
    private Handler mHandler;

    private void init() {
        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // views; the save branch of onClick posts to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVENT_PLAY_OVER) {
                    mThread = null;
                    record_iv.setImageResource(R.mipmap.play_img);
                } else if (msg.what == EVENT_TRANSFLATE_OVER) {
                    // Works on text as the save branch set it: it shows the full MP3 path, reveals
                    // the play/delete row and copies text into mp3Name, which the upload check
                    // requires.
                    showTip(text + ".mp3已经保存成功。 ");
                    rec_over_layout.setVisibility(View.VISIBLE);
                    record_text.setText(Environment
                            .getExternalStorageDirectory() + "/audio/" + text
                            + ".mp3");
                    mp3Name = text;
                    record_iv.setVisibility(View.VISIBLE);
                }
            }
        };

        // The stored recognition language must be read before initData chooses the spinner
        // position and before setXFParam applies it.
        LANGUAGE = CommonUtil.getXFLanguage(getApplicationContext());
        recordLanguageSpinner = findViewById(R.id.record_language_spinner);
        // context is the activity itself; UpLoadFile needs an activity context to show its
        // ProgressDialog.
        context = this;
        mp3Encode = new JNIMp3Encode();
        mResultText = findViewById(R.id.iat_text);
        title = findViewById(R.id.recored_phrase_upload_title_tv);
        title.setText("录词组");
        ly_text = findViewById(R.id.recored_phrase_upload_ly_tv);
        ly_text.setText("选择课信息:");
        ly_text.setOnClickListener(this);
        left_back = findViewById(R.id.recored_phrase_upload_back);
        left_back.setOnClickListener(this);

        btn_recognize = findViewById(R.id.btn_recognize);
        btn_recognize.setText("开始录音");
        btn_recognize.setOnClickListener(this);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText("保存录音文件");
        btn_ok.setOnClickListener(this);

        record_iv = findViewById(R.id.record_iv);
        record_iv.setOnClickListener(this);
        // The delete icon has no field of its own; its click reaches onClick by id like the other
        // controls.
        findViewById(R.id.delete_iv).setOnClickListener(this);

        record_text = findViewById(R.id.record_text);
        rec_over_layout = findViewById(R.id.rec_over_layout);
        // The play/delete row stays hidden until a save has been posted.
        rec_over_layout.setVisibility(View.GONE);
        ly = findViewById(R.id.recored_phrase_upload_ly_et);
        btn = findViewById(R.id.recored_phrase_upload_btn);
        btn.setOnClickListener(this);

    }

    /**
     * Builds the language spinner. If the stored code matches neither entry, selectedIndex stays 0
     * and Chinese is shown; for en_us the loop sets it to 1.
     */
    private void initData() {
        this.XFLANGUAGEArr = new String[2];
        this.XFLANGUAGEArr[0] = "zh_cn";
        this.XFLANGUAGEArr[1] = "en_us";
        this.XFLANGUAGETextArr = new String[2];
        this.XFLANGUAGETextArr[0] = "汉语";
        this.XFLANGUAGETextArr[1] = "英语";
        int selectedIndex = 0;
        for (int i = 0; i < this.XFLANGUAGEArr.length; i++) {
            if (TextUtils.equals(this.LANGUAGE, this.XFLANGUAGEArr[i])) {
                selectedIndex = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, this.XFLANGUAGETextArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.recordLanguageSpinner.setAdapter(adapter);
        this.recordLanguageSpinner.setSelection(selectedIndex);
        // A selection applies the code to both the dialog and the recognizer and persists it, but
        // only while iatDialog is non-null, that is, once setXFParam has created it.
        this.recordLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (null != RecordXFActivity.this.iatDialog) {
                    RecordXFActivity.this.iatDialog.setParameter(SpeechConstant.LANGUAGE, RecordXFActivity.this.XFLANGUAGEArr[position]);
                    RecordXFActivity.this.record.setParameter(SpeechConstant.LANGUAGE, RecordXFActivity.this.XFLANGUAGEArr[position]);
                    CommonUtil.setXFLanguage(RecordXFActivity.this.getApplicationContext(), RecordXFActivity.this.XFLANGUAGEArr[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    /**
     * One click handler for every control, dispatched by view id. Upload only proceeds once a
     * lesson is picked and a save has stored mp3Name.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save: checks that the recognizer's PCM file exists and the name field is non-empty,
            // refuses a name whose MP3 already exists, then encodes the PCM to /audio/<text>.mp3
            // on a worker thread.
            case R.id.btn_ok:
                // 保存文件
                final ProgressDialog programDialog2 = new ProgressDialog(this);
                programDialog2.setMessage("正在保存音频文件……");
                programDialog2.setCanceledOnTouchOutside(false);
                programDialog2.setCancelable(false);
                programDialog2.show();
                // A running session is stopped before the PCM file at ASR_AUDIO_PATH is checked
                // and read.
                if (record.isListening()) {
                    record.stopListening();
                }
                final File fe = new File(record.getParameter(SpeechConstant.ASR_AUDIO_PATH));
                if (!fe.exists()) {
                    programDialog2.dismiss();
                    showTip("请先录制音频文件后再进行保存。");
                    return;
                }
                // The recognized or typed text in the field becomes the file name; for example 你好
                // gives /audio/你好.mp3.
                text = mResultText.getText().toString();
                if (null != text && !"".equals(text)) {
                    record_text.setText("正在保存音频文件...");
                } else {
                    programDialog2.dismiss();
                    showTip("保存文件名不能为空  ");
                    return;
                }
                final File nnFile = new File(
                        Environment.getExternalStorageDirectory() + "/audio/"
                                + text + ".mp3");
                // An existing target name is not overwritten. Both it and the recorded PCM file
                // are kept, so the take can be saved under another name, and play and delete keep
                // to the MP3 saved last.
                if (nnFile.exists()) {
                    programDialog2.dismiss();
                    showTip(text + ".mp3 这个文件已经存在了。");
                    text = mp3Name;
                    return;
                }
                try {
                    nnFile.setWritable(true);
                    nnFile.setReadable(true);
                    // An empty target file is created before the worker opens it for writing; an
                    // IOException here is only logged, and the worker still tries to open the
                    // file.
                    nnFile.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
                // 开启执行真正的转码文件
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int read;
                        // The PCM is read 160000 bytes at a time, which is up to 80000 16-bit
                        // samples per encode call.
                        byte[] pcmBuffer = new byte[160000];
                        FileOutputStream outputStream;
                        short[] buffer;
                        int encodedSize;
                        byte[] mp3Buffer;
                        int mPcmBufSizeShort;
                        FileInputStream pcmStream;
                        try {
                            outputStream = new FileOutputStream(
                                    nnFile);
                            pcmStream = new FileInputStream(
                                    fe);
                        } catch (FileNotFoundException e) {
                            saveFailed(programDialog2, "文件没有找到");
                            return;
                        }
                        // The encoder is initialised on every save, before the first encode call.
                        MP3Recorder.init(16000, 1, 16000, 16);

                        // The output buffer is sized from the input chunk: 7200 + 160000 * 2 *
                        // 1.25 = 407200 bytes per call.
                        mp3Buffer = new byte[(int) (7200 + (pcmBuffer.length * 2 * 1.25))];
                        try {
                            BytesTransUtil bytesTransUtil = BytesTransUtil
                                    .getInstance();
                            // Each chunk is turned into shorts, and read / 2 limits encoding to
                            // the samples actually read. A last partial chunk of 3200 bytes
                            // therefore encodes only 1600 samples, even though the rest of
                            // pcmBuffer still holds older data. The same array is passed as both
                            // channel inputs, and only encodedSize bytes are written.
                            while ((read = pcmStream.read(pcmBuffer)) != -1) {
                                buffer = bytesTransUtil.Bytes2Shorts(pcmBuffer);
                                mPcmBufSizeShort = read / 2;

                                encodedSize = MP3Recorder.encode(buffer,
                                        buffer, mPcmBufSizeShort, mp3Buffer);
                                outputStream.write(mp3Buffer, 0, encodedSize);

                            }
                            // 读取结束，关闭文件流

                            outputStream.close();
                            pcmStream.close();
                            programDialog2.dismiss();
                        } catch (Exception e) {
                            // On a read, encode or write failure both streams are closed, with
                            // close errors only logged, and the dialog is closed on the UI thread
                            // with a tip.
                            e.printStackTrace();
                            closeQuietly(outputStream);
                            closeQuietly(pcmStream);
                            saveFailed(programDialog2, "保存音频文件失败");
                        }
                    }
                }).start();
                // Marks a save for the upload check and posts EVENT_TRANSFLATE_OVER, whose handler
                // sets mp3Name from text.
                isChange = true;
                Message msg = new Message();
                msg.what = EVENT_TRANSFLATE_OVER;
                mHandler.sendMessage(msg);
                break;
            case R.id.recored_phrase_upload_back: // 关闭界面
                finish();
                break;
            // Upload checks run in order: lesson chosen, then isChange, then mp3Name. After a
            // recognition without a save, isChange is true but mp3Name is still empty, so the
            // third tip is shown.
            case R.id.recored_phrase_upload_btn: // 上传
                if ("".equals(TreeId) || TreeId == null) {
                    Toast.makeText(getApplicationContext(), "请选择课信息",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isChange) {
                    Toast.makeText(getApplicationContext(), "请录词组",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mp3Name == null || "".equals(mp3Name)) {
                    Toast.makeText(getApplicationContext(), "请转换MP3后,再上传",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    UpLoadFile();
                }
                break;
            case R.id.recored_phrase_upload_ly_tv: // 选择树
                // Opens the lesson tree picker with request code 1; its choice comes back in
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(this, Record_select_tree.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_recognize:
                mResultText.setText("");
                // The pref_key_iat_show preference, default true, chooses between the recognizer
                // dialog, reported through recognizerDialogListener, and silent listening,
                // reported through recognizerListener.
                if (mSharedPreferences.getBoolean(
                        getString(R.string.pref_key_iat_show), true)) {
                    iatDialog.setListener(recognizerDialogListener);
                    iatDialog.show();
                    showTip(getString(R.string.text_begin));
                    SystemClock.currentThreadTimeMillis();
                } else {
                    // 不显示听写对话框
                    ret = record.startListening(recognizerListener);
                    if (ret != ErrorCode.SUCCESS) {
                        if (null != recorder) {
                            recorder.stop();
                            recorder = null;
                        }
                        isChange = false;
                        showTip("听写失败,错误码：" + ret);
                    } else {
                        showTip(getString(R.string.text_begin));
                    }
                }
                break;
            case R.id.record_iv:
                play();
                break;
            case R.id.delete_iv:
                // Deletes /audio/<text>.mp3, named after the last save attempt, and resets mp3Name
                // and isChange so upload stays blocked until a new save; the recorded PCM file is
                // left in place.
                mResultText.setText("");
                File mp3FileDel = new File(
                        Environment.getExternalStorageDirectory() + "/audio/"
                                + text + ".mp3");
                mp3FileDel.delete();
                mp3Name = "";
                isChange = false;
                rec_over_layout.setVisibility(View.GONE);
                record_iv.setImageResource(R.mipmap.play_img);
                break;
            default:
                break;
        }
    }

    Thread mThread = null;
    byte[] data = null;

    /**
     * Toggles playback of /audio/<text>.mp3. The first tap creates a player, prepares it
     * synchronously and starts it; later taps pause or resume it, and the icon follows isPlaying.
     * The path is read only when a new player is made, so a later save is heard once the current
     * player has completed or failed.
     */
    private void play() {
        try {
            String mp3Path =
                    Environment.getExternalStorageDirectory()
                            + "/audio/" + text
                            + ".mp3";
            File mp3file = new File(mp3Path);
            // A missing file only shows a tip. prepare on that path then throws, and the catch
            // below releases the player so the next tap builds a new one.
            if (!mp3file.exists()) {
                showTip("没有这个文件:" + mp3file.getName());
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mp3Path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MyCompletionListener());
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
            record_iv.setImageResource(mediaPlayer.isPlaying() ? R.mipmap.stop_img : R.mipmap.play_img);
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Ends a finished playback by stopping, releasing and nulling the shared mediaPlayer field, so
     * the next play() tap builds a fresh player from the current text.
     */
    class MyCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer media) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            record_iv.setImageResource(R.mipmap.play_img);
        }
    }

    /**
     * Recognizer created in setXFParam; besides recognition, its ASR_AUDIO_PATH parameter is read
     * back as the PCM source when saving.
     */
    private SpeechRecognizer record;

    /**
     * Registers the app id from R.string.app_id, creates the recognizer and its dialog with the
     * shared init listener, and configures the recognizer from the stored language and
     * preferences.
     */
    public void setXFParam() {
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + getString(R.string.app_id));
        record = SpeechRecognizer.createRecognizer(this, mInitListener);
        iatDialog = new RecognizerDialog(this, mInitListener);
        iatDialog.setParameter(SpeechConstant.LANGUAGE, this.LANGUAGE);
        // Preferences file that holds the dialog switch and the VAD settings read below.
        mSharedPreferences = getSharedPreferences("com.wicess.record",
                Context.MODE_PRIVATE);
        record.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        record.setParameter(SpeechConstant.DOMAIN, "iat");
        record.setParameter(SpeechConstant.LANGUAGE, this.LANGUAGE);
        record.setParameter(SpeechConstant.ACCENT, "mandarin");
        // Speech start and end timeouts come from the iat_vadbos_preference and
        // iat_vadeos_preference strings, falling back to 4000 and 1000.
        record.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        record.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        record.setParameter(SpeechConstant.ASR_PTT, "0");
        // The audio path is fixed here, once per activity instance, from whole seconds:
        // currentTimeMillis 1234567 gives /audio/1234.pcm, and save reads this same path.
        record.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/audio/" + System.currentTimeMillis() / 1000 + ".pcm");
        record.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
    }

    /**
     * Shared by the recognizer and the dialog; an init code other than SUCCESS clears isChange and
     * is shown as a tip.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                isChange = false;
                showTip("初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            // An error clears isChange, so upload stays blocked until a later result or save.
            isChange = false;
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("结束说话");

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each result is parsed by JsonParser and appended with the cursor moved to the end,
            // so several calls build up the whole phrase; isLast is not checked.
            String text = JsonParser.parseIatResult(results.getResultString());

            mResultText.append(text);
            mResultText.setSelection(mResultText.length());
            isChange = true;

        }

        public void onVolumeChanged(int volume) {
            showTip("当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Listener for the dialog mode. A result appends text as recognizerListener does, hides the
     * play icon and shows the PCM path in record_text; an error clears isChange. Both callbacks
     * stop recorder when it is set.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (null != recorder) {
                recorder.stop();
                recorder = null;
            }
            String text = JsonParser.parseIatResult(results.getResultString());
            SystemClock.currentThreadTimeMillis();
            mResultText.append(text);
            mResultText.setSelection(mResultText.length());
            isChange = true;
            record_iv.setVisibility(View.GONE);
            record_text.setText(record.getParameter(SpeechConstant.ASR_AUDIO_PATH));

        }

        /**
         * 识别回调错误.
         */
        @Override
        public void onError(SpeechError error) {
            isChange = false;
            if (null != recorder) {
                recorder.stop();
                recorder = null;
            }
            showTip(error.getPlainDescription(true));
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recognizer is cancelled before it is destroyed.
        if (null != record) {
            // 退出时释放连接
            record.cancel();
            record.destroy();
        }
        if (null != recorder) {
            recorder.stop();
            recorder = null;

        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops queued messages so a pending EVENT_TRANSFLATE_OVER does not reach the views of a
        // destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }


    }


    /**
     * Short toast through the application context, so it is not tied to this activity's window.
     */
    private void showTip(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Closes the saving dialog and shows why the MP3 could not be written, on the UI thread. */
    private void saveFailed(final ProgressDialog dialog, final String msg) {
        // Toast 只能在主线程中显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showTip(msg);
            }
        });
    }

    /**
     * Used on the save error path; an IOException is logged rather than thrown, so the second
     * stream still gets closed.
     */
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 移动数据分析，收集开始听写事件
     */
    @Override
    protected void onResume() {
        // Page statistics are kept under TAG: onPageStart follows the resume call here, and
        // onPause ends the page before pausing, so the two bracket the time the screen is visible.
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    /*
     * 移动数据分析，收集结束听写事件
     */
    @Override
    protected void onPause() {
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // data is null when the tree picker returns without a choice. In that case the previous
        // TreeId and the label are kept.
        if (data == null) {
            return;
        }
        // Reads the treeId and TreeText extras. requestCode and resultCode are not checked, so any
        // returned data replaces the lesson.
        TreeId = data.getExtras().getString("treeId");
        ly.setText(data.getExtras().getString("TreeText"));
    }
}
