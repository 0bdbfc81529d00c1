/*
 * Screen where a teacher views one student's redo assignments, plays the student's recordings, and
 * records, uploads or deletes spoken replies to them. onCreate reads the student id and name from
 * the intent, then getWorkList posts to the server and fills a RecyclerView through
 * RedoWorkAdapter, which reports item clicks to onItemClick and long presses to onItemLongClick.
 * Tapping reply stores the item's id in redoId and opens a popup whose buttons route to onClick:
 * recordingCode starts and stops an MP3Recorder writing a UUID-named file in the external "audio"
 * folder, the handler updates the popup from recorder messages, and uploadFile sends the file with
 * redoId and fileLength. The fields recorder, mediaPlayer and Mp3name are shared by every popup
 * action, and the popup's dismiss listener stops whatever is active and deletes the local file
 * unless the file is only being played back.
 */
package com.briverix.reading.activity.analysis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.RedoWorkAdapter;
import com.briverix.reading.activity.analysis.bean.RedoWorkBean;
import com.briverix.reading.activity.analysis.bean.RedoWorkJBeans;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myInterface.OnItemLongClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.util.ToastUtils;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**老师查看重做作业
 * @ClassName:TeaRedoWorkListActivity
 */
public class TeaRedoWorkListActivity extends AppCompatActivity implements OnItemClickListener,View.OnClickListener,OnItemLongClickListener {
    /**
     * id is the student id posted by getWorkList; StuName only builds the title text.
     */
    private String id,  StuName; //学生的ID  学生名字
    /**
     * Apart from redoTitleTxt, these views belong to the record popup and are looked up again each
     * time showRecordPopup inflates it, so they are null until the first popup is shown.
     */
    private TextView redoTitleTxt,startTxt,fileNameTxt,filePlayTxt,fileDeleteTxt,pauseTxt;
    RecyclerView redoWorkRecycler;
    private RedoWorkAdapter redoWorkAdapter;
    /**
     * Filled by getWorkList and indexed by adapter positions in the click handlers; the first
     * response's list is adopted, and later responses refill that same list object.
     */
    List<RedoWorkBean> redoWorkBeans;
    private PopupWindow popupWindow;
    private Chronometer recordPopupChronometer; //录音用
    private ImageView recordPopupImg;
    private Button uploadBtn;
    /**
     * Set by a reply click and also by a play click on an unread item; uploadFile and setReadState
     * both post it, so it holds whichever item was touched last.
     */
    private String redoId;//要回复录音的重做作业ID
    private LinearLayout fileLayout;//文件布局

    /**
     * Non-null only between the start and stop of a recording; startRecord and the dismiss
     * listener take a non-null recorder to mean a recording is running.
     */
    private MP3Recorder recorder;
    /**
     * Whole seconds read from the chronometer text at stop, e.g. "01:05" gives 65; posted as
     * "fileLength" on upload.
     */
    private long fileLength;// 录音时长(秒)
    /**
     * Only the file name; the file itself is always resolved as external storage + "/audio/" +
     * Mp3name. Null or empty means no local recording is being kept.
     */
    private  String Mp3name;// 录音文件名称
    /**
     * Checked by onClick before any recording starts; when false a toast is shown instead.
     */
    private boolean isPermission = true;//系统录音权限
    /**
     * Local preview player; created in playAudio and stopped, released and set to null by
     * deleteRecord, playback completion, dismiss, upload and the re-record confirmation.
     */
    private MediaPlayer mediaPlayer;

