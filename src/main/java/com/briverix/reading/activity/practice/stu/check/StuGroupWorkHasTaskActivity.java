/*
 * Shows the detail of one group assignment that already has a task for the current student, loaded
 * by posting the work id and the stored person id to the server. onCreate reads the extras, wires
 * the listeners, then starts the request. A success response stores the task and group ids and
 * fills the description, audio, image, video, deadline, submit-form and teacher sections; empty
 * sections are hidden. Taps on the filled views play media or open the task, other-group, ranking
 * or photo-browser screens, passing the ids held in the fields.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.bean.StuGroupWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.StuGroupWorkJBeans;
import com.briverix.reading.activity.practice.tea.check.GroupRankingActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 小组作业布置情况 （已布置）
 */
@ContentView(R.layout.activity_group_work_has_task)
public class StuGroupWorkHasTaskActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * 作业描述
     */
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    /**
     * Each of these four type icons is shown only when its code appears in the submit-form list;
     * the icons are never hidden here, so their starting visibility comes from the layout.
     */
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    /**
     * 作业名称
     */
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    /**
     * 语音
     */
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    /**
     * 图片
     */
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    /**
     * 图片列表
     */
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    /**
     * 布置结束时间
     */
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    /**
     * 布置结束时间 txt
     */
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    /**
     * 视频
     */
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    /**
     * 视频图片 缩略图
     */
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    /**
     * Its tag holds the audio URL, set only when the work has audio; otherwise the view is hidden.
     */
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    /**
     * 任务名称
     */
    @ViewInject(R.id.task_name_txt)
    private TextView taskNameTxt;

    /**
     * 作业id
     */
    private String workId;
    /**
     * 任务id
     */
    private String taskId;
    /**
     * 我的小组id
     */
    private String groupId;
    /**
     * Created only when the work has at least one image, so stringsImgList is non-empty whenever
     * an item click can arrive.
     */
    private WorkDetailImageAdapter imageAdapter;
    /**
     * 黑板报 以前 图片集合
     */
    private List<String> stringsImgList;
    /**
     * 提交id
     */
    private String submitId;
    /**
     * 老师
     */
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    /**
     * 老师名字。
     */
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    /**
     * 作业类型
     */
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    /**
     * 内容
     */
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;

    /**
     * The layout comes from the ContentView annotation, so inject must run before any injected
     * field is used in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // submitId is only forwarded to the next screens; workId is also the key of the detail
        // request.
        workId = getIntent().getStringExtra("workId");
        submitId = getIntent().getStringExtra("submitId");
        // Listeners are wired before the request starts, so taps can arrive before the response;
        // taskId and groupId stay null until onSuccess fills them.
        initView();
        getWorkData();
    }

    private void initView() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        //设置回退事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
        taskNameTxt.setOnClickListener(this);
        findViewById(R.id.other_group_txt).setOnClickListener(this);
        findViewById(R.id.group_ranking_txt).setOnClickListener(this);
    }

    /**
     * Fills every detail section from one bean and hides each section whose value is empty;
     * INVISIBLE keeps the layout space, so the positions of the other sections don't shift.
     */
    private void setBlackBoardData(StuGroupWorkBean json) {
        final StuGroupWorkBean workBean = json;
        workDetailWorkNameTxt.setText(workBean.getWorkName());
        if (TextUtils.isEmpty(workBean.getWorkDescrip())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(workBean.getWorkDescrip());
        }
        if (TextUtils.isEmpty(workBean.getWorkAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            // The tag carries the URL to onClick, which plays whatever the tag holds.
            voiceImg.setTag(workBean.getWorkAudio());
        }
        stringsImgList = workBean.getWorkImages();
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            // The adapter reports item clicks back to onItemClick, which opens the photo browser
            // at the tapped position.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        // The thumbnail is the first frame read from the remote video; reading it needs network
        // I/O, so it runs on a separate thread.
        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {

            //获取网络视频的第一帧图片。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        // The header map selects the overload that accepts a remote URL.
                        media.setDataSource(workBean.getWorkVideo(), new HashMap<String, String>());
                        // Null when no frame can be read; the image then keeps whatever background
                        // the layout gave it.
                        final Bitmap bitmap = media.getFrameAtTime();
                        if (bitmap != null) {
                            // Views may only be changed on the UI thread, so the bitmap is handed
                            // back through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(drawable);
                                }
                            });

                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Runs in finally so the retriever is released whether or not reading
                            // the frame threw.
                            media.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // Set right away on the UI thread, so a tap works before the thumbnail has loaded.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }
        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailEndTime.setVisibility(View.VISIBLE);
            // The label stays visible and only the formatted time text is set; the label is made
            // visible explicitly, which undoes nothing else in this method.
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(), null));
        }

        List<String> submit = workBean.getWorkSubmitForm();
        if (submit == null || submit.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each matching code shows its icon; codes that match none of the four are ignored,
            // and a repeated code just sets the same visibility again.
            for (String mSubmit : submit) {
                if (TextUtils.equals("9605003", mSubmit)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", mSubmit)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", mSubmit)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", mSubmit)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }

        }

        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }

    }


    /**
     * Only the task name comes from this bean; tapping it opens the task screen with the stored
     * ids.
     */
    private void setTaskData(StuGroupWorkBean json) {
        final StuGroupWorkBean workBean = json;
        taskNameTxt.setText(workBean.getTaskName());
    }

    /**
     * 网络请求 作业详情
     */
    private void getWorkData() {


        final String url = APIUtils.getPracticeGroupWorkDetailHasTaskStu(
                getApplicationContext());
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("workId", workId);
        // The person id comes from the stored login, so the server answers for the current
        // student.
        requestParams.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // 有 请求对象 有 事件监听。
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                System.out.println("分组作业详情------" + s);
                //解析返回json
                StuGroupWorkJBeans jBeans = JsonUtils.jsonToJavaBean(s, StuGroupWorkJBeans.class);
                if (TextUtils.equals("200", jBeans.code)) {
                    // Stored before the screen is filled because the click handlers read taskId
                    // and groupId from these fields.
                    taskId = jBeans.getData().getTaskId();
                    groupId = jBeans.getData().getGroupId();
                    setBlackBoardData(jBeans.getData());
                    setTaskData(jBeans.getData());
                } else {
                    // Any other code shows the server's message in a red alert and leaves the
                    // screen unfilled.
                    AlerterUtils.showAlerter(StuGroupWorkHasTaskActivity.this, jBeans.msg,
                            "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server failures show a fixed red alert; nothing is retried.
                AlerterUtils.showAlerter(StuGroupWorkHasTaskActivity.this, "服务器错误",
                        "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opened for a result with request code 101, so onActivityResult can close this screen
            // when that screen reports code 102.
            case R.id.task_name_txt:
                Intent intent = new Intent(StuGroupWorkHasTaskActivity.this
                        , StuGroupWorkNoTaskActivity.class);
                intent.putExtra("workId", workId);
                intent.putExtra("taskId", taskId);
                intent.putExtra("submitId", submitId);
                startActivityForResult(intent,101);
                break;
            // Other groups are listed for the same work; groupId lets that screen know which group
            // is the student's own.
            case R.id.other_group_txt:
                Intent otherIntent = new Intent(StuGroupWorkHasTaskActivity.this, OtherGroupListActivity.class);
                otherIntent.putExtra("workId", workId);
                otherIntent.putExtra("groupId", groupId);
                otherIntent.putExtra("submitId", submitId);
                startActivity(otherIntent);
                break;
            // The voice image is only visible when audio exists, so its tag holds the audio URL
            // here.
            case R.id.work_detail_voice_img:
                //播放。
                PlayMp3Utils playMp3Utils = PlayMp3Utils.getInstance().init(StuGroupWorkHasTaskActivity.this, v);
                // Concatenating with an empty string turns the Object tag into the URL string.
                playMp3Utils.playMP3(v.getTag() + "");
                break;
            case R.id.group_ranking_txt:
                Intent rankingIntent = new Intent(StuGroupWorkHasTaskActivity.this, GroupRankingActivity.class);
                rankingIntent.putExtra("workId", workId);
                startActivity(rankingIntent);
                break;
            // The video URL comes from the tag; the system picks a player through ACTION_VIEW with
            // a video MIME type.
            case R.id.work_detail_video_img:
                //播放视频
                Uri uri = Uri.parse(v.getTag() + "");
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(uri, "video/*");
                startActivity(intent1);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            default:
                break;
        }

    }

    /**
     * Image item clicks pass the full URL array plus the tapped URL, so the browser can open at
     * that image and page through the rest; clicks on other views are ignored.
     */
    @Override
    public void onItemClick(View view, int position, long id) {

        if (view.getId() == R.id.work_detail_item_img) {
            Intent intent = new Intent();
            // Example: with three images and position 1, curImageUrl is the second URL and
            // imageUrls holds all three.
            intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
            intent.putExtra("curImageUrl", stringsImgList.get(position));
            intent.setClass(StuGroupWorkHasTaskActivity.this, PhotoBrowserActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: the task screen started with request 101 returns 102 to close
        // this screen as well; any other result leaves it open.
        if(resultCode == 102 && requestCode == 101){
           finish();
        }
    }
}
