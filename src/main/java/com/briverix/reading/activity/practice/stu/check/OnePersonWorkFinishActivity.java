/*
 * Shows one student's finished individual assignment and lets the student edit and resubmit it.
 * onCreate reads submitId and workId from the Intent, wires the views, and builds two grid
 * adapters around the showHomeImgList and selectVideoList lists. It then fetches the detail; the
 * response fills the teacher's task section (setBlackboardData) and the student's own answer
 * (setMyWorkData). In edit mode, picker results from onActivityResult and the recorder callback
 * feed those lists and audioPath. checkWorkParameter then tests them against the required
 * submission forms before submitWork sends everything as one multipart request.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.MotionEvent;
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
import com.briverix.reading.activity.practice.stu.check.adapter.WorkDetailMyImgAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.FinishWorkDetailBean;
import com.briverix.reading.activity.practice.stu.check.bean.FinishWorkDetailJBeans;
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
import com.briverix.reading.util.LogUtils;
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
 * 个人作业完成页
 */
@ContentView(R.layout.activity_one_person_work_finish2)
public class OnePersonWorkFinishActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, Mp3RecordCallback {
    @ViewInject(R.id.title_stu)
    /**
     * 查看同学作业
     */
    private TextView classmateWork;
    @ViewInject(R.id.reviews_stu_txt)
    /**
     * 点评详情
     */
    private TextView reviewsStuTxt;
    @ViewInject(R.id.group_work_edit_txt)
    /**
     * 编辑作业
     */
    private TextView groupWorkEditTxt;
    @ViewInject(R.id.work_detail_work_name_txt)
    /**
     * 作业名称
     */
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_desc)
    /**
     * 作业描述
     */
    private TextView workDetailDesc;
    @ViewInject(R.id.desc_content_tea_edit)
    /**
     * 作业描述
     */
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_voice)
    /**
     * 作业语音
     */
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;//作业语音图标
    @ViewInject(R.id.work_detail_photo)
    /**
     * 作业图片
     */
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;//老师作业图片列表
    @ViewInject(R.id.work_detail_video)
    /**
     * 作业视频
     */
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;//老师作业视频截图
    @ViewInject(R.id.work_detail_teaname_txt)
    /**
     * 老师名字
     */
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_end_time)
    /**
     * 作业截止时间
     */
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;//作业截止时间
    @ViewInject(R.id.work_detail_submit_type)
    /**
     * 提交形式
     */
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_teacher)
    /**
     * 老师
     */
    private TextView workDetailTeacher;
    /**
     * Made visible by setBlackboardData when the matching submission-form code appears in the
     * work's form list; nothing in this class hides it again.
     */
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_attachment)
    private TextView workAttachment;//作业附件
    @ViewInject(R.id.work_add_img)
    private TextView workAddImg;//添加图片
    @ViewInject(R.id.work_content)
    private TextView workContent;//作业内容
    @ViewInject(R.id.work_content_edit)
    private EditText workContentEdit;//作业内容
    @ViewInject(R.id.work_add_video_txt)
    private TextView workAddVideoTxt;//添加视频
    @ViewInject(R.id.work_record_txt)
    private TextView workRecordTxt;//添加语音
    @ViewInject(R.id.work_submit_txt)
    private TextView workSubmitTxt;//提交作业
    /**
     * Looked up with findViewById in initSelectPhoto rather than injected; shows showHomeImgList
     * through gridAdapter.
     */
    private RecyclerView makeWorkImgRecycler;//作业图片
    private RecyclerView makeWorkVideoRecycler;//作业视频
    /**
     * Both grid adapters start with the add icon and edit flag off; editHomeWork and cancelEdit
     * flip the edit flag and ask for a redraw.
     */
    private GridImageAdapter gridAdapter;
    private GridImageAdapter gridVideoAdapter;
    /**
     * Built only when the teacher's image list is non-empty, so it stays null otherwise.
     */
    private WorkDetailImageAdapter imageAdapter;//老师作业图片适配器
    private WorkDetailMyImgAdapter imageMyHomeAdapter;//我的作业图片适配器

    @ViewInject(R.id.audio_layout)
    private ConstraintLayout audioLayout;
    @ViewInject(R.id.audio_time_txt)
    private TextView audioTimeTxt;//作业语音
    @ViewInject(R.id.audio_delete_img)
    private ImageView audioDeleteImg;
    /**
     * Handed to gridAdapter by reference, so appending items and notifying is enough;
     * onActivityResult replaces the whole object and must call setList again so the adapter and
     * submitWork read the same list.
     */
    private List<LocalMedia> showHomeImgList = new ArrayList<>();//家庭作业照片
    private List<LocalMedia> selectVideoList = new ArrayList<>();//作业视频

    /**
     * Sent with both the detail fetch and the submission, and forwarded to the review screen.
     */
    private String submitId;//作业提交Id
    /**
     * Only used to open the classmate list.
     */
    private String workId;//作业ID
    /**
     * Server image paths; each one is wrapped in a LocalMedia entry inside showHomeImgList.
     */
    private List<String> homeImgList;//作业图片集合
    /**
     * Filled from the server answer or from recordCallback, and cleared by the delete icon; a
     * non-empty value makes submitWork send a workAudio part.
     */
    private String audioPath;//作业语音
    /**
     * Null until the detail response arrives; checkWorkParameter's loop condition tolerates that
     * and then submits without checks.
     */
    private List<String> workSubmitType;//提交形式
    /**
     * Starts false; onClick flips it after calling editHomeWork or cancelEdit, so it records the
     * mode that is now showing.
     */
    private boolean isEdit;//true--编辑 false--不编辑
    /**
     * Read back by onItemClick to build the photo browser's URL array and the tapped URL.
     */
    private List<String> stringsImgList;//保存老师作业图片集合
    private List<String> stringsImgMyHomeList;//保存我作业图片集合

    /**
     * Order matters: views must be injected before they are read, and both grid adapters must
     * exist before the detail callback calls notifyDataSetChanged on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils reads @ContentView to set the layout and fills every @ViewInject field; every
        // field access below depends on this call.
        x.view().inject(this);
        submitId = getIntent().getStringExtra("submitId");
        workId = getIntent().getStringExtra("workId");

        initView();
        initSelectPhoto();
        initSelectVideo();
        // Kept last because its asynchronous callback fills lists owned by the adapters created in
        // the two init calls above.
        getWorkData();
    }

    /**
     * Registers the activity as click listener for eleven views; onClick tells them apart by view
     * id, so a new clickable view needs both a registration here and a case there.
     */
    private void initView() {
        //标题
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        //返回点击事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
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
        audioDeleteImg.setOnClickListener(this);
        groupWorkEditTxt.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        reviewsStuTxt.setOnClickListener(this);

        //用于父控件是ScrollView或者ListView或者NestedScrollView时，防止ScrollView或者ListView或者NestedScrollView里面的子控件抢夺点击事件
        workContentEdit.setOnTouchListener(touchListener);
    }


    //黑板
    private void setBlackboardData(final FinishWorkDetailBean workBean) {
        //作业名称
        workDetailWorkNameTxt.setText(workBean.getWorkName());

        //作业描述
        if (TextUtils.isEmpty(workBean.getWorkDescrip())) {
            // INVISIBLE rather than GONE, so the empty row keeps its space in the layout; the same
            // pattern is used for every optional teacher field below.
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(workBean.getWorkDescrip());
        }

        //作业语音
        if (TextUtils.isEmpty(workBean.getHomeworkAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            // The audio URL is kept in the view's tag; onClick reads it back to play the teacher's
            // voice.
            voiceImg.setTag(workBean.getHomeworkAudio());
        }

        //老师作业图片
        stringsImgList = workBean.getHomeworkImages();//获取老师面板图片数据
        // A null or empty image list hides both the label and the list instead of building an
        // adapter.
        if (stringsImgList != null && stringsImgList.size() != 0) {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            // Taps on teacher images reach onItemClick with the work_detail_item_img id.
            imageAdapter.setItemOnClickListener(OnePersonWorkFinishActivity.this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        } else {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }

        //作业视频
        if (TextUtils.isEmpty(workBean.getHomeworkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            //视频截图
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Grabbing a frame may read the remote video, so it runs on a plain worker
                    // thread; the bitmap is handed to runOnUiThread because views may only be
                    // changed on the main thread.
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // This overload takes a URL plus request headers, here an empty map.
                        retriever.setDataSource(workBean.getHomeworkVideo(), new HashMap<String, String>());
                        Bitmap bitmap = retriever.getFrameAtTime();
                        // A null frame leaves the thumbnail untouched and posts nothing.
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(drawable);
                                }
                            });
                        }
                    } catch (RuntimeException e) {
                        // A source that cannot be opened or read ends up here; the thumbnail
                        // simply stays blank.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs in finally so the retriever's native resources are freed
                            // whether or not a frame was obtained.
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // The tag is set right away on the main thread and does not wait for the thumbnail;
            // onClick opens this URL in an external player.
            workDetailVideoImg.setTag(workBean.getHomeworkVideo());
        }

        //作业截止时间
        if (TextUtils.isEmpty(workBean.getEndTime())) {
            workDetailEndTime.setVisibility(View.INVISIBLE);
            workDetailEndTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(), null));
        }

        //提交形式
        workSubmitType = workBean.getWorkForms();
        // A null or empty form list hides the label and leaves all four form icons as the layout
        // set them.
        if (workSubmitType == null || workSubmitType.size() == 0) {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        } else {
            // Each code the code knows reveals one icon (9605003 image, 9605004 text, 9605001
            // video, 9605002 voice, the same pairing checkWorkParameter uses); unknown codes are
            // skipped and repeats are harmless.
            for (String submitType : workSubmitType) {
                if (TextUtils.equals("9605003", submitType)) {
                    imgtypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605004", submitType)) {
                    texttypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605001", submitType)) {
                    videotypeImg.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("9605002", submitType)) {
                    voicetypeImg.setVisibility(View.VISIBLE);
                }
            }
        }

        //老师
        if (TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);

        } else {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        }

    }

    /**
     * 设置我的作业信息
     */
    private void setMyWorkData(FinishWorkDetailBean bean) {

        //作业内容
        workContentEdit.setText(bean.getWorkContent());

        //我的作业图片
        homeImgList = bean.getWorkImages();//作业图片
        // Each server path becomes a LocalMedia whose pictureType "image/jpeg" is what the grid
        // click handler passes to PictureMimeType.pictureToVideo to choose image preview.
        if (homeImgList != null && homeImgList.size() != 0) {
            LocalMedia localMedia;
            for (String imgPath : homeImgList) {
                localMedia = new LocalMedia();
                localMedia.setPath(imgPath);
                localMedia.setPictureType("image/jpeg");
                localMedia.setMimeType(PictureMimeType.ofVideo());
                showHomeImgList.add(localMedia);
            }
            // gridAdapter already points at showHomeImgList, so a notify after appending is all it
            // needs.
            gridAdapter.notifyDataSetChanged();

        } else {
            // editHomeWork makes this list visible again.
            makeWorkImgRecycler.setVisibility(View.INVISIBLE);
        }
        //作业内容
        if (TextUtils.isEmpty(bean.getWorkContent())) {
            workContent.setVisibility(View.INVISIBLE);
            workContentEdit.setVisibility(View.INVISIBLE);
        } else {
            // The text stays read-only until editHomeWork restores focusability.
            workContentEdit.setFocusable(false);
            workContentEdit.setFocusableInTouchMode(false);
            workContentEdit.setText(bean.getWorkContent());
            workContent.setVisibility(View.VISIBLE);
            workContentEdit.setVisibility(View.VISIBLE);
        }
        //作业视频
        if (TextUtils.isEmpty(bean.getWorkVideo())) {
            makeWorkVideoRecycler.setVisibility(View.INVISIBLE);
        } else {
            // The single server video becomes one entry; pictureType "video/mp4" sends taps to the
            // video branch, which opens http(s) paths in an external player.
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPictureType("video/mp4");
            localMedia.setMimeType(PictureMimeType.ofVideo());
            localMedia.setPath(bean.getWorkVideo());
            selectVideoList.add(localMedia);
            gridVideoAdapter.notifyDataSetChanged();

        }
        //作业语音
        if (TextUtils.isEmpty(bean.getWorkAudio())) {
            audioLayout.setVisibility(View.INVISIBLE);
        } else {
            audioPath = bean.getWorkAudio();
            audioLayout.setVisibility(View.VISIBLE);
            audioLayout.setTag(bean.getWorkAudio());
            // The delete icon stays hidden until edit mode, and no duration is shown for audio
            // that came from the server.
            audioDeleteImg.setVisibility(View.INVISIBLE);
            audioTimeTxt.setText("");
        }
    }

    /**
     * 获取作业详情
     */
    private void getWorkData() {
        String url = APIUtils.getPracticeFinishWorkDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // The detail is looked up by submitId for the signed-in person taken from CommonUtil.
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生完成作业详情------" + result);
                FinishWorkDetailJBeans jBeans = JsonUtils.jsonToJavaBean(result, FinishWorkDetailJBeans.class);
                // The server's code is compared as the string "200"; any other code shows the
                // server's msg in a red alert.
                if (TextUtils.equals("200", jBeans.code)) {
                    //判断是否编辑
                    if (jBeans.getData() != null && jBeans.getData().getCanEdit() == 1) {
                        groupWorkEditTxt.setVisibility(View.VISIBLE);
                    } else {
                        groupWorkEditTxt.setVisibility(View.GONE);
                    }
                    // Both setters read from the same bean, so they only run when data is present.
                    if (jBeans.getData() != null) {
                        setBlackboardData(jBeans.getData());
                        setMyWorkData(jBeans.getData());
                    }
                } else {
                    AlerterUtils.showAlerter(OnePersonWorkFinishActivity.this, jBeans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows an alert and leaves the page with its unfilled layout.
                AlerterUtils.showAlerter(OnePersonWorkFinishActivity.this, "服务器错误", "", R.color.red);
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
     * 提交作业
     */
    private void submitWork() {
        // Touching outside does not close the dialog; onFinished dismisses it, and xUtils calls
        // that after success, error or cancel.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交作业");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url = APIUtils.getPracticeSubmitPersonWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // Multipart is needed so File parameters go up as file parts next to the text fields.
        params.setMultipart(true);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // Joining with "" turns the Editable into its plain text.
        params.addBodyParameter("workContent", workContentEdit.getText() + "");
        //添加视频
        File videoFile;
        // Every video sends its file name as workVideo, but only local paths also attach the file
        // under "file". A remote path ending in /v1.mp4 sends just "v1.mp4"; a local one sends the
        // name plus the bytes.
        for (LocalMedia media : selectVideoList) {
            videoFile = new File(media.getPath());
            params.addBodyParameter("workVideo", videoFile.getName());
            if (!media.getPath().startsWith("http://") && !media.getPath().startsWith("https://")) {
                params.addBodyParameter("file", videoFile);
            }
        }
        //添加图片
        File imgFile;
        // Local images upload the compressed copy, since the picker is opened with compression on,
        // and send that copy's name. Remote images send only the name taken from their URL, so the
        // server can match kept images by name.
        for (LocalMedia media : showHomeImgList) {
            if (!media.getPath().startsWith("http://") && !media.getPath().startsWith("https://")) {
                imgFile = new File(media.getCompressPath());
                params.addBodyParameter("file", imgFile);
                params.addBodyParameter("workImages", imgFile.getName());//添加作业图片文件名
            } else {
                imgFile = new File(media.getPath());
                params.addBodyParameter("workImages", imgFile.getName());//添加作业图片文件名
            }
        }
        //添加语音
        if (!TextUtils.isEmpty(audioPath)) {
            File audioFile = new File(audioPath);
            params.addBodyParameter("workAudio", audioFile.getName());
            if (!audioPath.startsWith("http://") && !audioPath.startsWith("https://")) {
                params.addBodyParameter("file", audioFile);
            }
        }
        // ProgressCallback is used instead of CommonCallback so onLoading can report upload
        // progress in the dialog.
        x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.systemPrint("学生提交作业------" + result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", commonBean.code)) {
                    Toast.makeText(OnePersonWorkFinishActivity.this.getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // On success the page closes; showing the new state is left to whoever reopens
                    // it.
                    finish();
                } else {
                    AlerterUtils.showAlerter(OnePersonWorkFinishActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                AlerterUtils.showAlerter(OnePersonWorkFinishActivity.this, "服务器异常", "", R.color.red);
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
                // Percent is computed in long arithmetic before dividing: 500000 of 2000000 bytes
                // gives 50000000 / 2000000 = 25, shown as "正在提交作业25%".
                progressDialog.setMessage("正在提交作业" + current * 100 / total + "%");
            }

        });
    }

    //检测提交

    /**
     * 检测提交作业参数
     */
    private void checkWorkParameter() {
        // The loop stops at the first listed form that has content and leaves isOk true. It
        // appends a label for each empty form it passes, and isOk turns false only when the last
        // entry is reached empty. Example: forms [9605003, 9605004] with no images but some text:
        // i=0 appends "图片,", i=1 finds text and breaks, so the work is submitted. With no text
        // either, i=1 appends "文字," and, as 1 equals size-1, the alert reads "提交形式:图片,文字,至少填写一个".
        StringBuilder checkInfo = new StringBuilder();
        boolean isOk = true;
        // A null or empty form list skips the loop entirely, so isOk stays true and the work is
        // submitted unchecked.
        for (int i = 0; workSubmitType != null && i < workSubmitType.size(); i++) {
            String submitType = workSubmitType.get(i);
            if (TextUtils.equals("9605003", submitType)) {
                if (showHomeImgList.size() != 0) {
                    break;
                } else {
                    checkInfo.append("图片,");
                    if (i == workSubmitType.size() - 1) {
                        isOk = false;
                    }
                }

            }
            // These are separate ifs, not else-ifs; each code can match only one of them, so at
            // most one block runs per entry.
            if (TextUtils.equals("9605004", submitType)) {
                if (!TextUtils.isEmpty(workContentEdit.getText())) {
                    break;
                } else {
                    checkInfo.append("文字,");
                    if (i == workSubmitType.size() - 1) {
                        isOk = false;
                    }
                }
            }
            if (TextUtils.equals("9605001", submitType)) {
                if (selectVideoList.size() != 0) {
                    break;
                } else {
                    checkInfo.append("视频,");
                    if (i == workSubmitType.size() - 1) {
                        isOk = false;
                    }
                }
            }
            if (TextUtils.equals("9605002", submitType)) {
                if (!TextUtils.isEmpty(audioPath)) {
                    break;
                } else {
                    checkInfo.append("音频,");
                    if (i == workSubmitType.size() - 1) {
                        isOk = false;
                    }
                }
            }
        }
        // If the last entry is a code none of the four blocks knows, isOk stays true even when
        // earlier forms were empty.
        if (isOk) {
            submitWork();
        } else {
            AlerterUtils.showAlerter(this, "提交形式:" + checkInfo + "至少填写一个", "", R.color.red);
        }
    }


    /**
     * 初始化照片选择
     */
    private void initSelectPhoto() {
        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);
        // Four columns; the same grid is used for the video list.
        FullyGridLayoutManager fullyGridLayoutManager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(fullyGridLayoutManager);
        gridAdapter = new GridImageAdapter(this, null);
        gridAdapter.setList(showHomeImgList);
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setEdit(false);
        // Eight matches the maximum passed to goToChoosePhotoAndTake in onClick.
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against taps when the list is empty, before indexing by position.
                if (showHomeImgList.size() > 0) {
                    LocalMedia media = showHomeImgList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    // pictureToVideo returns 1 for image types and 2 for video types; any other
                    // value does nothing.
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this).goToPicturePreview(position, showHomeImgList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this).goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });

        // 权限申请
        RxPermissions permissions = new RxPermissions(this);
        // When storage permission is granted, the picker's cache directory is cleared through
        // PictureFileUtils; when it is refused, a toast explains why. The result arrives
        // asynchronously through onNext.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // 删除缓存文件
                            PictureFileUtils.deleteCacheDirFile(OnePersonWorkFinishActivity.this);
                        } else {
                            Toast.makeText(OnePersonWorkFinishActivity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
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
     * 视频选择
     */
    private void initSelectVideo() {
        // Same setup as initSelectPhoto, but bound to selectVideoList, which onActivityResult
        // replaces after a new pick.
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);
        FullyGridLayoutManager fullyGridLayoutManager1 = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(fullyGridLayoutManager1);
        gridVideoAdapter = new GridImageAdapter(this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        gridVideoAdapter.setEdit(false);
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            // 预览视频
                            if (media.getPath().startsWith("http://") || media.getPath().startsWith("https://")) {
                                Uri uri = Uri.parse(media.getPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "video/*");
                                startActivity(intent);
                            } else {
                                ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this).goToVideoPreview(media.getPath());
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 编辑作业
     */
    private void editHomeWork() {

        // Reveals every editing control and re-shows both grids, which setMyWorkData may have
        // hidden when the answer had no images or video.
        workAttachment.setVisibility(View.VISIBLE);
        workAddImg.setVisibility(View.VISIBLE);
        makeWorkImgRecycler.setVisibility(View.VISIBLE);
        gridAdapter.setEdit(true);
        gridAdapter.notifyDataSetChanged();

        workContentEdit.setFocusable(true);
        workContentEdit.setFocusableInTouchMode(true);
        workContentEdit.setVisibility(View.VISIBLE);
        workContent.setVisibility(View.VISIBLE);

        workAddVideoTxt.setVisibility(View.VISIBLE);
        makeWorkVideoRecycler.setVisibility(View.VISIBLE);
        gridVideoAdapter.setEdit(true);
        gridVideoAdapter.notifyDataSetChanged();

        workRecordTxt.setVisibility(View.VISIBLE);
        audioDeleteImg.setVisibility(View.VISIBLE);
        // The button's label now offers the way back, which onClick routes to cancelEdit because
        // isEdit is flipped after this call.
        groupWorkEditTxt.setText("取消编辑");
        workSubmitTxt.setVisibility(View.VISIBLE);


    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        // Hides the editing controls but keeps whatever was picked or typed, since nothing is
        // reloaded from the server; the grids stay visible.
        groupWorkEditTxt.setText("编辑");
        workSubmitTxt.setVisibility(View.GONE);
        workAttachment.setVisibility(View.GONE);

        workAddImg.setVisibility(View.GONE);
        workContentEdit.setFocusable(false);
        workContentEdit.setFocusableInTouchMode(false);

        workAddVideoTxt.setVisibility(View.GONE);
        workRecordTxt.setVisibility(View.GONE);
        gridVideoAdapter.setEdit(false);
        gridVideoAdapter.notifyDataSetChanged();
        gridAdapter.setEdit(false);
        gridAdapter.notifyDataSetChanged();
        audioDeleteImg.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Routes every view registered in initView by its id; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.group_work_edit_txt://编辑
                if (isEdit) {
                    cancelEdit();
                } else {
                    editHomeWork();
                }
                // Flipped after the call so it always describes the mode just entered.
                isEdit = !isEdit;
                break;
            case R.id.reviews_stu_txt://点评详情
                Intent reviewIntent = new Intent(OnePersonWorkFinishActivity.this, StuCheckWorkReviewActivity.class);
                reviewIntent.putExtra("submitId", submitId);
                startActivity(reviewIntent);
                break;
            case R.id.title_stu://查看同学作业
                Intent intent = new Intent(OnePersonWorkFinishActivity.this, ClassmateWorkListActivity.class);
                intent.putExtra("workId", workId);
                startActivity(intent);
                break;
            case R.id.work_add_img://添加作业图片
                ImageAndVideoChoiceUtils imgChoiceUtils = ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this);
                imgChoiceUtils.setCompress(true);
                imgChoiceUtils.setCamera(true);
                imgChoiceUtils.setChooseMode(true);
                imgChoiceUtils.setSelectImgList(showHomeImgList);
                // Passing showHomeImgList lets the picker start from the current selection; at
                // most eight images, and the result comes back to onActivityResult.
                imgChoiceUtils.goToChoosePhotoAndTake(8);
                break;

            case R.id.work_add_video_txt://添加作业视频
                ImageAndVideoChoiceUtils videoChoiceUtils = ImageAndVideoChoiceUtils.create(OnePersonWorkFinishActivity.this);
                videoChoiceUtils.setCamera(true);
                videoChoiceUtils.setChooseMode(true);
                videoChoiceUtils.setSelectVideoList(selectVideoList);
                // Only one video can be chosen, which matches the single workVideo the server
                // returns.
                videoChoiceUtils.goToChooseVideoAndCamera(1);
                break;

            case R.id.work_record_txt://添加作业录音
                // The recorder reports back through recordCallback on this activity;
                // workDetailDesc is the view it is given.
                new RecordMP3Util(OnePersonWorkFinishActivity.this, workDetailDesc, OnePersonWorkFinishActivity.this)
                        .showRecorDialog();
                break;

            case R.id.audio_layout://播放音频
                // The tag holds the path stored by setMyWorkData or recordCallback.
                PlayMp3Utils.getInstance().init(OnePersonWorkFinishActivity.this, v).playMP3(v.getTag() + "");
                break;

            case R.id.audio_delete_img://删除作业语音
                audioLayout.setVisibility(View.INVISIBLE);
                // With audioPath null, checkWorkParameter treats voice as missing and submitWork
                // sends no audio.
                audioPath = null;
                break;

            case R.id.work_submit_txt://提交作业
                checkWorkParameter();
                break;

            case R.id.work_detail_video_img://播放老师作业视频
                Uri uri = Uri.parse(v.getTag() + "");
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(uri, "video/*");
                startActivity(intent1);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_detail_voice_img://播放老师语音
                PlayMp3Utils.getInstance().init(OnePersonWorkFinishActivity.this, v).playMP3(v.getTag() + "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns another result code and leaves both lists as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188://作业图片
                    // The picker returns the full selection, so the list is replaced, not
                    // extended, and the adapter is pointed at the new object.
                    showHomeImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(showHomeImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;
                case 189://作业视频
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * * 点击事件监听接口
     *
     * @param view     事件源
     * @param position 编号
     * @param id       标识
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        // Shared click entry for the image adapters; the tapped view's id tells the teacher list
        // from the student list.
        switch (view.getId()) {
            case R.id.work_detail_item_img:
                //老师图片列表点击事件
                Intent intent = new Intent();
                // The browser gets every URL as an array plus the tapped one, so it can open on
                // the right image and page through the rest.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));//将图片链接转换为字符串数组，并传入
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
            case R.id.work_detail_my_item_img:
                //我的作业图片点击事件
                Intent myImgIntent = new Intent();
                myImgIntent.putExtra("imageUrls", stringsImgMyHomeList.toArray(new String[stringsImgMyHomeList.size()]));//将图片链接转换为字符串数组，并传入
                myImgIntent.putExtra("curImageUrl", stringsImgMyHomeList.get(position));
                myImgIntent.setClass(this, PhotoBrowserActivity.class);
                startActivity(myImgIntent);
                break;
        }
    }

    @Override
    public void recordCallback(String audioPath, String audioTime) {
        // Overwrites any earlier or server-supplied audio, so only the newest recording is
        // submitted.
        this.audioPath = audioPath;
        audioLayout.setVisibility(View.VISIBLE);
        // The tag is what the audio_layout click plays back.
        audioLayout.setTag(audioPath);
        audioTimeTxt.setText(audioTime);
    }


    //防止父控件拦截输入框的触摸事件
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // While a finger is down or moving, the parent is told not to steal the gesture, so
            // the text box can scroll inside the scrolling page.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                //通知父控件不要干扰
                 v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //恢复父控件拦截
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }

            // Returning false lets the EditText still handle the event itself for focus, cursor
            // and scrolling.
            return false;
        }
    };


}
