/*
 * Shows a task and one group's submission to it, and lets the viewer play its media, browse its
 * photos, open a review screen or report the submission. onCreate reads the taskId and submitId
 * extras, binds the annotated views and wires click handlers. onResume calls getWorkData, whose
 * response fills the task half (setTaskData) and the submission half (setHomeData) from the same
 * bean. Audio and video paths are stored as view tags that onClick later reads back. Photo lists
 * are kept in fields for onItemClick. Reporting runs from reportWorkDialog, which stores
 * informReason, to reportWork, which closes the screen once the server accepts it.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.adapter.WorkDetailMyImgAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.OtherGroupWorkDetailBean;
import com.briverix.reading.activity.practice.stu.check.bean.OtherGroupWorkDetailJBeans;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_stu_group_work_other_detail)
public class StuGroupWorkOtherDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Both ids come from intent extras and are sent to the server as they are; a missing extra
     * leaves them null.
     */
    private String taskId;
    private String submitId;
    /**
     * Filled by the report dialog just before reportWork reads it; it is never cleared, so it
     * holds the last reason entered.
     */
    private String informReason;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_photo_stu_list)
    private RecyclerView workDetailPhotoStuList;
    @ViewInject(R.id.work_detail_stars_txt)
    private TextView starsTxt;
    @ViewInject(R.id.work_detail_desc_stu)
    private TextView workDetailDescStu;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_time)
    private TextView workDetailTime;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_voice_stu_img)
    private ImageView workDetailVoiceStuImg;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_voice_stu)
    private TextView workDetailVoiceStu;
    @ViewInject(R.id.work_detail_video_stu)
    private TextView workDetailVideoStu;
    @ViewInject(R.id.work_detail_video_stu_img)
    private ImageView workDetailVideoStuImg;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.group_work_task_submit_stu)
    private TextView groupWorkTaskSubmitStu;
    @ViewInject(R.id.group_work_task_submit_stu_txt)
    private TextView groupWorkTaskSubmitStuTxt;
    @ViewInject(R.id.work_detail_time_txt)
    private TextView workDetailTimeTxt;
    @ViewInject(R.id.group_work_task_members_txt)
    private TextView groupWorkTaskMembersTxt;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_desc_content_stu_edit)
    private EditText contentStuEdit;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_stu_photo)
    private TextView workDetailStuPhoto;
    /**
     * Both adapters are rebuilt on every successful load rather than updated in place.
     */
    private WorkDetailImageAdapter imageAdapter;
    private WorkDetailMyImgAdapter imageMyHomeAdapter;
    /**
     * Kept as a field so onItemClick can pass the whole task photo list to the browser; it is
     * replaced on each load, together with the adapter built from it.
     */
    private List<String> stringsImgList;
    /**
     * Same role as stringsImgList, but for the submitted photos shown in workDetailPhotoStuList.
     */
    private List<String> stringsImgMyHomeList;
    private List<String> workSubmitType;
    /**
     * Held in a field so the dialog's button listener can read the text the user typed.
     */
    private EditText editTextDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because initView calls methods on injected views
        // such as voiceImg.
        x.view().inject(this);
        taskId = getIntent().getStringExtra("taskId");
        submitId = getIntent().getStringExtra("submitId");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads and redraws everything each time the user returns, for
        // example from the review screen or an external video player.
        getWorkData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These two clickable views are looked up by id here instead of being injected, and both
        // route to this activity's onClick.
        findViewById(R.id.work_review_txt).setOnClickListener(this);
        findViewById(R.id.work_warning_txt).setOnClickListener(this);
        voiceImg.setOnClickListener(this);
        workDetailVideoStuImg.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        workDetailVideoStuImg.setOnClickListener(this);
        workDetailVoiceStuImg.setOnClickListener(this);
    }

    /**
     * 显示任务包数据
     *
     * @param taskData
     */
    private void setTaskData(final OtherGroupWorkDetailBean taskData) {
        // Each media block below either hides its label and content or shows them. Hidden views
        // use INVISIBLE, so they keep their space in the layout.
        workDetailWorkNameTxt.setText(taskData.getTaskName());
        if (TextUtils.isEmpty(taskData.getTaskDescrip())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(taskData.getTaskDescrip());
        }

        // The audio path is not played here; it is parked in voiceImg's tag for onClick to read
        // back.
        if (TextUtils.isEmpty(taskData.getTaskAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            workDetailVoice.setVisibility(View.VISIBLE);
            voiceImg.setVisibility(View.VISIBLE);
            voiceImg.setTag(taskData.getTaskAudio());
        }
        stringsImgList = taskData.getTaskImages();
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            workDetailPhoto.setVisibility(View.VISIBLE);
            workDetailPhotoListView.setVisibility(View.VISIBLE);
            // Item clicks from this adapter come back through onItemClick, which tells them apart
            // from the submission photos by the clicked view's id.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        if (TextUtils.isEmpty(taskData.getTaskVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // Extracting a frame through setDataSource with a headers map can block while the
            // source is read, so it runs on a new thread. Only the drawable swap is posted to the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        Bitmap bitmap = null;
                        //根据文件路径获取缩略图
                        retriever.setDataSource(taskData.getTaskVideo(), new HashMap());
                        //获得第一帧图片
                        bitmap = retriever.getFrameAtTime();
                        // A null frame leaves the video view's background unchanged.
                        if (bitmap != null) {
                            final Bitmap finalBitmap = bitmap;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable drawable = new BitmapDrawable(finalBitmap);
                                    workDetailVideoImg.setBackground(drawable);
                                }
                            });
                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release is in finally, so the retriever is freed whether or not a
                            // frame was obtained.
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // The tag is set at once, independent of the thumbnail thread, so tapping can start
            // playback before the thumbnail appears.
            workDetailVideoImg.setTag(taskData.getTaskVideo());
            workDetailVideo.setVisibility(View.VISIBLE);
            workDetailVideoImg.setVisibility(View.VISIBLE);
        }
        workSubmitType = taskData.getTaskForms();
        if (workSubmitType == null || workSubmitType.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each recognised form code makes exactly one of four icons visible, and unknown codes
            // are ignored. For example, ["9605004", "9605002"] makes texttypeImg and voicetypeImg
            // visible. No icon is hidden here, so the others keep their layout default.
            for (String type : workSubmitType) {
                if (TextUtils.equals("9605003", type)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", type)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", type)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", type)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }
        }
        if (TextUtils.isEmpty(taskData.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailEndTime.setVisibility(View.VISIBLE);
            workDetailEndTimeTxt.setVisibility(View.VISIBLE);
            // The end time is shown as the raw string, whereas the submit time in setHomeData is
            // reformatted.
            workDetailEndTimeTxt.setText(taskData.getEndTime());
        }
        // An empty teacher name hides both the label and the name; otherwise only the text is set.
        if (TextUtils.isEmpty(taskData.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(taskData.getTeacherName());
        }
    }

    /**
     * 显示学生的作业数据
     *
     * @param homeData
     */
    private void setHomeData(final OtherGroupWorkDetailBean homeData) {
        String teaStar;
        String stuStar;
        // An empty or null star count is shown as "0". For example, teacher stars null and student
        // stars "3" give "老师星数    0     学生星数   3".
        if (TextUtils.isEmpty(homeData.getTeacherStars())) {
            teaStar = "0";
        } else {
            teaStar = homeData.getTeacherStars();
        }
        if (TextUtils.isEmpty(homeData.getStudentStars())) {
            stuStar = "0";
        } else {
            stuStar = homeData.getStudentStars();
        }
        starsTxt.setText("老师星数    " + teaStar + "     学生星数   " + stuStar);
        //展示数据
        if (TextUtils.isEmpty(homeData.getWorkContent())) {
            workDetailDescStu.setVisibility(View.INVISIBLE);
            contentStuEdit.setVisibility(View.INVISIBLE);
        } else {
            contentStuEdit.setText(homeData.getWorkContent());
        }
        if (TextUtils.isEmpty(homeData.getWorkAudio())) {
            workDetailVoiceStu.setVisibility(View.INVISIBLE);
            workDetailVoiceStuImg.setVisibility(View.INVISIBLE);
        } else {
            workDetailVoiceStu.setVisibility(View.VISIBLE);
            workDetailVoiceStuImg.setVisibility(View.VISIBLE);
            // Stored for onClick, which plays it through PlayMp3Utils exactly like the task audio.
            workDetailVoiceStuImg.setTag(homeData.getWorkAudio());
        }
        stringsImgMyHomeList = homeData.getSubmitImages();
        if (stringsImgMyHomeList == null || stringsImgMyHomeList.size() == 0) {
            workDetailStuPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoStuList.setVisibility(View.INVISIBLE);
        } else {
            workDetailStuPhoto.setVisibility(View.VISIBLE);
            workDetailPhotoStuList.setVisibility(View.VISIBLE);
            // A different adapter class from the task photos; its items carry
            // work_detail_my_item_img, which onItemClick uses to pick stringsImgMyHomeList.
            imageMyHomeAdapter = new WorkDetailMyImgAdapter(stringsImgMyHomeList, getApplicationContext());
            imageMyHomeAdapter.setItemOnClickListener(this);
            workDetailPhotoStuList.setAdapter(imageMyHomeAdapter);
        }

        if (TextUtils.isEmpty(homeData.getWorkVideo())) {
            workDetailVideoStu.setVisibility(View.INVISIBLE);
            workDetailVideoStuImg.setVisibility(View.INVISIBLE);
        } else {
            // Same background thumbnail extraction as for the task video, but it targets
            // workDetailVideoStuImg.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        Bitmap bitmap = null;
                        //根据文件路径获取缩略图
                        retriever.setDataSource(homeData.getWorkVideo(), new HashMap());
                        //获得第一帧图片
                        bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            final Bitmap finalBitmap = bitmap;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable drawable = new BitmapDrawable(finalBitmap);
                                    workDetailVideoStuImg.setBackground(drawable);
                                }
                            });
                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            workDetailVideoStuImg.setTag(homeData.getWorkVideo());
            workDetailVideoStu.setVisibility(View.VISIBLE);
            workDetailVideoStuImg.setVisibility(View.VISIBLE);
        }

        groupWorkTaskSubmitStuTxt.setText(homeData.getSubmitName());
        // The submit time is reformatted through CommonUtil.strToFormatDate into the yyyy-MM-dd
        // pattern.
        workDetailTimeTxt.setText(CommonUtil.strToFormatDate(homeData.getSubmitTime(), "yyyy-MM-dd"));
        // The member names are joined with commas, so ["A", "B", "C"] shows as "A,B,C". toArray is
        // called directly on getGroupStuNames, so the list must be non-null.
        groupWorkTaskMembersTxt.setText(StringUtils.join(homeData.getGroupStuNames().toArray(), ","));
    }

    /**
     * 请求作业数据
     */
    private void getWorkData() {
        // The request posts taskId, submitId and the current personId taken from CommonUtil, and
        // the callbacks arrive on the UI thread, where the views are updated.
        String url = APIUtils.getPracticeOtherGroupDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("taskId", taskId);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("其他分组作业详情------" + s);
                // The response code is compared as the string "200". One data object carries both
                // the task and the submission fields, so both setters receive it.
                OtherGroupWorkDetailJBeans bean = JsonUtils.jsonToJavaBean(s, OtherGroupWorkDetailJBeans.class);
                if (TextUtils.equals("200", bean.code)) {
                    setTaskData(bean.getData());
                    setHomeData(bean.getData());
                } else {
                    // Any other code shows the server's msg in a red alerter and leaves the
                    // previous contents on screen.
                    AlerterUtils.showAlerter(StuGroupWorkOtherDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server failures show a fixed message and leave the screen as it was.
                AlerterUtils.showAlerter(StuGroupWorkOtherDetailActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 学生举报作业
     */
    private void reportWork() {
        // The report posts submitId, the stored informReason and personId; taskId is not sent.
        String url = APIUtils.getPracticeReportWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("informReason", informReason);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("举报作业-----" + s);
                CommonBean bean = JsonUtils.jsonToJavaBean(s, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    // A successful report closes this screen after the toast.
                    StuGroupWorkOtherDetailActivity.this.finish();
                } else {
                    AlerterUtils.showAlerter(StuGroupWorkOtherDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                AlerterUtils.showAlerter(StuGroupWorkOtherDetailActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 举报作业
     */
    private void reportWorkDialog() {
        // The layout is inflated with no parent because the dialog itself becomes its container
        // through setView.
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout, null);
        editTextDialog = (EditText) dialog.findViewById(R.id.edit_text);
        // The report action sits in the negative button slot and closing sits in the positive
        // slot, so their order on screen follows the platform's button placement.
        new AlertDialog.Builder(this).setTitle("举报").setView(dialog)
                .setNegativeButton("举报", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Concatenating with "" turns the Editable into a String. An empty reason
                        // only shows a toast, and the dialog still closes after the button click,
                        // so the user must reopen it to try again.
                        informReason = "" + editTextDialog.getText();
                        if (TextUtils.isEmpty(informReason)) {
                            Toast.makeText(getApplicationContext(), "请输入举报理由", Toast.LENGTH_SHORT).show();
                        } else {
                            reportWork();
                        }
                    }
                }).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Handlers are dispatched by view id. The media cases read the path back from the clicked
        // view's tag, which setTaskData or setHomeData stored there.
        switch (v.getId()) {
            case R.id.work_detail_voice_img:
                //播放音频
                PlayMp3Utils.getInstance().init(this, v).playMP3("" + v.getTag());
                break;
            case R.id.work_detail_video_img:
                //播放视频
                Uri uri = Uri.parse("" + v.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_detail_voice_stu_img:
                //播放音频
                PlayMp3Utils.getInstance().init(this, v).playMP3("" + v.getTag());
                break;
            case R.id.work_detail_video_stu_img:
                //播放视频
                Uri stuUri = Uri.parse("" + v.getTag());
                Intent stuIntent = new Intent(Intent.ACTION_VIEW);
                stuIntent.setDataAndType(stuUri, "video/*");
                startActivity(stuIntent);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_review_txt://点评作业
                // The review screen receives only submitId; on return, onResume reloads the data.
                Intent reviewIntent = new Intent(this, StuCheckWorkReviewActivity.class);
                reviewIntent.putExtra("submitId", submitId);
                startActivity(reviewIntent);
                break;
            case R.id.work_warning_txt://举报作业
                // The request is not sent here; it waits until the dialog's report button supplies
                // a reason.
                reportWorkDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked item's view id selects which photo list to use. position indexes that list,
        // which the matching adapter was built from.
        switch (view.getId()) {
            case R.id.work_detail_item_img://任务展示照片
                Intent intent = new Intent();
                // The whole list is passed together with the tapped URL. For example, position 1
                // in [a, b, c] sends all three URLs and curImageUrl b.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
            case R.id.work_detail_my_item_img://我的作业中展示照片
                // Same hand-off as the task photos, but it uses the submitted images list kept in
                // stringsImgMyHomeList.
                Intent myIntent = new Intent();
                myIntent.putExtra("imageUrls", stringsImgMyHomeList.toArray(new String[stringsImgMyHomeList.size()]));
                myIntent.putExtra("curImageUrl", stringsImgMyHomeList.get(position));
                myIntent.setClass(this, PhotoBrowserActivity.class);
                startActivity(myIntent);
        }
    }
}
