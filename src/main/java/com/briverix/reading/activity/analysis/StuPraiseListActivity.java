/*
 * Shows classmates' recordings for one assignment. From this screen the user can see who praised a
 * submission, open a student's redo attempts, play a recording in a popup, and toggle their own
 * praise. The list starts from the Student list passed in the launching Intent under "data". Each
 * onResume calls getStuWork, which replaces the list only when the server answers code "01".
 * MyAdapter binds each Student to a row and wires the play and praise buttons, and
 * SeekBarChangeEvent seeks the Player created by the most recent play tap.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同学点赞列表
 */
public class StuPraiseListActivity extends Activity {
    private TextView stu_title_tv;// 标题
    private ListView stu_listview;// 内容.listView
    /**
     * Shared by the adapter, the fetch callback and the item click handler; getCount reports 0
     * while it is null, so no rows are bound before data arrives.
     */
    private ArrayList<Student> dataList;
    private MyAdapter adapter = new MyAdapter();
    private ImageView fh_img_back;
    /**
     * Assignment id from the Intent extra "workid", sent as a query parameter by getStuWork.
     */
    private String workid;
    /**
     * Replaced on every play tap; read by the popup's play/pause button, the popup dismiss
     * listener and SeekBarChangeEvent, so those always act on the latest Player.
     */
    private Player playerSeebar;
    /**
     * Holds the playback popup from the latest play tap; onDestroy dismisses it if it is still
     * showing.
     */
    private PopupWindow Dialog;
    private SeekBar music_progress;
    private Animation indicatorAnimation;
    private ImageView indicatorImageView;
    private TextView play_time_left;
    private TextView play_time_right;
    private Button play_popup_playing;
    private MediaPlayer mediaPlayer;
    private View v1 = null;

    /**
     * init must run before setAdapter because it looks up stu_listview. Attaching the adapter here
     * shows the Intent's data at once, before the fetch started in onResume completes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        setContentView(R.layout.activity_stu_praise);
        init();// 找控件
        dataList = (ArrayList<Student>) getIntent().getSerializableExtra("data");
        workid = getIntent().getStringExtra("workid");
        stu_listview.setAdapter(adapter);// 加载列表

        // 同学作业listView的点击事件
        stu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // All four values come from the same Student at the tapped position; the finals
                // are captured by the dialog listener below.
                final String id3 = ((Student) parent.getAdapter().getItem(position)).getId();
                int redoNum = ((Student) parent.getAdapter().getItem(position)).getRedoNum();
                final String name = ((Student) parent.getAdapter().getItem(position)).getName();
                final String personId = ((Student) parent.getAdapter().getItem(position)).getPersonId();
                // A student with redo attempts gets a chooser between the praise list and the redo
                // list; otherwise the tap goes straight to the praise list.
                if (redoNum > 0) {//有重做
                    // 点击，跳出Dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StuPraiseListActivity.this);
                    alertDialogBuilder.setTitle("操作");
                    String[] operate = new String[]{"查看点赞", "查看作业"};
                    alertDialogBuilder.setItems(operate, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: //查看点赞
                                    // A null or "0" id gives no submission whose praisers can be
                                    // listed, so the choice does nothing.
                                    if (id3 != null && !"0".equals(id3)) {
                                        Intent intent2 = new Intent(StuPraiseListActivity.this, PraiseMembersListActivity.class);
                                        intent2.putExtra("disposeid", id3);
                                        startActivity(intent2);
                                    }
                                    break;
                                case 1:// 查看作业详情，列出该同学重做作业的列表
                                    // The redo list screen receives the submission id, display
                                    // name and personId under the keys "id", "name" and
                                    // "personId".
                                    Intent ii = new Intent(StuPraiseListActivity.this, StuRedoWorkListActivity.class);
                                    ii.putExtra("id", id3);
                                    ii.putExtra("name", name);
                                    ii.putExtra("personId", personId);
                                    startActivity(ii);
                                    break;
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("关闭",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.show();
                } else {
                    if (id3 != null && !"0".equals(id3)) {
                        Intent intent = new Intent(StuPraiseListActivity.this, PraiseMembersListActivity.class);
                        intent.putExtra("disposeid", id3);
                        startActivity(intent);
                    }
                }
            }
        });

        // 点击--回到上一级页面
        fh_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the title, list and back views and sets the fixed title text; onCreate relies on these
     * being set before it wires listeners.
     */
    private void init() {
        stu_title_tv = (TextView) findViewById(R.id.stu_title_tv);
        stu_listview = (ListView) findViewById(R.id.stu_listview);
        stu_title_tv.setText("同学录音");
        fh_img_back = (ImageView) findViewById(R.id.fh_img_back);
    }

