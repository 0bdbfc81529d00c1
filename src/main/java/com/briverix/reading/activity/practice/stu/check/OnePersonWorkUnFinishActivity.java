/*
 * Shows a student one unfinished assignment and lets them submit an answer to it. onCreate binds
 * the injected views, reads the submit and work ids from the launching intent, sets up two media
 * grids and requests the assignment detail. The detail response fills the description, audio,
 * images, video, deadline, accepted-form icons and teacher name. The student then gathers text, up
 * to eight pictures, one video and one recording: pickers report back through onActivityResult and
 * the recorder through recordCallback, and all of them write into the fields that submitWork later
 * reads. Pressing submit runs checkWorkParameter against the accepted forms from the detail
 * response before a multipart upload, and a successful upload lowers the stored practice count and
 * closes the screen.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishClassWorkBean;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishClassWorkJBean;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能: 学生端个人未完成作业
 */
@ContentView(R.layout.activity_one_person_work_finish)
public class OnePersonWorkUnFinishActivity extends AppCompatActivity
        implements View.OnClickListener, OnItemClickListener, Mp3RecordCallback {
    @ViewInject(R.id.title_stu)
    private TextView classmateWork;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_submit_txt)
    private TextView workSubmitTxt;
    @ViewInject(R.id.work_add_img)
    private TextView workAddImg;
    @ViewInject(R.id.work_record_txt)
    private TextView workRecordTxt;
    @ViewInject(R.id.work_add_video_txt)
    private TextView workAddVideoTxt;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;

    /**
     * Filled with the assignment description in setData, or hidden together with its label when
     * the description is empty.
     */
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    /**
     * The student's text answer; its content is sent as workContent and satisfies the text form in
     * checkWorkParameter.
     */
    @ViewInject(R.id.work_content_edit)
    private EditText workContentEdit;
    /**
     * Made visible only after a recording finishes; its tag holds the local recording path that a
     * click plays back.
     */
    @ViewInject(R.id.audio_layout)
    private ConstraintLayout audioLayout;
    @ViewInject(R.id.audio_time_txt)
    private TextView audioTimeTxt;
    @ViewInject(R.id.audio_delete_img)
    private ImageView audioDeleteImg;

    /**
     * These four form icons are made visible in setData, one for each accepted form code found in
     * the detail response.
     */
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;

    /**
     * Lists the teacher's attached images; item clicks reach onItemClick on this activity.
     */
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;

    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;

    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;

    @ViewInject(R.id.work_content)
    private TextView workContent;
    @ViewInject(R.id.work_attachment)
    private TextView workAttachment;

    /**
     * Grids for the student's own picked images and videos, each with its own adapter built in
     * initSelectPhoto and initSelectVideo.
     */
    private RecyclerView makeWorkImgRecycler, makeWorkVideoRecycler;
    private GridImageAdapter gridAdapter, gridVideoAdapter;
    /**
     * Current picks. onActivityResult replaces these lists with new instances, so each adapter
     * must be handed the new list, and submitWork uploads whatever they hold at submit time.
     */
    private List<LocalMedia> selectImgList = new ArrayList<>();
    private List<LocalMedia> selectVideoList = new ArrayList<>();

    /**
     * Local path of the latest recording; null or empty means no recording is checked or sent, and
     * deleting the recording sets it back to null.
     */
    private String audioPath;
    /**
     * Assignment id from the intent, used to load the detail and to open the classmates' list;
     * submitId is the id the upload sends.
     */
    private String workId;
    private String submitId;
    /**
     * Accepted form codes from the detail response; it stays null until the detail loads, and
     * while null checkWorkParameter skips every check.
     */
    private List<String> workSubmitType;
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Teacher image URLs from the detail response, kept so onItemClick can open the photo browser
     * at the tapped one.
     */
    private List<String> stringsImgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything else: it applies the layout named in @ContentView and
        // fills every @ViewInject field, so any findViewById or field use before it would see no
        // views.
        x.view().inject(this);

        // getStringExtra returns null when the launching intent lacks the key, and that null is
        // then sent as is.
        submitId = getIntent().getStringExtra("submitId");
        workId = getIntent().getStringExtra("workId");
        //初始化视图
        initView();
        //初始化图片附件
        initSelectPhoto();
        //初始化视频附件
        initSelectVideo();
        //获取作业数据
        getWorkData();
    }

    /**
     * Wires the navigation button to close the screen and routes every other clickable view to the
     * shared onClick.
     */
    private void initView() {

        // 返回按钮
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        workSubmitTxt.setOnClickListener(this);
        workAddImg.setOnClickListener(this);
        workRecordTxt.setOnClickListener(this);
        workAddVideoTxt.setOnClickListener(this);
        classmateWork.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        audioDeleteImg.setOnClickListener(this);

    }

    /**
     * Each part of the detail either fills its view or, when empty, hides both value and label
     * with INVISIBLE, which keeps their layout space.
     */
    private void setData(final UnfinishClassWorkBean workBean) {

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
            // The audio URL is stored as the view's tag so onClick can play it without keeping the
            // bean.
            voiceImg.setTag(workBean.getWorkAudio());
        }

        // Kept in a field because onItemClick needs the URLs later; the adapter is created only
        // when there is at least one image.
        stringsImgList = workBean.getWorkImages();
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);

        } else {
            // The activity receives item taps through its OnItemClickListener implementation.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);

        }

        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // 在后台线程中取视频首帧作为封面
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Frame extraction may be slow for a remote video, so it runs on a plain
                    // background thread, and only the resulting bitmap is posted back because
                    // views may only be changed on the UI thread.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Passing a header map selects the URL overload of setDataSource, so the
                        // video string is read as a network address.
                        retriever.setDataSource(workBean.getWorkVideo(), new HashMap());
                        // With no time argument the retriever chooses a frame itself; it may
                        // return null, and then the cover stays unchanged.
                        final Bitmap bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(bitmapDrawable);
                                }
                            });
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        // The retriever is released in finally whether or not a frame was read.
                        // Runtime failures from the retriever are caught here.
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // The tag is set at once, before the thread finishes, so tapping the cover can start
            // playback even while no frame has been drawn.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }

        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            // A null pattern is passed, leaving the output format to CommonUtil.strToFormatDate.
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(), null));
        }

        workSubmitType = workBean.getWorkSubmitForm();
        if (workSubmitType == null || workSubmitType.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each code makes one icon visible; unknown codes are ignored and repeats set the same
            // icon again. For example codes 9605003 and 9605002 show only the image and voice
            // icons.
            for (String str : workSubmitType) {
                if (TextUtils.equals("9605003", str)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", str)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", str)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", str)) {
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
     * 功能: 获取作业数据
     */
    private void getWorkData() {
        // Posts workId to the detail URL; only a response code of "200" reaches setData, any other
        // code shows the server's msg, and a transport failure shows a generic server error.
        final String requestUrl = APIUtils.getPracticeUnfinishWorkDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(requestUrl);
        params.addBodyParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生未完成作业详情------" + result);
                UnfinishClassWorkJBean jBean = JsonUtils.jsonToJavaBean(result, UnfinishClassWorkJBean.class);
                // The code is compared as a string, so a response with no code goes to the alert
                // instead of setData.
                if (TextUtils.equals("200", jBean.code)) {
                    UnfinishClassWorkBean resdata = jBean.getData();
                    setData(resdata);
                } else {
                    AlerterUtils.showAlerter(OnePersonWorkUnFinishActivity.this,
                            jBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(OnePersonWorkUnFinishActivity.this,
                        "服务器错误", "", R.color.red);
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
     * 功能: 提交个人未完成作业
     */
    private void submitWork() {
        // Outside touches cannot dismiss the dialog; it is dismissed in onFinished, which the
        // library calls once the request ends.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交作业");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String requestUrl = APIUtils.getPracticeSubmitPersonWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(requestUrl);
        // Several media files may be uploaded in one request, so the read timeout is raised to
        // sixty seconds and the body is sent as multipart.
        params.setReadTimeout(60 * 1000);
        params.setMultipart(true);
        params.addBodyParameter("submitId", submitId); // 提交ID
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext())); // 人员ID

        // Concatenating with an empty string turns the editable text into a plain String, which is
        // empty when nothing was typed.
        params.addBodyParameter("workContent", workContentEdit.getText() + ""); // 作业内容

        // 视频
        for (LocalMedia media : selectVideoList) {
            // Every file goes under the same field name file, while its bare name goes under a
            // field for its kind. For example one video and two images add one workVideo, two
            // workImages and three file parts.
            File video = new File(media.getPath());
            params.addBodyParameter("workVideo", video.getName()); // 作业视频
            params.addBodyParameter("file", video);
        }

        // 图片
        for (LocalMedia localMedia : selectImgList) {
            // Images are sent from their compressed copy, since the image picker is opened with
            // compression on; videos are sent from their original path.
            File file = new File(localMedia.getCompressPath());
            params.addBodyParameter("workImages", file.getName()); // 作业图片
            params.addBodyParameter("file", file);
        }
        // 录音
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            params.addBodyParameter("workAudio", file.getName()); // 作业录音
            params.addBodyParameter("file", file);
        }

        // ProgressCallback is used so that onLoading can report upload progress in the dialog.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生提交作业------" + result);
                CommonBean jBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", jBean.code)) {

                    // 减一操作练习数-1
                    SharedPreferences preferences = CommonUtil.getSharedPreferences(OnePersonWorkUnFinishActivity.this.getApplicationContext());
                    // The stored practice count drops by one after a successful submit and never
                    // goes below zero: a stored 3 becomes 2, a stored 0 stays 0.
                    int workNum = preferences.getInt(getResources().getString(R.string.shared_key_practiceNum), 0);
                    if (workNum > 0) {
                        workNum -= 1;
                        // commit writes synchronously, so the new count is stored before finish
                        // closes the screen.
                        preferences.edit().putInt(getResources().getString(R.string.shared_key_practiceNum), workNum).commit();
                    }


                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    AlerterUtils.showAlerter(OnePersonWorkUnFinishActivity.this,
                            jBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                AlerterUtils.showAlerter(OnePersonWorkUnFinishActivity.this,
                        "服务器异常", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent sent is computed from the byte counts in long arithmetic; for example
                // 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25, shown as
                // 正在提交作业25%.
                dialog.setMessage("正在提交作业" + current * 100 / total + "%");
            }
        });
    }

    /**
     * 功能: 参数验证
     */
    private void checkWorkParameter() {
        // Walks the accepted forms in order. The first form the student has filled ends the loop
        // and the work is submitted. Each empty form adds its name to builder, and an alert
        // appears only when the form at the last index is empty, listing every empty form seen so
        // far.
        StringBuilder builder = new StringBuilder();
        // Example with forms [9605003, 9605004]: no images but some text appends 图片, at i=0, then
        // breaks at i=1 and submits; no images and no text appends 图片, then 文字, and at the last
        // index shows 提交形式:图片,文字,至少填写一个 and returns without submitting.
        for (int i = 0; workSubmitType != null && i < workSubmitType.size(); i++) {
            String s = workSubmitType.get(i);
            if (TextUtils.equals("9605003", s)) { // 图片
                System.out.println("selectImgList--------size--"+selectImgList.size());
                if (selectImgList.size() != 0) {
                    break;
                } else {
                    StringBuilder append = builder.append("图片,");
                    if (i == (workSubmitType.size() - 1)) {
                        AlerterUtils.showAlerter(this,
                                "提交形式:" + append + "至少填写一个", "", R.color.red);
                        return;
                    }
                }
            }
            if (TextUtils.equals("9605004", s)) { // 文字
                if (!TextUtils.isEmpty(workContentEdit.getText())) {
                    break;
                } else {
                    StringBuilder append = builder.append("文字,");
                    if (i == (workSubmitType.size() - 1)) {
                        AlerterUtils.showAlerter(this,
                                "提交形式:" + append + "至少填写一个", "", R.color.red);
                        return;
                    }
                }
            }
            if (TextUtils.equals("9605001", s)) { // 视频
                if (selectVideoList.size() != 0) {
                    break;
                } else {
                    StringBuilder append = builder.append("视频,");
                    if (i == (workSubmitType.size() - 1)) {
                        AlerterUtils.showAlerter(this,
                                "提交形式:" + append + "至少填写一个", "", R.color.red);
                        return;
                    }
                }
            }
            if (TextUtils.equals("9605002", s)) { // 音频
                if (!TextUtils.isEmpty(audioPath)) {
                    break;
                } else {
                    StringBuilder append = builder.append("音频,");
                    if (i == (workSubmitType.size() - 1)) {
                        AlerterUtils.showAlerter(this,
                                "提交形式:" + append + "至少填写一个", "", R.color.red);
                        return;
                    }
                }
            }
        }
        // Reached after a break, after the loop ends without an alert, or at once when
        // workSubmitType is null.
        submitWork();
    }

    /**
     * 功能: 初始化图片视图
     */
    private void initSelectPhoto() {
        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);
        // Four columns in a vertical grid; the video grid uses the same layout.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(OnePersonWorkUnFinishActivity.this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);

        // The grid's add tile is hidden and its limit set to eight; pictures are added through the
        // separate work_add_img button instead.
        gridAdapter = new GridImageAdapter(OnePersonWorkUnFinishActivity.this, null);
        gridAdapter.setList(selectImgList);
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Taps are ignored while the list is empty; otherwise the item's media type
                // chooses between the picture preview, which gets the whole list and the position,
                // and the video preview, which gets only that item's path.
                if (selectImgList.size() > 0) {
                    LocalMedia media = selectImgList.get(position);
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this).goToPicturePreview(position, selectImgList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this).goToVideoPreview(media.getPath());
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // 权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        // Asks for storage write permission; when granted, the picker library's cache directory is
        // cleared, and when refused a toast shows the picture_jurisdiction message.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(OnePersonWorkUnFinishActivity.this);
                        } else {
                            Toast.makeText(OnePersonWorkUnFinishActivity.this,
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
     * 功能: 初始化视频视图
     */
    private void initSelectVideo() {
        // Same setup as initSelectPhoto, but for the video picks and without the permission
        // request.
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);
        FullyGridLayoutManager manager2 = new FullyGridLayoutManager(OnePersonWorkUnFinishActivity.this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager2);

        gridVideoAdapter = new GridImageAdapter(OnePersonWorkUnFinishActivity.this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this).goToVideoPreview(media.getPath());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Single handler for every view registered in initView, dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_submit_txt:
                // 提交作业
                checkWorkParameter();
                break;

            case R.id.work_add_img:
                // 选择图片
                ImageAndVideoChoiceUtils choiceUtils = ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this);
                choiceUtils.setCompress(true);
                choiceUtils.setCamera(true);
                choiceUtils.setChooseMode(true);
                choiceUtils.setSelectImgList(selectImgList);
                choiceUtils.goToChoosePhotoAndTake(8);
                break;

            case R.id.work_add_video_txt:
                // 选择视频
                ImageAndVideoChoiceUtils utils = ImageAndVideoChoiceUtils.create(OnePersonWorkUnFinishActivity.this);
                utils.setCamera(true);
                utils.setChooseMode(true);
                utils.setSelectVideoList(selectVideoList);

                // At most one video can be picked or recorded; the result is read in the video
                // branch of onActivityResult.
                utils.goToChooseVideoAndCamera(1);
                break;

            case R.id.work_detail_voice_img:
                //播放录音
                PlayMp3Utils.getInstance().init(OnePersonWorkUnFinishActivity.this, v).playMP3("" + v.getTag());
                break;

            case R.id.work_detail_video_img:
                // 播放视频
                Uri uri = Uri.parse("" + v.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---" + v.getTag());
                break;

            case R.id.work_record_txt:
                // 录音
                new RecordMP3Util(OnePersonWorkUnFinishActivity.this, workDetailDesc, this).showRecorDialog();
                break;

            case R.id.title_stu:
                //班级同学作业
                Intent it = new Intent(OnePersonWorkUnFinishActivity.this, ClassmateWorkListActivity.class);
                it.putExtra("workId", workId);
                startActivity(it);
                break;

            case R.id.audio_layout:
                // 播放录音
                PlayMp3Utils.getInstance().init(OnePersonWorkUnFinishActivity.this, v).playMP3("" + v.getTag());
                break;

            case R.id.audio_delete_img:
                // 删除录音
                audioPath = null;
                audioLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and leaves the current lists untouched.
        if (resultCode == RESULT_OK) { // 成功并拿到数据才执行
            switch (requestCode) {
                // 图片
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker returns the full new selection, which replaces the old list
                    // object, so the adapter is handed the new reference before it is told to
                    // redraw.
                    selectImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(selectImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;

                // 视频
                case 189:
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Handles taps in the teacher image list only, passing every image URL plus the tapped one as
     * curImageUrl to the photo browser.
     */
    @Override
    public void onItemClick(View v, int position, long id) {
        if (v.getId() == R.id.work_detail_item_img) {
            Intent intent = new Intent();
            intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
            intent.putExtra("curImageUrl", stringsImgList.get(position));
            intent.setClass(this, PhotoBrowserActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called by RecordMP3Util when a recording finishes; a new recording replaces the previous
     * path, and the time text is shown as given.
     */
    @Override
    public void recordCallback(String audioPath, String time) {
        this.audioPath = audioPath;
        audioLayout.setVisibility(View.VISIBLE);
        audioLayout.setTag(audioPath);
        audioTimeTxt.setText(time);
    }
}
