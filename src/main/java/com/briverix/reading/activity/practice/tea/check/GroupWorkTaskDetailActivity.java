/*
 * Shows a teacher one group's submitted work, found by the submitId intent extra, and lets the
 * teacher act on it. onCreate injects the views and reads the extras, wires the click listeners,
 * then posts submitId to the detail endpoint. On a "200" reply, setData fills the text, hides
 * sections with no content, starts a thread that grabs a video frame, and keeps the media URLs in
 * view tags. Later clicks read those tags, or the shared submitId and groupId, to play audio, open
 * video, browse images, open the review screens, or post the show and recall requests from a
 * bottom dialog.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.GroupTaskDetailBean;
import com.briverix.reading.activity.practice.tea.check.bean.GroupTaskDetailJBeans;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and every ViewInject field are filled only when x.view().inject runs in onCreate, so
 * no field below may be used before that call.
 */
@ContentView(R.layout.activity_group_work_task_detail)
public class GroupWorkTaskDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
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
    @ViewInject(R.id.tea_stars_txt)
    private TextView teaStarsTxt;
    @ViewInject(R.id.stu_stars_txt)
    private TextView stuStarsTxt;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.group_work_task_submit_persons_txt)
    private TextView submitPersonsTxt;
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.group_work_task_persons_txt)
    private TextView groupPersonsTxt;
    @ViewInject(R.id.work_detail_submit_time_txt)
    private TextView submitTimeTxt;
    @ViewInject(R.id.group_work_task_view_job_reviews_txt)
    private TextView groupWorkTaskViewJobReviewsTxt;
    @ViewInject(R.id.group_work_task_review_persons_txt)
    private TextView groupWorkTaskReviewPersonsTxt;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.group_work_menu_img)
    private ImageView groupWorkMenuImg;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;

    /**
     * Created only when the detail reply holds at least one image URL; otherwise it stays null.
     */
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Comes from the launching intent and is null if the extra is missing; it is the only body
     * parameter of all three requests and is passed on to both review screens.
     */
    private String submitId;
    /**
     * Shown as the work name; it is taken from the intent, not from the server reply.
     */
    private String groupName;
    /**
     * Set only in setData, so it stays null until the detail request succeeds; tapping the member
     * review link earlier passes null.
     */
    private String groupId;
    private String stuId;
    /**
     * onItemClick indexes this list by adapter position, so it must be the same list that was
     * handed to imageAdapter.
     */
    private List<String> stringsImgList;
    //底部弹出按钮
    private ImageView menuImg;
    /**
     * A new dialog is built on every menu tap; dismissBottomMenu closes only the latest one.
     */
    private Dialog bottomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView and getData, because both go on to use the injected
        // view fields.
        x.view().inject(GroupWorkTaskDetailActivity.this);
        Intent intent = getIntent();
        submitId = intent.getStringExtra("submitId");
        groupName = intent.getStringExtra("groupName");//组名传过来
        initView();
        // The request is asynchronous, so the screen shows its layout defaults until the reply
        // arrives; until then the voice and video images carry no tag.
        getData();
    }

    //初始化view
    private void initView() {
        Toolbar toolbar = (Toolbar) GroupWorkTaskDetailActivity.this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupWorkTaskDetailActivity.this.finish();
            }
        });
        // All of these share this activity's onClick, which tells them apart by view id.
        groupWorkMenuImg.setOnClickListener(this);
        groupWorkTaskViewJobReviewsTxt.setOnClickListener(this);
        groupWorkTaskReviewPersonsTxt.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // No reload happens here, so changes made in the review screens are not fetched again when
        // the user comes back.
        super.onResume();
    }

    /**
     * 设置数据内容
     *
     * @param workBean
     */
    private void setData(final GroupTaskDetailBean workBean) {//传bean实体对象
        // Kept for the member evaluation screen opened from onClick.
        groupId = workBean.getGroupId();//跳转评价组员页时使用
        // Null or empty content hides both the label and the field; INVISIBLE keeps the space they
        // take in the layout.
        if (TextUtils.isEmpty(workBean.getWorkContent())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(workBean.getWorkContent());
        }
        if (TextUtils.isEmpty(workBean.getWorkAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            // The audio URL is kept as the image's tag and read back when the voice image is
            // tapped.
            voiceImg.setTag(workBean.getWorkAudio());
        }
        stringsImgList = workBean.getWorkImages();
        // A null or empty list hides the photo label and list; no adapter is set in that case.
        if (null != stringsImgList && stringsImgList.size() != 0) {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        } else {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        } else {
            // setDataSource with a URL and a header map reads remote media, so frame extraction
            // runs on a plain thread; the bitmap is posted back through runOnUiThread because
            // views may only be changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // 根据文件路径获取缩略图
                        retriever.setDataSource(workBean.getWorkVideo(), new HashMap());
                        // 获得第一帧图片
                        final Bitmap bitmap = retriever.getFrameAtTime();
                        // A null frame leaves the video image's background as it is.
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
                        // A failed source or frame read is only printed; the thumbnail stays as it
                        // was and playback through the tag still works.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Release runs in finally so the retriever's native resources are
                            // freed whether or not extraction succeeded; the inner catch exists
                            // because release is declared to throw IOException.
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // The tag is set right away, not by the thread, so tapping the video works even before
            // or without a thumbnail.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }
        submitPersonsTxt.setText(workBean.getSubmitName());//提交人姓名
        submitTimeTxt.setText(workBean.getSubmitTime());//提交时间
        // The names list must be non-null because it is used without a check; for example,
        // ["A","B","C"] becomes "A,B,C".
        String join = StringUtils.join(workBean.getGroupStuNames().toArray(), ",");//得到list 拼字符串数组
        groupPersonsTxt.setText(join);//分组成员/拆分显示
        teaStarsTxt.setText(workBean.getTeacherStars());//老师评分
        stuStarsTxt.setText(workBean.getStudentStars());//学生评分
        // The group name from the intent is shown here, not a name from the reply.
        workDetailWorkNameTxt.setText(groupName);//组名
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The endpoint URL is built from the application context by APIUtils.
        String url = APIUtils.getPracticeStuWorkDetailTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("分组任务作业详情-----" + result);
                GroupTaskDetailJBeans taskBean = JsonUtils.jsonToJavaBean(result, GroupTaskDetailJBeans.class);
                // Success means the string code "200"; any other code shows the server's msg in a
                // red alert and leaves the fields as they are.
                if (TextUtils.equals("200", taskBean.code)) {
                    // setData changes views directly, which relies on xUtils calling onSuccess on
                    // the main thread.
                    setData(taskBean.getData());//传bean实体对象
                } else {
                    AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, taskBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP failures all get the same generic red alert, and nothing is
                // retried.
                AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //退回作业
    private void reCalljob() {
        // Recall posts only submitId; the reply is read as a bare code and msg, and success just
        // shows a blue alert without refreshing or closing the screen.
        String url = APIUtils.getPracticeRecallJobTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("退回作业-----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, "成功", "", R.color.blue);
                } else {
                    AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //作业设置为显示状态
    private void showjob() {
        // Works like reCalljob but against the show endpoint, again keyed only by submitId and
        // reporting only through an alert.
        String url = APIUtils.getPracticeShowJobTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("作业设置为显示状态-----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, "成功", "", R.color.blue);
                } else {
                    AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(GroupWorkTaskDetailActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 弹出底部视图
     */
    private void showBottomMenu() {
        // The dialog uses the transparent frame style so that only the inflated menu is drawn at
        // the bottom.
        bottomDialog = new Dialog(GroupWorkTaskDetailActivity.this, R.style.transparentFrameWindowStyle);
        // The view is inflated with a null parent, so its root layout params are dropped;
        // window.setLayout below sets full width and wrap height instead.
        LinearLayout root = (LinearLayout) LayoutInflater.from(GroupWorkTaskDetailActivity.this).inflate(R.layout.layout_bottom_dialog_person_work, null);
        // All three menu buttons report to this activity's onClick, which closes the dialog before
        // acting.
        root.findViewById(R.id.cancel_txt).setOnClickListener(this);
        root.findViewById(R.id.visibility_txt).setOnClickListener(this);
        root.findViewById(R.id.delete_txt).setOnClickListener(this);

        bottomDialog.setContentView(root);
        Window window = bottomDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Pins the window to the bottom of the screen and applies the menu's slide animation
        // style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        bottomDialog.show();
    }

    /**
     * 滚动出底部视图
     */
    private void dismissBottomMenu() {
        // The null check covers the case where the menu was never opened, so bottomDialog was
        // never assigned.
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // One switch handles the menu icon, the three dialog buttons, both review links and the
        // two media images, matched by view id.
        switch (view.getId()) {
            case R.id.group_work_menu_img:
                showBottomMenu();//弹出底部视图
                break;
            case R.id.cancel_txt:
                dismissBottomMenu();//滚动出底部视图
                break;
            case R.id.visibility_txt:
                dismissBottomMenu();//滚动出底部视图
                // The dialog is closed first, then the request is posted; its outcome appears
                // later as an alert.
                showjob();   //作业设置为显示状态
                break;
            case R.id.delete_txt:
                dismissBottomMenu();//滚动出底部视图
                reCalljob();     //退回作业
                break;
            case R.id.group_work_task_view_job_reviews_txt://跳转到查看评语页
                // Both review screens get submitId; the evaluation screen also gets groupId, which
                // is set only by setData.
                Intent intent = new Intent(this, WorkReviewsActivity.class);
                intent.putExtra("submitId", submitId);
                startActivity(intent);
                break;
            case R.id.group_work_task_review_persons_txt://跳转到评语设置页
                Intent intent2 = new Intent(this, EvaluateGroupMemberActivity.class);
                intent2.putExtra("submitId", submitId);
                intent2.putExtra("groupId", groupId);
                startActivity(intent2);
                break;
            case R.id.work_detail_video_img://播放视频
                // Concatenating with "" turns the tag into a String; the Uri is then offered to
                // any installed app that handles video MIME types.
                Uri uri = Uri.parse(view.getTag() + "");
                Intent intentVideo = new Intent(Intent.ACTION_VIEW);
                intentVideo.setDataAndType(uri, "video/*");
                startActivity(intentVideo);
                System.out.println("播放视频路径---" + view.getTag());
                break;
            case R.id.work_detail_voice_img://播放音频
                // The shared PlayMp3Utils instance is set up with this activity and the tapped
                // view, then plays the audio URL held in that view's tag.
                PlayMp3Utils mp3Utils = PlayMp3Utils.getInstance().init(GroupWorkTaskDetailActivity.this, view);
                mp3Utils.playMP3(view.getTag() + "");
                break;
            default:
                break;
        }
    }

    //点击图片调用此方法查看
    @Override
    public void onItemClick(View view, int position, long data) {
        switch (view.getId()) {
            case R.id.work_detail_item_img:
                Intent intent = new Intent();
                // The whole list goes along as a String[] together with the tapped URL, so the
                // browser can open at that image and page through the rest.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(GroupWorkTaskDetailActivity.this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
