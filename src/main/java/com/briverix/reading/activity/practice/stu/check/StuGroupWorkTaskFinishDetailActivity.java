/*
 * Shows one group's submitted work for a practice task to a student. It loads the task and the
 * group's submission from the server and fills read-only views. When the server allows it, the
 * student can toggle an edit mode to replace the text, images, video and audio, then resubmit them
 * as a multipart post. onCreate reads the ids from the intent, wires the views, builds the two
 * media grids and then fetches; the fetch callback feeds setTaskData and setHomeData. The shared
 * state is showHomeImgList, selectVideoList and audioPath: server data fills them, picker and
 * recorder results replace them, checkHomeWorkData checks them and submitWork reads them.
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
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkTaskFinishDetailBean;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkTaskFinishDetailJBeans;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound by the xUtils ContentView annotation and injected in onCreate. The activity
 * is the click listener for its own views, the item-click listener for the task image list and the
 * callback target for the MP3 recorder.
 */
@ContentView(R.layout.activity_group_work_task_finish_detail)
public class StuGroupWorkTaskFinishDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, Mp3RecordCallback {
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;//作业描述
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Task reference image URLs from the server, kept so onItemClick can build the photo browser
     * intent from them.
     */
    private List<String> stringsImgList;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_teacher)
    private TextView workDetailTeacher;//老师
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.group_work_submit_person_txt)
    private TextView groupWorkSubmitPersonTxt;//小组成员
    @ViewInject(R.id.work_content)
    private TextView workContent;
    @ViewInject(R.id.work_content_edit)
    private EditText workContentEdit;
    @ViewInject(R.id.work_add_img)
    private TextView workAddImg;
    private GridImageAdapter gridAdapter;
    @ViewInject(R.id.work_add_video_txt)
    private TextView workAddVideoTxt;
    private RecyclerView makeWorkImgRecycler;
    private RecyclerView makeWorkVideoRecycler;
    /**
     * The group's submitted images: server URLs added by setHomeData, or the list the picker
     * returns. The image grid adapter always points at whichever list is current.
     */
    private List<LocalMedia> showHomeImgList = new ArrayList<>();
    @ViewInject(R.id.audio_layout)
    private ConstraintLayout audioLayout;
    @ViewInject(R.id.audio_time_txt)
    private TextView audioTimeTxt;
    @ViewInject(R.id.audio_delete_img)
    private ImageView audioDeleteImg;
    /**
     * Holds either a server audio URL set in setHomeData or a local file path set in
     * recordCallback. Null or empty means no audio, and both the form check and submitWork rely on
     * that.
     */
    private String audioPath;
    @ViewInject(R.id.work_record_txt)
    private TextView workRecordTxt;
    @ViewInject(R.id.work_submit_txt)
    private TextView workSubmitTxt;
    private String taskId;//作业id
    private String submitId;//提交id
    private String groupId;//分组id
    private String workId;//作业提交id
    @ViewInject(R.id.group_work_edit_txt)
    private TextView groupWorkEditTxt;
    /**
     * False while the page is read-only. It is flipped after each edit-toggle click, once
     * editHomeWork or cancelEdit has run.
     */
    private boolean isEdit;
    @ViewInject(R.id.work_attachment)
    private TextView workAttachment;
    private List<String> workSubmitType;//提交方式
    private List<String> homeImgList;
    private GridImageAdapter gridVideoAdapter;
    /**
     * The submitted video entries, filled from the server in setHomeData or replaced by the video
     * picker result.
     */
    private List<LocalMedia> selectVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first, because initView and the grid setup dereference the annotated
        // fields.
        x.view().inject(this);
        // Any of these extras may be absent and then read as null. submitId is sent by both the
        // fetch and the submit post.
        taskId = getIntent().getStringExtra("taskId");
        submitId = getIntent().getStringExtra("submitId");
        workId = getIntent().getStringExtra("workId");
        initView();
        initSelectPhoto();
        initSelectVideo();
        // The fetch runs last because its callback calls setHomeData, which notifies both grid
        // adapters, so initSelectPhoto and initSelectVideo must already have built them.
        getWorkData();
    }

    private void initView() {
//        设置ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.group_ranking_txt).setOnClickListener(this);
        findViewById(R.id.other_group_txt).setOnClickListener(this);//其他小组作业

        workDetailVideoImg.setOnClickListener(this);//作业视频参考
        voiceImg.setOnClickListener(this); //作业音频参考
        workSubmitTxt.setOnClickListener(this);//作业提交
        workAddImg.setOnClickListener(this);//图片
        workRecordTxt.setOnClickListener(this);//录音
        workAddVideoTxt.setOnClickListener(this);//视频
        audioDeleteImg.setOnClickListener(this);//删除音频
        groupWorkEditTxt.setOnClickListener(this);//作业编辑
        audioLayout.setOnClickListener(this);//播放音频
        // Lets the content box scroll its own text while it sits inside the scrolling page.
        workContentEdit.setOnTouchListener(touchListener);
    }

    /**
     * While a finger is down or moving on the view, the parent is asked not to intercept, so a
     * scrolling container does not steal the gesture; on release the parent is allowed again.
     * Returning false leaves the event to the EditText's own handling, so cursor placement and
     * scrolling still work.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };

    /**
     * Sets up the four-column grid for the group's images, starting read-only with no add tile;
     * editHomeWork turns editing on later. A tap takes the tapped entry's type: case 1 opens the
     * picture preview with the whole list and the tapped index, case 2 opens the video preview for
     * its path, and other values do nothing.
     */
    private void initSelectPhoto() {
        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);
