/*
 * Shows one task of a group assignment to a teacher and lists each group's submission for it.
 * onCreate binds the annotated views, reads the workId and taskId extras, wires the toolbar and
 * media clicks, then posts both ids to the server. A response with code "200" fills the task
 * header and then the group list from the same data object; any other code, or a request error,
 * shows a red alert. The video and audio icons open the URL stored in their own view tag. Item
 * clicks from the two adapters either open a group's submission or the photo browser.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.GroupWorkTaskAdapter;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.GroupTaskBean;
import com.briverix.reading.activity.practice.tea.check.bean.GroupsBean;
import com.briverix.reading.activity.practice.tea.check.bean.WorkByGroupTaskJBeans;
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

@ContentView(R.layout.activity_check_group_work_task)
public class CheckGroupWorkTaskActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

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
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_group_list)
    private RecyclerView workDetailGroupList;


    /**
     * Read once from the launching intent and sent as body parameters of the detail request;
     * getStringExtra gives null when an extra is absent.
     */
    private String workId;
    private String taskId;
    private GroupWorkTaskAdapter taskAdapter;
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Task image URLs, kept so onItemClick can index the same list the image adapter shows; it is
     * left unset when the response has no images, and then no image adapter is attached.
     */
    private List<String> stringsImgList;
    /**
     * Group submission rows shared with taskAdapter, so a click position in onItemClick maps
     * straight to the bean on that row.
     */
    private List<GroupsBean> groupsBeans;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it sets the layout and binds the fields that initView and the response
        // handlers use.
        x.view().inject(this);
        workId = getIntent().getStringExtra("workId");
        taskId = getIntent().getStringExtra("taskId");
        initView();
        // Runs after initView so the click listeners are already in place when data arrives.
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

        // Both clicks go to this activity's onClick, which tells them apart by view id and reads
        // the media URL from the view's tag; setBlackBoardData sets those tags once the response
        // arrives.
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);

    }

    /**
     * Fills the task header from the response. Each optional part that the bean leaves empty is
     * hidden together with its label. INVISIBLE, unlike GONE, keeps the hidden views' space in the
     * layout.
     */
    private void setBlackBoardData(final GroupTaskBean workBean) {
        workDetailWorkNameTxt.setText(workBean.getTaskName());
        if (TextUtils.isEmpty(workBean.getTaskDescrip())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);

        } else {
            descContentDdit.setText(workBean.getTaskDescrip());
        }
        if (TextUtils.isEmpty(workBean.getTaskAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            // The audio URL is kept in the tag so onClick can hand it to the player without a
            // separate field.
            voiceImg.setTag(workBean.getTaskAudio());
        }
        List<String> taskSubmitType = workBean.getTaskSubmitForm();
        // Each submit-form code in the list switches on the one matching icon. A code not listed
        // here is ignored, and a repeated code just sets the same icon again. This method only
        // ever shows these icons and never hides them.
        if (taskSubmitType == null || taskSubmitType.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);


        } else {
            for (String stypes : taskSubmitType) {
                if (TextUtils.equals("9605003", stypes)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", stypes)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", stypes)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", stypes)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }

            }

        }
        // Stored in the field because the work_detail_item_img case of onItemClick builds the
        // photo browser extras from this same list.
        stringsImgList = workBean.getTaskImages();
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            // Image clicks are routed to onItemClick, which indexes stringsImgList by the reported
            // position.
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        if (TextUtils.isEmpty(workBean.getTaskVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // A frame is pulled on a worker thread because setDataSource with a URL and header map
            // reads the remote video, which must not block the UI thread. The bitmap is posted
            // back through runOnUiThread because views may only be changed on that thread.
            new Thread(new Runnable() {
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // 根据文件路径获取缩略图
                        retriever.setDataSource(workBean.getTaskVideo(), new HashMap<String, String>());

                        // Retrieve media data 使用MediaMetadataRetriever这个类提取多媒体数据
                        final Bitmap bitmap = retriever.getFrameAtTime();
                        // Display the video frame if it exists
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(bd);
                                }
                            });

                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs on success and on failure, so the retriever is freed either way;
                        // the inner catch exists because release is declared to throw IOException.
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // Set right away rather than after the thumbnail, so the video can be opened even
            // while the frame is loading or if extracting it fails.
            workDetailVideoImg.setTag(workBean.getTaskVideo());
        }
        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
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
     * Binds the group submissions to the list. This is called from a single successful response,
     * and getData runs only from onCreate, so the divider decoration is added once.
     */
    private void setStudentListData(GroupTaskBean workBean) {

        groupsBeans = workBean.getTaskSubmitList();
        taskAdapter = new GroupWorkTaskAdapter(groupsBeans, getApplicationContext());
        taskAdapter.setOnItemClickListener(this);
        workDetailGroupList.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                DividerItemDecoration.VERTICAL));
        workDetailGroupList.setAdapter(taskAdapter);
    }

    /**
     * Posts workId and taskId to the teacher's group-task detail endpoint and parses the reply
     * into WorkByGroupTaskJBeans.
     */
    private void getData() {
        String url = APIUtils.getPracticeGroupWorkTaskDetailTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        params.addBodyParameter("taskId", taskId);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("分组作业任务------" + result);
                WorkByGroupTaskJBeans jsonBeans = JsonUtils.jsonToJavaBean(result, WorkByGroupTaskJBeans.class);
                // Only code "200" counts as success. In that case the same data object fills both
                // the header and the group list; any other code shows the server's msg in a red
                // alert.
                if (TextUtils.equals("200", jsonBeans.code)) {

                    setBlackBoardData(jsonBeans.getData());
                    setStudentListData(jsonBeans.getData());
                } else {
                    AlerterUtils.showAlerter(CheckGroupWorkTaskActivity.this, jsonBeans.msg, "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request ends in a generic red alert; nothing is retried and the screen
                // stays unfilled.
                AlerterUtils.showAlerter(CheckGroupWorkTaskActivity.this, "服务器错误", "", R.color.red);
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
                // The tapped icon view is passed to the player helper together with the URL taken
                // from its tag.
                PlayMp3Utils.getInstance().init(this, v).playMP3(v.getTag() + "");
                break;
        }
    }

    /**
     * Both adapters report here, so the clicked view's id picks the source list: item_layout rows
     * index groupsBeans, and work_detail_item_img items index stringsImgList.
     */
    @Override
    public void onItemClick(View v, int position, long id) {
        GroupsBean bean;
        switch (v.getId()) {
            case R.id.item_layout:
                bean = groupsBeans.get(position);
                // An empty submit time marks a group that has not handed in, so there is nothing
                // to open and an alert is shown instead.
                if(TextUtils.isEmpty(bean.getSubmitTime())){
                    AlerterUtils.showAlerter(this,"作业未完成","",R.color.red);
                }else{
                    Intent intent1 = new Intent(this, GroupWorkTaskDetailActivity.class);
                    intent1.putExtra("submitId", bean.getSubmitId());
                    intent1.putExtra("groupName",bean.getGroupName());
                    startActivity(intent1);
                }
                break;
            case R.id.work_detail_item_img:

                Intent intent = new Intent();
                // Both the full URL array and the tapped URL are sent so the browser can page
                // through every image, starting at the tapped one. For example, tapping position 1
                // of [a, b, c] sends all three with b as the current image.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
        }

    }
}
