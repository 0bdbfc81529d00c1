/*
 * Shows a student's view of a finished group assignment. On every resume it posts the work id and
 * the current person id to the server, and on a "200" reply it fills the assignment header and the
 * list of group submissions. xUtils injects the views in onCreate, and initView then wires the
 * click listeners. Media views keep their URLs in view tags, which onClick reads back to play
 * audio or open video. Taps on an image or a submission row reach onItemClick, which uses the
 * lists saved by the last load to open an image browser or one of two submission detail screens.
 */
package com.briverix.reading.activity.practice.stu.check;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.adapter.GroupWorkDetailAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkFinishBean;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkFinishDetailJBeans;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkFinishDetailListBean;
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
 * 学生分组作业完成详情
 */
@ContentView(R.layout.activity_stu_group_work_finish_detail)
public class StuGroupWorkFinishDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    private String workId;//作业的id
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_group_list)
    private RecyclerView workDetailGroupList;
    /**
     * Replaced by a new adapter on every successful load rather than updated in place.
     */
    private GroupWorkDetailAdapter taskAdapter;
    /**
     * Submission rows from the last load. onItemClick indexes this list by the tapped position, so
     * it must be assigned before the adapter that displays it is built.
     */
    private List<GroupWorkFinishDetailListBean> listBeans;
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Image URLs from the last load. The photo adapter shows the same list, so a tap position maps
     * straight to an entry here.
     */
    private List<String> stringsImgList;
    //分割线只添加一次，避免每次刷新叠加
    private boolean dividerAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inject call sets the layout from @ContentView and fills every @ViewInject field, so
        // initView, which uses those fields, must run after it.
        x.view().inject(this);
        // The work id comes from the launching intent. It is sent with every request and passed on
        // when the student opens their own submission.
        workId = getIntent().getStringExtra("workId");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs here rather than in onCreate, so the page reloads each time the user
        // comes back to it, for example after viewing a submission.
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
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
    }

    /**
     * 设置详情数据
     */
    private void setBlackBoardData(final GroupWorkFinishBean workBean) {
        // Each section is hidden when its data is empty or null. The description and teacher
        // sections are only hidden here and are never set visible again by this method.
        workDetailWorkNameTxt.setText(workBean.getWorkName());
        //描述
        if (TextUtils.isEmpty(workBean.getWorkDescrip())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(workBean.getWorkDescrip());
        }
        //录音
        if (TextUtils.isEmpty(workBean.getHomeworkAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            workDetailVoice.setVisibility(View.VISIBLE);
            voiceImg.setVisibility(View.VISIBLE);
            // The audio URL is kept as the view tag, and onClick reads it back when the icon is
            // tapped.
            voiceImg.setTag(workBean.getHomeworkAudio());
        }
        //图片
        stringsImgList = workBean.getHomeworkImages();
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            workDetailPhoto.setVisibility(View.VISIBLE);
            workDetailPhotoListView.setVisibility(View.VISIBLE);
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        //视频
        if (TextUtils.isEmpty(workBean.getHomeworkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // Reading a video frame can be slow because it may open a network stream, so it runs
            // on a worker thread. An empty header map is passed with the URL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(workBean.getHomeworkVideo(), new HashMap());
                        //获取某一帧的数据
                        final Bitmap bitmap = mmr.getFrameAtTime();
                        if (bitmap != null) {
                            // Views may only be changed on the UI thread, so the bitmap is posted
                            // back there. A null frame leaves the image view unchanged.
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
                            // Releasing in finally frees the retriever whether or not frame
                            // extraction threw.
                            mmr.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // The tag is set at once on the UI thread, so a tap can open the video before the
            // thumbnail has arrived.
            workDetailVideoImg.setTag(workBean.getHomeworkVideo());
            workDetailVideo.setVisibility(View.VISIBLE);
            workDetailVideoImg.setVisibility(View.VISIBLE);
        }
        //结束时间
        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            // The label and the date are made visible again here, undoing an earlier hide from a
            // load that had no end time.
            workDetailEndTime.setVisibility(View.VISIBLE);
            workDetailEndTimeTxt.setVisibility(View.VISIBLE);
            String s = CommonUtil.strToFormatDate(workBean.getEndTime(), "yyyy-MM-dd");
            workDetailEndTimeTxt.setText(s);
        }
        //提交类型
        List<String> workForms = workBean.getWorkForms();
        if (workForms == null || workForms.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < workForms.size(); i++) {
                String s = workForms.get(i);
                if (TextUtils.equals("9605003", s)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", s)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", s)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", s)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }
        }
        //布置老师
        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }
    }

    /**
     * 设置学生列表数据
     */
    private void setStudentListData() {
        // A fresh adapter is created on each load, with this activity as listener, so row taps
        // reach onItemClick with a position into listBeans.
        taskAdapter = new GroupWorkDetailAdapter(listBeans, getApplicationContext());
        taskAdapter.setOnItemClickListener(this);
        if (!dividerAdded) {
            workDetailGroupList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
            dividerAdded = true;
        }
        workDetailGroupList.setAdapter(taskAdapter);
    }

    /**
     * 请求作业详情数据
     */
    private void getWorkData() {
        // Both ids are sent as form body parameters of a POST request. The reply arrives through
        // the callback below.
        String url = APIUtils.getPracticeGroupWorkFinishDetail(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生分组作业已完成详情------" + result);
                // The reply is parsed into the wrapper bean, and a success is recognised only when
                // its code field equals the text "200".
                GroupWorkFinishDetailJBeans jBeans = JsonUtils.jsonToJavaBean(result, GroupWorkFinishDetailJBeans.class);
                if (TextUtils.equals("200", jBeans.code)) {
                    //数据正常
                    listBeans = jBeans.getData().getWorkSubmitList();
                    setBlackBoardData(jBeans.getData());
                    setStudentListData();
                } else {
                    // For a non-"200" code the server's own message is shown in a red alert, and
                    // the page keeps whatever an earlier load displayed.
                    AlerterUtils.showAlerter(StuGroupWorkFinishDetailActivity.this, jBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure shows the same generic red alert. Cancel and finish are left
                // empty.
                AlerterUtils.showAlerter(StuGroupWorkFinishDetailActivity.this, "服务器错误", "", R.color.red);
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
            case R.id.work_detail_voice_img:
                //播放语音
                PlayMp3Utils utils = PlayMp3Utils.getInstance().init(this, v);
                // The tag is joined to an empty string to turn it into the URL text that the
                // player expects.
                utils.playMP3("" + v.getTag());
                break;
            case R.id.work_detail_video_img:
                String url = "" + v.getTag();
                Uri uri = Uri.parse(url);
                // An implicit view intent with a video type lets the system pick an installed
                // player for the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + v.getTag());
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked view's id tells the two sources apart: an image cell from the photo adapter
        // or a row from the submission adapter.
        switch (view.getId()) {
            case R.id.work_detail_item_img:
                Intent intent1 = new Intent();
                // The whole list goes to the browser along with the tapped URL, so the browser
                // opens on that image. For example, tapping the third image sends all URLs plus
                // the one at index 2.
                intent1.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent1.putExtra("curImageUrl", stringsImgList.get(position));
                intent1.setClass(this, PhotoBrowserActivity.class);
                startActivity(intent1);
                break;
            case R.id.item_layout:
                GroupWorkFinishDetailListBean bean = listBeans.get(position);
                // A missing submit time means the member has not submitted, so only an alert is
                // shown.
                if (TextUtils.isEmpty(bean.getSubmitTime())) {
                    AlerterUtils.showAlerter(StuGroupWorkFinishDetailActivity.this, "作业未完成", "", R.color.red);
                } else {
                    //是自己
                    if (bean.getIsMine()==1) {
                        Intent intent = new Intent(this, StuGroupWorkTaskFinishDetailActivity.class);
                        intent.putExtra("workId", workId);
                        intent.putExtra("submitId", bean.getSubmitId());
                        startActivity(intent);
                    } else {
                        //1为被举报
                        if (TextUtils.equals("1", bean.getIsInformed() + "")) {
                            AlerterUtils.showAlerter(StuGroupWorkFinishDetailActivity.this, "作业被举报", "", R.color.red);
                        } else {
                            Intent intent = new Intent(this, StuGroupWorkOtherDetailActivity.class);
                            intent.putExtra("submitId", bean.getSubmitId());
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }
}
