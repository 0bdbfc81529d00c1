/*
 * Shows a teacher one assignment's details and each student's submission state, loaded from the
 * server by work id. onCreate injects the views, reads workId from the launching intent and wires
 * the listeners. onResume calls getData, which posts workId and the current person id. On a "200"
 * response, one data object fills the blackboard section and then the student list. The activity
 * is the click listener for the video and audio icons, whose tags hold the media URLs set while
 * filling the blackboard. It is also the item listener for both adapters, and the stringsImgList
 * and studentBeans fields let item clicks reach the data shown.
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
 * 单个作业详情按班级查看老师
 */
@ContentView(R.layout.activity_work_detail_by_class)
public class WorkDetailByClassActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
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
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    //附件
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    //学生作业完成情况列表
    @ViewInject(R.id.work_detail_student_finish_num_txt)
    private TextView workDetailStudentFinishNumTxt;
    @ViewInject(R.id.work_detail_student_list)
    private RecyclerView workDetailStudentList;


    /**
     * Read from the intent's "workId" extra in onCreate and posted as a body parameter in getData,
     * so it must be set before onResume runs.
     */
    private String workId;

    //适配器
    private WorkDetailImageAdapter imageAdapter;//图片列表适配器
    /**
     * Holds the same list the image adapter shows, so onItemClick can build the photo browser
     * extras from it by position.
     */
    private List<String> stringsImgList;//图片集合

    private ClassWorkDetailStuListAdapter stuListAdapter;
    /**
     * Indexed by the position that onItemClick receives from the student adapter, so it must stay
     * the list that adapter was built with.
     */
    private List<ClassWorkStudentBean> studentBeans;//学生作业情况列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before initView, because the annotated view fields stay null until
        // then and initView sets listeners on them.
        x.view().inject(this);

        workId = getIntent().getStringExtra("workId");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate loads the data again each time the screen returns
        // to the foreground, including after a screen opened from this one closes.
        getData();
    }

    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //增加事件监听器
        workDetailVideoImg.setOnClickListener(this);
        // Both icons go to this activity's onClick, which tells them apart by view id and reads
        // the media URL from the view's tag.
        voiceImg.setOnClickListener(this);

    }

    /**
     * 为黑板赋值
     *
     * @param workBean 作业bean
     */
    private void setBlackBoardData(final ClassWorkBean workBean) {
        // Each optional section below follows one pattern: an empty value hides the label and the
        // content with INVISIBLE, so the layout keeps their space, and a non-empty value fills the
        // content.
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
            // The audio URL is kept as the icon's tag, and onClick reads it back as a string to
            // pass to the player.
            voiceImg.setTag(workBean.getWorkAudio());
        }

        List<String> workSubmitForm = workBean.getWorkSubmitForm();

        // A null list and an empty list both hide the submit-type label; the four type icons are
        // only made visible here, so their starting visibility comes from the layout.
        if (workSubmitForm == null || workSubmitForm.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Codes are compared exactly: each recognised code makes one icon visible, unknown
            // codes are ignored and a repeated code sets the same icon again.
            for (String str : workSubmitForm) {
                if (TextUtils.equals("9605003", str)) {
                    imgtypeImg.setVisibility(View.VISIBLE);   //可见
                } else if (TextUtils.equals("9605004", str)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", str)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", str)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }

            }
        }

        stringsImgList = workBean.getWorkImages();//网络路径
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {

            // The activity is the item listener, and onItemClick handles image taps under the
            // work_detail_item_img view id.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);


        }


        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // Pulling a frame from a remote URL means network access and decoding, so it runs on a
            // worker thread; only setBackground is posted back with runOnUiThread, since views may
            // only be changed on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        //根据视频文件的URL生成一个缩略图
                        retriever.setDataSource(workBean.getWorkVideo(), new HashMap());
                        // A null frame is skipped, leaving the icon's background as it was.
                        final Bitmap bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(bd);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure is only logged; the icon keeps its tag, so tapping it still
                        // opens the video without a thumbnail.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so the retriever's resources are freed whether
                            // extraction succeeded or threw.
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();


            // Set at once on the main thread, independent of whether the thumbnail thread finishes
            // or fails.
            workDetailVideoImg.setTag(workBean.getWorkVideo());

        }

        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            // Unlike the other sections, this label is set VISIBLE explicitly when a value exists.
            workDetailEndTime.setVisibility(View.VISIBLE);
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(), null));

        }

        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }

    }

    /**
     * 为学生列表赋值
     *
     * @param classWorkBean 作业bean
     */
    private void setStudentListData(ClassWorkBean classWorkBean) {

        // The adapter is built on this same list, so the positions in onItemClick line up with
        // studentBeans.
        studentBeans = classWorkBean.getWorkSubmitList();

        stuListAdapter = new ClassWorkDetailStuListAdapter(studentBeans, getApplicationContext());
        stuListAdapter.setOnItemClickListener(this);

        workDetailStudentList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        workDetailStudentList.setAdapter(stuListAdapter);

        // An empty finish count falls back to "0", and the total is used as given; with a finish
        // count of "12" and a total of "30", the text reads 学生作业( 12/30), with the numbers inside
        // the font tag.
        String finishWork = "学生作业(<font color='#ff2397D3'> " + (TextUtils.isEmpty(classWorkBean.getWorkFinishCount()) ? "0" : classWorkBean.getWorkFinishCount()) + "/" + classWorkBean.getWorkCount() + "</font>)";

        // Html.fromHtml turns the font tag into colored text for the TextView.
        workDetailStudentFinishNumTxt.setText(Html.fromHtml(finishWork));

    }

    /**
     * 获取数据
     */
    private void getData() {
        // The endpoint comes from APIUtils; the request is a POST carrying workId and personId as
        // form body parameters.
        String url = APIUtils.getPracticeWorkDetailByClassOrPersonTea(getApplicationContext());

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                System.out.println("ByClassTea------" + result);
                // The whole response is parsed into WorkByClassJBeans; only the code "200" fills
                // the screen, and any other code shows the server's msg in a red alert.
                WorkByClassJBeans workByClassJBeans = JsonUtils.jsonToJavaBean(result, WorkByClassJBeans.class);
                if (TextUtils.equals("200", workByClassJBeans.code)) {
                    // Both setters read the same data object and write different fields, so their
                    // order does not affect each other.
                    setBlackBoardData(workByClassJBeans.getData());
                    setStudentListData(workByClassJBeans.getData());
                } else {
                    AlerterUtils.showAlerter(WorkDetailByClassActivity.this, workByClassJBeans.msg, "", R.color.red);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP failures show a fixed red alert; there is no retry here, and
                // the next onResume fetches again.
                AlerterUtils.showAlerter(WorkDetailByClassActivity.this, "服务器错误", "", R.color.red);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.work_detail_video_img://播放视频
                //通过 Uri.parse 解析播放url，用 Intent.ACTION_VIEW 打开
                Uri uri = Uri.parse(view.getTag() + "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + view.getTag());
                break;
            case R.id.work_detail_voice_img://播放音频
                // The player singleton gets this activity and the clicked view, then plays the URL
                // held in the view's tag.
                PlayMp3Utils.getInstance().init(this, view).playMP3(view.getTag() + "");

                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(View view, int position, long id) {

        switch (view.getId()) {
            case R.id.work_detail_item_img:
                Intent intentimg = new Intent();
                // The whole list goes as an array, plus the tapped URL, so the browser can open at
                // the tapped image.
                intentimg.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intentimg.putExtra("curImageUrl", stringsImgList.get(position));
                intentimg.setClass(this, PhotoBrowserActivity.class);
                startActivity(intentimg);
                break;
            case R.id.item_layout://进入学生作业-老师
                ClassWorkStudentBean studentBean = studentBeans.get(position);

                //已提醒
                if(TextUtils.equals("1",studentBean.getIsInformed())){
                    Intent intent = new Intent(this, OnePersonWorkActivity.class);
                    intent.putExtra("submitId", studentBean.getSubmitId());
                    startActivity(intent);
                }else {

                    if(TextUtils.isEmpty(studentBean.getSubmitTime())){
                        AlerterUtils.showAlerter(this,"作业未完成","",R.color.red);
                    }else {
                        Intent intent = new Intent(this, OnePersonWorkActivity.class);
                        intent.putExtra("submitId", studentBean.getSubmitId());
                        startActivity(intent);
                    }
                }

                break;

            default:
                break;

        }
    }
}
