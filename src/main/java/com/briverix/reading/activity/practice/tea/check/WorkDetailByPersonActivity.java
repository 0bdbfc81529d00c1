/*
 * Shows one assignment's details to a teacher and lists the students' submissions for it. onCreate
 * injects the views through xUtils, reads the workId extra, wires the click handlers and posts
 * workId with the current personId to the server. On a "200" reply the same ClassWorkBean fills
 * the upper block (name, description, audio, images, video thumbnail, deadline, submit types,
 * teacher) and then the student list; any other reply or a network error shows a red alert. Media
 * URLs are kept as view tags for onClick to read, while image taps and student rows come back
 * through onItemClick, which indexes the stringsImgList and studentBeans fields set during
 * binding.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.ClassWorkDetailStuListAdapter;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.ClassWorkBean;
import com.briverix.reading.activity.practice.tea.check.bean.ClassWorkStudentBean;
import com.briverix.reading.activity.practice.tea.check.bean.WorkByClassJBeans;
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
 * 查看作业详情
 */
@ContentView(R.layout.activity_work_detail_by_person)
public class WorkDetailByPersonActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_student_finish_num_txt)
    private TextView workDetailStudentFinishNumTxt;
    @ViewInject(R.id.work_detail_student_list)
    private RecyclerView workDetailStudentList;

    private WorkDetailImageAdapter imageAdapter;
    private ClassWorkDetailStuListAdapter stuListAdapter;
    /**
     * Set by setBlackBoardData and read by onItemClick to build the photo browser's URL array; it
     * stays null until a successful reply arrives.
     */
    private List<String> stringsImgList;
    /**
     * The same list instance is handed to the student adapter, so a row position from onItemClick
     * indexes it directly.
     */
    private List<ClassWorkStudentBean> studentBeans;
    /**
     * Taken from the "workId" intent extra and sent unchanged as the request's workId body
     * parameter.
     */
    private String workId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which registers listeners on injected views; the layout itself
        // comes from the @ContentView annotation on the class.
        x.view().inject(this);
        workId = getIntent().getStringExtra("workId");
        initView();
        // The request is asynchronous, so the screen shows the layout's default state until
        // onSuccess binds the data.
        getData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
    }

    // 设置上面作业功能块的数据
    private void setBlackBoardData(final ClassWorkBean workBean) {
        workDetailWorkNameTxt.setText(workBean.getWorkName());
        // An empty or null description hides both the label and the field; INVISIBLE keeps their
        // space in the layout, unlike GONE.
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
            // The audio URL is stored as the view's tag so onClick can hand it to the player
            // without keeping a separate field.
            voiceImg.setTag(workBean.getWorkAudio());
        }
        stringsImgList = workBean.getWorkImages();
        // The image adapter is created only when at least one image exists, so imageAdapter stays
        // null for a work with no images.
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }

        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // Reading a frame from a remote video does network and decoding work, so it runs on a
            // new background thread instead of the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    final Bitmap bitmap;
                    try {
                        //根据视频地址获取缩略图
                        retriever.setDataSource(workBean.getWorkVideo(), new HashMap());
                        //获取视频帧图片
                        bitmap = retriever.getFrameAtTime();
                        // If no frame can be produced the image keeps its layout background; the
                        // tap handler still works because the tag is set separately.
                        if (bitmap != null) {
                            // Views may only be changed on the main thread, so the finished bitmap
                            // is posted back with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(bd);
                                }
                            });
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException from setDataSource or getFrameAtTime is
                        // caught here. The finally block releases the retriever on every path.
                        e.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // The tag is set right away on the main thread, independent of whether thumbnail
            // extraction later succeeds.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }
        // 设置截止时间
        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            // Only the label is set VISIBLE here; the end-time text view keeps its layout
            // visibility and just receives the text.
            workDetailEndTime.setVisibility(View.VISIBLE);
            workDetailEndTimeTxt.setText(workBean.getEndTime());
        }
        // 设置上传类型
        List<String> workSubmitForm = workBean.getWorkSubmitForm();
        // A null or empty list hides the submit-type label; the four type icons are never hidden
        // in this method, only made visible.
        if (workSubmitForm == null || workSubmitForm.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each code is compared against four fixed strings; for example ["9605003", "9605002"]
            // makes imgtypeImg and voicetypeImg visible, while codes matching none are ignored and
            // duplicates just repeat the same call.
            for (String submitForm : workSubmitForm) {
                if (TextUtils.equals("9605003", submitForm)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", submitForm)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", submitForm)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", submitForm)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }
        }

        // 设置老师
        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }
    }

    // 设置学生列表的数据
    private void setStudentListData(ClassWorkBean bean) {
        studentBeans = bean.getWorkSubmitList();
        // The adapter receives studentBeans itself, so positions it reports match indexes into
        // that field.
        stuListAdapter = new ClassWorkDetailStuListAdapter(studentBeans, getApplicationContext());
        stuListAdapter.setOnItemClickListener(this);
        // Each call adds another divider decoration; getData runs only from onCreate, so this
        // happens once per screen.
        workDetailStudentList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        workDetailStudentList.setAdapter(stuListAdapter);
        // Builds an HTML label with the count part coloured: an empty finish count falls back to
        // "0", so a finish count of "3" and a work count of 10 give "学生作业( 3/10)".
        String text = "学生作业(<font color='#ff2397D3'> " + (TextUtils.isEmpty(bean.getWorkFinishCount()) ? "0" : bean.getWorkFinishCount()) + "/" + (bean.getWorkCount()) + "</font>)";
        // Html.fromHtml turns the font tag into a coloured span for the TextView.
        workDetailStudentFinishNumTxt.setText(Html.fromHtml(text));
    }

    // 获取数据
    private void getData() {
        // Endpoint URL is resolved from the application context and posted with workId and the
        // current personId as body parameters.
        String url = APIUtils.getPracticeWorkDetailByClassOrPersonTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // xUtils delivers these callbacks on the main thread, which is why onSuccess can set views
        // directly.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("BypersonTea------" + result);
                WorkByClassJBeans beans = JsonUtils.jsonToJavaBean(result, WorkByClassJBeans.class);
                // The status code is compared as the string "200"; on success the upper block is
                // bound first, then the student list.
                if (TextUtils.equals("200", beans.code)) {
                    setBlackBoardData(beans.getData());
                    setStudentListData(beans.getData());
                } else {
                    AlerterUtils.showAlerter(WorkDetailByPersonActivity.this, beans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure ends here and shows a generic red server-error alert;
                // onCancelled and onFinished do nothing.
                AlerterUtils.showAlerter(WorkDetailByPersonActivity.this, "服务器错误", "", R.color.red);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_detail_video_img:
                Uri uri = Uri.parse("" + v.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_detail_voice_img:
                // The clicked view and the audio URL from its tag are passed to the shared
                // PlayMp3Utils instance, which starts playback.
                PlayMp3Utils.getInstance().init(this, v).playMP3(v.getTag() + "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View itemView, int position, long id) {
        // Both the image adapter and the student adapter report to this one listener, so the
        // clicked view's id tells which list the tap came from.
        switch (itemView.getId()) {
            case R.id.work_detail_item_img:
                Intent intent = new Intent();
                // The whole URL list is passed as an array together with the tapped URL, letting
                // the photo browser open at that image.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(WorkDetailByPersonActivity.this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
            case R.id.item_layout:
                ClassWorkStudentBean bean = studentBeans.get(position);
                // A student whose getIsInformed is "1" opens straight into the submission;
                // otherwise a non-empty submit time is required, and without one a "not finished"
                // alert appears.
                if (TextUtils.equals("1", bean.getIsInformed())) {
                    // 查看某人的作业详情
                    Intent intent1 = new Intent(this, OnePersonWorkActivity.class);
                    // OnePersonWorkActivity receives only the submission id and loads the rest
                    // itself.
                    intent1.putExtra("submitId", bean.getSubmitId());
                    startActivity(intent1);
                } else {
                    // 如果提交时间为空 提示
                    if (TextUtils.isEmpty(bean.getSubmitTime())) {
                        AlerterUtils.showAlerter(WorkDetailByPersonActivity.this, "作业未完成", "", R.color.red);
                    } else {
                        // 查看某人的作业详情
                        Intent intent1 = new Intent(this, OnePersonWorkActivity.class);
                        intent1.putExtra("submitId", bean.getSubmitId());
                        startActivity(intent1);
                    }
                }
                break;
            default:
                break;
        }
    }
}