    // 获取同学的作业---通过接口
    private void getStuWork() {
        // Fetches this user's classmates' work for workid by POST and rebuilds dataList from the
        // JSON "content" array. A modal progress dialog stays up until a failure, or a success
        // with status 200, dismisses it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        // The back key can cancel the dialog, but a touch outside it cannot.
        programDialog.setCanceledOnTouchOutside(false);// 点击外面不能消失
        programDialog.setCancelable(true);
        programDialog.show();
        String originUrl = CommonUrl.getStudyBaseUrl(getApplicationContext());
        String url = originUrl + "/AnalysisMathAction.a?seekMatesWork";
        RequestParams params = new RequestParams();
        // The current user id comes from shared preferences under the key named by
        // R.string.shared_key_id, and is empty if it was never stored.
        params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addQueryStringParameter("workid", workid);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the dialog is closed; the list keeps its previous contents.
                programDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (200 == responseInfo.statusCode) {
                    programDialog.dismiss();
                    try {
                        System.out.println("课内未完成---同学绿藓----" + responseInfo.result);
                        JSONObject obj = new JSONObject(responseInfo.result);
                        // Only code "01" rebuilds the list; dataList is replaced by a new
                        // ArrayList, so rows from the Intent data are discarded.
                        if ("01".equals(obj.getString("code"))) {
                            JSONArray JA = obj.getJSONArray("content");// 作业列表
                            dataList = new ArrayList<Student>();
                            for (int i = 0; i < JA.length(); i++) {
                                JSONObject JOB = JA.getJSONObject(i);
                                Student student = new Student();
                                student.setPersonId(JOB.getString("personId"));
                                student.setId(JOB.getString("id"));
                                student.setName(JOB.getString("name"));
                                student.setUrl(JOB.getString("url"));// 录音
                                student.setUp(JOB.getString("up"));// 点赞的数目
                                student.setFileLength(JOB.getString("fileLength"));//录音的时长
                                student.setFlag(JOB.getString("flag"));//是否点赞  1：点赞  0：没有点赞
                                // redoNum is read as an int because the row badge and the click
                                // chooser compare it numerically; the score is always set to "0"
                                // here.
                                student.setRedoNum(JOB.getInt("redoNum"));//重做数目
                                student.setScore("0");
                                dataList.add(student);
                            }
                            // Setting the adapter again makes the ListView rebind every row
                            // against the new dataList.
                            stu_listview.setAdapter(adapter);// 加载列表
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Refetching on each resume reloads praise counts and flags after the user returns from the
     * praise or redo screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getStuWork();
    }

    /**
     * Dismissing a still-showing popup here keeps its window from outliving the activity, and its
     * dismiss listener stops the Player.
     */
    @Override
    protected void onDestroy() {
        if (Dialog != null && Dialog.isShowing()) {
            Dialog.dismiss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    // listView的适配器
    private class MyAdapter extends BaseAdapter {
        private LinearLayout ly_play_layout;
        private LinearLayout up_layout;
        private TextView up_iv;
        private ImageView ly_iv;

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; nothing else in this document reads them.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Student stu = dataList.get(position);
            // Recycled rows are reused, so every view below is re-bound for the new Student on
            // each call.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
            }

            // 找控件
            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);//学生名字
            TextView score_tv = (TextView) convertView.findViewById(R.id.detail_score);//学生成绩
            final TextView ly_tv = (TextView) convertView.findViewById(R.id.ly_tv);//录音时长
            TextView detail_redo_num_txt = (TextView) convertView.findViewById(R.id.detail_redo_num_txt);//重做的数目
            ImageView detail_right_img = (ImageView) convertView.findViewById(R.id.detail_right_img);//重做的图片-右箭头
            final TextView up_tv = (TextView) convertView.findViewById(R.id.up_tv);//点赞的人数
            // Tagging the count view with its Student lets a late praise response check whether
            // this row still shows that Student before changing the text.
            up_tv.setTag(stu);
            ly_play_layout = (LinearLayout) convertView.findViewById(R.id.ly_play_layout);//播放按钮布局
            up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);//点赞按钮布局
            up_iv = (TextView) convertView.findViewById(R.id.up_iv);//点赞按钮
            ly_iv = (ImageView) convertView.findViewById(R.id.ly_iv);//播放录音的按钮

            //获取当前同学重做作业的数目
            if (stu.getRedoNum() == 0) {
                detail_redo_num_txt.setVisibility(View.INVISIBLE);
                detail_right_img.setVisibility(View.INVISIBLE);
            } else {
                detail_redo_num_txt.setVisibility(View.VISIBLE);
                detail_redo_num_txt.setText(stu.getRedoNum() + "");
                detail_right_img.setVisibility(View.VISIBLE);
            }

            name_tv.setText(stu.getName());// 给listView的控件进行赋值
            // An empty url means there is no recording, so both play and praise controls are
            // hidden.
            if (stu.getUrl().equals("")) {
                ly_play_layout.setVisibility(View.GONE);//隐藏播放按钮
                up_layout.setVisibility(View.GONE);//隐藏点赞按钮
            } else {
                ly_play_layout.setVisibility(View.VISIBLE);//显示播放按钮
                up_layout.setVisibility(View.VISIBLE);//显示点赞按钮
                // Flag "0" means the current user has not praised, shown with good2; any other
                // value shows good1.
                if ("0".equals(stu.getFlag())) {
                    up_iv.setBackgroundResource(R.mipmap.good2);
                    up_iv.setClickable(false);
                } else {
                    up_iv.setBackgroundResource(R.mipmap.good1);
                    up_iv.setClickable(true);
                }
                // fileLength is in seconds and is shown as m:ss. For example, 125 gives 125/60 = 2
                // and 125%60 = 5, so "2:05". An empty string or "0" is shown unchanged.
                if (!"".equals(stu.getFileLength()) && !"0".equals(stu.getFileLength())) {
                    int videoLen = Integer.parseInt(stu.getFileLength());
                    int videoMin = videoLen / 60;
                    int videoSec = videoLen % 60;
                    ly_tv.setText(videoMin + ":" + (videoSec < 10 ? "0" + videoSec : videoSec + ""));
                } else {
                    ly_tv.setText(stu.getFileLength());
                }
                up_tv.setText(stu.getUp());// 设置点赞的数目
            }
            // 播放录音事件
            ly_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String originUrl = CommonUrl.getStudyFileUrl(getApplicationContext());
                    String url = originUrl + stu.getUrl();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.play_online_popup, null);//找布局
                    //获取布局中的控件
                    music_progress = (SeekBar) popupView.findViewById(R.id.music_progress);//进度条
                    play_popup_playing = (Button) popupView.findViewById(R.id.play_popup_playing);//播放/暂停
                    play_time_left = (TextView) popupView.findViewById(R.id.play_time_left);//左边的播放时间
                    play_time_right = (TextView) popupView.findViewById(R.id.play_time_right);//右边的播放时间
                    //进度转圈圈的图片
                    indicatorImageView = (ImageView) popupView.findViewById(R.id.loading);
                    //设置转圈圈的帧动画
                    indicatorAnimation = AnimationUtils.loadAnimation(StuPraiseListActivity.this, R.anim.refresh_button_rotation);
                    // A 500 ms spin driven by the stepped interpolator below.
                    indicatorAnimation.setDuration(500);
                    indicatorAnimation.setInterpolator(new Interpolator() {
                        private final int frameCount = 10;

                        @Override
                        public float getInterpolation(float input) {
                            // Floors progress into tenths, so the spinner jumps in 10 discrete
                            // steps instead of turning smoothly. For example, input 0.37 gives
                            // floor(3.7)/10 = 0.3.
                            return (float) Math.floor(input * frameCount) / frameCount;
                        }
                    });
                    indicatorImageView.startAnimation(indicatorAnimation);
                    //播放/暂停按钮的点击事件
                    play_popup_playing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the Player and swaps the button image to show the action the
                            // next tap will take.
                            if (playerSeebar.isPlaying()) {
                                playerSeebar.pause();
                                play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
                            } else {
                                playerSeebar.play();
                                play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
                            }
                        }
                    });
                    music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());//进度条拖动事件
                    Dialog = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Dialog.setFocusable(true);//设置可以获取焦点
                    // Closing the popup by an outside tap, the back key or onDestroy stops
                    // playback.
                    Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {//关闭窗口时停止播放
                        @Override
                        public void onDismiss() {
                            playerSeebar.stop();
                        }
                    });
                    Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));//设置背景
                    Dialog.setOutsideTouchable(true);//设置点击外侧窗口销毁
                    Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // Sizes the popup to 300 by 170 density-independent units; at density 2.0 that
                    // is 600 by 340 pixels.
                    float density = getDisplayDensity();
                    Dialog.setWidth((int) (300 * density));
                    Dialog.setHeight((int) (170 * density));
                    Dialog.showAtLocation(stu_title_tv, Gravity.CENTER, 0, 0);//设置显示位置

                    String originUrl2 = CommonUrl.getStudyFileUrl(getApplicationContext());
                    final String path = originUrl2 + stu.getUrl();
                    // The Player receives the popup's seek bar, spinner, time labels and
                    // animation; playUrl runs on a new thread so the UI thread is not held while
                    // it works.
                    playerSeebar = new Player(music_progress, Dialog, indicatorImageView, play_time_left, play_time_right, indicatorAnimation);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playerSeebar.playUrl(path);
                        }
                    }).start();
                }
            });

            // 为点赞添加事件
            up_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v0) {
                    doPraise(v0);
                }

                // Sends the user id and this submission's id to the server, which replies with a
                // code: "01" praise added, "34" praise removed, anything else an error.
                private void doPraise(final View v0) {
                    String disposeid = stu.getId();//作业ID
                    String originUrl = CommonUrl.getStudyBaseUrl(getApplicationContext());
                    String url = originUrl + "/AnalysisMathAction.a?doPraise";
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
                    params.addQueryStringParameter("disposeid", disposeid);
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject object = new JSONObject(responseInfo.result);
                                String str_ret = object.getString("code");
                                // Code "01" means a praise was added. The count is incremented
                                // in the Student, and on screen while the row still shows it, so
                                // a rebound row shows the new value.
                                if ("01".equals(str_ret)) {// 点赞
                                    if (up_tv.getTag() == stu) {
                                        up_tv.setText("" + (Integer.parseInt(stu.getUp()) + 1));
                                        v0.setBackgroundResource(R.mipmap.good1);
                                    }
                                    stu.setUp("" + (Integer.parseInt(stu.getUp()) + 1));
                                    stu.setFlag("1");
                                }
                                else if ("34".equals(object.getString("code"))) {// 取消点赞
                                    if (up_tv.getTag() == stu) {
                                        up_tv.setText("" + (Integer.parseInt(stu.getUp()) - 1));
                                        v0.setBackgroundResource(R.mipmap.good2);
                                    }
                                    stu.setUp("" + (Integer.parseInt(stu.getUp()) - 1));
                                    stu.setFlag("0");
                                } else {
                                    // Maps the code to a string resource named "c" plus the code;
                                    // for example, code "12" looks up c12. getIdentifier returns 0
                                    // when no such resource exists, and then c00 is shown.
                                    int err_id = getResources().getIdentifier("c" + str_ret, "string", getPackageName());
                                    Toast.makeText(getApplicationContext(), err_id != 0 ? err_id : R.string.c00, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A JSON parse error, or a non-numeric count reaching parseInt,
                                // ends up here and shows the same failure toast as a network
                                // error.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * 获取屏幕密度
     */
    public float getDisplayDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    //实现OnSeekBarChangeListener接口
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * The last target position in milliseconds from onProgressChanged, used by
         * onStopTrackingTouch.
         */
        int progress;

        /**
         * Scales bar position to duration. For example, with max 100, position 25 and a 200000 ms
         * duration, the target is 25*200000/100 = 50000 ms.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            // 将进度条的进度换算为播放时间
            this.progress = progresValue * playerSeebar.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Seeks once, on release, to the last computed target, through the media player of the
         * current Player.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            playerSeebar.mediaPlayer.seekTo(progress);
        }
    }
}