//        显示照片或者视频
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(this, null);
        gridAdapter.setList(showHomeImgList);
        gridAdapter.setIsShowAddIcon(false);//不显示加号
        gridAdapter.setEdit(false);//不可编辑
        gridAdapter.setSelectMax(8);//最多选8张
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The size check skips taps when the list is empty, so get(position) is never
                // called on an empty list.
                if (showHomeImgList.size() > 0) {
                    LocalMedia media = showHomeImgList.get(position);
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case 1:
                            ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this)
                                    .goToPicturePreview(position, showHomeImgList);
                            break;
                        case 2:
                            ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this)
                                    .goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });
        // Requests storage write permission. If granted, the picker's cache directory is cleared;
        // if refused, a toast reports it. Errors and completion are ignored.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(StuGroupWorkTaskFinishDetailActivity.this);
                } else {
                    Toast.makeText(StuGroupWorkTaskFinishDetailActivity.this.getApplicationContext(),
                            getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT)
                            .show();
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

    private void initSelectVideo() {
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);
//        显示照片或者视频
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager);
        gridVideoAdapter = new GridImageAdapter(this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);//不显示加号
        gridVideoAdapter.setEdit(false);//不可编辑
        gridVideoAdapter.setSelectMax(8);//最多选8张
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case 1:
                            ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this)
                                    .goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            if (media.getPath().startsWith("http://") || media.getPath().startsWith("https://")) {
                                Uri uri = Uri.parse(media.getPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "video/*");
                                startActivity(intent);
                            } else {
                                ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this)
                                        .goToVideoPreview(media.getPath());
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * RecordMP3Util calls this when a recording finishes, passing the file path and a display
     * duration. The path becomes audioPath, so a new recording replaces any server audio in the
     * next submit. The layout tag set here is what the play click reads.
     */
    @Override
    public void recordCallback(String s, String timeStr) {
        audioPath = s;
        audioLayout.setVisibility(View.VISIBLE);
        audioLayout.setTag(s);
        audioTimeTxt.setText(timeStr);
    }

    /**
     * 作业内容
     */
    private void setTaskData(final GroupWorkTaskFinishDetailBean workBean) {
        // Fills the read-only task section. Each optional part left empty hides its label and
        // content: description, audio, images, video and teacher use INVISIBLE, which keeps their
        // space, and the end time uses GONE. Audio and video URLs that are present are stored as
        // view tags for the click handlers.
        workDetailWorkNameTxt.setText(workBean.getTaskName());
        if (!TextUtils.isEmpty(workBean.getTaskDescrip())) {
            descContentDdit.setText(workBean.getTaskDescrip());
        } else {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(workBean.getTaskAudio())) {
            voiceImg.setTag(workBean.getTaskAudio());
        } else {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        }
        stringsImgList = workBean.getTaskImages();
        // The task image adapter is only created when at least one URL exists, and its taps come
        // back to onItemClick.
        if (stringsImgList != null && stringsImgList.size() != 0) {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        } else {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(workBean.getTaskVideo())) {
            // Grabbing a frame from a remote video can block on the network, so it runs on a plain
            // thread and only the finished bitmap goes to the UI thread. If no frame is returned,
            // the view keeps its current background. Runtime errors are printed, and the retriever
            // is released either way.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        //根据文件路径获取缩略图
                        retriever.setDataSource(workBean.getTaskVideo(), new HashMap());
                        //获得第一帧图片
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
                    } catch (RuntimeException e) {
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
            // The tag is set at once, separately from the thumbnail thread, so the video can be
            // opened before its preview frame arrives.
            workDetailVideoImg.setTag(workBean.getTaskVideo());
        } else {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(workBean.getEndTime())) {
            // The end time string is reformatted to a year-month-day display.
            workDetailEndTimeTxt.setText(CommonUtil.strToFormatDate(workBean.getEndTime(),
                    "yyyy-MM-dd"));
        } else {
            workDetailEndTime.setVisibility(View.GONE);
            workDetailEndTimeTxt.setVisibility(View.GONE);
        }
//      设置提交形式
        workSubmitType = workBean.getTaskForms();
        if (workSubmitType != null && workSubmitType.size() != 0) {
            // A code may repeat or be unknown. Each recognised code only makes its icon visible,
            // and anything else is skipped.
            for (String s : workSubmitType) {
//              图片9605003 文字9605004 视频9605001 音频9605002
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
        } else {
            workDetailSubmitType.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(workBean.getTeacherName())) {
            workDetailTeanameTxt.setText(workBean.getTeacherName());
        } else {
            workDetailTeacher.setVisibility(View.INVISIBLE);
            workDetailTeanameTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 小组作业内容
     */
    private void setHomeData(final GroupWorkTaskFinishDetailBean bean) {
        // Fills the group's submission. groupId is only set here, so it stays null until a fetch
        // succeeds, and the other-group button sends whatever it holds at that moment. The content
        // box is locked against focus until editHomeWork unlocks it.
        groupId = bean.getGroupId();
        groupWorkSubmitPersonTxt.setText(bean.getSubmitName());
        if (!TextUtils.isEmpty(bean.getWorkContent())) {
            workContentEdit.setFocusable(false);//设置编辑框是否能编辑
            workContentEdit.setFocusableInTouchMode(false);
            workContentEdit.setText(bean.getWorkContent());
            workContent.setVisibility(View.VISIBLE);
            workContentEdit.setVisibility(View.VISIBLE);
        } else {
            workContent.setVisibility(View.INVISIBLE);
            workContentEdit.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(bean.getWorkVideo())) {
            // The server video becomes one LocalMedia with a video MIME type, so the grid and its
            // click handler treat it as video. When its path is an http or https URL, taps open it
            // externally and submitWork sends only its name.
            LocalMedia media = new LocalMedia();
            media.setPictureType("video/mp4");
            media.setMimeType(PictureMimeType.ofVideo());
            media.setPath(bean.getWorkVideo());
            selectVideoList.add(media);
            gridVideoAdapter.notifyDataSetChanged();
        } else {
            makeWorkVideoRecycler.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(bean.getWorkAudio())) {
            // Server audio has no known duration, so the time text is blanked. The delete icon
            // stays hidden until editing starts.
            audioPath = bean.getWorkAudio();
            audioLayout.setVisibility(View.VISIBLE);
            audioLayout.setTag(bean.getWorkAudio());
            audioDeleteImg.setVisibility(View.INVISIBLE);
            audioTimeTxt.setText("");
        } else {
            audioLayout.setVisibility(View.INVISIBLE);
        }
        homeImgList = bean.getSubmitImages();
        if (homeImgList != null && homeImgList.size() != 0) {
            // Each image URL is wrapped as a LocalMedia and appended to the list the image grid
            // already shows; a single notify then refreshes the grid.
            for (String s : homeImgList) {
                LocalMedia media = new LocalMedia();
                media.setPath(s);
                media.setPictureType("image/jpeg");
                media.setMimeType(PictureMimeType.ofVideo());
                showHomeImgList.add(media);
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            makeWorkImgRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 编辑小组作业
     */
    private void editHomeWork() {
        // Switches the page into edit mode: it shows the picker, recorder and submit controls,
        // makes both grids editable and unlocks the content box. The grids and content box are
        // forced visible even if setHomeData hid them as empty, so an empty submission can be
        // filled in.
        workAttachment.setVisibility(View.VISIBLE);
        workAddImg.setVisibility(View.VISIBLE);
        makeWorkImgRecycler.setVisibility(View.VISIBLE);
        gridAdapter.setEdit(true);
        gridAdapter.notifyDataSetChanged();
        workContentEdit.setVisibility(View.VISIBLE);
        workContentEdit.setFocusable(true);
        workContentEdit.setFocusableInTouchMode(true);
        workContent.setVisibility(View.VISIBLE);
        workAddVideoTxt.setVisibility(View.VISIBLE);
        makeWorkVideoRecycler.setVisibility(View.VISIBLE);
        gridVideoAdapter.setEdit(true);
        gridVideoAdapter.notifyDataSetChanged();

        workRecordTxt.setVisibility(View.VISIBLE);
        // The delete icon is shown even when no audio exists; audioLayout keeps whatever
        // visibility setHomeData or a recording gave it.
        audioDeleteImg.setVisibility(View.VISIBLE);
        groupWorkEditTxt.setText("取消编辑");
        workSubmitTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭编辑
     */
    private void cancelEdit() {
        // Reverses the controls editHomeWork showed. Whatever was picked or recorded stays in the
        // shared lists and audioPath, so the next edit resumes with those changes. The grids and
        // content box stay visible and are not hidden again.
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

    /**
     * 编辑作业
     */
    private void submitWork() {
        // Builds a single multipart post for the submission. Each item is named by its file name
        // in its own field (workVideo, workImages, workAudio). Each local file is also attached
        // under the shared field name file, while server items, recognised by an http or https
        // prefix, are sent by name only. For example, one server image and one new local image
        // give two workImages values and one file part.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交作业");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String url = APIUtils.getPracticeSubmitPersonWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("workContent", workContentEdit.getText() + "");
        for (LocalMedia media : selectVideoList) {
            File videoFile = new File(media.getPath());
            params.addBodyParameter("workVideo", videoFile.getName());
            String path = media.getPath();
            if (!path.startsWith("http://") && !path.startsWith("https://")) {
//        如果不是服务器视频的话
                params.addBodyParameter("file", videoFile);
            }
        }
        for (LocalMedia media : showHomeImgList) {
            if (!media.getPath().startsWith("http://") && !media.getPath().startsWith("https://")) {
                // A local image is uploaded from its compressed path, which exists because the
                // picker was opened with compression on; the name sent is the compressed file's
                // name.
                File file = new File(media.getCompressPath());
                params.addBodyParameter("file", file);
                params.addBodyParameter("workImages", file.getName());
            } else {
                params.addBodyParameter("workImages", new File(media.getPath()).getName());
            }
        }
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            params.addBodyParameter("workAudio", file.getName());
            if (!audioPath.startsWith("http://") && !audioPath.startsWith("https://")) {
                params.addBodyParameter("file", file);
            }
        }
        // The dialog stays up until onFinished, which follows success, error or cancellation.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生分组修改作业------" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // Only code 200 counts as success, and the page then closes. Otherwise the
                // server's message is shown and the user stays in edit mode to retry.
                if (TextUtils.equals("200", bean.code)) {
                    Toast.makeText(StuGroupWorkTaskFinishDetailActivity.this.getApplicationContext(),
                            "提交成功", Toast.LENGTH_SHORT).show();
                    StuGroupWorkTaskFinishDetailActivity.this.finish();
                } else {
                    AlerterUtils.showAlerter(StuGroupWorkTaskFinishDetailActivity.this, bean.msg,
                            "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                AlerterUtils.showAlerter(StuGroupWorkTaskFinishDetailActivity.this, "服务器异常",
                        "", R.color.red);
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
                // Progress is an integer percent worked out from byte counts in long arithmetic.
                // For example, 512 of 2048 bytes gives 100*512/2048 = 25, shown as 25%.
                dialog.setMessage("正在提交作业" + 100 * current / total + "%");
            }
        });
    }

    private void getWorkData() {
        // Posts the submit id and the current person id. On code 200 it decides edit access, then
        // fills both sections from the same data object.
        String url = APIUtils.getPracticeOtherGroupDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("分组作业任务详情------" + result);
                GroupWorkTaskFinishDetailJBeans bean = JsonUtils.jsonToJavaBean(result,
                        GroupWorkTaskFinishDetailJBeans.class);
                if (TextUtils.equals("200", bean.code)) {
//                    是不是小组成员
                    if (bean.getData() != null && bean.getData().getCanEdit() == 1) {
                        groupWorkEditTxt.setVisibility(View.VISIBLE);
                    } else {
                        groupWorkEditTxt.setVisibility(View.GONE);
                    }
                    if (bean.getData() != null) {
                        setTaskData(bean.getData());
                        setHomeData(bean.getData());
                    }
                } else {
                    AlerterUtils.showAlerter(StuGroupWorkTaskFinishDetailActivity.this, bean.msg,
                            "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows an alert, and the views keep their layout defaults.
                AlerterUtils.showAlerter(StuGroupWorkTaskFinishDetailActivity.this, "服务器错误",
                        "", R.color.red);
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
     * 检测校验
     */
    private void checkHomeWorkData() {
        // Walks the required forms in order and stops at the first one that is present; each
        // missing form adds its name to the message. Submission is blocked only if the loop
        // reaches the last form and that one is missing too, meaning none was satisfied. Example:
        // with forms image then text, no images but some text, image adds its name, text breaks
        // the loop, isSubmit stays true and the post goes ahead.
        boolean isSubmit = true;
        StringBuilder stringBuilder = new StringBuilder();
        // Because the null check is in the loop condition, a missing list ends the loop at once.
        for (int i = 0; workSubmitType != null && i < workSubmitType.size(); i++) {
            String s = workSubmitType.get(i);
            if (TextUtils.equals("9605003", s)) {//图片
                if (showHomeImgList.size() != 0) {
                    break;
                } else {
                    stringBuilder.append("图片,");
                    if (i == workSubmitType.size() - 1) {
                        isSubmit = false;
                    }
                }
            }
            if (TextUtils.equals("9605004", s)) {
                if (!TextUtils.isEmpty(workContentEdit.getText())) {
                    break;
                } else {
                    stringBuilder.append("文字,");
                    if (i == workSubmitType.size() - 1) {
                        isSubmit = false;
                    }
                }
            }
            if (TextUtils.equals("9605001", s)) {
                if (selectVideoList.size() != 0) {
                    break;
                } else {
                    stringBuilder.append("视频,");
                    if (i == workSubmitType.size() - 1) {
                        isSubmit = false;
                    }
                }
            }
            if (TextUtils.equals("9605002", s)) {
                if (!TextUtils.isEmpty(audioPath)) {
                    break;
                } else {
                    stringBuilder.append("音频,");
                    if (i == workSubmitType.size() - 1) {
                        isSubmit = false;
                    }
                }
            }
        }
        // A missing or empty form list never enters the loop, so the work is submitted directly.
        if (isSubmit) {
            submitWork();
        } else {
            // With forms image then text and neither filled, both names are appended and the last
            // index sets isSubmit to false, so the alert reads 提交形式:图片,文字,至少填写一个.
            AlerterUtils.showAlerter(StuGroupWorkTaskFinishDetailActivity.this, "提交形式:" +
                    stringBuilder + "至少填写一个", "", R.color.red);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result replaces the whole list rather than merging into it, which is why each
        // picker is first handed the current list. The new list also goes to the adapter, and
        // because the click listeners and submitWork read the fields, they see it too. Cancelled
        // or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片selectList
                    showHomeImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(showHomeImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;
                // Request code 189 is the one handled as the video picker result.
                case 189:
                    // 视频selectList
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.audio_layout://播放音频
                // Plays whatever audio the layout tag holds, either a server URL or a recorded
                // file path.
                PlayMp3Utils.getInstance().init(this, v).playMP3("" + v.getTag());
                break;
            case R.id.group_ranking_txt://小组排名
                // The ranking screen gets its endpoint as an extra, together with the work id.
                intent = new Intent(this, GroupRankingActivity.class);
                intent.putExtra("url", APIUtils.getPracticeGroupRankingStu(
                        getApplicationContext()));
                intent.putExtra("workId", workId);
                startActivity(intent);
                break;
            case R.id.other_group_txt://其他小组作业
                intent = new Intent(this, OtherGroupListActivity.class);
                intent.putExtra("workId", workId);
                intent.putExtra("groupId", groupId);
                intent.putExtra("submitId", submitId);
                startActivity(intent);
                break;
            case R.id.group_work_edit_txt://编辑小组作业
                if (isEdit) {//关闭编辑
                    cancelEdit();
                } else {
                    editHomeWork();
                }
                // Flipped after the call, so isEdit now reflects the mode just entered.
                isEdit = !isEdit;
                break;
            case R.id.work_detail_video_img://作业视频参考
                // Opens the task video URL from setTaskData's tag in an external player.
                Uri uri = Uri.parse(v.getTag() + "");
                Intent intentVideo = new Intent(Intent.ACTION_VIEW);
                intentVideo.setDataAndType(uri, "video/*");
                startActivity(intentVideo);
                System.out.println("播放视频路径---" + v.getTag());
                break;
            case R.id.work_detail_voice_img://作业音频参考
                PlayMp3Utils.getInstance().init(this, v).playMP3("" + v.getTag());
                break;
            case R.id.work_submit_txt://作业提交
                checkHomeWorkData();
                break;
            case R.id.work_add_img://添加图片
                // Allows up to 8 images, compressed, with the camera enabled. The current list is
                // passed in so earlier picks stay selected.
                ImageAndVideoChoiceUtils imageUtils = ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this);
                imageUtils.setCompress(true);//压缩
                imageUtils.setCamera(true);//相机
                imageUtils.setChooseMode(true);
                imageUtils.setSelectImgList(showHomeImgList);
                imageUtils.goToChoosePhotoAndTake(8);
                break;
            case R.id.work_record_txt://录音
                // The recorder reports back through recordCallback, since this activity is passed
                // as its callback.
                RecordMP3Util recordMP3 = new RecordMP3Util(this, workDetailDesc, this);
                recordMP3.showRecorDialog();
                break;
            case R.id.work_add_video_txt://视频
                ImageAndVideoChoiceUtils videoUtils = ImageAndVideoChoiceUtils.create(StuGroupWorkTaskFinishDetailActivity.this);
                videoUtils.setCamera(true);//相机
                videoUtils.setChooseMode(true);
                // The current video list is passed to the picker, which is opened with the
                // argument 1.
                videoUtils.setSelectVideoList(selectVideoList);
                videoUtils.goToChooseVideoAndCamera(1);
                break;
            case R.id.audio_delete_img:
                // Clearing audioPath makes submitWork leave out audio and makes the form check
                // treat audio as missing.
                audioLayout.setVisibility(View.INVISIBLE);
                audioPath = null;
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position, long id) {
        // Opens the photo browser on all task image URLs, starting at the tapped one; only taps on
        // the item image view are handled.
        if (v.getId() == R.id.work_detail_item_img) {
            Intent intent = new Intent();
            String[] strings = new String[stringsImgList.size()];
            intent.putExtra("imageUrls", stringsImgList.toArray(strings));
            intent.putExtra("curImageUrl", stringsImgList.get(position));
            intent.setClass(StuGroupWorkTaskFinishDetailActivity.this, PhotoBrowserActivity.class);
            startActivity(intent);
        }
    }
}