    private TextView studentNameTxt;//弹层标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_redo_work_list);
        // Both extras must be read before initView and getWorkList, which use them for the title
        // and the request.
        id = getIntent().getStringExtra("id");
        StuName = getIntent().getStringExtra("name");
        initView();
        getWorkList();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        redoTitleTxt = (TextView) findViewById(R.id.redo_title_txt);
        redoWorkRecycler = (RecyclerView)findViewById(R.id.redo_work_recycler);
        redoTitleTxt.setText(StuName+"的作业");
    }

    /**
     * Posts the student id with role "t" and binds the result; called once from onCreate and again
     * after a successful reply upload to show the new reply.
     */
    private void getWorkList(){
        String url = APIUtils.getTeaRedoWorkList(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id",id);
        params.addBodyParameter("role","t");
        System.out.println("id----"+id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("老师查看重做作业-----"+result);
                try {
                    RedoWorkJBeans redoWorkJBeans = JsonUtils.jsonToJavaBean(result, RedoWorkJBeans.class);
                    // Refilling in place keeps the list object handed to the adapter on first
                    // load, so a plain notifyDataSetChanged is enough on later loads.
                    if (redoWorkBeans ==null){
                        redoWorkBeans = redoWorkJBeans.getContent();
                    }else{
                        redoWorkBeans.clear();
                        redoWorkBeans.addAll(redoWorkJBeans.getContent());
                    }
                    // The adapter and its click listeners are set up only once, on the first
                    // successful load.
                    if (redoWorkAdapter ==null){
                        redoWorkAdapter = new RedoWorkAdapter(redoWorkBeans,TeaRedoWorkListActivity.this);
                        redoWorkAdapter.setOnItemViewListener(TeaRedoWorkListActivity.this);
                        redoWorkAdapter.setOnItemLongListener(TeaRedoWorkListActivity.this);
                        redoWorkRecycler.setAdapter(redoWorkAdapter);
                    }else{
                        redoWorkAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding, such as a body that does not map to
                    // RedoWorkJBeans, ends here with an alert instead of a crash.
                    AlerterUtils.showAlerter(TeaRedoWorkListActivity.this,"json解析异常","",R.color.red);
                    System.out.println(e.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(TeaRedoWorkListActivity.this,"服务器错误", "", R.color.red);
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
     * 删除录音
     */
    private void deleteRecord() {

        // Any existing player, playing or paused, is stopped and released here.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Hiding the file row and upload button keeps a deleted file from being played or sent.
        fileLayout.setVisibility(View.INVISIBLE);
        uploadBtn.setVisibility(View.INVISIBLE);

        String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
        File targetFile = new File(path);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        // With the name cleared, the next start press records directly without the re-record
        // confirmation.
        Mp3name = "";
    }

    /**
     * 显示录音弹层
     */

    public void showRecordPopup(String s) {
        // A fresh layout is inflated on every call and all popup fields are rebound to it, so each
        // popup starts with the file row and upload button in the layout's own initial state.
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.record_popup, null);
        startTxt = (TextView) layout.findViewById(R.id.record_popup_start_txt);
        startTxt.setOnClickListener(this);
        pauseTxt = (TextView) layout.findViewById(R.id.record_popup_pause);
        pauseTxt.setOnClickListener(this);
        recordPopupChronometer = (Chronometer) layout.findViewById(R.id.record_popup_chronometer);
        recordPopupImg = (ImageView) layout.findViewById(R.id.record_popup_img);
        fileLayout = (LinearLayout) layout.findViewById(R.id.record_popup_file_layout);
        fileNameTxt = (TextView) layout.findViewById(R.id.record_popup_file_name);
        filePlayTxt = (TextView) layout.findViewById(R.id.record_popup_file_play_txt);
        filePlayTxt.setOnClickListener(this);
        fileDeleteTxt = (TextView) layout.findViewById(R.id.record_popup_delete_txt);
        fileDeleteTxt.setOnClickListener(this);
        uploadBtn = (Button) layout.findViewById(R.id.record_popup_upload_btn);
        uploadBtn.setOnClickListener(this);
        studentNameTxt = (TextView) layout.findViewById(R.id.record_popup_student_name_txt);
        // The heading is the fixed "voice reply" text, not the student's name.
        studentNameTxt.setText("语音回复");
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A recording still running is first stopped through recordingCode, as if the stop
                // button were pressed, and its file is then deleted.
                if (recorder != null && recorder.isRecording()){
                    recordingCode();
                    deleteRecord();
                } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else {
                    // All other cases delete the file; this is the branch taken after a successful
                    // upload, because onClick has already released any playing preview.
                    deleteRecord();
                }
            }
        });
        popupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets a tap outside close the
        // popup, which fires the dismiss listener above.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(redoTitleTxt, Gravity.CENTER, 5, 0);
    }

    //上传文件
    private void uploadFile() {
        // The dialog can be cancelled with back but not by touching outside; no cancel listener is
        // set, so cancelling only hides it while the request goes on.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在上传录音……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = APIUtils.getReplyWorkUpload(getApplicationContext());
        String mFilePath = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
        File file = new File(mFilePath);
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // Multipart body: the redo item id, the MP3 file and the duration in seconds as text.
        params.addBodyParameter("id", redoId);
        params.addBodyParameter("teaFile", file);
        params.addBodyParameter("fileLength", ""+fileLength);
        x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("uploadFile==-------" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // On "01" the list is reloaded and the popup closed, which deletes the
                    // uploaded local file through the dismiss listener.
                    if ("01".equals(code)) {
                        Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                        getWorkList();
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    } else {
                        // Other codes map to a string resource named "c" plus the code; for code
                        // "03" that is R.string.c03 if it exists, otherwise getIdentifier returns
                        // 0 and R.string.c00 is shown.
                        int n = getResources().getIdentifier("c" + code, "string", getPackageName());
                        Toast.makeText(getApplicationContext(), n != 0 ? n : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or has no "code" lands here; the popup stays open so
                    // the same file can be sent again.
                    Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after both success and failure. The popup is closed only on code "01" in
            // onSuccess, because its dismiss listener deletes the local file.
            @Override
            public void onFinished() {
                programDialog.dismiss();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }

    /**开始录音*/
    private void startRecord() {
        // With no kept file name, or with a recording running, the press simply toggles recording;
        // only a kept name leads to the file check below.
        if (Mp3name == null || "".equals(Mp3name) || recorder != null) {
            recordingCode();
        } else {
            String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
            File targetFile = new File(path);
            // An existing file is replaced only after confirmation, since a new recording gets a
            // new name and the old file would otherwise be dropped from the popup.
            if (targetFile.exists()) {
                new AlertDialog.Builder(this).setTitle("操作").setMessage("你确认要重新录音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The player is released only while playing, then the old file is deleted
                        // and a new recording started.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        fileLayout.setVisibility(View.GONE);
                        String path = Environment.getExternalStorageDirectory() + "/audio/" + Mp3name;
                        File targetFile = new File(path);
                        targetFile.delete();
                        Mp3name = "";
                        recordingCode();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // The name is set but its file is gone, so recording starts at once under a
                // freshly generated name.
                recordingCode();
            }
        }
    }

    /**
     * Toggles recording: a null recorder starts one, a non-null recorder is stopped and its length
     * checked. Callers: startRecord, the confirmation dialog and the dismiss listener.
     */
    private void recordingCode() {
        try {
            if (recorder == null) {
                String fileFolder = Environment.getExternalStorageDirectory() + "/audio";
                File folderTarget = new File(fileFolder);
                if (!folderTarget.exists()) {
                    folderTarget.mkdirs();
                }
                // A random UUID without dashes gives 32 hex characters plus ".mp3", so each
                // recording gets its own file.
                Mp3name = UUID.randomUUID().toString().replaceAll("-", "") + ".mp3";
                File targetFile = new File(fileFolder + "/" + Mp3name);
                try {
                    // If the file cannot be created, the name is cleared and the method returns
                    // before any recorder exists, leaving the popup unchanged.
                    targetFile.createNewFile();
                } catch (Exception e) {
                    Mp3name = "";
                    CommonUtil.sendExceptionToFir(getApplicationContext(),e);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "未获得文件访问权限,无法录音", Toast.LENGTH_SHORT).show();
                    return;
                }
                targetFile.setWritable(true);
                recorder = new MP3Recorder(Environment.getExternalStorageDirectory() + "/audio/"
                        + Mp3name, 16000);
                // The recorder reports volume and errors through this handler, see handleMessage.
                recorder.setHandle(handler);
                recorder.start();
                pauseTxt.setVisibility(View.VISIBLE);
                recordPopupImg.setVisibility(View.VISIBLE);
                recordPopupChronometer.setVisibility(View.VISIBLE);
                // Setting the base to now makes the chronometer count from 00:00.
                recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
                recordPopupChronometer.start();
                startTxt.setText("结束录音");
                Drawable drawable = getResources().getDrawable(R.mipmap.enable);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                startTxt.setCompoundDrawables(drawable, null, null,
                        null);
            } else {
                // Stop branch: the popup returns to its idle look before the elapsed time is read.
                pauseTxt.setVisibility(View.INVISIBLE);
                pauseTxt.setText("暂停");
                Drawable drawable = getResources().getDrawable(R.mipmap.able);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                startTxt.setCompoundDrawables(drawable, null, null,
                        null);
                startTxt.setText("开始录音");
                recordPopupImg.setVisibility(View.INVISIBLE);
                recordPopupChronometer.setVisibility(View.INVISIBLE);
                recordPopupChronometer.stop();
                // The elapsed time is taken from the displayed "MM:SS" text before the base is
                // reset; "00:02" splits into 0 and 2, "01:05" into 1 and 5.
                String str[] = recordPopupChronometer.getText().toString().split(":");
                recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
                long min = Long.valueOf(str[0]);
                long sec = Long.valueOf(str[1]);
                // Two seconds or less is rejected: the recorder is stopped but the file row and
                // upload button stay hidden, and Mp3name still names the file, so the next start
                // press asks for confirmation.
                if (min == 0 && sec <= 2) {
                    recorder.stop();
                    recorder = null;
                    Toast.makeText(getApplicationContext(), "录音时间太短，请大于2秒", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: 1 minute 5 seconds gives fileLength 65.
                    fileLength = min * 60 + sec;
                    uploadBtn.setVisibility(View.VISIBLE);
                    fileLayout.setVisibility(View.VISIBLE);
                    recorder.stop();
                    recorder = null;
                    fileNameTxt.setText(Mp3name);
                    // The label is minutes, a prime, then seconds without zero padding, so 65
                    // seconds shows as 1'5".
                    filePlayTxt.setText(String.valueOf(min + "'" + sec + "\""));
                }
            }
        } catch (Exception e) {
            // Exceptions from either branch, such as non-numeric chronometer text, are reported
            // through CommonUtil and printed.
            CommonUtil.sendExceptionToFir(getApplicationContext(),e);
            e.printStackTrace();
        }
    }

    /**
     * 暂停录音
     */
    private void pauseRecord() {
        // Only acts while a recorder is running; recorder.isPaus() decides whether this press
        // resumes or pauses.
        if (recorder != null && recorder.isRecording()) {
            if (recorder.isPaus()) {
                pauseTxt.setText("暂停");
                // The stopped chronometer still shows the time reached at pause; setting the base
                // to now minus that many milliseconds makes it continue from there, e.g. "00:12"
                // gives now - 12000, instead of jumping ahead by the paused time.
                String str[] = recordPopupChronometer.getText().toString().split(":");
                long min = Long.valueOf(str[0]);
                long sec = Long.valueOf(str[1]);
                long baseTime = min * 60 + sec;
                recordPopupChronometer.setBase(SystemClock.elapsedRealtime() - baseTime
                        * 1000);
                // Blue text while recording, red while paused; the values are ARGB.
                recordPopupChronometer.setTextColor(0xff0066FF);
                recordPopupChronometer.start();
                recorder.restore();
            } else {
                pauseTxt.setText("继续");
                recordPopupChronometer.setTextColor(0xffff0000);
                recordPopupChronometer.stop();
                recorder.pause();
            }
        }
    }

    /**
     * 播放录音
     */
    private void playAudio() {
        // Toggles local preview playback of the current file and updates the play icon to match.
        try {
            String path = Environment.getExternalStorageDirectory() + "/audio/"
                    + Mp3name;
            File targetFile = new File(path);
            // A missing file shows a toast and creates no player.
            if (!targetFile.exists()) {
                Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(targetFile.getPath());
                // prepare() is synchronous, so playback starts only once the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the player is released and the field cleared, so the next
                        // press builds a new player from the start.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Drawable drawable = getResources()
                                .getDrawable(R.mipmap.play_img);
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        filePlayTxt.setCompoundDrawables(
                                drawable, null, null, null);
                    }
                });
            } else {
                // An existing player pauses if playing; otherwise it is reset and prepared again,
                // so pressing after a pause plays from the beginning.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(targetFile.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            }
            // The icon follows the state after the toggle: the stop image while playing, the play
            // image otherwise.
            Drawable drawable = getResources()
                    .getDrawable(
                            mediaPlayer.isPlaying() ? R.mipmap.stop_img
                                    : R.mipmap.play_img);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            filePlayTxt.setCompoundDrawables(drawable,
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 老师查看后设置学生作业的状态 */
    private void setReadState(final int position) {
        // Posts redoId with role "t" to mark the item read; position is captured to update the
        // matching list entry.
        String url = APIUtils.setReadState(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", redoId);
        params.addBodyParameter("role", "t");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                CommonBean resultBean = JsonUtils.jsonToJavaBean(json,CommonBean.class);
                // Only code "01" changes anything; other codes and request errors are ignored
                // without a message.
                if (TextUtils.equals("01",resultBean.code)){
                    int redoNum = CommonUtil.getAnalysisRedoNum(getApplicationContext());
                    // The stored unread count is only lowered for a redo not yet marked read, and
                    // only when it is above zero, so it never goes negative.
                    if (redoWorkBeans.get(position).getIsReaded() != 1 && redoNum > 0) {
                        SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
                        // Example: a stored count of 3 is written back as 2; commit writes the
                        // preference synchronously.
                        editor.putInt(getResources().getString(R.string.shared_key_analysisRedoNum),(redoNum-1)).commit();
                    }
                    // Once marked 1, the isReaded check in onItemClick stops further read requests
                    // for this item.
                    redoWorkBeans.get(position).setIsReaded(1);//标记该条作业为已读
                    redoWorkAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 删除回复的录音
     */
    private void deleteReplyRecord(String id,final int position){
        // Posts the item's own id passed in by onItemLongClick, not redoId.
        String url = APIUtils.getDeleteReply(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id",id);
        System.out.println("删除 老师 回复的录音"+"--url---"+url+"---id---"+id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                System.out.println("删除 老师 回复的录音-----"+json);
                CommonBean resultBean = JsonUtils.jsonToJavaBean(json,CommonBean.class);
                if (TextUtils.equals("01",resultBean.code)){
                    ToastUtils.showToast(getApplicationContext(),"删除成功");
                    // Clearing the reply URL locally means a later long press on this item finds
                    // it empty and shows no delete dialog.
                    redoWorkBeans.get(position).setTeaReplyUrl(null);
                    redoWorkAdapter.notifyDataSetChanged();
                } else {
                    // Failure codes are turned into the key "c" plus the code and looked up
                    // through CommonUtil.getValByKeyFromString for the alert text.
                    AlerterUtils.showAlerter(TeaRedoWorkListActivity.this,CommonUtil.getValByKeyFromString("c"+resultBean.code,getApplicationContext()),"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(TeaRedoWorkListActivity.this,"服务器错误","",R.color.red);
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
     * Receives messages from the recorder set up in recordingCode, on the thread that created the
     * activity, so the popup views can be changed directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code -1 only shows a toast; the recorder and popup are left as they are.
                case -1:
                    Toast.makeText(getApplicationContext(), "采样率手机不支持", Toast.LENGTH_SHORT).show();
                    break;
                // Codes -3 and -8 share one path: show a non-cancelable permission dialog and put
                // the popup back to its idle state.
                case -3:
                case -8:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            TeaRedoWorkListActivity.this);
                    builder.setTitle("录音权限被禁止,请打开后再录音!!").setIcon(
                            R.mipmap.indicator_input_error);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.able);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    startTxt.setCompoundDrawables(drawable, null, null,
                            null);
                    startTxt.setText("开始录音");
                    recordPopupChronometer.setVisibility(View.GONE);
                    recordPopupChronometer.stop();
                    recordPopupChronometer.setBase(SystemClock.elapsedRealtime());
                    pauseTxt.setVisibility(View.INVISIBLE);
                    fileLayout.setVisibility(View.INVISIBLE);
                    uploadBtn.setVisibility(View.INVISIBLE);
                    recorder.stop();
                    // With the recorder cleared and Mp3name emptied, the next start press records
                    // anew without the re-record confirmation.
                    recorder = null;
                    Mp3name = "";
                    break;
                case 5:
                    // The message object is converted through its string form and truncated, e.g.
                    // 47.8 becomes 47, which recordImg maps to frame 05.
                    double vo = Double.parseDouble(msg.obj + "");
                    int volume = (int) vo;
                    recordImg(volume);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps a volume level to one of 14 animation frames: below 20 is frame 01, 100 and above is
     * frame 14; bands are 10 wide at the low and high ends and 5 wide from 40 to 80, so 47 falls
     * in 45-50 and shows frame 05.
     */
    private void recordImg(int volume) {
        if (volume < 20) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_01);
        } else if (volume >= 20 && volume < 30) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_02);
        } else if (volume >= 30 && volume < 40) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_03);
        } else if (volume >= 40 && volume < 45) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_04);
        } else if (volume >= 45 && volume < 50) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_05);
        } else if (volume >= 50 && volume < 55) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_06);
        } else if (volume >= 55 && volume < 60) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_07);
        } else if (volume >= 60 && volume < 65) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_08);
        } else if (volume >= 65 && volume < 70) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_09);
        } else if (volume >= 70 && volume < 75) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_10);
        } else if (volume >= 75 && volume < 80) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_11);
        } else if (volume >= 80 && volume < 90) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_12);
        } else if (volume >= 90 && volume < 100) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_13);
        } else if (volume >= 100) {
            recordPopupImg.setImageResource(R.mipmap.record_animate_14);

        }
    }

    /**
     * Dispatches on the id of the child view the adapter reports as clicked.
     */
    @Override
    public void onItemClick(View v, int position, long id) {
        switch (v.getId()){
            case R.id.redo_reply_txt:
                // redoId must be set before the popup opens, since uploadFile posts it as the
                // reply's target.
                redoId = redoWorkBeans.get(position).getId();
                showRecordPopup("");
                break;
            case R.id.redo_reply_play_txt:
                // The teacher's reply is played from the server: the study file base URL plus the
                // item's relative reply path.
                PlayMp3Utils.getInstance().init(TeaRedoWorkListActivity.this,
                        redoWorkRecycler).playMP3(CommonUrl.getStudyFileUrl(getApplicationContext())+redoWorkBeans.get(position).getTeaReplyUrl());
                break;
            case R.id.redo_play_img:
                PlayMp3Utils.getInstance().init(TeaRedoWorkListActivity.this,
                        redoWorkRecycler).playMP3(CommonUrl.getStudyFileUrl(getApplicationContext())+redoWorkBeans.get(position).getStuRecordUrl());
//                老师查看后消除未读状态
                if(redoWorkBeans.get(position).getIsReaded() == 0){
                    // redoId is overwritten here because setReadState posts it; only unread items
                    // (isReaded 0) trigger the request.
                    redoId = redoWorkBeans.get(position).getId();
                    setReadState(position);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Handles the buttons of the record popup, all bound in showRecordPopup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.record_popup_start_txt:
                // The same button both starts and stops recording, through startRecord.
                if (isPermission) {
                    startRecord();
                } else {
                    Toast.makeText(getApplicationContext(), "未获得录音权限,无法录音", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.record_popup_delete_txt:
                deleteRecord();
                break;
            case R.id.record_popup_pause:
                pauseRecord();
                break;
            case R.id.record_popup_file_play_txt:
                playAudio();
                break;
            case R.id.record_popup_upload_btn:
                // The preview is released before uploading so that, after a successful upload, the
                // dismiss listener takes its delete branch.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                uploadFile();
                break;
                default:
                    break;
        }
    }

    /**
     * Deleting a reply is offered only for items whose reply URL is not empty.
     */
    @Override
    public void onItemLongClick(View view, final int position, long l) {
        if(!TextUtils.isEmpty(redoWorkBeans.get(position).getTeaReplyUrl())){
            // The confirm label sits on the negative button and the cancel label on the positive
            // one, so deletion runs from the negative button's listener and the positive button
            // just closes the dialog.
            new AlertDialog.Builder(this).setTitle("操作").setMessage("确定删除回复吗？")
                    .setPositiveButton("取消", null)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The item's own id and position are passed so the matching entry can
                            // be cleared on success.
                            deleteReplyRecord(redoWorkBeans.get(position).getId(),position);
                        }
                    }).show();
        }
    }
}
