/*
 * Shows one group work to a teacher: a notice board with the work's name, description, audio,
 * images, video, submit forms, deadline and teacher, plus a list of its tasks. onCreate injects
 * the views with xUtils, reads the workId extra, wires click listeners and posts one detail
 * request. On a "200" response the same GroupWorkBean fills both the board and the task list. Taps
 * on the ranking label, video thumbnail and audio icon go to onClick, while task rows and images
 * report to onItemClick with a position into workTaskBeans or stringsImgList. The video thumbnail
 * is pulled on a background thread and applied on the UI thread.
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
import com.briverix.reading.activity.practice.tea.check.adapter.GroupWorkDetailTaskListAdapter;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.GroupWorkBean;
import com.briverix.reading.activity.practice.tea.check.bean.GroupWorkTaskBean;
import com.briverix.reading.activity.practice.tea.check.bean.WorkByGroupJBeans;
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
 * 查看分组作业
 */
@ContentView(R.layout.activity_check_group_work)
public class CheckGroupWorkActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    @ViewInject(R.id.group_work_task_recycler)
    private RecyclerView groupWorkTaskRecycler;
    @ViewInject(R.id.group_work_ranking_txt)
    private TextView groupWorkRankingTxt;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;

    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;

    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;

    /*布告栏作业提交类型图标*/
    @ViewInject(R.id.work_detail_imgtype_img) private ImageView imgtypeImg;
    /**
     * setBlackBoardData makes these icons and imgtypeImg VISIBLE, one for each matching
     * submit-form code, and never hides them, so their starting visibility comes from the layout.
     */
    @ViewInject(R.id.work_detail_texttype_img) private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_videotype_img) private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img) private ImageView voicetypeImg;


    /**
     * Sent with the detail request and passed on to the ranking and task screens.
     */
    private String workId;  //作业ID
    private GroupWorkDetailTaskListAdapter detailTaskListAdapter;   //作业任务列表适配器
    /**
     * Created only when the work has images, so it stays null otherwise.
     */
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Kept so onItemClick can map an image position to its URL and hand the whole set to the photo
     * browser.
     */
    private List<String> stringsImgList;
    /**
     * onItemClick indexes this list by the tapped row's position, so it must match the adapter's
     * data.
     */
    private List<GroupWorkTaskBean> workTaskBeans;  //作业任务列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because it sets the @ContentView layout and fills the fields that
        // initView and the callbacks use.
        x.view().inject(this);
        // Read before getData, which sends it as the request's workId.
        workId = getIntent().getStringExtra("workId");
        initView();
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

        groupWorkRankingTxt.setOnClickListener(this);
        // The video and audio views get their URLs as tags later, in setBlackBoardData, and
        // onClick reads them from there.
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);

    }


    /**
     * Each optional part follows one rule: an empty value hides its label and content with
     * INVISIBLE, which keeps their space in the layout, and a present value fills the content
     * view.
     */
    private void setBlackBoardData(final GroupWorkBean workBean) {
        //设置布告栏目数据
        workDetailWorkNameTxt.setText(workBean.getWorkName());
        if(TextUtils.isEmpty( workBean.getWorkDescrip())){
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        }else{
            descContentDdit.setText(workBean.getWorkDescrip());
        }
        if(TextUtils.isEmpty(workBean.getWorkAudio())){
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        }else{
            // Storing the audio URL as the tag lets onClick play it without keeping the bean.
            voiceImg.setTag(workBean.getWorkAudio());
        }
        List<String> strings = workBean.getWorkSubmitForm();
        // With no forms the submit-type label is hidden; otherwise each matching code turns on one
        // icon and other codes are skipped, so ["9605003","9605002"] shows imgtypeImg and
        // voicetypeImg.
        if(strings==null || strings.size()==0){
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        }else{
            for(String s : strings){
                if(TextUtils.equals("9605003",s)){
                    imgtypeImg.setVisibility(View.VISIBLE);
                }else if(TextUtils.equals("9605004",s)){
                    texttypeImg.setVisibility(View.VISIBLE);
                }else if(TextUtils.equals("9605001",s)){
                    videotypeImg.setVisibility(View.VISIBLE);
                }else if(TextUtils.equals("9605002",s)){
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }
        }
        //图片
        stringsImgList = workBean.getWorkImages();
        if(stringsImgList == null || stringsImgList.size() ==0){
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }else{
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            // Image taps come back to this activity's onItemClick with the image's position.
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }


        if(TextUtils.isEmpty(workBean.getWorkVideo())){
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        }else{

            // setDataSource on a video URL reads the remote file, so it runs off the main thread;
            // getFrameAtTime() with no argument returns a representative frame, or null.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        String videoURL = workBean.getWorkVideo();
                        retriever.setDataSource(videoURL, new HashMap<String, String>());
                        final Bitmap bitmap = retriever.getFrameAtTime();
                        if(bitmap!=null) {
                           // Views may only be changed on the UI thread, so the frame is applied
                           // through runOnUiThread.
                           CheckGroupWorkActivity.this.runOnUiThread(new Runnable() {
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
                        // In finally so the native retriever is freed even when setDataSource
                        // throws; any RuntimeException is caught.
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

            // The tag is set at once, not after the frame arrives, so tapping the thumbnail opens
            // the video even while extraction is still running.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }
        if(TextUtils.isEmpty(workBean.getEndTime())){
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        }else{
            // Set VISIBLE explicitly so the label shows whenever there is a deadline.
            workDetailEndTime.setVisibility(View.VISIBLE);
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(),null));
        }

        if(TextUtils.isEmpty(workBean.getTeacherName())){
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        }else{
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }

    }

    /**
     * Adds a divider on each call; getData runs once from onCreate, so one divider is attached.
     */
    private void setStudentListData(GroupWorkBean workBean) {
        workTaskBeans = workBean.getTaskList();
        detailTaskListAdapter = new GroupWorkDetailTaskListAdapter(workTaskBeans, getApplicationContext());
        detailTaskListAdapter.setOnItemClickListener(this);
        groupWorkTaskRecycler.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        groupWorkTaskRecycler.setAdapter(detailTaskListAdapter);
    }

    /**
     * 获取作业详情
     */
    private void getData() {
        String url = APIUtils.getPracticeGroupWorkDetailTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("分组作业------" + result);
                WorkByGroupJBeans workDetailBeans = JsonUtils.jsonToJavaBean(result, WorkByGroupJBeans.class);
                // The board and the task list both read from the same data object, and only on
                // code "200".
                if(TextUtils.equals("200",workDetailBeans.code)) {
                    setBlackBoardData(workDetailBeans.getData());
                    setStudentListData(workDetailBeans.getData());
                }else{
                   AlerterUtils.showAlerter(CheckGroupWorkActivity.this,workDetailBeans.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures show a generic server-error alert and leave the screen
                // empty.
                AlerterUtils.showAlerter(CheckGroupWorkActivity.this,"服务器错误","",R.color.red);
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
        switch (v.getId()){
            case R.id.group_work_ranking_txt:   //分组排名
                Intent intent = new Intent(this,GroupRankingActivity.class);
                // The ranking screen receives the same workId to load this work's group ranking.
                intent.putExtra("workId",workId);
                startActivity(intent);
                break;
            case R.id.work_detail_video_img:
                String vidioUrl = "" + v.getTag();
                Uri uri = Uri.parse(vidioUrl);
                //调用系统自带的播放器
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(uri, "video/*");
                startActivity(newIntent);
                System.out.println("播放视频路径---"+v.getTag());
                break;
            case R.id.work_detail_voice_img:
                String voiceDownloadURL = "" + v.getTag();
                // The shared PlayMp3Utils instance is initialized with this activity and the
                // tapped icon before it plays the tagged audio URL.
                PlayMp3Utils.getInstance().init(this,v).playMP3(voiceDownloadURL);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long l) {
        // Both adapters report to this one method, so the tapped view's id tells a task row from
        // an image.
        switch (view.getId()){
            case R.id.item_layout:  //列表item
                GroupWorkTaskBean groupWorkTaskBean = workTaskBeans.get(position);
                Intent intent = new Intent(this,CheckGroupWorkTaskActivity.class);
                // The task screen gets taskId for the tapped row and workId for its parent work.
                intent.putExtra("taskId",groupWorkTaskBean.getTaskId());
                intent.putExtra("workId",workId);
                startActivity(intent);
                break;
            case R.id.work_detail_item_img:
                Intent imgIntent = new Intent();
                // The browser gets every URL plus the tapped one; tapping position 1 of [a, b, c]
                // opens it showing b with all three available.
                imgIntent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                imgIntent.putExtra("curImageUrl", stringsImgList.get(position));
                imgIntent.setClass(CheckGroupWorkActivity.this, PhotoBrowserActivity.class);
                startActivity(imgIntent);
                break;
        }


    }
}
