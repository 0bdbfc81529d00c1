/*
 * Shows one student group task and lets the student answer it with text, images, a video and a
 * recorded audio. onCreate reads workId, taskId and submitId from the intent, wires the views and
 * pickers, then getWorkData posts for the task detail. setData fills the screen and replaces
 * submitId and groupId with the server's values. Picker results arrive in onActivityResult and the
 * recording in recordCallback, filling selectImgList, selectVideoList and audioPath. The submit
 * button runs checkWorkParameter, which calls submitWork to upload everything as one multipart
 * post; on success the activity returns result 102 and finishes.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishGroupWorkTaskBean;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishGroupWorkTaskDetailJBeans;
import com.briverix.reading.activity.practice.tea.check.GroupRankingActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.adapter.GridImageAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.Mp3RecordCallback;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.FullyGridLayoutManager;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.ImageAndVideoChoiceUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;
import com.briverix.reading.util.RecordMP3Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学生分组作业
 */
@ContentView(R.layout.activity_stu_group_work_no_task)
public class StuGroupWorkNoTaskActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, Mp3RecordCallback {
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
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
    @ViewInject(R.id.work_detail_group_member)
    private TextView workDetailGroupMember;

    @ViewInject(R.id.work_detail_group_members_txt)
    private TextView groupMembersTxt;

    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;

    @ViewInject(R.id.work_content)
    private TextView workContent;
    @ViewInject(R.id.work_content_edit)
    private EditText workContentEdit;
    @ViewInject(R.id.work_attachment)
    private TextView workAttachment;
    @ViewInject(R.id.work_add_img)
    private TextView workAddImg;
    @ViewInject(R.id.work_record_txt)
    private TextView workRecordTxt;
    @ViewInject(R.id.work_add_video_txt)
    private TextView workAddVideoTxt;
    @ViewInject(R.id.work_submit_txt)
    private TextView workSubmitTxt;
    @ViewInject(R.id.audio_layout)
    private ConstraintLayout audioLayout;
    @ViewInject(R.id.audio_time_txt)
    private TextView audioTimeTxt;
    @ViewInject(R.id.audio_delete_img)
    private ImageView audioDeleteImg;
    /**
     * Sent with the detail request and passed on to the ranking and other-group screens; it stays
     * as read from the intent.
     */
    private String workId;
    /**
     * Created only when the task has images; it lists stringsImgList and reports tile clicks to
     * onItemClick on this activity.
     */
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Task image URLs from the server; null or empty hides the photo section, and onItemClick
     * indexes into it with the adapter position.
     */
    private List<String> stringsImgList;
    private RecyclerView makeWorkImgRecycler;
    private GridImageAdapter gridAdapter;  //    选择的图片
    private RecyclerView makeWorkVideoRecycler;
    private GridImageAdapter gridVideoAdapter;//选择的视频

    /**
     * Picked images. The same list object is handed to the grid adapter and to the picker as the
     * current selection. onActivityResult replaces it with the picker's result, so code must read
     * the field at use time rather than keep a reference.
     */
    private List<LocalMedia> selectImgList = new ArrayList<>();
    private List<LocalMedia> selectVideoList = new ArrayList<>();//视频集合
    /**
     * Path of the latest recording, or null when there is none; set by recordCallback and cleared
     * by the delete icon. checkWorkParameter and submitWork both treat empty as no audio.
     */
    private String audioPath;
    /**
     * Starts as the intent extra so it has a value before the detail loads; setData then
     * overwrites it with the server value used for submitting and for the other-group screen.
     */
    private String submitId;
    /**
     * Accepted submission codes from the server; setData uses them to show icons and
     * checkWorkParameter uses them to demand content. Null until the detail loads.
     */
    private List<String> workSubmitType;
    private String taskId;
    /**
     * Only set by setData, so it is null if the other-group screen is opened before the detail
     * response arrives.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and every @ViewInject field; it must run before initView
        // and the other init methods touch those fields.
        x.view().inject(this);
        workId = getIntent().getStringExtra("workId");
        taskId = getIntent().getStringExtra("taskId");
        this.submitId = getIntent().getStringExtra("submitId");
        // The request in getWorkData is asynchronous, so views and pickers are set up first and
        // setData fills them later from the callback.
        initView();
        initSelectPhoto();
        initSelectVideo();//添加选择视频功能
        getWorkData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These views all share the single onClick switch below, keyed by view id.
        findViewById(R.id.group_ranking_txt).setOnClickListener(this);
        findViewById(R.id.other_group_txt).setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
        workSubmitTxt.setOnClickListener(this);
        workAddImg.setOnClickListener(this);
        workRecordTxt.setOnClickListener(this);
        workAddVideoTxt.setOnClickListener(this);
        audioDeleteImg.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
    }

    /**
     * Fills the task section from the server bean. Each optional part with empty data is made
     * INVISIBLE, which keeps its space, instead of being filled. The media views carry their URL
     * in the view tag so onClick can read it back.
     */
    private void setData(final UnfinishGroupWorkTaskBean workBean) {
        submitId = workBean.getSubmitId();
        groupId = workBean.getGroupId();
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
            // The audio URL travels in the tag; the voice click passes it to the MP3 player.
            voiceImg.setTag(workBean.getTaskAudio());
        }

        stringsImgList = workBean.getTaskImages();

        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            // Clicks on the tiles come back through onItemClick, which reads the same
            // stringsImgList.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }

        if (TextUtils.isEmpty(workBean.getTaskVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // The first frame is read off the main thread because the retriever is given a URL,
            // which may need network access. The bitmap is applied back on the UI thread. The
            // retriever is released in finally whether or not reading succeeds, and any
            // RuntimeException is caught.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(workBean.getTaskVideo(), new HashMap<String, String>());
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
            // The tag is set right away, so the play click works even before the thumbnail thread
            // finishes.
            workDetailVideoImg.setTag(workBean.getTaskVideo());
        }

        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            // Only the date part is shown, formatted as year-month-day.
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(), "yyyy-MM-dd"));
        }

        workSubmitType = workBean.getTaskSubmitForm();

        // When the list is empty the four type icons are not touched and keep the visibility set
        // by the layout.
        if (workSubmitType == null || workSubmitType.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each known code turns on exactly one icon because of the continue statements;
            // unknown codes are skipped, and a duplicate just sets VISIBLE again.
            for (String submitType : workSubmitType) {
                if (TextUtils.equals("9605003", submitType)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                    continue;
                }

                if (TextUtils.equals("9605004", submitType)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                    continue;
                }

                if (TextUtils.equals("9605001", submitType)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                    continue;
                }

                if (TextUtils.equals("9605002", submitType)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                    continue;
                }
            }

        }

        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }

        List<String> groupStuNames = workBean.getGroupStuNames();

        // Names are joined with commas, so [A, B, C] gives "A,B,C". A null list leaves the text as
        // laid out, and an empty list gives an empty string.
        if (groupStuNames != null) {
            groupMembersTxt.setText(StringUtils.join(groupStuNames.toArray(), ","));
        }


    }

    /**
     * Posts workId, taskId, the current millisecond time and the person id. On code "200" the data
     * goes to setData; otherwise the server message is shown. A network failure shows a fixed
     * server-error alert and the screen stays unfilled.
     */
    private void getWorkData() {

        String practiceGroupWorkTaskDetailStu = APIUtils.getPracticeGroupWorkTaskDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(practiceGroupWorkTaskDetailStu);
        params.addBodyParameter("workId", workId);
        params.addBodyParameter("taskId", taskId);
        params.addBodyParameter("shaxin", System.currentTimeMillis() + "");
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生未完成分组无任务作业详情------" + result);
                UnfinishGroupWorkTaskDetailJBeans detailJBeans = JsonUtils.jsonToJavaBean(result, UnfinishGroupWorkTaskDetailJBeans.class);
                if (TextUtils.equals("200", detailJBeans.code)) {
                    setData(detailJBeans.getData());
                } else {
                    AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, detailJBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "服务器错误", "", R.color.red);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, builds one multipart post and
     * uploads it. The dialog is closed in onFinished instead of in each outcome callback.
     */
    private void submitWork() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交作业");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String practiceSubmitPersonWorkStu = APIUtils.getPracticeSubmitPersonWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(practiceSubmitPersonWorkStu);
        params.setMultipart(true);//支持多文件上传
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // Appending "" turns the Editable into a String, so an empty box sends an empty string.
        params.addBodyParameter("workContent", workContentEdit.getText() + "");

        // Every file goes under the same part name, file. A matching name field (workVideo,
        // workImages or workAudio) marks its kind, so two images add two workImages fields and two
        // file parts.
        for (LocalMedia localMedia : selectVideoList) {
            File file = new File(localMedia.getPath());
            params.addBodyParameter("workVideo", file.getName());
            params.addBodyParameter("file", file);
        }

        for (LocalMedia localMedia : selectImgList) {
            // Images use the compressed path, which matches setCompress(true) in the add-image
            // click; videos above use the original path.
            File file = new File(localMedia.getCompressPath());
            params.addBodyParameter("workImages", file.getName());
            params.addBodyParameter("file", file);
        }

        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            params.addBodyParameter("workAudio", file.getName());
            params.addBodyParameter("file", file);
        }

        x.http().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("学生分组提交作业------" + result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", commonBean.code)) {

                    SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());


                    // The stored practice count drops by one and never goes below zero: 3 becomes
                    // 2, and 0 stays 0.
                    int practiceNum = sp.getInt(getResources().getString(R.string.shared_key_practiceNum), 0);
                    if (practiceNum > 0) {
                        sp.edit().putInt(getResources().getString(R.string.shared_key_practiceNum), --practiceNum).commit();
                    }


                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // The result code is set before finish so the calling screen receives 102.
                    setResult(102);
                    StuGroupWorkNoTaskActivity.this.finish();
                } else {
                    AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, commonBean.msg, "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "服务器异常", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows upload progress as an integer percent: current 512 of total 2048 gives
                // 25%.
                progressDialog.setMessage("正在提交作业" + current * 100 / total+"%");
            }
        });
    }

    /**
     * Walks the accepted codes in order, stops at the first one whose content is present, and then
     * submits. Each missing kind adds a label, and the alert fires when the walk reaches the last
     * code with that content still missing. Example: with codes [9605003, 9605004], no images and
     * empty text, the image label is added at index 0, the text label at index 1, then both are
     * alerted and the method returns. If any image is chosen, the loop breaks at index 0 and the
     * work is submitted. A null list skips the loop and submits directly.
     */
    private void checkWorkParameter() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; workSubmitType != null && i < workSubmitType.size(); i++) {

            String submitType = workSubmitType.get(i);

            if (TextUtils.equals("9605003", submitType)) {
                System.out.println("selectImgList--------size--" + selectImgList.size());
                if (selectImgList.size() == 0) {
                    stringBuilder.append("图片,");
                    if (i == workSubmitType.size() - 1) {
                        AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "提交形式:" + stringBuilder + "至少填写一个", "", R.color.red);
                        return;
                    }
                } else {
                    break;
                }
            }

            if (TextUtils.equals("9605004", submitType)) {
                if (TextUtils.isEmpty(workContentEdit.getText())) {
                    stringBuilder.append("文字,");
                    if (i == workSubmitType.size() - 1) {
                        AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "提交形式:" + stringBuilder + "至少填写一个", "", R.color.red);
                        return;
                    }
                } else {
                    break;
                }
            }

            if (TextUtils.equals("9605001", submitType)) {
                if (selectVideoList.size() == 0) {
                    stringBuilder.append("视频,");
                    if (i == workSubmitType.size() - 1) {
                        AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "提交形式:" + stringBuilder + "至少填写一个", "", R.color.red);
                        return;
                    }
                } else {
                    break;
                }
            }

            if (TextUtils.equals("9605002", submitType)) {

                if (TextUtils.isEmpty(audioPath)) {
                    stringBuilder.append("音频,");
                    if (i == workSubmitType.size() - 1) {
                        AlerterUtils.showAlerter(StuGroupWorkNoTaskActivity.this, "提交形式:" + stringBuilder + "至少填写一个", "", R.color.red);
                        return;
                    }
                } else {
                    break;
                }
            }

        }

        submitWork();
    }

    /**
     * Sets up a four-column grid over selectImgList with the add icon hidden and a cap of eight;
     * adding goes through the work_add_img click instead, and tapping a tile previews it.
     */
    private void initSelectPhoto() {

        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(this, null);
        gridAdapter.setList(selectImgList);
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Reads the field at click time, so it sees the list set by onActivityResult. The
                // mime type picks the image preview for 1 or the video preview for 2; other values
                // do nothing.
                if (selectImgList.size() > 0) {
                    LocalMedia localMedia = selectImgList.get(position);
                    String pictureType = localMedia.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(StuGroupWorkNoTaskActivity.this).goToPicturePreview(position, selectImgList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(StuGroupWorkNoTaskActivity.this).goToVideoPreview(localMedia.getPath());
                            break;
                    }
                }
            }
        });

        // 请求写存储权限，获准后清理缓存
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Denial only shows a toast, and nothing else on the screen is disabled
                        // here.
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(StuGroupWorkNoTaskActivity.this);
                        } else {
                            Toast.makeText(StuGroupWorkNoTaskActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Mirrors initSelectPhoto for selectVideoList, without the permission request; the grid cap is
     * eight, but the picker opened in onClick allows one video.
     */
    private void initSelectVideo() {
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager);
        gridVideoAdapter = new GridImageAdapter(this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia localMedia = selectVideoList.get(position);
                    String pictureType = localMedia.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(StuGroupWorkNoTaskActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(StuGroupWorkNoTaskActivity.this).goToVideoPreview(localMedia.getPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.work_record_txt://点击录音
                // This activity is passed in as the Mp3RecordCallback, so a finished recording
                // arrives in recordCallback.
                RecordMP3Util recordMP3Util = new RecordMP3Util(this, workDetailDesc, this);
                recordMP3Util.showRecorDialog();
                break;

            case R.id.work_detail_video_img:
                // Hands the task video URL from the tag to any installed player through
                // ACTION_VIEW with a video type.
                Uri fileUri = Uri.parse(v.getTag() + "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_detail_voice_img:
                PlayMp3Utils.getInstance().init(this, v).playMP3(v.getTag() + "");
                break;
            case R.id.work_submit_txt:
                // Submitting always goes through the content check before any upload.
                checkWorkParameter();
                break;
            case R.id.work_add_img://添加照片
                ImageAndVideoChoiceUtils imageAndVideoChoiceUtils = ImageAndVideoChoiceUtils.create(this);
                imageAndVideoChoiceUtils.setCompress(true);
                imageAndVideoChoiceUtils.setCamera(true);
                imageAndVideoChoiceUtils.setChooseMode(true);
                // The current list is passed so the picker opens with earlier picks already
                // selected; at most eight images, with camera and compression on.
                imageAndVideoChoiceUtils.setSelectImgList(selectImgList);
                imageAndVideoChoiceUtils.goToChoosePhotoAndTake(8);
                break;
            case R.id.work_add_video_txt://选择视频
                ImageAndVideoChoiceUtils andVideoChoiceUtils = ImageAndVideoChoiceUtils.create(this);
                andVideoChoiceUtils.setCamera(true);
                andVideoChoiceUtils.setChooseMode(true);
                andVideoChoiceUtils.setSelectVideoList(selectVideoList);
                // At most one video may be chosen, with the camera allowed.
                andVideoChoiceUtils.goToChooseVideoAndCamera(1);
                break;
            case R.id.audio_delete_img:
                // Clearing the path is what drops the audio from both the check and the upload;
                // the row's tag still holds the old path, but the row is hidden.
                audioPath = null;
                audioLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.audio_layout:
                PlayMp3Utils.getInstance().init(this, v).playMP3(v.getTag() + "");
                break;

            case R.id.group_ranking_txt:
                Intent intent2 = new Intent(this, GroupRankingActivity.class);
                // The student ranking URL is passed as an extra, so the ranking screen loads from
                // the endpoint it is given.
                intent2.putExtra("url", APIUtils.getPracticeGroupRankingStu(getApplicationContext()));
                intent2.putExtra("workId", workId);
                startActivity(intent2);
                break;

            case R.id.other_group_txt:
                Intent intent3 = new Intent(this, OtherGroupListActivity.class);
                intent3.putExtra("workId", workId);
                intent3.putExtra("groupId", groupId);
                intent3.putExtra("submitId", submitId);

                startActivity(intent3);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
        if (resultCode == RESULT_OK) {

            // Request code 188 carries image picks and 189 carries video picks; both are read with
            // PictureSelector.obtainMultipleResult.
            switch (requestCode) {
                case 188://图片选择结果回调
                    // The field now points to a new list, so the adapter must be given it again
                    // before notifying, or the grid keeps showing the old list.
                    selectImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(selectImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;

                case 189://视频选择结果回调
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        int viewId = view.getId();

        if (viewId == R.id.work_detail_item_img) {
            Intent intent = new Intent();
            intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
            intent.putExtra("curImageUrl", stringsImgList.get(position));
            intent.setClass(this, PhotoBrowserActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void recordCallback(String mp3Path, String fileTimeLen) {
        System.out.println("recordCallback------mp3Path---" + mp3Path + "-------fileTimeLen----" + fileTimeLen);
        audioPath = mp3Path;
        audioLayout.setVisibility(View.VISIBLE);
        audioLayout.setTag(mp3Path);
        audioTimeTxt.setText(fileTimeLen);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "录音权限被禁止!请打开设置-权限管理-信任此应用，后再录音！！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
